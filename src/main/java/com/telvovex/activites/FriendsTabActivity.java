/*
 * Hosts two child activities in a tab host: the full friend list and the pending friend requests.
 * Header views (tab buttons, delete toggle, refresh) forward clicks to whichever child is showing,
 * using the child's class to pick the cast. A notification receiver, registered only between
 * onStart and onStop, reacts to friend-request pushes by fetching the requests again. It then
 * updates the request-count badge and, if the request tab is open, refreshes it.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.entity.LoginUserInfo;

public class FriendsTabActivity extends TabActivity
{	
	private TabHost mTabHost;
	
	private View mTabLayout;
	private View mAllFriendsTab;
	private View mWattingConfirmationTab;
	public View mDeleteView;
	private View mDeleteViewLayout;
	public View mNewRequestCountLayout;
	public TextView mNewRequestCountView;
	public View mRefreshLayout;
	
	private NotificationReceiver notificationReceiver;
	
	/**
	 * Tab indices follow the order in which initTabHost adds the tabs, so the friend list must
	 * stay first and the request tab second.
	 */
	private final int ALL_FRIENDS_TAB_INDEX = 0;
	private final int WATTING_CONFIRM_TAB_INDEX = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_tab_view);

        // initComponents must run before the intent check, because switchTab reads the current
        // child activity and mTabLayout, and both exist only after initTabHost and findViews.
        initComponents();
		
        Intent intent = getIntent();
        if(intent != null)
        {
        	Bundle data = intent.getExtras();
        	if(data != null)
        	{
        		// When the launching intent carries CommitFriends set to true, the screen opens on
        		// the pending-request tab instead of the default friend list.
        		if(data.getBoolean("CommitFriends"))
        		{
            		switchTab(false);
        		}
        	}
        	
        }
        updateFriendRequestsCount();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Registering here and removing in onStop means friend-request pushes reach this screen
		// only while it is visible.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	private void initTabHost()
	{
		mTabHost = getTabHost();
		// Passing the local activity manager lets the tab host start the two child activities from
		// the intents given below.
		mTabHost.setup(getLocalActivityManager()); 

		mTabHost.addTab(mTabHost.newTabSpec("friends").setIndicator("",null)
                .setContent(new Intent(FriendsTabActivity.this,AllFriendsActivity.class)));

		mTabHost.addTab(mTabHost.newTabSpec("fans").setIndicator("",null).
                setContent(new Intent(FriendsTabActivity.this,FriendsRequestActivity.class)));
		
		mTabHost.setCurrentTab(ALL_FRIENDS_TAB_INDEX);
	}
	
	private void initComponents()
	{
		findViews();
		setListener();
		initTabHost();
		
		// The receiver keeps a reference to this activity, so its friendRequest callback can call
		// friendRequestUpdate on it.
		notificationReceiver = new FriendsTabNotificationReceiver(this);
	}
	
	private void findViews()
	{
		mAllFriendsTab = findViewById(R.id.allfriends_tab);
		mWattingConfirmationTab = findViewById(R.id.wattingConfirim_tab);
		mTabLayout = findViewById(R.id.friends_tabLayout);
		mDeleteView = findViewById(R.id.delete_friendsView);
		mDeleteViewLayout = findViewById(R.id.delete_friendsLayout);
		mNewRequestCountView = (TextView)findViewById(R.id.friendsRequest_newRequestCount);
		mNewRequestCountLayout = findViewById(R.id.friendsRequest_notificationLayout);
		mRefreshLayout = findViewById(R.id.friendTab_refresh);
	}
	
	private void setListener()
	{
		mAllFriendsTab.setOnClickListener(_viewClickListener);
		mWattingConfirmationTab.setOnClickListener(_viewClickListener);
		mDeleteViewLayout.setOnClickListener(_viewClickListener);
		mRefreshLayout.setOnClickListener(_viewClickListener);
	}
	
	/**
	 * Does nothing while the current child is in delete mode, so the user can't leave a tab
	 * halfway through deleting. Any child that is not AllFriendsActivity is cast to
	 * FriendsRequestActivity, so these two must stay the only tab contents.
	 */
	public void switchTab(boolean isAllFriends)
	{
		if(getCurrentActivity().getClass() == AllFriendsActivity.class)
		{
			AllFriendsActivity allFriendsActivity = (AllFriendsActivity)getCurrentActivity();
			if(allFriendsActivity.isDeleteMode)
			{
				return;
			}
		}
		else
		{
			FriendsRequestActivity wattingConfirmationFriendsActivity = (FriendsRequestActivity)getCurrentActivity();
			if(wattingConfirmationFriendsActivity.isDeleteMode)
			{
				return;
			}
		}
		
		if(isAllFriends)
        {
        	// The header's background drawable is what marks the left or right tab as selected; it
        	// has to change together with the current tab.
        	mTabLayout.setBackgroundResource(R.drawable.bt_tab_left_2x);
            mTabHost.setCurrentTab(ALL_FRIENDS_TAB_INDEX);
        }
        else
        {
        	mTabLayout.setBackgroundResource(R.drawable.bt_tab_right_2x);
            mTabHost.setCurrentTab(WATTING_CONFIRM_TAB_INDEX);
        }
	}
	
	public void updateFriendRequestsCount()
	{
		int count = LoginUserInfo.getInstance().getFriendRequestsCount();
		// A count of zero or below hides the whole badge layout, so no "0" is ever shown.
		if(count > 0)
		{
			mNewRequestCountLayout.setVisibility(View.VISIBLE);
			mNewRequestCountView.setText(String.valueOf(count));
		}
		else
		{
			mNewRequestCountLayout.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener _viewClickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.allfriends_tab:
				{
					switchTab(true);
					break;
				}
				case R.id.wattingConfirim_tab:
				{
					switchTab(false);
					break;
				}
				case R.id.delete_friendsLayout:
				{
					switchMode();
					break;
				}
				case R.id.friendTab_refresh:
				{
					refresh();
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Delete mode belongs to each child; this only forwards the toggle to the child that is
	 * showing.
	 */
	public void switchMode()
	{
		if(getCurrentActivity().getClass() == AllFriendsActivity.class)
		{
			AllFriendsActivity allFriendsActivity = (AllFriendsActivity)getCurrentActivity();
			allFriendsActivity.switchMode();
		}
		else
		{
			FriendsRequestActivity confirmationFriendsActivity = (FriendsRequestActivity)getCurrentActivity();
			confirmationFriendsActivity.switchMode();
		}
	}
	
	private void refresh()
	{
		Activity currentactivity = getCurrentActivity();
		if(currentactivity instanceof AllFriendsActivity)
		{
			AllFriendsActivity allFriendsActivity = (AllFriendsActivity)currentactivity;
			allFriendsActivity.refresh();
		}
		else
		{
			FriendsRequestActivity confirmationFriendsActivity = (FriendsRequestActivity)currentactivity;
			confirmationFriendsActivity.refresh();
		}
	}
	
	/**
	 * Only changes the delete icon and its background to show whether delete mode is on; it does
	 * not change the mode itself.
	 */
	public void switchDeleteModel(boolean isDeleteModel)
	{
		if(isDeleteModel)
		{
			mDeleteView.setBackgroundResource(R.drawable.icon_delete_press_2x);
			mDeleteViewLayout.setBackgroundResource(R.drawable.bg_mat_m12_s_42x);
		}
		else
		{
			mDeleteView.setBackgroundResource(R.drawable.icon_delete_2x);
			mDeleteViewLayout.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
		}
	}
	
	private void friendRequestUpdate()
	{
		// The handler's handleMessage runs after the request list has been fetched. It updates the
		// badge from the new count, then refreshes the request tab only if that tab is the one
		// showing.
		LoginUserInfo.getInstance().getFriendRequests(this, new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				updateFriendRequestsCount();
				if(getCurrentActivity() instanceof FriendsRequestActivity)
				{
					FriendsRequestActivity requestActivity = (FriendsRequestActivity)getCurrentActivity();
					requestActivity.refresh();
				}
			};
		} , true);
	}
	
	/**
	 * Only friendRequest is overridden; other notification types keep the base receiver's
	 * handling.
	 */
	private class FriendsTabNotificationReceiver extends NotificationServiceHelper.CommonNotificationReceiver
	{
		public FriendsTabNotificationReceiver(Context context)
		{
			super(context);
		}
		@Override
		public void friendRequest(NotificationInfoData notificationInfoData) 
		{
			friendRequestUpdate();
		}
	}
}
