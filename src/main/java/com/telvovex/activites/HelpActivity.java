/*
 * Shows a swipeable set of help images in a ViewPager, with a row of dots marking the current
 * page. Swiping onto the last image closes the screen. The adapter reuses ImageViews: destroyItem
 * frees a view's bitmap and parks the view in a queue, and instantiateItem takes views from that
 * queue before it makes new ones. A separate set tracks every view ever created, so onDestroy can
 * free all their bitmaps, including any still on screen.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvovex.common.ImageUtils;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener
{
	private ViewPager mViewPager;
	private LinearLayout spotsLayout;
	/**
	 * The dot currently drawn white. It starts as the first dot and is reset to black before the
	 * next one is lit.
	 */
	private View preSpotView;
	
	/**
	 * The last entry is only a landing page, because selecting it finishes the activity, so only
	 * the first five images are read as help pages.
	 */
	private final int[] help_images = new int[]{R.drawable.help_1_2x,R.drawable.help_2_2x,R.drawable.help_3_2x,
			R.drawable.help_4_2x,R.drawable.help_5_2x,R.drawable.help_5_2x};
	
	/**
	 * Holds every ImageView the adapter has created, whether it is showing or cached, so onDestroy
	 * can reach all of them.
	 */
	private final Set<ImageView> mViewPagerViewCollection = new HashSet<ImageView>();
    /**
     * Views removed by destroyItem, waiting to be reused. A view can be here and in the set above
     * at once.
     */
    private final LinkedList<ImageView> mCacheViews = new LinkedList<ImageView>();
	
	private NotificationReceiver mNotificationReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);
		
		initComponents();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		NotificationServiceHelper.getInstance().registerNotificationReceiver(mNotificationReceiver);
    }

	@Override
	protected void onStop() 
	{
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(mNotificationReceiver);
	}
	
	@Override
	protected void onDestroy()
	{
		// Frees each created view's bitmap before the views are dropped, so even pages still
		// attached to the pager give up their memory.
		for (final ImageView eachImageView : mViewPagerViewCollection)
        {
            ImageUtils.recycleImageViewBitmap(eachImageView);
        }
        mViewPagerViewCollection.clear();
        mCacheViews.clear();
        super.onDestroy();
	}
	
	private void initComponents()
	{
		mNotificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		findViews();
	}
	
	private void findViews()
	{
		spotsLayout = (LinearLayout)findViewById(R.id.help_spotLayout);
		preSpotView = spotsLayout.getChildAt(0);
		mViewPager = (ViewPager)findViewById(R.id.help_viewpager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new ViewPagerAdapter());
	}
	
	private class ViewPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount() 
		{
			return help_images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) 
		{
			// Identity comparison works because instantiateItem returns the ImageView itself as
			// the page key.
			return view == obj;
		}

		@Override
		public void destroyItem(View container, int position, Object itemView) 
		{
			if(itemView != null && itemView instanceof View)
			{
				ImageView viewPagerItemView = (ImageView)itemView;
				// The bitmap is freed before the view is cached; instantiateItem always sets a new
				// background before the view is shown again.
				ImageUtils.recycleImageViewBitmap(viewPagerItemView);
                mCacheViews.add(viewPagerItemView);
                ((ViewPager)container).removeView(viewPagerItemView);
			}
		}

		@Override
		public Object instantiateItem(View view, int position) 
		{
			ImageView itemView;
            if (!mCacheViews.isEmpty())
            {
                // Reusing a cached view keeps the number of ImageViews close to the pages the
                // pager holds at once, instead of one per page.
                itemView = mCacheViews.removeFirst();
            }
            else
            {
            	itemView = new ImageView(HelpActivity.this);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    			mViewPagerViewCollection.add(itemView);
            }
            itemView.setBackgroundResource(help_images[position]);
            ((ViewPager)view).addView(itemView, 0);
            return itemView; 
		}
		
		@Override public void finishUpdate(View container)
        {
        }

		/**
		 * Returning null means no pager state is kept across recreation, so the pager starts again
		 * from the first page.
		 */
		@Override public Parcelable saveState()
        {
            return null;
        }

        @Override public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override public void startUpdate(View container)
        {
        }
		
	}

	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// reaching the last page closes the help screen
		if(position >= help_images.length - 1)
		{
			finish();
		}
		else
		{
			if(preSpotView != null)
			{
				preSpotView.setBackgroundResource(R.drawable.help_black_spot_2x);
			}
			// Guards against the layout having fewer dots than pages: a page with no matching dot
			// leaves the previous dot black and lights none.
			if(position <= spotsLayout.getChildCount() - 1)
			{
				preSpotView = spotsLayout.getChildAt(position);
				preSpotView.setBackgroundResource(R.drawable.help_white_spot_2x);
			}
		}
	}
}
