/*
 * Logs a user in with an account and password. login checks that both fields are filled, shows a
 * progress dialog and posts the map from getLoginParamters. When a response arrives, Utils.logOut
 * runs first, then the returned access token, secret and uid are saved, LoginUserInfo is flagged,
 * and the screen finishes with result 1. On error the dialog closes and the server's message is
 * shown.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.Utils;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.LoginRegisterResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

import java.util.HashMap;
import java.util.Map;

public class UserLoginActivity extends Activity {
	private View mLoginView;
	public EditText mEmail;
	public EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		MobclickAgent.onError(this);
		initComponents();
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

	private void initComponents() {
		findViews();
		setListener();
	}

	private void findViews() {
		mLoginView = findViewById(R.id.user_login_loginView);
		mEmail = (EditText) findViewById(R.id.login_email);
		mPassword = (EditText) findViewById(R.id.login_password);
	}

	private void setListener() {
		mLoginView.setOnClickListener(_viewClickListener);
	}

	/**
	 * Email is checked before password, and only the first empty field produces a toast. The
	 * method returns false if either field is empty.
	 */
	private boolean validateInputIsBank(){
		boolean result = true;
		if (TextUtils.isEmpty(mEmail.getEditableText().toString())){
			Utils.showToastInfo(UserLoginActivity.this,R.string.email_bank);
			result = false;
		}else if (TextUtils.isEmpty(mPassword.getEditableText().toString())){
			Utils.showToastInfo(UserLoginActivity.this,R.string.password_bank);
			result = false;
		}
		return result;
	}
	
	public void login() {
		if (!validateInputIsBank()){
			return;
		}
		final Dialog dialog = Utils.ShowDialog(this,
				getString(R.string.logining));
		DataRequestor.getInstance(UserLoginActivity.this).getPostResponse(
				DataRequestor.REQUEST_GET_USER_LOGIN, getLoginParamters(),
				new AsyncDataCallback() {
					@Override
					public void execute(Object data) {
						// A null response saves nothing and leaves the screen open; only the
						// dialog is closed below.
						if (data != null) {
							LoginRegisterResponseData responseData = (LoginRegisterResponseData) data;
							// Utils.logOut runs before saveAccessToken, so anything it clears
							// happens before the new credentials are stored.
							Utils.logOut(UserLoginActivity.this);
							Utils.saveAccessToken(UserLoginActivity.this,
									responseData.access_token,
									responseData.access_token_secret,
									responseData.user.uid);
							Utils.showToastInfo(UserLoginActivity.this,
									R.string.loginSuccess);
							LoginUserInfo.getInstance().isUpdateCommpelte = true;
							setResult(1);
							finish();
						}
						// After finish() has run, isFinishing() is true, so this cancel runs only
						// on the null-response path.
						if (!isFinishing()) {
							dialog.cancel();
						}
					}

					@Override
					public void error(String errorString) {
						if (!isFinishing()) {
							dialog.cancel();
						}
						Utils.showToastInfo(UserLoginActivity.this,
								errorString);
					}
				});
	}

	/**
	 * Builds a map with the keys "account" and "password" from the current field text. If an
	 * exception is thrown, the method returns null instead of a map.
	 */
	public Map<String, Object> getLoginParamters() {
		Map<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			map.put("account", mEmail.getText().toString());
			map.put("password", mPassword.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_login_loginView:
				login();
				break;
			}
		}
	};
}
