/*
 * Holds the logged-in user's session data in one shared object: profile, binding info, friends,
 * pending friend requests and friends' questions. Each public getter either posts the cached value
 * to the caller's Handler as Message.obj or, when nothing is cached or a refresh is asked for,
 * fetches it through DataRequestor and caches the result in the callback before posting. On a
 * fetch error most methods post a message with no result object, and some also show a toast.
 * logOut clears these caches, and the remove methods edit the cached lists locally without any
 * request.
 */
package com.telvovex.data.entity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvovex.activites.service.NotificationService;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

import java.util.Collection;
import java.util.Iterator;

/**
 * 登录者信息
 */
public class LoginUserInfo {
	/**
	 * Static and starting true; only the two static accessors below read or write it, and no fetch
	 * here consults it.
	 */
	public static boolean userInfoChanged = true ; //标志userInfoData是否要被更新
	
	private UserInfoData _userInfo;
	private LoginUserBindingInfo _bindingInfo;

	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static final LoginUserInfo _CURRENT_USER_INFO = new LoginUserInfo();
	
	public QuestionsResponseData mMyFriendsQuestions;
	
	/**
	 * Separates never fetched from fetched but empty, so an empty request list is still served
	 * from cache; only getFriendRequests sets it and logOut clears it.
	 */
	private boolean hasInitFriendRequests = false;
	public boolean isUpdateCommpelte = true;
	/**
	 * Fetches hand results to setContent on these same objects instead of replacing them; only
	 * logOut swaps in new empty ones.
	 */
	public FriendsResponseData mMyFriends = new FriendsResponseData();
	public FriendsResponseData mFriendRequestsResponseData = new FriendsResponseData();
	private LoginUserInfo(){}
	
	public static LoginUserInfo getInstance(){
		return _CURRENT_USER_INFO;
	}

	public static boolean isUserInfoChanged(){
		return userInfoChanged;
	}
	
	public static void setUserInfoChanged(boolean value){
		Log.d("Test","setting UserInfoChanged to " + value);
		userInfoChanged = value;
	}
	
	public LoginUserBindingInfo getLoginUserBindingInfo(){
		return _bindingInfo;
	}
	
	public void setLoingUserBindingInfo(LoginUserBindingInfo bindingInfo){
		this._bindingInfo = bindingInfo;
	}
	
	public void setUserInfoData(UserInfoData userInfoData){
		_userInfo = userInfoData;
	}
	
	/**
	 * The LoginUserBindingInfo singleton keeps its response, and the next
	 * requestCurrentBindingInfo picks that same instance up again.
	 */
	public void logOut(){
		_userInfo = null;
		_bindingInfo = null;
		mMyFriendsQuestions = null;
		mMyFriends = new FriendsResponseData();
		mFriendRequestsResponseData = new FriendsResponseData();
		hasInitFriendRequests = false;
	}
	
	/**
	 * Fetches with no handler: the cache and the notification service state are updated, but no
	 * message is posted.
	 */
	public void refreshUserInfo(Context context){
		requestUserInfo(context, null);
	}
	public void getLocalBindingData(final Context context, final Handler handler, boolean... isRefresh){
		// Serves the cache unless nothing is cached or the first optional flag is true. The
		// handler is used without a null check here and in requestCurrentBindingInfo, so callers
		// must supply one.
		if(_bindingInfo != null && (isRefresh.length<=0 || isRefresh[0]==false)){
			Message msg = new Message();
			msg.obj =  _bindingInfo;
			handler.sendMessage(msg);
		}else{
			requestCurrentBindingInfo(context, handler);
		}
	}
	
	/**
	 * 获取当前登录者的个人信息, 其中isRefresh为true时从服务器刷新数据
	 * 
	 * @param context 应用环境
	 * @param handler 客户端处理消息的句柄
	 */
	public void getCurrentUserData(final Context context, final Handler handler, boolean... isRefresh) {
		// Fetches when the first optional flag is true or nothing is cached. Otherwise it posts
		// the cached profile, and a null handler is allowed.
		if(_userInfo!= null && (isRefresh!=null && isRefresh.length>0) && isRefresh[0]==true){
			requestUserInfo(context, handler);
		}else{
			if (_userInfo == null) {
				requestUserInfo(context, handler);
			} else {
				Message message = new Message();
				message.obj = _userInfo;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		}
	}
	
	/**
	 * 请求登录者的个人信息
	 * 
	 * @param context
	 * @param handler
	 */
	private void requestUserInfo(final Context context, final Handler handler) {
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_USER_GET, null, new AsyncDataCallback() {
			@Override
			public void execute(Object result) {
				// A null result ends the callback without posting, so a waiting handler gets no
				// message.
				if(result == null){
					return;
				}
				_userInfo = (UserInfoData) result;
				if (handler != null) {
					 Message message = new Message();
					 message.obj = _userInfo;
					 handler.sendMessage(message);
				}
				if (_userInfo != null) {
					// Stores whether notifications are pending, then starts NotificationService if
					// they are and it is not already started, or stops it otherwise; exceptions
					// from either call are ignored.
					Utils.setSystemPreferencesValue(context, "IS_RUN_NOTIFICATION_KEY",
							(_userInfo.notifications != null) && _userInfo.notifications.haveNotification());
					if (_userInfo.notifications != null && _userInfo.notifications.haveNotification()) {
						if (!NotificationService.isStarted()) {
							try {
								Intent serviceIntent = new Intent(context, NotificationService.class);
								context.startService(serviceIntent);
							} catch (Exception e) {
							}
						}
					} else {
						try {
							Intent serviceIntent = new Intent(context, NotificationService.class);
							context.stopService(serviceIntent);
						} catch (Exception e) {
							// DO NOTHING
						}
					}
				}
			}

			@Override
			public void error(String message) {
				// On failure the handler receives two messages: an empty one with what 0, then
				// what 1 after the toast.
				if (handler != null) {
					 Message msg = new Message();
					 handler.sendMessage(msg);
				}
				Utils.showToastInfo(context, message);
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * 请求登陆用户的绑定信息
	 * @param context
	 * @param handler
	 */
	private void requestCurrentBindingInfo(final Context context, final Handler handler){
		// The field is pointed at the singleton before the request so the error path can post it;
		// it then carries whatever response the singleton already held, possibly none.
		_bindingInfo = LoginUserBindingInfo.getInstance();

		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_USER_BINDINGINFO, null, new AsyncDataCallback() {
			@Override
			public void execute(Object result) {
				if(result == null){
					return;
				}
				// Setting the response also marks it changed.
				_bindingInfo.setUserBindingInfoResonseData((UserBindingInfoResonseData)result);
				Message message = new Message();
				message.obj = _bindingInfo;
				handler.sendMessage(message);
			}
			@Override
			public void error(String message) {
				Utils.showToastInfo(context, message);
				Message msg = new Message();
				msg.obj = _bindingInfo;
				handler.sendMessage(msg);
			}
		});
	}
	
	public void requestFriendsQuestion(final Context context, final Handler clientHandler, boolean forceUpdate) {
		// Any cached questions are served unless forceUpdate is true.
		if(mMyFriendsQuestions != null && !forceUpdate){
			if (clientHandler != null) {
				Message message = new Message();
				message.obj = mMyFriendsQuestions;
				clientHandler.sendMessage(message);
			}
		}else{
			DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_FRIEND, null, new AsyncDataCallback() {
				@Override
				public void execute(Object result) {
					if(result == null){
						return;
					}
					mMyFriendsQuestions = (QuestionsResponseData) result;
					if (clientHandler != null) {
						Message message = new Message();
						message.obj = mMyFriendsQuestions;
						clientHandler.sendMessage(message);
					}
				}
				@Override
				public void error(String message) {
					// Errors post what 0 with no result object.
					if (clientHandler != null) {
						clientHandler.sendEmptyMessage(0);
					}
					Utils.showToastInfo(context, message);
				}
			});
		}
	}
	/**
	 * Never cached: each call fetches and passes the count response straight to the handler.
	 */
	public void requestFriendQuestionCount(final Context context , final Handler clientHandler) {
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_FRIEND_COUNT, null, new AsyncDataCallback() {
			@Override
			public void execute(Object result) {
				if(result == null){
					return;
				}
				QuestionsResponseData friendsQuestionCount = (QuestionsResponseData) result;
				if (clientHandler != null) {
					Message message = new Message();
					message.obj = friendsQuestionCount;
					clientHandler.sendMessage(message);
				}
			}
			@Override
			public void error(String message) {
				if (clientHandler != null) {
					clientHandler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	/**
	 * 获取我的朋友
	 * @param context
	 * @param clientHandler
	 * @param forceUpdate
	 */
	public void requestFriends(final Context context, final Handler clientHandler, boolean forceUpdate) {
		// Only a non-empty cached list is served, so an empty one triggers a fetch on every call.
		if(mMyFriends != null && mMyFriends.friends.size() > 0 && !forceUpdate){
			if (clientHandler != null) {
				Message message = new Message();
				message.obj = mMyFriends;
				clientHandler.sendMessage(message);
			}
		}else{
			DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_FRIENDS_GET, null, new AsyncDataCallback() {
				@Override
				public void execute(Object result) {
					// Results of any other type are dropped without a message to the handler.
					if(result!= null && result instanceof FriendsResponseData){
						FriendsResponseData friends = (FriendsResponseData) result;
						mMyFriends.setContent(friends);
						if (clientHandler != null) {
							Message message = new Message();
							message.obj = mMyFriends;
							clientHandler.sendMessage(message);
						}
					}
				}
				@Override
				public void error(String message) {
					if (clientHandler != null) {
						clientHandler.sendEmptyMessage(0);
					}
					Utils.showToastInfo(context, message);
				}
			});
		}
	}
	
	/**
	 * 获取朋友请求数量
	 * 
	 * @param context
	 * @param handler
	 */
	public void reqeustFriendRequestsCount(final Context context, final Handler handler) {
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_FRIEND_REQUEST_COUNT, null, new AsyncDataCallback() {
			@Override
			public void execute(Object result) {
				if(result == null){
					return;
				}
				FriendsResponseData responseData = (FriendsResponseData) result;

				if (handler != null) {
					Message msg = new Message();
					msg.obj = responseData;
					handler.sendMessage(msg);
				}
			}
			@Override
			public void error(String message) {
				// Errors only show a toast, and the handler receives nothing.
				Utils.showToastInfo(context, message);
			}
		});
	}
	/**
	 * 获取朋友请求
	 */
	public void getFriendRequests(final Context context, final Handler clientHandler, boolean forceUpdate) {
		if(mFriendRequestsResponseData != null && hasInitFriendRequests && !forceUpdate){
			if (clientHandler != null) {
				Message message = new Message();
				message.obj = mFriendRequestsResponseData;
				clientHandler.sendMessage(message);
			}
		}else{
			DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_FRIEND_REQUEST, null, new AsyncDataCallback() {
				@Override
				public void execute(Object result) {
					if(result != null && result instanceof FriendsResponseData){
						// Set before copying, so the next call serves this result even if it is
						// empty.
						hasInitFriendRequests = true;
						mFriendRequestsResponseData.setContent((FriendsResponseData)result);
						if (clientHandler != null) {
							Message message = new Message();
							message.obj = mFriendRequestsResponseData;
							clientHandler.sendMessage(message);
						}
					}
				}
				@Override
				public void error(String message) {
					// Errors post what 0 without a toast.
					if (clientHandler != null) {
						clientHandler.sendEmptyMessage(0);
					}
				}
			});
		}
	}
	public int getFriendRequestsCount(){
		return (mFriendRequestsResponseData != null&&mFriendRequestsResponseData.friends!= null)?mFriendRequestsResponseData.friends.size():0 ;
	}
	public void removeSelectedFriendRequests(){
		removeSelectedUserInfo(mFriendRequestsResponseData);
	}
	/**
	 * Uses the iterator's remove so the list can shrink during the loop, then resets total to the
	 * remaining size; e.g. five requests with two checked leave total 3.
	 */
	private void removeSelectedUserInfo(FriendsResponseData responseData){
		if(responseData == null){
			return;
		}else{
			Iterator<UserInfoData> userInfoIter = responseData.friends.iterator();
			while(userInfoIter.hasNext()){
				UserInfoData infoData = userInfoIter.next();
				if(infoData.isFriendsItemChecked){
					userInfoIter.remove();
				}
			}
			responseData.total = responseData.friends.size();
		}
	}
	
	public int getFriendQuestionCount(){
		// Returns the server-side total field, not the list size, and 0 when either object is
		// null.
		return (mMyFriendsQuestions != null && mMyFriendsQuestions.questions != null)? mMyFriendsQuestions.total : 0;
	}
	public void removeFriendQuestion(QuestionInfoData questionInfoData){
		if(mMyFriendsQuestions != null && mMyFriendsQuestions.questions != null){
			// Total drops by one whatever remove returns, e.g. total 10 becomes 9.
			mMyFriendsQuestions.questions.remove(questionInfoData);
			mMyFriendsQuestions.total--;
		}
	}	
	public void removeFriendQuestions(Collection<QuestionInfoData> questions){
		if(mMyFriendsQuestions != null && mMyFriendsQuestions.questions != null){
			mMyFriendsQuestions.questions.removeAll(questions);
			// Subtracts the collection's size as given, e.g. total 10 minus 3 questions gives 7.
			mMyFriendsQuestions.total -= questions.size();
		}
	}
	
	public int getFriendsCount(){
		return (mMyFriends != null && mMyFriends.friends != null)?mMyFriends.friends.size():0;
	}
 
	/**
	 * Only the list changes, and getFriendsCount reads its size, so the count follows.
	 */
	public void removeFriend(UserInfoData  userInfoData){
		if(mMyFriends != null && mMyFriends.friends != null){
			mMyFriends.friends.remove(userInfoData);
		}
	}
	
	public void removeFriends(Collection<UserInfoData> users){
		if(mMyFriends != null && mMyFriends.friends != null){
			mMyFriends.friends.removeAll(users);
		}
	}
	
}
