/*
 * Shows a single-choice list of question categories loaded through CategoriesHelper and hands the
 * tapped category back to the caller. onCreate builds the adapter and starts the category request,
 * and the Handler callback fills CategoriesAdapter with the response. Each row pre-checks the
 * category whose cid matches the SELECTED_CID extra. Tapping a row's layout reads the ViewHolder
 * stored as its tag, checks the box, puts that category into SELECTED_CID_DATA with RESULT_OK and
 * finishes. A notification receiver is registered in onStart and removed in onStop.
 */
package com.telvovex.activites;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.response.CategoriesResponseData;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionActivity extends ListActivity{
	
	public static final String SELECTED_CID = "select_cid";
	public static final String SELECTED_CID_DATA = "select_cid_data";
	
	public static final int SELECT_CATEGORY = 10;
	
	private CategoriesAdapter categoriesAdapter;
	
	private NotificationReceiver notificationReceiver;
	/**
	 * Set from the SELECTED_CID extra, defaulting to 0 when the extra is absent, so in that case
	 * only a category with cid 0 is drawn as checked.
	 */
	private int previouseSelectionCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.category_list);
		MobclickAgent.onError(this);
		initComponents();
	}
	
	private void initComponents(){
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		categoriesAdapter = new CategoriesAdapter();
		this.getListView().setAdapter(categoriesAdapter);
		requestQuestionCategories();
		if(getIntent() != null){
			previouseSelectionCid = getIntent().getIntExtra(SELECTED_CID, 0);
		}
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
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so the receiver is registered only while the activity
		// is started.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}
	
	private void requestQuestionCategories(){
	  CategoriesHelper.getInstance().getCategories(this, new Handler(){
      @Override
	    public void handleMessage(Message msg) {
	      // Messages without a payload are ignored; otherwise msg.obj is cast to
	      // CategoriesResponseData and its categories replace the adapter's list.
	      if(msg != null && msg.obj != null){
          CategoriesResponseData responseData = (CategoriesResponseData)msg.obj;
          categoriesAdapter.addData(responseData.categories);
	      }
	    }
	  }, true);	  
	}
	
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.radio_itemLayout:
        // The tag is the ViewHolder set in getView, so it carries the category currently bound to
        // the tapped row.
        ViewHolder viewHolder = (ViewHolder)v.getTag();
        if(viewHolder != null){
          viewHolder.checkBox.setChecked(true);
          Intent intent = new Intent();
          intent.setClass(CategorySelectionActivity.this, CategorySelectionActivity.class);
          // The caller gets the chosen category object under SELECTED_CID_DATA; no separate cid
          // extra is returned.
          intent.putExtra(SELECTED_CID_DATA, viewHolder.category);
          CategorySelectionActivity.this.setResult(RESULT_OK, intent);
          CategorySelectionActivity.this.finish();
        }
        break;
      default:
        break;
      }
    }
  };
	
  private class CategoriesAdapter extends BaseAdapter{
    
    private List<QuestionCategoryInfoData> categories = new ArrayList<QuestionCategoryInfoData>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
     QuestionCategoryInfoData category = getItem(position);
     ViewHolder viewHolder;
     // A recycled view that already has a holder is reused and only its data is rebound below;
     // otherwise a new row is inflated.
     if(convertView == null || convertView.getTag() == null){
       viewHolder = new ViewHolder();
       convertView = LayoutInflater.from(CategorySelectionActivity.this).inflate(R.layout.radiobutton_item, null);
       viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.radioitem_checkbox);
       viewHolder.parentLayout = convertView.findViewById(R.id.radio_itemLayout);
       // The checkbox is made non-clickable so taps reach radio_itemLayout, whose listener makes
       // the selection.
       viewHolder.checkBox.setClickable(false);
       convertView.setTag(viewHolder);
     }else{
       viewHolder = (ViewHolder)convertView.getTag();
     }
     viewHolder.checkBox.setChecked(previouseSelectionCid == category.cid);
     viewHolder.checkBox.setText(category.name);
     viewHolder.category = category;
     viewHolder.parentLayout.setOnClickListener(_viewClickListener);
     // The holder is also tagged on the clickable layout because the click listener only receives
     // that view.
     viewHolder.parentLayout.setTag(viewHolder);
     return convertView;
    }

    @Override
    public int getCount() {
      return categories.size();
    }

    @Override
    public QuestionCategoryInfoData getItem(int i) {
      // Returns null while the list is empty; otherwise the index is passed straight to the list,
      // so it must be below getCount.
      return (!categories.isEmpty()) ? categories.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
      // Every row reports id 0.
      return 0;
    }

    public void addData(List<QuestionCategoryInfoData> categories) {
       // A null or empty list leaves the current rows untouched; otherwise the old rows are
       // replaced, not appended to, and the list is told to redraw.
       if(categories != null && !categories.isEmpty()){
         this.categories.clear();
         this.categories.addAll(categories);
         this.notifyDataSetChanged();
       }
    }
  }
  
  private class ViewHolder{
    public CheckBox checkBox;
    public QuestionCategoryInfoData category;
    public View parentLayout;
  }
}
