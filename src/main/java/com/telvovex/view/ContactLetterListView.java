/*
 * A vertical strip of contact initials that maps the finger's vertical position to one letter and
 * shows that letter in an associated dialog text view. It then scrolls the associated detail list
 * to the first contact under that letter, or under the next letter that has contacts. The adapter
 * must be an AskContactsAdapter.LetterListItemAdapter that supplies both the letter array and a
 * letter-to-position map. associateDialog and associateDetailListView must be called before any
 * touch arrives. Lifting the finger schedules mRemoveWindow 500 ms later, and setShowing lets the
 * owner clear mShowing so the next touch makes the dialog visible again.
 */
package com.telvovex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.activites.MainAskActivity;
import com.telvovex.adapter.AskContactsAdapter;

import java.util.HashMap;

//查询联系人 A-Z
public class ContactLetterListView extends ListView {

	private Handler mHandler;
	private MainAskActivity.RemoveWindow mRemoveWindow;
	private boolean mShowing;
	private TextView mDialogText;
	//联系人分类listview
	private ListView mDetailListView;
	/**
	 * Index of the last letter handled; a move that stays on the same letter returns early without
	 * scrolling again.
	 */
	private int mPos = 0;
	private String mNameFC;
	private int mY;

	
    public ContactLetterListView(final Context context) {
        super(context);
    }

    public ContactLetterListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 联系人分类listview
     * @param list
     */
    public void associateDetailListView(ListView list) {
        mDetailListView = list;
    }
        
	public void associateDialog(TextView textView,Handler mHandler,MainAskActivity.RemoveWindow removeWindow)
	{
		mDialogText = textView;
		this.mHandler =  mHandler;
		this.mRemoveWindow = removeWindow;
	}
	
	public void setShowing(boolean showing)
	{
		mShowing = showing;
	}
	
	public boolean isShowing()
	{
		return mShowing;
	}
	

    @Override public boolean dispatchTouchEvent(final MotionEvent event) {
        boolean handled = true;
        AskContactsAdapter.LetterListItemAdapter adapter = (AskContactsAdapter.LetterListItemAdapter) getAdapter();
        HashMap<String,Integer> nameFC2PosMap = adapter.getNameFC2PosMap();
        String[] contactLetters = adapter.getContactLetter();
        if (contactLetters != null) {
            mY = (int) event.getY();
            int height = getHeight();
            // keep mY between 0 and height - 1
            if (mY >= height) mY = height - 1;
            if (mY < 0) mY = 0;
            // Clamping keeps idx within 0..length-1. For example, with height 520, 26 letters and
            // a touch at y 130: 130*26/520 = 6, the seventh letter.
            int idx = (mY * contactLetters.length) / height;
            // This runs before the same-letter check, so lifting on the current letter still dims
            // the strip. Removing pending posts first leaves only one delayed mRemoveWindow
            // queued.
            if (event.getAction() == MotionEvent.ACTION_UP) {
            	getBackground().setAlpha(50);
            	mHandler.removeCallbacks(mRemoveWindow);
            	mHandler.postDelayed(mRemoveWindow, 500);
            }
            if (idx == mPos && event.getAction() != MotionEvent.ACTION_DOWN) {
                return handled;
            }
            mPos = idx;
            mNameFC = contactLetters[idx];
            if (!mShowing) {
                mShowing = true;
                getBackground().setAlpha(200);
                mDialogText.setVisibility(View.VISIBLE);
            }
            mDialogText.setText(mNameFC);
            // skip forward to the next letter that has contacts
            while (!nameFC2PosMap.keySet().contains(mNameFC) && idx < contactLetters.length - 1) {
                idx++;
                mNameFC = contactLetters[idx];
            }
            if (idx < contactLetters.length &&
                    nameFC2PosMap.keySet().contains(mNameFC)) {
            	mDetailListView.setSelection(nameFC2PosMap.get(mNameFC));
            }
        } else {
        	// With no letters the touch is reported as not consumed.
        	handled = false;
        }
        return handled;
    }

}
