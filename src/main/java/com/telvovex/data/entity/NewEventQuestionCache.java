/*
 * Keeps a process-wide, paged list of question data for one event and delivers each question and
 * its large image to listeners by index. Callers run initialize to set the event and page size,
 * then call getQuestion; an index past the loaded list triggers getNewQuestions, which requests
 * the next page through DataRequestor and, in its callback, appends the results and serves the
 * requesting and queued listeners. Only one page request runs at a time: callers that arrive
 * meanwhile wait in pendingListeners. Images come from the ImageCache or from a background
 * download whose Future is tracked per listener so it can be cancelled. A counter bumped by
 * initialize lets callbacks from earlier requests be discarded.
 */
package com.telvovex.data.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpRequest;
import com.github.droidfu.http.BetterHttpResponse;
import com.telvovex.common.CommonListener;
import com.telvovex.common.EventQuestionListener;
import com.telvovex.common.ImageUtils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.ConnectionManager;
import com.telvovex.http.DataRequestor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class NewEventQuestionCache {
	/**
	 * Sentinel meaning "not known yet" for the event id, page size, start index and total, and "no
	 * particular index" for a page request.
	 */
	public static final int INVALID_NUMBER = -1;
	
	/**
	 * Lazily created by getInstance without synchronization, so the first call is expected to come
	 * from a single thread.
	 */
	private static NewEventQuestionCache instance;
	
	private int eid;
    public List<QuestionInfoData> questionList;
    public int totalNumber;
    /**
     * Start value returned by the server on the first page; it is sent back unchanged with every
     * later page request.
     */
    private int startIndex;
    private int pageSize;
    /**
     * Number of pages already loaded, derived from the list size; 0 means the next request is the
     * first page.
     */
    private int currentPage;
    /**
     * Each request captures this value, and both callbacks compare their captured copy against the
     * current value before touching any state.
     */
    private int initializeCount; //initialize 的次数, 认出上一个活动的请求
    
    protected Context context;
    /**
     * Set before a page request is sent and cleared by whichever callback handles it; while set,
     * new page requests are queued instead of sent.
     */
    protected boolean isRequestingQuestions = false;
    
    /*Image*/
    protected ImageCache imageCache;
    /**
     * At most one image download per listener; a new download for the same listener replaces the
     * earlier entry.
     */
    Map<EventQuestionListener, Future<Boolean>> imageFutureMap;
    /**
     * Listeners that asked for an index while a page request was running, mapped to that index; a
     * listener that asks twice keeps only its latest index.
     */
    Map<EventQuestionListener, Integer> pendingListeners;
    
    /**
     * Uses the application context so the shared instance does not hold on to an Activity;
     * initialize must run before any request because the query and the page arithmetic use the
     * event id and page size.
     */
    public static NewEventQuestionCache getInstance(Context context){
    	if(instance == null)
    		instance = new NewEventQuestionCache(context.getApplicationContext(), INVALID_NUMBER, INVALID_NUMBER);
    	return instance;
    }
    
    /**
     * The pageSize argument is not passed through, so the instance starts with an unknown page
     * size until initialize sets it.
     */
    private NewEventQuestionCache(Context context, int eid, int pageSize){
    	this(context, eid, null, INVALID_NUMBER, INVALID_NUMBER, INVALID_NUMBER);
    }
    
    private NewEventQuestionCache(Context context, int eid, List<QuestionInfoData> questionList, int startIndex, int totalNumber, int pageSize){
    	this.eid = eid;
    	this.context = context;
    	this.startIndex = startIndex;
    	this.totalNumber = totalNumber;
    	this.pageSize = pageSize;
    	
    	if(questionList == null){
    		this.questionList = new ArrayList<QuestionInfoData>();
    	}else{
    		this.questionList = questionList;
    	}
    	// Pages are counted by rounding up, for example 25 items with a page size of 10 gives
    	// (24/10)+1 = 3 pages.
    	if(this.questionList.size() != 0){
    		currentPage = (questionList.size() - 1)/pageSize + 1;
    	}else{
    	    currentPage = 0;
    	}
    	
    	if(imageCache == null){
            imageCache = new ImageCache(3, 1440L, 1);
            imageCache.enableDiskCache(context, 1);
        }
    	imageFutureMap = new HashMap<EventQuestionListener, Future<Boolean>>();
    	pendingListeners = new HashMap<EventQuestionListener, Integer>();
    }
    
    /**
     * Resets to an empty list for a new event; bumping initializeCount makes callbacks from
     * requests sent before this call return without changing anything.
     */
    public void initialize(int eid, int pageSize){
    	this.eid = eid;
    	this.pageSize = pageSize;
    	questionList.clear();
    	startIndex = INVALID_NUMBER;
    	totalNumber = INVALID_NUMBER;
    	currentPage = 0;
    	isRequestingQuestions = false;
    	imageFutureMap.clear();
    	initializeCount++;
    }
    
    /**
     * Cancels any unfinished image download for this listener first, so a listener that moves to
     * another index does not later receive the old image. Then it either requests more pages or
     * delivers the cached question, and its image from the cache or from a new download.
     */
    public void getQuestion(final int index, EventQuestionListener listener){
    	if(imageFutureMap != null){
	    	synchronized(imageFutureMap){
	    		Future<Boolean> f = imageFutureMap.get(listener);
	            if(f != null && !f.isCancelled() && !f.isDone()){
	                f.cancel(true);
	                imageFutureMap.remove(listener);
	            } 
	    	}
    	}
    	
    	if(index >= questionList.size()){
    		getNewQuestions(index, listener);
    	}else{
    		final QuestionInfoData questionInfoData = questionList.get(index);
    		
    		if(listener != null){
    			listener.onGetQuestionData(index, questionInfoData);
    		}
    		
    		// The cache key is the name derived from the large-image URL, matching the key used
    		// when a downloaded image is stored.
    		String imageName = ImageUtils.getImageNameFromUrl(questionInfoData.images.large);
            byte[] imageData = imageCache.getImageData(imageName);
            // An empty byte array counts as a cache miss and triggers a download.
            if(imageData != null && imageData.length > 0){
                if(listener != null){
                	questionInfoData.isLoaded = true;
                    listener.onGetQuestionImageData(index, imageData);
                }
            }else{
                getQuestionImage(index, questionInfoData, listener);
            }
    	}
    }
    
    /**
     * Loads the next page without asking for a particular index, so only the pending listeners and
     * the first CommonListener are notified.
     */
    public void getNewQuestions(EventQuestionListener listener, CommonListener... questionListener){
    	getNewQuestions(INVALID_NUMBER, listener, questionListener);
    }
    
    /**
     * Only the first CommonListener in the varargs array is ever notified, with onResponse on
     * success or onError on failure.
     */
    public void getNewQuestions(int index, EventQuestionListener listener, CommonListener... questionListener){
    	// A null listener is not queued, so a page request made while another is running is
    	// dropped if it has no listener.
    	if(isRequestingQuestions){
			if(listener != null){
				synchronized(pendingListeners){
					pendingListeners.put(listener, index);
				}
			}
    	}else{
    		final int listenerIndex = index;
    		final EventQuestionListener tempListener = listener;
    		final CommonListener[] tempQuestionListener = questionListener;
    		final int tempInitializeCount = initializeCount;
    		String getQuestionUrl;
    		// The first request asks for pageSize items; later requests add the next page number
    		// and the start value from the first response, for example currentPage 2 requests page
    		// 3.
    		if(currentPage == 0){
        		getQuestionUrl = "event_id=" + eid + "&count=" + pageSize + "&order=1";
        	}else{
        		getQuestionUrl = "event_id=" + eid + "&count=" + pageSize + "&order=1&page=" 
        							    + (currentPage + 1) + "&start=" + startIndex;
        	}
    		
    		isRequestingQuestions = true;
    		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_EVENT_QUESTIONS_GET, getQuestionUrl, 
    	        	new AsyncDataCallback(){
				@Override
				public void execute(Object result) {
					// A mismatch means initialize ran after this request was sent, so the result
					// belongs to an earlier event and is ignored, leaving isRequestingQuestions
					// alone.
					if(tempInitializeCount != initializeCount){
						return; //上一个活动的请求
					}
					isRequestingQuestions = false;
	                if(result != null && (result instanceof QuestionsResponseData)){
	                    QuestionsResponseData questionResponseData = (QuestionsResponseData)result;
	                    
	                    // Start and total are taken only from the first successful response and
	                    // kept for all later pages.
	                    if(startIndex == INVALID_NUMBER){
	                        startIndex = questionResponseData.start;
	                    }
	                    if(totalNumber == INVALID_NUMBER){
	                        totalNumber = questionResponseData.total;
	                    }
	                    if(questionResponseData.questions != null && questionResponseData.questions.size() > 0){
	                        synchronized(questionList){
	                            for(QuestionInfoData questionInfoData: questionResponseData.questions){
	                                questionList.add(questionInfoData);
	                            }
	                        }
	                        // Recomputed after appending, for example 20 items with page size 10
	                        // gives page 2, so the next request asks for page 3.
	                        currentPage = (questionList.size() - 1)/pageSize + 1;

	                        Log.d("Test", "Get QuestionData! listener index:" + listenerIndex);
	                        //first push the current request if exists
	                        	if(questionList.size() > listenerIndex){
		                            // A listener that is also in pendingListeners is skipped here,
		                            // because the pending loop below serves it at its more recent
		                            // index.
		                            if(listenerIndex != INVALID_NUMBER && tempListener != null && (pendingListeners == null || !pendingListeners.containsKey(tempListener))){
		                            	final QuestionInfoData questionInfoData = questionList.get(listenerIndex);
		                                tempListener.onGetQuestionData(listenerIndex, questionInfoData);
		                                String imageName = ImageUtils.getImageNameFromUrl(questionInfoData.images.large);
		                                byte[] imageData = imageCache.getImageData(imageName);
		                                if(imageData != null && imageData.length > 0){
		                                    if(tempListener != null){
		                                    	questionInfoData.isLoaded = true;
		                                        tempListener.onGetQuestionImageData(listenerIndex, imageData);
		                                    }
		                                }else{
		                            		getQuestionImage(listenerIndex, questionInfoData, tempListener);
		                                }
		                                Log.d("Test", "onGetQuestionData from Listener! index:" + listenerIndex);
		                            }
		                            //copy the listeners that didn't get the image due to not enough questions
		                            if(pendingListeners.size() != 0){
		                            	List<Map.Entry<EventQuestionListener, Integer>> notReachedList = new ArrayList<Map.Entry<EventQuestionListener, Integer>>();
		                            	synchronized(pendingListeners){
			                            	Iterator<Map.Entry<EventQuestionListener, Integer>> iter = pendingListeners.entrySet().iterator();
			                                while(iter.hasNext()){
			                                    Map.Entry<EventQuestionListener, Integer> entry = iter.next();
			                                    // A pending entry queued with no particular index is
			                                    // never served here, only re-requested.
			                                    if(entry.getValue() != INVALID_NUMBER && questionList.size() > entry.getValue()){
			                                        if(entry.getKey() != null){
			                                            entry.getKey().onGetQuestionData(entry.getValue(), questionList.get(entry.getValue())); 
			                                        }
			                                        String imageName = ImageUtils.getImageNameFromUrl(questionList.get(entry.getValue()).images.large);
			                                        byte[] imageData = imageCache.getImageData(imageName);
			                                        if(imageData != null && imageData.length > 0){
			                                            if(entry.getKey() != null){
			                                            	questionList.get(entry.getValue()).isLoaded = true;
			                                                if(entry.getKey() != null){
			                                                    entry.getKey().onGetQuestionImageData(entry.getValue(), imageData); 
			                                                }
			                                            }
			                                        }else{
			                                            getQuestionImage(entry.getValue(), questionList.get(entry.getValue()), entry.getKey());
			                                        }
			                                        Log.d("Test", "onGetQuestionData from pendingListeners! index:" + String.valueOf(entry.getValue())); 
			                                     }else{                                 			    
			                                        notReachedList.add(entry);
			                                     }
			                                     iter.remove();
			                                }
		                            	}
		                                // isRequestingQuestions is already false, so the first
		                                // re-request sends a new page request and the rest are
		                                // queued again into pendingListeners.
		                                for(Map.Entry<EventQuestionListener, Integer> entry: notReachedList){
		                                    getNewQuestions(entry.getValue(), entry.getKey());
		                                }
		                            }
	                        	}else{
	                        		//question size is not big enough
	                        		getNewQuestions(listenerIndex, tempListener);
	                        	}

	                        if(tempQuestionListener != null && tempQuestionListener.length > 0){
	                            tempQuestionListener[0].onResponse();
	                        }
	                    }else{
	                        // A response with no questions is treated as a failure: the direct
	                        // listener, every pending listener and the first CommonListener get an
	                        // error, and the queue is emptied.
	                        if(tempListener != null && (pendingListeners == null || !pendingListeners.containsKey(tempListener))){
	                            tempListener.onGetQuestionError(listenerIndex, "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
	                        }
	                        synchronized(pendingListeners){
		                        Iterator<Map.Entry<EventQuestionListener, Integer>> iter = pendingListeners.entrySet().iterator();
		                        while(iter.hasNext()){
		                            Map.Entry<EventQuestionListener, Integer> entry = iter.next();
		                            if(entry.getKey() != null){
		                                entry.getKey().onGetQuestionError(entry.getValue(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25"); 
		                            }
		                            iter.remove();
		                        }
	                        }
	
	                        if(tempQuestionListener != null && tempQuestionListener.length > 0){
	                            tempQuestionListener[0].onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25");
	                        }
	                    }
	                }else{
	                    // A null result or one of an unexpected type fails the same way as an
	                    // empty response.
	                    if(tempListener != null && (pendingListeners == null || !pendingListeners.containsKey(tempListener))){
	                        tempListener.onGetQuestionError(listenerIndex, "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
	                    }
	                    synchronized(pendingListeners){
		                    Iterator<Map.Entry<EventQuestionListener, Integer>> iter = pendingListeners.entrySet().iterator();
	                        while(iter.hasNext()){
	                            Map.Entry<EventQuestionListener, Integer> entry = iter.next();
	                            if(entry.getKey() != null){
	                                entry.getKey().onGetQuestionError(entry.getValue(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25"); 
	                            }
	                            iter.remove();
	                        }
	                    }
	
	                    if(tempQuestionListener != null && tempQuestionListener.length > 0){
	                        tempQuestionListener[0].onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25");
	                    }
	                }
				}
	
				@Override
				public void error(String error) {
					if(tempInitializeCount != initializeCount){
						return; //上一个活动的请求
					}
					// Clearing the flag before notifying lets error handlers call getQuestion
					// again right away.
					isRequestingQuestions = false;
	                if(tempListener != null && (pendingListeners == null || !pendingListeners.containsKey(tempListener))){
	                    tempListener.onGetQuestionError(listenerIndex, "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
	                }
	                synchronized (pendingListeners) {
	                	Iterator<Map.Entry<EventQuestionListener, Integer>> iter = pendingListeners.entrySet().iterator();
		                while(iter.hasNext()){
		                    Map.Entry<EventQuestionListener, Integer> entry = iter.next();
		                    if(entry.getKey() != null){
		                        entry.getKey().onGetQuestionError(entry.getValue(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25"); 
		                    }
		                    iter.remove();
		                }				
					}
	
	                if(tempQuestionListener != null && tempQuestionListener.length > 0){
	                    // Unlike the other failure paths, the CommonListener receives the
	                    // request's own error text here.
	                    tempQuestionListener[0].onError(error);
	                }
				}
	        });
    	}
    }
    
    /**
     * Downloads the question's large image on a ConnectionManager worker and hands the result back
     * through a Handler, which caches the bytes and notifies the listener.
     */
    protected void getQuestionImage(final int listenerIndex, final QuestionInfoData questionInfoData, final EventQuestionListener listener){
        // what == 2 carries the image bytes, anything else is an error
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Success needs both the success code and non-null bytes; any other message
                // reaches the listener as an image error, using the message's string when there is
                // one.
                if (DataRequestor.DID_SUCCEED == msg.what && msg.obj != null) {
                    if(msg.obj instanceof byte[]) {
                        byte[] imageData = (byte[])msg.obj;
                        String imageName = ImageUtils.getImageNameFromUrl(questionInfoData.images.large);
                        if (imageName != null && imageData != null){
                            // Stored under the same URL-derived name that getQuestion looks up, so
                            // a later request for this question is served from the cache.
                            imageCache.put(imageName, imageData);
                        }
                        questionInfoData.isLoaded = true;
                        if(listener != null){
                            Log.d("Test", "onGetQuestionImageData=" + listenerIndex);
                            listener.onGetQuestionImageData(listenerIndex, imageData);
                        }
                    } 
                    else{
                        if(listener != null){
                            Log.d("Test", "onGetImageError=" + listenerIndex);
                            listener.onGetImageError(listenerIndex, "\u83b7\u53d6\u56fe\u7247\u5931\u8d25\uff0c\u56fe\u7247\u5185\u5bb9\u4e3a\u7a7a");
                        }
                        Log.d("Test", "got image error! object error");
                    }
                } else {
                    if (listener != null) {
                        String errorString = "\u83b7\u53d6\u56fe\u7247\u5931\u8d25";
                        if (msg.obj != null && msg.obj instanceof String) {
                            errorString = (String)msg.obj;
                        }
                        listener.onGetImageError(listenerIndex, errorString);
                    }
                    Log.d("Test", "got image error!");
                }

            }
        };

        Future<Boolean> f = ConnectionManager.getInstance().push(new Callable<Boolean>(){
            @Override
            public Boolean call() throws Exception {
                try {
                    BetterHttpRequest request = BetterHttp.get(questionInfoData.images.large, false);
                    // The timeout is 60000 milliseconds, that is 60 seconds.
                    request.withTimeout(60000);
                    BetterHttpResponse response = request.send();
                    
                    final byte[] responseByte = response.getResponseBodyAsBytes(); 
                    if (null != responseByte) {
                        handler.sendMessage(Message.obtain(handler, DataRequestor.DID_SUCCEED, responseByte));
                    } else {
                        handler.sendMessage(Message.obtain(handler, DataRequestor.DID_ERROR, "Error decoding bitmap, image is null"));
                    }
                } catch (Exception e) {
                    handler.sendMessage(Message.obtain(handler, DataRequestor.DID_ERROR, e.toString()));
                    return false;
                }

                return true;
            }
        });
        // Recorded after the push so a later getQuestion for the same listener can cancel this
        // download if it is still running.
        synchronized(imageFutureMap){
	        imageFutureMap.put(listener, f);
        }
    }
    
    /**
     * Stays false until the first page reports a total; for example a total of 25 with 20 loaded
     * returns true.
     */
    public boolean hasMore(){
    	return (totalNumber != INVALID_NUMBER && totalNumber > questionList.size());
    }
    
    public QuestionInfoData getQuestionInfoDataByIndex(int index){
    	// Any index outside 0 to size-1, or an empty list, gives null instead of throwing.
    	if(questionList == null || questionList.isEmpty() || index < 0 || index > questionList.size() - 1){
    		return null;
    	}
    	else{
    		return questionList.get(index);
    	}
    }
}
