/*
 * Collects a nickname, email and password for a new account, checks them locally and posts them to
 * the server. On success it clears any old session, stores the returned token and uid, marks the
 * user as new and opens UserProfileSettingActivity for a result. When opened after a third-party
 * login, the "DATA" extra pre-fills nickname and email and adds the provider to the reported
 * registration event. The screen closes with result 1 once the profile screen returns that code,
 * and lifecycle callbacks report to MobclickAgent.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.common.Gender;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.LoginRegisterResponseData;
import com.telvovex.data.response.OAuthLoginCallbackResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.HttpStatusCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity extends Activity {
    private View mRegisterView;
    private EditText mNickName;
    private EditText mEmail;
    private EditText mPassword;
    private CheckBox mAgressCheckBox;
    private OAuthLoginCallbackResponseData authLoginCallbackResponseData;
    
    /**
     * Consumes Enter in the nickname field so the field never handles that key; every other key
     * passes through.
     */
    private View.OnKeyListener _onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                return true;
            }
            return false;
        }
    } ;
    private View.OnClickListener _viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.user_register:
                // The request is sent only after every check passes.
                if(validateInputIsBank()){
                    register();
                }
                break;

            default:
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        MobclickAgent.onError(this);
        initComponent();
        // Must run after initComponent, because it writes into the fields found there.
        getIntentData();
        createLinkText();
    }
    
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void initComponent() {
        findViews();
        setListener();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from a started screen is passed on to this screen's caller and closes
        // it; the request code is not checked.
        if(resultCode == 1){
            setResult(1);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void initViewByData() {
        // Only non-empty third-party values are copied, so other fields stay blank.
        if(authLoginCallbackResponseData != null && authLoginCallbackResponseData.third_party_info != null){
            if(!TextUtils.isEmpty(authLoginCallbackResponseData.third_party_info.name)){
                mNickName.setText(authLoginCallbackResponseData.third_party_info.name);
            }
            if(!TextUtils.isEmpty(authLoginCallbackResponseData.third_party_info.email)){
                mEmail.setText(authLoginCallbackResponseData.third_party_info.email);
            }
        }
    }

    private void getIntentData() {
        // Null when the screen was opened without a third-party login; register treats that as a
        // direct registration.
        authLoginCallbackResponseData = (OAuthLoginCallbackResponseData)getIntent().getSerializableExtra("DATA");
        initViewByData();
    }

    private void findViews() {
        mRegisterView = findViewById(R.id.user_register);
        mNickName = (EditText)findViewById(R.id.register_nickName);
        mEmail = (EditText)findViewById(R.id.register_email);
        mPassword = (EditText)findViewById(R.id.register_password);
        mAgressCheckBox = (CheckBox)findViewById(R.id.register_agressCheckBox);
    }

    private void setListener() {
        mRegisterView.setOnClickListener(_viewClickListener);
        mNickName.setOnKeyListener(_onKeyListener);
    }
    
    private void createLinkText(){
        // Characters 7 to 10 of the clause text become a link to TermViewActivity; with
        // SPAN_EXCLUSIVE_EXCLUSIVE the end index 11 is exclusive, and setSpan throws if the text
        // is shorter than 11 characters.
        SpannableString ss = new SpannableString(getString(R.string.agree_privacy_clause));
        ss.setSpan(new Utils.InternalURLSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserRegisterActivity.this, TermViewActivity.class));
            }
        }), 7, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView term = (TextView)findViewById(R.id.register_term);
        term.setText(ss);
        // Without LinkMovementMethod the span would not receive clicks.
        term.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Checks stop at the first failure and show one toast: nickname present and free of '@', email
     * present and passing Utils.vaildateEmail, password present and 6 to 30 characters, box
     * ticked; a 5-character password fails on length even if the box is unticked.
     */
    public boolean validateInputIsBank() {
        if (TextUtils.isEmpty(mNickName.getText().toString())) {
            Utils.showToastInfo(this, R.string.nickname_bank);
        } else if (mNickName.getText().toString().contains("@")){
            Utils.showToastInfo(this, R.string.nickaname_error);
        }else if (TextUtils.isEmpty(mEmail.getText().toString())) {
            Utils.showToastInfo(this, R.string.email_bank);
        }  else if (!Utils.vaildateEmail(mEmail.getText().toString())) {
            Utils.showToastInfo(this, R.string.email_error);
        } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
            Utils.showToastInfo(this, R.string.password_bank);
        } else {
            int passwordLenght =  mPassword.getText().toString().length();
            if(passwordLenght < 6 || passwordLenght > 30){
                Utils.showToastInfo(this, R.string.password_lenght_errorMessage);
            } else if(!mAgressCheckBox.isChecked()){
                Utils.showToastInfo(this, R.string.disagree_privacy_clause_message);
            }else {
                return true;
            }
        }
        return false;
    }
    
    private void register() {
        final Dialog dialog = Utils.ShowDialog(UserRegisterActivity.this, R.string.commiting);
        DataRequestor.getInstance(this).getPostResponse(DataRequestor.REQUEST_GET_USER_REGISTER,
                getRegisterParmater(), new AsyncDataCallback() {

                    @Override
                    public void execute(Object o) {
                        // Success also needs the shared DataRequestor.HTTP_STAUTS_CODE to equal
                        // NO_ERROR; otherwise nothing is saved, but the dialog is still cancelled
                        // below.
                        if (o != null && DataRequestor.HTTP_STAUTS_CODE == HttpStatusCode.NO_ERROR) {
                            LoginRegisterResponseData loginResponseData = (LoginRegisterResponseData) o;
                            // Clears the previous session before the new token and uid are saved.
                            Utils.logOut(UserRegisterActivity.this);
                            Utils.saveAccessToken(UserRegisterActivity.this,
                                    loginResponseData.access_token, loginResponseData.access_token_secret,
                                    loginResponseData.user.uid);
                            Utils.showToastInfo(UserRegisterActivity.this, R.string.registerSuccess);
                            CategoriesHelper.getInstance().saveDefaultCategories(UserRegisterActivity.this);
                            String text;
                            
                            // The event label starts with female when gender equals
                            // Gender.FEMALE's ordinal and male otherwise, then adds a provider
                            // suffix: female through the RENREN flag gives female|renren, a direct
                            // registration gives female|none, and a flag matching none of the four
                            // adds nothing.
                            if(loginResponseData.user.gender == Gender.FEMALE.ordinal()){
                                text = "female";
                            }else{
                                text ="male";
                            }
                            if(authLoginCallbackResponseData != null){
                                if (authLoginCallbackResponseData.thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO
                                        .ordinal()) {
                                    text = text + "|sina";
                                }else if(authLoginCallbackResponseData.thirdPartyFlag == ThirdPartyFlag.TENCENT_WEIBO
                                        .ordinal()){
                                    text = text + "|QQ";
                                }else if(authLoginCallbackResponseData.thirdPartyFlag == ThirdPartyFlag.KAIXIN
                                        .ordinal()){
                                    text = text + "|kaixin";
                                }else if(authLoginCallbackResponseData.thirdPartyFlag == ThirdPartyFlag.RENREN
                                        .ordinal()){
                                    text = text + "|renren";
                                }
                            }else{
                                text = text+"|none";
                            }
                            
                            MobclickAgent.onEvent(UserRegisterActivity.this, "Register",text);
                            // The stored user is marked as new and locally registered before it
                            // becomes the current LoginUserInfo user.
                            loginResponseData.user.isNewUser = true;
                            loginResponseData.user.isPerfectUserInfo  = true;
                            loginResponseData.user.isLocalRegister = true;
                            LoginUserInfo.getInstance().setUserInfoData(loginResponseData.user);
                            Intent intent = new Intent(UserRegisterActivity.this, UserProfileSettingActivity.class);
                            // Request code 1; the profile screen's result arrives in
                            // onActivityResult.
                            startActivityForResult(intent, 1);
                        }
                        if(!UserRegisterActivity.this.isFinishing()){
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void error(String msg) {
                        if(!UserRegisterActivity.this.isFinishing()){
                            dialog.cancel();
                        }
                        Utils.showToastInfo(UserRegisterActivity.this, msg);
                    }
                });
    }
    
    /**
     * Every value is a string; gender is always "0", and birthday is seconds since the epoch of a
     * fixed date parsed in the default time zone, left out if parsing fails.
     */
    private Map<String, Object> getRegisterParmater() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", mNickName.getText().toString());
        params.put("email", mEmail.getText().toString());
        params.put("password", mPassword.getText().toString());
        params.put("gender", "0");
        try {
            params.put("birthday",
                    String.valueOf(new SimpleDateFormat("yyyyMMdd").parse("20110926")
                            .getTime() / 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return params;
    }


}
