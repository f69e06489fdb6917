/*
 * Keeps one shared queue of questions fetched from the server, and hands a question out only once
 * its large image is in the image cache and decodes to a bitmap. popQuestion scans the queue and
 * delivers through a QuestionListener. When the queue is low it calls getNewQuestions, which asks
 * for batchSize more questions and starts a background download for each new one through
 * getQuestionImage. That method's handler stores the bytes and serves any listener left waiting by
 * calling popQuestion again. cachedQuestionsSet and isRequestingQuestions are shared by all three
 * paths.
 */
package com.telvovex.data.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpRequest;
import com.github.droidfu.http.BetterHttpResponse;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.QuestionListener;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.ConnectionManager;
import com.telvovex.http.DataRequestor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class QuestionCache {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static QuestionCache instance;
	protected Context context;
	
	protected List<QuestionInfoData> questionList;
	/**
	 * Ids that were queued at the last refill, plus the question just returned. Fetched questions
	 * whose qid is in this set are skipped.
	 */
	protected Set<Long> cachedQuestionsSet;
	protected ImageCache imageCache;
	
	/**
	 * Listener waiting for a question. It is set when popQuestion finds nothing ready, and cleared
	 * after it is served or after an error is reported to it.
	 */
	protected QuestionListener listener;
	
	/**
	 * True from the start of getNewQuestions until its callback's execute or error finishes; while
	 * true, popQuestion does not start another list request.
	 */
	protected boolean isRequestingQuestions;
	
	/**
	 * popQuestion requests more questions when the queue size, measured before a question is
	 * removed, is at or below this value.
	 */
	public int minRemainingQuestions = 1;
	/**
	 * Sent to the server as the count parameter of each list request.
	 */
	public int batchSize = 2;
	
	protected QuestionCache( Context context ) 
	{
		questionList = new ArrayList<QuestionInfoData>();
		cachedQuestionsSet = new HashSet<Long>();
		isRequestingQuestions = false;
		
		this.context = context;
		
		if( imageCache == null )
		{
			imageCache = new ImageCache( 3, 120, 1 );
			imageCache.enableDiskCache( context, 1 );
		}
	}
	
	/**
	 * Not synchronized; the Context of the first call is kept, and the context passed in later
	 * calls is ignored.
	 */
	public static QuestionCache getInstance( Context context ) {
		if( instance == null )
		{
			instance = new QuestionCache( context );
		}
		return instance;
	}
	
	/**
	 * Includes queued questions whose image has not been downloaded yet.
	 */
	public int getCacheSize() {
		return questionList==null?0:questionList.size();
	}
	
	/**
	 * Leaves isRequestingQuestions and the registered listener as they are.
	 */
	public void clear() {
		if( questionList != null )
			questionList.clear();
		if( cachedQuestionsSet != null )
			cachedQuestionsSet.clear();
	}
	
	/**
	 * Returns the first queued question whose large image is cached and decodes, or null.
	 * Questions without an image, or whose image is not cached yet, stay in the queue for a later
	 * call.
	 */
	public QuestionInfoData popQuestion( QuestionListener listener ) {
		
		boolean isRequestNewQuestions = false;
		QuestionInfoData returnQuestion = null;
		
		// The size is read before the scan, so with minRemainingQuestions 1 a queue of 2 triggers
		// no request, but a queue of 1 does.
		if( questionList.size() <= minRemainingQuestions && !isRequestingQuestions )
		{
			isRequestNewQuestions = true;
		}
		
		synchronized( questionList ) {
			Iterator<QuestionInfoData> questionIter = questionList.iterator();
			while( questionIter.hasNext() ) {
				QuestionInfoData questionInfoData = questionIter.next();
				
				if( questionInfoData.images != null )
				{
					if( questionInfoData.images.large != null )
					{
						String imageName = ImageUtils.getImageNameFromUrl( questionInfoData.images.large );
						if( imageName != null && imageCache.containsKey( imageName ) )
						{
							// Removed before decoding, so a question whose cached bytes are
							// missing or fail to decode is dropped rather than retried.
							questionIter.remove();
							
							try
							{
								byte[] imageBytes = null;
								if( imageName != null )
								{
									imageBytes = imageCache.getImageData(imageName);
								}
								
								if( imageBytes != null )
								{
									Bitmap bitmap = BitmapFactoryHelper.getInstance().decodeByteArray(imageBytes, 0, imageBytes.length);
									if( bitmap != null )
									{
										returnQuestion = questionInfoData;
										if( listener != null )
										{
											listener.onGetQuestion(returnQuestion, bitmap);
										}
										break;
									}
								}
							}
							catch(Exception e)
							{
								// Uses the caller's listener parameter, not the registered field.
								listener.onError(QuestionListener.GetQuestionErrorCode.GET_QUESTION_IMAGE_ERROR, "Error decoding image!");
							}
						}
					}
				}
			}
		}
		
		// The listener parameter shadows the field here. If another listener is already waiting,
		// the caller gets an error; otherwise the caller is registered and told to wait until an
		// image download completes.
		if( returnQuestion == null )
		{
			if( this.listener != null )
			{
				listener.onError(QuestionListener.GetQuestionErrorCode.UNKNOWN_ERROR, "Cannot get question currently, please wait");
			}
			else
			{
				registerListener(listener);
				listener.onStartWaiting();				
			}
		}
		
		if( isRequestNewQuestions )
		{
			// Rebuilds the exclusion set from what is still queued plus the question being
			// returned, so the next batch does not repeat them.
			cachedQuestionsSet.clear();
			for( QuestionInfoData data : questionList )
			{
				cachedQuestionsSet.add( data.qid );
			}
			if( returnQuestion != null )
			{
				cachedQuestionsSet.add( returnQuestion.qid );
			}
			
			// request new question list
			getNewQuestions( null );
			
			return returnQuestion;
		}
		
		return returnQuestion;
	}
	
	/**
	 * Empties the queue and exclusion set and requests with the given categories even if a request
	 * is already pending.
	 */
	public void startNewVote( List<Integer> categoryIds )
	{
		synchronized( questionList ) {
			questionList.clear();
		}
		cachedQuestionsSet.clear();
		
		getNewQuestions( categoryIds );		
	}
	
	public void registerListener( QuestionListener listener )
	{
		this.listener = listener;
	}
	
	public QuestionListener unRegisterListener()
	{
		QuestionListener returnListener = listener;
		listener = null;
		return returnListener;
	}
	
	/**
	 * Builds the query string, e.g. categoryIds [3,7] with batchSize 2 gives "cids=3,7&count=2",
	 * null gives "count=2", and an empty list gives "cids=&count=2".
	 */
	protected void getNewQuestions( List<Integer> categoryIds )
	{
		isRequestingQuestions = true;
		
		StringBuffer paramSb = new StringBuffer();
		if( categoryIds != null )
		{
			paramSb
			.append("cids=");
			for( int i = 0; i < categoryIds.size(); i++ )
			{
				paramSb
				.append( categoryIds.get(i) );
				if( i != categoryIds.size() - 1 )
					paramSb
					.append( "," );
			}
			paramSb
			.append("&");
		}
		
		paramSb
		.append( "count=" + batchSize );
		DataRequestor.getInstance( context ).getJsonObject( DataRequestor.REQUEST_GET_PUBLIC_QUESTIONINFO, paramSb.toString(), new AsyncDataCallback() {
															
			@Override
			public void execute(Object obj) {
				// A null or differently typed result is handled the same as an empty question
				// list.
				if(obj != null && obj instanceof QuestionsResponseData){
					QuestionsResponseData questionResponseData = (QuestionsResponseData)obj;
					if( questionResponseData.questions != null && questionResponseData.questions.size() > 0 )
					{
						synchronized( questionList ) {
							for( QuestionInfoData questionInfoData : questionResponseData.questions )
							{
								if( !cachedQuestionsSet.contains(questionInfoData.qid) )
								{
									questionList.add( questionInfoData );
									// Each newly queued question starts its own image download.
									getQuestionImage(questionInfoData);
								}
								else
								{
									Log.d("Test", "un add qid=" + questionInfoData.qid);
								}
							}
						}
					}
					else if( questionList.size() == 0 && listener != null )
					{
						// no questions to pop
						listener.onError(QuestionListener.GetQuestionErrorCode.NO_MORE_QUESTIONS, "There are no more questions, change your categories and try again!");
						// Unregistered after the error so the same listener is not notified again
						// by a later callback.
						unRegisterListener();
					}
				}
				else if( questionList.size() == 0 && listener != null )
				{
					// no questions to pop
					listener.onError(QuestionListener.GetQuestionErrorCode.NO_MORE_QUESTIONS, "There are no more questions, change your categories and try again!");
					unRegisterListener();
				}
				// Cleared only after the response is handled, so popQuestion can request again.
				isRequestingQuestions = false;
			}
													
			@Override
			public void error(String info) {
				if( questionList.size() == 0 && listener != null )
				{
					// no questions to pop
					listener.onError(QuestionListener.GetQuestionErrorCode.GET_QUESTION_LIST_ERROR, info);
					unRegisterListener();
				}
				isRequestingQuestions = false;
			}
		} );       
	}
	
	/**
	 * Downloads the question's large image through ConnectionManager and reports back through a
	 * Handler, which is bound to the Looper of the thread calling this method. Failures remove the
	 * question; an error is reported only when the queue becomes empty while a listener waits.
	 */
	protected void getQuestionImage( final QuestionInfoData questionInfoData )
	{
		// what == 2: image bytes downloaded, what == 1: download failed
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(DataRequestor.DID_SUCCEED == msg.what&&null != msg.obj){
					if(msg.obj instanceof byte[]){
						byte[] bytes = (byte[])msg.obj;
						synchronized( questionList ) {
							// Bytes are cached only if the question is still queued; one removed
							// in the meantime, e.g. by startNewVote, is ignored.
							if( questionList.contains( questionInfoData ) )
							{
								String imageName = ImageUtils.getImageNameFromUrl( questionInfoData.images.large );
								if( imageName != null && bytes != null )
								{
									imageCache.put( imageName, bytes );
								}
							}
						}
						
						// Serves the waiting listener. Because the listener is still registered
						// during popQuestion, a case where nothing is ready yet reaches it as an
						// error.
						if( listener != null )
						{
							popQuestion( listener );
							unRegisterListener();
						}
					}
					else{
						// A success message whose payload is not a byte array is treated as a
						// failed download.
						synchronized( questionList ) {
							questionList.remove( questionInfoData );
							if( questionList.size() == 0 && listener != null )
							{
								listener.onError(QuestionListener.GetQuestionErrorCode.GET_QUESTION_IMAGE_ERROR, "Error when getting image!");
								unRegisterListener();
							}
						}
					}
				}
				else
				{
					synchronized( questionList ) {
						questionList.remove( questionInfoData );
						if( questionList.size() == 0 && listener != null )
						{
							listener.onError(QuestionListener.GetQuestionErrorCode.GET_QUESTION_IMAGE_ERROR, "Error when getting image!");
							unRegisterListener();
						}
					}
				}
			}
		};
		
		ConnectionManager.getInstance().push(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {

		        try {
		     
		            BetterHttpRequest getRequest = BetterHttp.get(questionInfoData.images.large, false);
		            // Allows up to one minute for the image request.
		            getRequest.withTimeout(60 * 1000);
		            BetterHttpResponse response = getRequest.send();
		            byte[] responseBytes = response.getResponseBodyAsBytes();
		            if(responseBytes != null){
		            	handler.sendMessage(Message.obtain(handler, DataRequestor.DID_SUCCEED, responseBytes));
    		        }else{
    		        	// Null body is posted as an error, but call still returns true.
    		        	handler.sendMessage(Message.obtain(handler, DataRequestor.DID_ERROR, "Error decoding bitmap, image is null"));
    		        }
		        }catch (Exception e) {
		            handler.sendMessage(Message.obtain(handler, DataRequestor.DID_ERROR, e.toString()));
		        	// Returns false only when an exception was thrown.
		        	return false;
		        }
				
		        return true;
			}
		});
	}
}
