/*
 * Hosts five child activities (home, ask, vote, results, me) inside a TabHost and drives the
 * custom bottom bar that selects them, with switchMainTab swapping each button's pressed and
 * normal background and its label colour. A tapped notification arrives as intent extras in
 * onNewIntent, which takes the last NotificationInfoData in the array, switches tab and calls into
 * the child activity that is then current. Live notifications reach MainNotificationReceiver while
 * the activity is started, and it refreshes badge counts or the results page. Help overlays are
 * shown once per app version by comparing a version name stored in shared preferences with the
 * installed one. onCreate must build the tab host and views before it replays the launch intent,
 * because onNewIntent switches tabs.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.activites.service.NotificationService;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.http.QAskTrafficStatsUtils;

public class MainActivity extends TabActivity {
    /**
     * Name of the shared-preferences file that holds, under the two keys below, the app version
     * for which each help overlay was last recorded as shown.
     */
    public static final String HELP_STATUS = "HELP_STATUS";
    public static final String ANSWER_HELP_VERSION = "ANSWER_HELP_STATUS";
    public static final String MAIN_HELP_VERSION = "MAIN_HELP_STATUS";


	/**
	 * Type ids passed to showHelpByPreferences and saveHelpVersionByPreferences to pick the main
	 * help screen or the vote-tab overlay.
	 */
	public static final int TYPE_MAIN = 0;
	public static final int TYPE_ANSWER = 1;
	
    /**
     * Indices passed to setCurrentTab; they only hold while initTabHost adds the tabs in this same
     * order.
     */
    public static final int HOME_TAB_INDEX = 0;
    public static final int ASK_TAB_INDEX = 1;
    public static final int VOTE_TAB_INDEX = 2;
    public static final int RESULT_TAB_INDEX = 3;
    public static final int ME_TAB_INDEX = 4;

    private TabHost mTabHost;
    
    /**
     * Bottom-bar buttons; their view ids are what switchMainTab and _tabViewListener branch on.
     */
    public View mHomeTab;
    public View mAskTab;
    public View mVoteTab;
    public View mResultTab;
    public View mMeTab;
    
   private TextView mHomeText;
   private TextView mAskText;
   private TextView mVoteText;
   private TextView mResultText;
   private TextView mMeText;
   
   
   /**
    * Delete bar that switchVisiableDeleteView swaps in place of mBottomOptionsView.
    */
   private View mDeleteLayout;
   private View mDeleteBtn;
   
   private View mBottomOptionsView;
    
   /**
    * Badge views: the text holds the count and the layout is hidden when the count is zero or
    * less.
    */
   private TextView mMeNotificationIcon;
   private View mMeNotificationLayout;
   private TextView mVoteNotificationIcon;
   private View mVoteNotificationLayout;
   
   /**
    * Button and label last selected by switchMainTab, kept so the next switch can restore their
    * normal look.
    */
   private View preTab;
   private TextView preTabText;
   
   /**
    * Created in initComponents, attached in onStart and detached in onStop, so updates only arrive
    * between those calls.
    */
   private NotificationReceiver notificationReceiver;
   
   

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The check runs before the save; in the other order the current version would already be
        // stored and the main help would never show.
        showHelpByPreferences(TYPE_MAIN);//动画提示
        saveHelpVersionByPreferences(TYPE_MAIN);

        initComponents();
    	checkNotificationService();
    	
    	// Seeds the Me badge from the cached friend-request count before any fresh request
    	// completes.
    	updateMeNotificationCount(LoginUserInfo.getInstance().getFriendRequestsCount());
    	
    	MobclickAgent.update(this);
    	MobclickAgent.onError(this);
    	
    	//解释notification的open事件
    	onNewIntent(getIntent());
    	
    }
    
    @Override
    public void onNewIntent(Intent intent) {
       // Any intent carrying extras cancels the service's notification, even when it holds no
       // notification data.
       if (intent != null) {
    	  Bundle bundle = intent.getExtras();
    	  if (bundle != null) {
    		 NotificationManager nMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    		 nMgr.cancel(NotificationService.NOTIFICATION_ID);//取消通知
    		 Parcelable[] notificationDatas = bundle.getParcelableArray(NotificationService.INFO_DATA);
    		 if (notificationDatas != null && notificationDatas.length > 0) {
    			// Only the newest entry is acted on: with three entries, index 2 is used and the
    			// rest are ignored.
    			NotificationInfoData notificationInfoData = (NotificationInfoData)notificationDatas[notificationDatas.length - 1];
    			if (notificationInfoData == null) {
    				return;
    			}
    			
    			// Notification types without a case here only cancel the notification and leave
    			// the current tab unchanged.
    			switch (notificationInfoData.getNotificationType()) {
    				case MARK_HELPFUL:
    				{
    					//1.跳转到Me页面,就行
						switchMainTab(mMeTab);
						// switchMainTab has already called setCurrentTab, so getCurrentActivity
						// returns the Me tab's activity.
						MainMeActivity mainMeActivity  = (MainMeActivity)getCurrentActivity();
						if (mainMeActivity != null) {
						  mainMeActivity.openStarAnswersActivity();
						}
						break;
    				}
    				case ASKER_REPLY_ME:
    				{
    					
    					//1.切换到Result页,切换到问题conversation的界面
    					if (notificationInfoData.extra != null) {
    					  switchMainTab(mResultTab);
    					  MainResultsActivity mainResultsActivity = (MainResultsActivity)getCurrentActivity();
    					  mainResultsActivity.startConversationActivity(notificationInfoData.extra);
    					}
    					break;
    				}
    				case MYQUESTION_NEW_COMMENT:
    				{
    					//1.切换到Result页，切换到问题CommentActivity，有自己的回复
    					if (notificationInfoData.extra != null) {
    					  switchMainTab(mResultTab);
    					  MainResultsActivity mainResultsActivity = (MainResultsActivity)getCurrentActivity();
    					  mainResultsActivity.startQuestionCommentsActivity(notificationInfoData.extra,false);
    					}
    					break;
    				}
    				case MYQUESTIN_NEW_REPLY:
    				{
    					//1.切换到Result页，切换到问题CommentActivity，没有自己的回复
    					if (notificationInfoData.extra != null) {
    					  switchMainTab(mResultTab);
    					  MainResultsActivity mainResultsActivity = (MainResultsActivity)getCurrentActivity();
    					  mainResultsActivity.startQuestionCommentsActivity(notificationInfoData.extra,true);
    					}
    					break;
    				}
    				case FRIEND_QUESTION:
    				{
    					//1.切换到Vote页面,就行
						switchMainTab(mVoteTab);
    					break;
    				}
    				case FRIEND_REQUEST:
    				{
    					//1.切换到ME页面，然后打开好友请求列表
						switchMainTab(mMeTab);
						MainMeActivity mainMeActivity  = (MainMeActivity)getCurrentActivity();
						mainMeActivity.openMyFriendsPanel();
    					break;
    				}
    			}
    		 }
    	  }
       }
    }
    
    @Override
    protected void onStart() {
    	// Both registrations repeat on every start; the receiver is removed in onStop, while the
    	// broadcast receiver is only unregistered in onDestroy.
    	super.onStart();
    	NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
    	NotificationServiceHelper.getInstance().registerBroadcastReveiver(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	//保存一次从起动到当前的流量数据
    	QAskTrafficStatsUtils.getInstance().saveToFile(this);
    	NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Frees the fallback image that initComponents handed to BitmapFactoryHelper.
    	BitmapFactoryHelper.getInstance().recycleErrorBitmap();
    	NotificationServiceHelper.getInstance().unregisterBroadcastReceiver(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of leaving; confirming stops the notification
        // service, finishes and ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Utils.getDefaultDialog(this, getResources().getString(R.string.exit_app_message), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopService(new Intent(MainActivity.this, NotificationService.class));
			 	finish();
			 	try {
					System.exit(0);
			 	} catch (Throwable ex) {}
			}
        	});
        	// Returning true consumes the key so the default back handling does not finish the
        	// activity before the dialog answer.
        	return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private void checkNotificationService() {
    	// The service is started through the application context only when it reports itself as
    	// not started, so repeated creates don't start it twice.
    	if (!NotificationService.isStarted()) {
    		getApplicationContext().startService(new Intent(getApplicationContext(),NotificationService.class));
    	}
    }
    
    /**
     * 初始化mainActivity的各种组建
     */
    private void initComponents() {
	   // initTabHost must come first: setViewListener ends by calling switchMainTab, which needs
	   // mTabHost and the views found by findViews.
	   initTabHost();
	   findViews();
	   setViewListener();
	   
	   // Made here but only registered in onStart, which runs after onCreate.
	   notificationReceiver = new MainNotificationReceiver(this);
	   
	   // Shared fallback image for failed loads; it stays in BitmapFactoryHelper until onDestroy
	   // recycles it.
	   Bitmap errorBitmp = BitmapFactory.decodeResource(getResources(),R.drawable.bg_error_image_2x);
	   BitmapFactoryHelper.getInstance().setErrorBitmap(errorBitmp);
	   
	   //启动流量
	   QAskTrafficStatsUtils.getInstance().setup();
    }
    
    /**
     * 是否删除动作按钮是显示和不显示
     * @return true 删除动作显示，false 不显示
     */
    public boolean switchVisiableDeleteView() {
    	// Toggles between the bottom bar and the delete bar, which never show together; returns
    	// true only when the delete bar has just become visible.
    	boolean value = false;
    	if (mDeleteLayout.getVisibility() == View.GONE) {
    	  mBottomOptionsView.setVisibility(View.GONE);
    	  mDeleteLayout.setVisibility(View.VISIBLE);
    	  value = true;
    	} else {
    	  mBottomOptionsView.setVisibility(View.VISIBLE);
    	  mDeleteLayout.setVisibility(View.GONE);
    	}
    	return value;
    }
    
    private void findViews() {
    	mHomeTab = findViewById(R.id.main_homeTab);
    	mAskTab = findViewById(R.id.main_askTab);
    	mVoteTab = findViewById(R.id.main_voteTab);
    	mResultTab = findViewById(R.id.main_resultTab);
    	mMeTab = findViewById(R.id.main_meTab);
    	
    	mHomeText = (TextView)findViewById(R.id.main_hometab_text);
    	mAskText = (TextView)findViewById(R.id.main_asktab_text);
    	mVoteText = (TextView)findViewById(R.id.main_votetab_text);
    	mResultText = (TextView)findViewById(R.id.main_resulttab_text);
    	mMeText = (TextView)findViewById(R.id.main_metab_text);
    	
    	mBottomOptionsView = findViewById(R.id.main_options);
    	
    	mMeNotificationIcon = (TextView)findViewById(R.id.main_btn_meNotificationIcon);
    	mMeNotificationLayout = findViewById(R.id.main_meNotificationLayout);
    	mVoteNotificationIcon = (TextView)findViewById(R.id.main_btn_voteNotificationIcon);
    	mVoteNotificationLayout = findViewById(R.id.main_btn_voteNotificationLayout);
    	
    	mDeleteLayout = findViewById(R.id.main_deleteLayout);
    	mDeleteBtn = findViewById(R.id.main_deletebtn);
    }
    
    private void setViewListener() {
    	mHomeTab.setOnClickListener(_tabViewListener);
    	mAskTab.setOnClickListener(_tabViewListener);
    	mVoteTab.setOnClickListener(_tabViewListener);
    	mResultTab.setOnClickListener(_tabViewListener);
    	mMeTab.setOnClickListener(_tabViewListener);
    	mDeleteBtn.setOnClickListener(_tabViewListener);
    	
    	// Selects Home at start, which also sets preTab and preTabText for the first later switch.
    	switchMainTab(mHomeTab);
    }
    
    private void initTabHost() {
    	// Tabs whose content is an Intent need the local activity manager passed to setup.
    	mTabHost = getTabHost();
    	// Each tab gets an empty indicator because selection happens through the custom bottom
    	// bar, not the TabHost's own widget.
    	mTabHost.setup(this.getLocalActivityManager());
    	mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator("", null).setContent(new Intent(this,MainHomeActivity.class)));
    	mTabHost.addTab(mTabHost.newTabSpec("ask").setIndicator("",null).setContent(new Intent(this,MainAskActivity.class)));
    	mTabHost.addTab(mTabHost.newTabSpec("vote").setIndicator("", null).setContent(new Intent(this,MainVoteActivity.class)));
    	mTabHost.addTab(mTabHost.newTabSpec("results").setIndicator("", null).setContent(new Intent(this,MainResultsActivity.class)));
    	mTabHost.addTab(mTabHost.newTabSpec("me").setIndicator("",null).setContent(new Intent(this,MainMeActivity.class)));
    }
    
    public View getBottomOptionsView() {
    	return mBottomOptionsView;
    }
    
    /**
     * 主视图切换
     * @param view
     */
    public void switchMainTab(View view) {
    	//重置之前被选中的view图片背景和文字颜色
    	if (preTab != null) {
    	  // Restores the normal image of the previously pressed button by its id; its label colour
    	  // is reset separately through preTabText.
    	  if (preTab.getId() == R.id.main_homeTab) {
    		mHomeTab.setBackgroundResource(R.drawable.icon_home_2x);
    	  } else if (preTab.getId() == R.id.main_askTab) {
    		mAskTab.setBackgroundResource(R.drawable.icon_anw_2x);
    	  } else if (preTab.getId() == R.id.main_resultTab) {
    	    mResultTab.setBackgroundResource(R.drawable.icon_results_2x);
    	  } else if (preTab.getId() == R.id.main_meTab) {
    	    mMeTab.setBackgroundResource(R.drawable.icon_my_2x);
    	  } else if (preTab.getId() ==  R.id.main_voteTab){
    		mVoteTab.setBackgroundResource(R.drawable.icon_ser_2x);
    	  }
    	}
    	
    	if (preTabText != null) {
    	  // Grey is the unselected label colour; the selected label is set to white below.
    	  preTabText.setTextColor(Color.parseColor("#cccccc"));
    	}
    	
    	// A view whose id matches no case below still becomes preTab, but no tab is shown and
    	// preTabText keeps the old label.
    	preTab = view;
    	
    	//初始化新的被选的view的图片资源和文字颜色
    	switch (view.getId()) {
    	  case R.id.main_homeTab:
    		 mTabHost.setCurrentTab(HOME_TAB_INDEX);
    		 mHomeTab.setBackgroundResource(R.drawable.icon_home_press_2x);
    		 mHomeText.setTextColor(Color.WHITE);
    		 preTabText = mHomeText;
    		 break;
    	  case R.id.main_askTab:
    		 mTabHost.setCurrentTab(ASK_TAB_INDEX);
    		 mAskTab.setBackgroundResource(R.drawable.icon_anw_press_2x);
    		 // Calls previousPage on each selection of the Ask tab, including re-selecting it
    		 // while it is already shown.
    		 if (getCurrentActivity() instanceof MainAskActivity) {
    			 MainAskActivity mainAskActivity = (MainAskActivity)getCurrentActivity();
    			 mainAskActivity.previousPage();
    		}
    		mAskText.setTextColor(Color.WHITE);
    		preTabText = mAskText;
    		 break;
    	  case R.id.main_voteTab:
    		  //动画提示
    		  showHelpByPreferences(TYPE_ANSWER);
     		 mTabHost.setCurrentTab(VOTE_TAB_INDEX);
    		 mVoteTab.setBackgroundResource(R.drawable.icon_ser_press_2x);
    		 mVoteText.setTextColor(Color.WHITE);
    		 preTabText = mVoteText;
    		 //当切换到好友的投票界面的时候
    		 friendQuestionUpdate();//更新新的question的数量显示
    		 saveHelpVersionByPreferences(TYPE_ANSWER);
    		 break;
    	  case R.id.main_resultTab:
    		 mTabHost.setCurrentTab(RESULT_TAB_INDEX);
    		 mResultTab.setBackgroundResource(R.drawable.icon_results_press_2x);
    		 mResultText.setTextColor(Color.WHITE);
    		 preTabText = mResultText;
    		 //当切换到result的tab
    		 break;
    	  case R.id.main_meTab:
    		 mTabHost.setCurrentTab(ME_TAB_INDEX);
    		 mMeTab.setBackgroundResource(R.drawable.icon_my_press_2x);
    		 mMeText.setTextColor(Color.WHITE);
    		 preTabText = mMeText;
    		 //更新好友的request
    		 friendRequestUpdate();
    		 break;
    	}
    }
    
    /**
     * 更新vote图标上显示的好友question数量
     * @param count
     */
    public void updateVoteNotificationCount(int count) {
    	// A count of 3 shows the badge with "3"; zero or a negative count hides it.
    	if (count > 0) {
    		mVoteNotificationLayout.setVisibility(View.VISIBLE);
    		mVoteNotificationIcon.setText(String.valueOf(count));
    	} else {
    		mVoteNotificationLayout.setVisibility(View.GONE);
    	}
    }

    /**
     * 更新好友request的请求数量在ME tab 的图标上
     * @param count
     */
    public void updateMeNotificationCount(int count) {
       if (count > 0) {
          mMeNotificationLayout.setVisibility(View.VISIBLE);
          mMeNotificationIcon.setText(String.valueOf(count));
       } else {
          mMeNotificationLayout.setVisibility(View.GONE);
       }
    }

    /**
     * 好友投票更新
     */
    private void friendQuestionUpdate() {
       //更新数据
       LoginUserInfo.getInstance().requestFriendsQuestion(this, new Handler() {
    	  @Override
    	  public void handleMessage(Message msg) {
    		 //如果当前显示的页面就是voteactivity
    		 Activity cur = getCurrentActivity();
    		 // The vote page is only refreshed when it is the tab on screen; the badge is updated
    		 // in every case.
    		 if (cur instanceof MainVoteActivity) {
    			 MainVoteActivity voteActiviyt  = (MainVoteActivity)cur;
    			 voteActiviyt.friendQuestionUpdate();
    		 }
    		 
    		 //更新图标上friendquestion的数量
    		 updateVoteNotificationCount(LoginUserInfo.getInstance().getFriendQuestionCount());
    	  }
       },true);
    }
    
    /**
     * 好友请求更新
     */
    private void friendRequestUpdate() {
    	// When Me is on screen it receives the count itself and the Me badge is left alone;
    	// otherwise only the badge is updated.
    	LoginUserInfo.getInstance().getFriendRequests(this, new Handler() {
    	   @Override
    	   public void handleMessage(Message msg) {
    		   Activity cur = getCurrentActivity();
    		   //如果当前显示的页面是mainmeActivity
    		   if (cur instanceof MainMeActivity) {
    			  MainMeActivity meActivity = (MainMeActivity)cur;
    			  meActivity.updateFriendsRequestCount(LoginUserInfo.getInstance().getFriendRequestsCount());
    		   } else {
    			 updateMeNotificationCount(LoginUserInfo.getInstance().getFriendRequestsCount());
    		   }
    	   }
    	}, true);
    }
    
    /**
     *  将当前版本的帮助动画提示存入配置文件中
     */

    private void saveHelpVersionByPreferences(int typeId){
    	try {
			// If the package lookup throws, nothing is stored and the help will show again next
			// time.
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName.trim();
			SharedPreferences shared = getSharedPreferences(HELP_STATUS,
					MODE_WORLD_READABLE);
			// Type ids other than the two handled here store nothing.
			switch (typeId) {
			case TYPE_ANSWER: {
				shared.edit().putString(ANSWER_HELP_VERSION, versionName)
						.commit();
				break;
			}
			case TYPE_MAIN: {
				shared.edit().putString(MAIN_HELP_VERSION, versionName)
						.commit();
				break;
			}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 主界面的动画提示显示的处理
     1：判断本地是否有帮助版本信息，如果有并且和当前版本一样，就不显示，否则显示。
     2：如果信息获取错误，全部按没有处理。（全部显示）
     */

    private void showHelpByPreferences(int typeId){
    	SharedPreferences shared = getSharedPreferences(HELP_STATUS,
				MODE_PRIVATE);

		// Fallback used when the version lookup fails; the stored value is then compared with this
		// string.
		String lastVersion = "unknow";
		try {
			lastVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName.trim();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		switch (typeId) {
		case TYPE_MAIN: {
			// A missing key reads as "", which never equals a real version name, so help shows on
			// first run; a stored value different from the installed version shows it again.
			String oldVersion = shared.getString(MAIN_HELP_VERSION, "").trim();
			if (!oldVersion.equals(lastVersion)) {
				// Help is a separate activity started on top of this one, so it appears over the
				// tabs right after onCreate.
				Intent intent = new Intent(this, HelpActivity.class);
		       startActivity(intent);
						
			}
			break;
		}
		case TYPE_ANSWER: {
			// Unlike the main branch, the stored value is compared without trimming.
			String oldVersion = shared.getString(ANSWER_HELP_VERSION, "");
			// v 为layout 文件，动画提示界面
			if (!oldVersion.equals(lastVersion)) {
				final View v = getLayoutInflater().inflate(R.layout.help_answer_view, null);
				final LinearLayout linearLayout = (LinearLayout) v
						.findViewById(R.id.fr_help_answer_v);
				// The overlay is added over the existing content at full size and never removed;
				// tapping only hides it.
				addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				//自动回收BitMap资源
				linearLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						linearLayout.setVisibility(View.GONE);
						ImageUtils.recycleImageViewBitmap((ImageView)v.findViewById(R.id.help_item_imageView_up));
						ImageUtils.recycleImageViewBitmap((ImageView)v.findViewById(R.id.help_item_imageView_down));
						
					}
					
				});
			
			}
			break;
		}

		}
    }
    

    //底部按钮，主视图切换触发事件
    private final View.OnClickListener _tabViewListener = new View.OnClickListener() {
	   public void onClick(View v) {
		   // The delete button is routed to whichever of the results or vote pages is current; on
		   // any other tab it does nothing.
		   if (v.getId() == R.id.main_deletebtn) {
			   Activity currentActivity = getCurrentActivity();
			   if (currentActivity != null && currentActivity instanceof MainResultsActivity) {
			       MainResultsActivity resultsActivity = (MainResultsActivity)currentActivity;
			       resultsActivity.clickDeleteView();
			   } else if (currentActivity != null && currentActivity instanceof MainVoteActivity) {
				   MainVoteActivity voteActivity = (MainVoteActivity)currentActivity;
				   voteActivity.onClickMainDeleteView();
			   }
		   } else {
			   // Every other registered view is one of the five tab buttons.
			   switchMainTab(v);  
		   }
	   }
    };
    
    
    /**
     * 通知服务的接收器
     * 最新通知到达，并转发到其他activity
     *
     */
    private class MainNotificationReceiver extends NotificationServiceHelper.CommonNotificationReceiver {

		public MainNotificationReceiver(Context context) {
			super(context);
		}
		
		
		@Override
		public void friendRequest(NotificationInfoData notificationInfoData) {
			//1.处理好友请求的数量
			//2.如果当前的界面是meactivity，那么
			friendRequestUpdate();
		}

		@Override
		public void friendQuestion(NotificationInfoData notificationInfoData) {
			//1.处理投票的数量显示
			//2.可能当前界面就在MainVoteActivity
		    friendQuestionUpdate();
		}

		@Override
		public void answerReply(NotificationInfoData notificationInfoData) {
			//1.它的回复最新的紧屏幕的时候,那么实时刷新
			if (notificationInfoData.extra != null && getCurrentActivity() instanceof MainResultsActivity) {
				MainResultsActivity mainResultsActivity = (MainResultsActivity)getCurrentActivity();
				mainResultsActivity.requstAnswerInfo(notificationInfoData.extra);
			}
		}

		@Override
		public void questionReply(NotificationInfoData notificationInfoData) {
			//没有自己的回复,那么就要 刷新显示数量
			if (notificationInfoData.extra != null && getCurrentActivity() instanceof MainResultsActivity) {
				MainResultsActivity mainResultsActivity = (MainResultsActivity)getCurrentActivity();
				mainResultsActivity.requestQuestionInfoByQid(notificationInfoData.extra.qid);
			}
		}

		@Override
		public void questionNewComment(NotificationInfoData notificationInfoData) {
			// Same refresh by qid as questionReply, applied when a new comment arrives.
			if (notificationInfoData.extra != null && getCurrentActivity() instanceof MainResultsActivity) {
				MainResultsActivity mainResultsActivity = (MainResultsActivity)getCurrentActivity();
				mainResultsActivity.requestQuestionInfoByQid(notificationInfoData.extra.qid);
			}
		}
    }
}
