/*
 * Entry screen offering account login, registration and four third-party OAuth logins. For OAuth,
 * requestOAuthLogin sends the provider's ordinal to the server and opens WebViewOAthActivity with
 * the returned authorize and callback URLs under request code 4. onActivityResult then posts the
 * returned callback_url, saves the access token and stores the user in the LoginUserInfo
 * singleton. From there it opens either the profile setup screen (request code 1) or MainActivity.
 * Any child returning result code 1 leads to MainActivity if the profile update completed, and
 * otherwise exits the process.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.Utils;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.OAuthLoginCallbackResponseData;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;

public class LoginMenuActivity extends Activity {
	/**
	 * 上面一半注册布局
	 */
	private View mRegsiterView;
	/**
	 * 上面一半登录布局
	 */
	private View mLoginView;
	//开心网登录
	private View mKaixinLogin;
	//人人网登录
	private View mRenrenLogin;
	/**
	 * 腾讯微博登录
	 */
	private View mTencentWeiboLogin;
	/**
	 * 新浪微博登录
	 */
	private View mSinaWeiboLogin;
	/**
	 * Set when authorize URLs arrive, and read when the callback yields a new user to record which
	 * provider was bound.
	 */
	public ThirdPartyFlag currentRegisterType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_menu_view);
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

	/**
	 * 提示退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and shows a confirmation dialog; confirming finishes and exits the
		// process, with any Throwable from exit ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// 提示退出对话框
			Utils
					.getDefaultDialog(
							this,
							getResources().getString(
									R.string.exit_app_message),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									LoginMenuActivity.this
											.finish();
									try {
										System.exit(0);
									} catch (Throwable e) {
									}
								}
							});
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void initComponents() {
		findViews();
		setListener();
	}

	private void findViews() {
		mRegsiterView = findViewById(R.id.logo_registerView);
		mLoginView = findViewById(R.id.logo_loginView);
		mSinaWeiboLogin = findViewById(R.id.logo_sinaWeiboLogin);
		mTencentWeiboLogin = findViewById(R.id.logo_tencentWeiboLogin);
		mRenrenLogin = findViewById(R.id.logo_renrenLogin);
		mKaixinLogin = findViewById(R.id.logo_kaixinLogin);
	}

	private void setListener() {
		mRegsiterView.setOnClickListener(_viewClickListener);
		mLoginView.setOnClickListener(_viewClickListener);
		mSinaWeiboLogin.setOnClickListener(_viewClickListener);
		mTencentWeiboLogin.setOnClickListener(_viewClickListener);
		mRenrenLogin.setOnClickListener(_viewClickListener);
		mKaixinLogin.setOnClickListener(_viewClickListener);
	}

	/**
	 * Login and register use request code 0, so they affect this screen only by returning result
	 * code 1.
	 */
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 登录
			case R.id.logo_loginView: {
				Intent intent = new Intent(LoginMenuActivity.this,
						UserLoginActivity.class);
				startActivityForResult(intent, 0);
				break;
			}
			// 注册
			case R.id.logo_registerView: {
				Intent intent = new Intent(LoginMenuActivity.this,
						UserRegisterActivity.class);
				startActivityForResult(intent, 0);
				break;
			}
			// 腾讯微博登录
			case R.id.logo_tencentWeiboLogin: {
				requestOAuthLogin(ThirdPartyFlag.TENCENT_WEIBO);
				break;
			}
			// 新浪登录
			case R.id.logo_sinaWeiboLogin: {
				requestOAuthLogin(ThirdPartyFlag.SINA_WEIBO);
				break;
			}
			// 开心登录
			case R.id.logo_kaixinLogin:
			{
				requestOAuthLogin(ThirdPartyFlag.KAIXIN);
				break;
			}
			// 人人登录
			case R.id.logo_renrenLogin:
			{
				requestOAuthLogin(ThirdPartyFlag.RENREN);
				break;
			}
			default:
				break;
			}
		}
	};

	private void requestOAuthLogin(final ThirdPartyFlag third_party) {
		final Dialog thridPartyLogDialog = Utils.ShowDialog(this);
		// The enum ordinal is sent, so reordering ThirdPartyFlag changes the value the server
		// receives.
		String params = "third_party=" + third_party.ordinal();
		DataRequestor.getInstance(this).getJsonObject(
				DataRequestor.REQUEST_GET_OAUTH_LOGIN, params,
				new AsyncDataCallback() {
					@Override
					public void execute(Object response) {
						thridPartyLogDialog.dismiss();
						// A null response only closes the dialog, and currentRegisterType keeps
						// its previous value.
						if (response != null) {
							currentRegisterType = third_party;
							OAuthLoginResponseData responseData = (OAuthLoginResponseData) response;
							String authorize_url = responseData
									.getAuthorize_url();
							String callback_url = responseData.getCallback_url();
							Intent intent = new Intent(LoginMenuActivity.this,
									WebViewOAthActivity.class);
							// The callback_url read in onActivityResult comes from the Intent
							// returned by the web activity.
							intent.putExtra("reqeust_url", authorize_url);
							intent.putExtra("callback_url", callback_url);
							// Request code 4 matches the check in onActivityResult.
							startActivityForResult(intent, 4);	
						}						
					}

					@Override
					public void error(String msg) {
						thridPartyLogDialog.dismiss();
						Utils.showToastInfo(LoginMenuActivity.this, msg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从WebViewOAthActivity返回获取callbckUrl,并正式获取accessToken等信息
		if (requestCode == 4 && data != null) {
			// This dialog is cancelled on every path: error, null response, missing user, and both
			// navigation branches.
			final Dialog dialog = Utils.ShowDialog(this);
			String callbackurl = data.getStringExtra("callback_url");
			PostParameter[] parameters = { new PostParameter("callback_url",
					callbackurl) };
			// The callback URL is encoded through PostParameter before being sent as the request
			// parameters.
			String params = PostParameter.encodeParameters(parameters);

			DataRequestor.getInstance(this).getJsonObject(
					DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK, params,
					new AsyncDataCallback() {
						@Override
						public void execute(Object response) {
							// With a null response or no user, the screen just stays on the menu.
							if (response != null) {
								OAuthLoginCallbackResponseData userSecretData = (OAuthLoginCallbackResponseData) response;
								if (userSecretData.getUser() != null) {
									// 保存accessToken
									Utils.saveAccessToken(
											LoginMenuActivity.this,
											userSecretData.getAccess_token(),
											userSecretData
													.getAccess_token_secret(),
											userSecretData.getUser().uid);
									//保存用户信息
									userSecretData.getUser().isNewUser = userSecretData.is_new_user == 1 ? true
											: false;
									// isNewUser is true only when is_new_user equals 1, and the
									// user is marked as having a complete profile before being
									// stored.
									userSecretData.getUser().isPerfectUserInfo=true;
									LoginUserInfo.getInstance().setUserInfoData(
											userSecretData.getUser());
									// For new users the binding for currentRegisterType is
									// recorded; an exception is printed and login continues.
									if(userSecretData.getUser().isNewUser)
									{
										try{
											//保存新绑定的用户第三方账户信息，后面更新用户信息用
											UserBindingInfoResonseData userBindingInfoResonseData=new UserBindingInfoResonseData();
											userBindingInfoResonseData.bind(currentRegisterType);
											LoginUserBindingInfo userBindingInfo=LoginUserBindingInfo.getInstance();
											userBindingInfo.setUserBindingInfoResonseData(userBindingInfoResonseData);
											LoginUserInfo.getInstance().setLoingUserBindingInfo(userBindingInfo);
										}catch(Exception ex)
										{
											ex.printStackTrace();
										}
									}
									// 判断是否为首次登录，首次登录或者非首次登录但是password字段为空,都应该设置昵称用户名和密码
									if (userSecretData.getUser().isNewUser
											|| (userSecretData.isOAuthLogin() && userSecretData
													.getUser()
													.isEmptyPassword())) {
										// New users, and OAuth users without a password, go to
										// profile setup; the early return skips the success toast
										// and MainActivity.
										Intent intent = new Intent(
												LoginMenuActivity.this,
												UserProfileSettingActivity.class);
										startActivityForResult(intent, 1);
										dialog.cancel();
										return;
									}
									Utils.showToastInfo(
											LoginMenuActivity.this,
											R.string.loginSuccess);
									Intent intent = new Intent(
											LoginMenuActivity.this,
											MainActivity.class);
									startActivity(intent);
									LoginMenuActivity.this.finish();
								}
							}
							dialog.cancel();
						}

						@Override
						public void error(String msg) {
							dialog.cancel();
							Utils.showToastInfo(LoginMenuActivity.this, msg);
						}
					});
		}
		// Checked regardless of requestCode, so a result code of 1 from any child screen,
		// including profile setup, ends up here.
		if (resultCode == 1) {
			if(LoginUserInfo.getInstance().isUpdateCommpelte)//如果完善,跳转主页
			{
				Intent intent = new Intent(LoginMenuActivity.this,
					MainActivity.class);
				this.startActivity(intent);
				finish();
			}else//没有完善则退出
			{
				finish();
				try {
					System.exit(0);
				} catch (Throwable e) {
				}
			}
		}
	}
}
