/*
 * Home tab screen shown inside a MainActivity parent. On creation it finds its views, wires one
 * shared click listener and builds the version label. It then starts loading the current user's
 * data and saves the default categories. Ask and vote taps switch the parent's tab through a
 * posted Runnable, and help and event taps open their own activities. Logout goes through a
 * confirm dialog that stops the notification service, clears login state and returns to the login
 * menu. Back presses are forwarded to the parent, and MobclickAgent is told about resume and pause
 * so session tracking follows this screen.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.activites.service.NotificationService;
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.entity.LoginUserInfo;

public class MainHomeActivity extends Activity {

	private View mAskView;
	private View mVoteView;
	private View mLogoutView;
	private View mHelpView;
	private View mEventView;
	private TextView mVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home);
		initComponents();
		// The Handler is created here on the main thread, so anything posted to it runs on the UI
		// thread.
		LoginUserInfo.getInstance().getCurrentUserData(this, new Handler());
		CategoriesHelper.getInstance().saveDefaultCategories(this);
		MobclickAgent.onError(this);
	}

	@Override
	protected void onResume() {
		// Paired with MobclickAgent.onPause in onPause, so the analytics session brackets the time
		// this screen is in the foreground.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This screen is a child of a parent activity, so back is handled by the parent
			// instead of finishing only this embedded screen.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Views must be found before listeners are attached, because setListener dereferences every
	 * view field.
	 */
	private void initComponents() {
		findViews();
		setListener();
		try {
			String versionValue = "版本号:"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			String userUid = Utils.getUserUID(this);
			// Users whose numeric UID is 200 or lower also see the UMENG_CHANNEL meta-data value.
			// For example, UID "150" gets " channel:" plus that value appended, while "201" sees
			// the version alone. The UID string must parse as a long.
			if (Long.parseLong(userUid) <= 200) {
				versionValue += " channel:" + Utils.getMetaDataByName(this, "UMENG_CHANNEL");
			}
			mVersionName.setText(versionValue);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		mAskView = this.findViewById(R.id.home_ask);
		mVoteView = this.findViewById(R.id.home_vote);
		mLogoutView = this.findViewById(R.id.home_logout);
		mVersionName = (TextView) this.findViewById(R.id.home_version_name);
		mHelpView = this.findViewById(R.id.home_helpView);
		mEventView=this.findViewById(R.id.home_eventbtn);
	}

	private void setListener() {
		mAskView.setOnClickListener(_viewClicListener);
		mVoteView.setOnClickListener(_viewClicListener);
		mLogoutView.setOnClickListener(_viewClicListener);
		mHelpView.setOnClickListener(_viewClicListener);
		mEventView.setOnClickListener(_viewClicListener);
	}

	/**
	 * One listener serves all five home buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener _viewClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The parent is cast to MainActivity, so this screen expects to be hosted there. When
			// there is no parent, the ask and vote cases do nothing.
			final MainActivity parent = (MainActivity) MainHomeActivity.this.getParent();
			switch (v.getId()) {
			case R.id.home_ask:
				if (parent != null) {
					// The tab switch is posted to the main-thread queue, so it runs after this
					// click handler returns rather than inside it.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							parent.switchMainTab(parent.mAskTab);
						}
					});
				}

				break;
			case R.id.home_vote:
				if (parent != null) {
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							parent.switchMainTab(parent.mVoteTab);
						}
					});
				}
				break;
			case R.id.home_logout:
				logout();
				break;
			case R.id.home_helpView:
				Intent intent = new Intent(MainHomeActivity.this, HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.home_eventbtn:
				final Intent eventIntent=new Intent(MainHomeActivity.this,EventWebViewActivity.class);
				eventIntent.putExtra(EventWebViewActivity.GOTOWEBURL, "http://events.example/mobile/list");
				startActivityForResult(eventIntent, 1);
			default:
				break;
			}
		}
	};

	/**
	 * The first listener carries the logout. The second is empty, so its button only dismisses the
	 * dialog.
	 */
	private void logout() {
		Utils.getDialog(this, getString(R.string.logout),
				getString(R.string.dialog_cancel), getString(R.string.logout),
				getString(R.string.logout_message), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The notification is cancelled and the service stopped first. Any
						// exception here is swallowed so that logout still goes ahead.
						try {
							NotificationManager notMag = (NotificationManager) MainHomeActivity.this
									.getSystemService(Context.NOTIFICATION_SERVICE);
							notMag.cancel(NotificationService.NOTIFICATION_ID);
							MainHomeActivity.this.stopService(new Intent(MainHomeActivity.this,
									NotificationService.class));
						} catch (Exception e) {
							// 忽略异常
						}
						// Clears the login state, opens the login menu, then finishes this screen
						// so back cannot return to it.
						Utils.logOut(MainHomeActivity.this);
						Utils.showToastInfo(MainHomeActivity.this, R.string.logout_success);
						Intent intent = new Intent(MainHomeActivity.this, LoginMenuActivity.class);
						startActivity(intent);
						finish();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

}
