/*
 * Backs a selectable contact list in which a head of recent contacts sits above the phone and SIM
 * contacts, with a side list of index letters. The constructor loads recent rows from
 * ContactRecentlyDb, appends the contacts from ContactManager, builds the letter index and then
 * registers for contact changes. Tapping a row toggles its id in mSelectedSet; selecting a contact
 * outside the stored recent set also copies it to the top, and deselecting removes that copy, with
 * scroll offsets corrected so the visible rows do not jump. The head length, recently_db_size plus
 * recentlyList.size(), is the shared boundary between recent rows and contacts that rendering,
 * indexing and the selection readers all rely on.
 */
package com.telvovex.adapter;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.activites.R;
import com.telvovex.common.Utils;
import com.telvovex.data.ContactRecentlyDb;
import com.telvovex.data.entity.ContactRecentModel;
import com.telvovex.http.DataRequestor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AskContactsAdapter extends BaseAdapter implements ContactManager.ContactChangeObserver {

	/**
	 * Slots of the array returned by getSelectedContactInformation; SELECTED_INFO_COUNT is its
	 * length.
	 */
	public static final int SELECTED_IDS_INDEX = 0;
	public static final int SELECTED_NAMES_INDEX = 1;
	public static final int SELECTED_PHONES_INDEX = 2;
	/**
	 *  用于记录字母与主联系人ListView中位置的HashMap
	 */
    public HashMap<String, Integer> mNameFC2PosMap = new HashMap<String, Integer>();
    /**
     * Inverse of mNameFC2PosMap: maps the list position of the first contact with a given first
     * character to that character, so getView can show a letter header above that row.
     */
    public HashMap<Integer, String> mPos2NameFCMap = new HashMap<Integer, String>();
    
    /**
     * Ids of the checked rows; its size is shown in the selected count view.
     */
    public HashSet<String> mSelectedSet = new HashSet<String>();
    /**
     * Each row map holds _id, display_name and phone, plus name_character for indexing; head rows
     * come first, contact rows after them.
     */
    public List<Map<String, String>> recentAndcontactsList = new ArrayList<Map<String, String>>();
    /**
     * Ids read from the recent database, used by select to decide whether a picked contact needs a
     * copy at the top.
     */
    public HashSet<String> mRecentlyDataSet = new HashSet<String>();
    /**
     * Ids of contacts picked this session and copied to the front; entry i matches row i of
     * recentAndcontactsList, since both lists insert at index 0 together.
     */
    public List<String> recentlyList = new ArrayList<String>();
    private ListView mContactListView;
	private ListView mLetterListItemView;
	public static final int SELECTED_INFO_COUNT = 3;
	private TextView mContectSelectedCountView;
    private String[] mContactLetters = null;
    private LetterListItemAdapter mLetterListItemAdapter;
    private Context mContext;
    private Display mDisplay;
    /**
     * Number of rows read from the recent database; added to recentlyList.size() it gives the head
     * length.
     */
    int recently_db_size=0;
    private ContactRecentlyDb contactRecentlyDb;
    /**
     * Sets only the context; the views, letter adapter and database stay null, so methods that use
     * them need the other constructor.
     */
    public AskContactsAdapter(Context context) {
        mContext = context;
    }
    public AskContactsAdapter(Context context,ListView askContactListView,ListView contactLetterListView,TextView contectSelectedCountView,Display display) {

        mContext = context;
        mContactListView = askContactListView;
		mLetterListItemView = contactLetterListView;
		mContectSelectedCountView = contectSelectedCountView;
		mDisplay = display;
		mLetterListItemAdapter = new LetterListItemAdapter(context);
		mContactListView.setAdapter(this);
		mLetterListItemView.setAdapter(mLetterListItemAdapter);
		contactRecentlyDb=new ContactRecentlyDb(mContext);
		// Runs while recentAndcontactsList is still empty, so only the stored recent rows are
		// loaded; contacts are appended on the next lines.
		loadRecentList();
		ContactManager contactManager = ContactManager.getInstance(context);
		recentAndcontactsList.addAll(contactManager.getPhoneAndSIMContactList());
		refreshLetterIndex();
		// Registered after the list and index are built, so contactChanged never works on an
		// unfilled list.
		contactManager.registerContactChanageObserver(this);
    }

    @Override
    public int getCount() {
        return recentAndcontactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return recentAndcontactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String charString="";
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Row views are reused; the holder stored as the tag saves repeated findViewById calls.
        ContactListItemCache cache;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ask_subtab_askcontacts_item_view, null);
            cache = new ContactListItemCache();
            cache.view = convertView;
            cache.nameView = (TextView) convertView.findViewById(R.id.contact_item_userName);
            cache.nameFirstCharView = (TextView) convertView.findViewById(R.id.name_char);
            cache.askContactsLayout = convertView.findViewById(R.id.ask_askcontacts_layout);
            cache.phoneView = (TextView) convertView.findViewById(R.id.contact_item_phoneNumber);
            cache.checkboxSelector = (CheckBox) convertView.findViewById(R.id.contact_item_checkBox);
            cache.contactParentView= convertView.findViewById(R.id.contact_item_parentView);
            cache.contactLineHeight = convertView.findViewById(R.id.contact_line_height);
            convertView.setTag(cache);
        } else {
            cache = (ContactListItemCache) convertView.getTag();
        }
        cache.nameView.setText(recentAndcontactsList.get(position).get("display_name").toString());
    	cache.phoneView.setText(recentAndcontactsList.get(position).get("phone").toString());
        
        //根据列表位置设置相应的主联系人显示
		if(position<recently_db_size+recentlyList.size()){
			if(position ==0){
				cache.nameFirstCharView.setText(R.string.ask_contact_recently_per);
				cache.askContactsLayout.setVisibility(View.VISIBLE);
			}
   		 		else{  			
   					cache.askContactsLayout.setVisibility(View.GONE);
   		 		}
		}else							
       if (mPos2NameFCMap.keySet().contains(position)) {
       	cache.nameFirstCharView.setText(mPos2NameFCMap.get(position));
        cache.askContactsLayout.setVisibility(View.VISIBLE);
       } else {
    	   cache.askContactsLayout.setVisibility(View.GONE);
       }
        
        // Read once here and captured by the click listener, which acts on the position this row
        // was bound to.
        final String _id = recentAndcontactsList.get(position).get("_id").toString();
        if (mSelectedSet.contains(_id)) {

            cache.checkboxSelector.setButtonDrawable(R.drawable.icon_black_checkbox_select_2x);
        } else {
            cache.checkboxSelector.setButtonDrawable(R.drawable.icon_black_checkbox_2x);
        }
        final ContactListItemCache holder=cache;
        cache.contactParentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // select reorders the list first; the checkbox state of the clicked holder is
                // flipped afterwards.
                select(position,holder);
                if (holder.checkboxSelector.isChecked()) {
                    holder.checkboxSelector.setChecked(false);
                    holder.checkboxSelector.setButtonDrawable(R.drawable.icon_black_checkbox_2x);
                } else {
                    holder.checkboxSelector.setChecked(true);
                    holder.checkboxSelector.setButtonDrawable(R.drawable.icon_black_checkbox_select_2x);
                }
            }
        });
        
		CharSequence name_text=cache.nameView.getText();
		// Keeps the first character of the most recently rendered row's name for getChar; an empty
		// name gives "".
		charString=name_text.length()==0?"":String.valueOf(name_text.charAt(0));
        return convertView;
    }

    public void select(int position,ContactListItemCache cache) {
    	// Heights and scroll position are captured before the list changes, so the offset can be
    	// corrected by one row after an insert or removal.
    	int contactheight = cache.contactParentView.getHeight();
    	int charHeight  = cache.askContactsLayout.getHeight();
    	int savedPosition = mContactListView.getFirstVisiblePosition();
		View firstVisibleView = mContactListView.getChildAt(0);
		final int savedListTop = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
		int contact_selectCount=0;
        String _id = recentAndcontactsList.get(position).get("_id").toString();
        if (mSelectedSet.contains(_id)) {
            mSelectedSet.remove(_id);
            notifyDataSetChanged();
            // Deselecting a contact that has a copy at the front removes the copy as well.
            if(recentlyList.contains(_id)){
				// The click came from the original row below the copies, so the copy's index is
				// searched for. Example: recentlyList [A, B] and a click on B's contact row at
				// position 9 gives contact_selectCount 1, and row 1 is removed from both lists.
				if(position>(recentlyList.size()-1)){
					contact_selectCount=0;
//					在此增加判断，如果最近联系人列表只有一条数据，则再取消选取时则特殊处理滚动条位置的处理
					
					for(int i=0;i<recentlyList.size();i++){
						if (recentlyList.get(i).equals(_id)) {
							contact_selectCount=i;
						}
					}
					recentAndcontactsList.remove(contact_selectCount);
					recentlyList.remove(contact_selectCount);
					// When the last copy goes, the recent header row disappears too, so the offset
					// adds the header height to the row height.
					if(recentlyList.size()==0){
	    					mContactListView.setSelectionFromTop(savedPosition, savedListTop +contactheight+charHeight-1);
	    			}else if(savedPosition == 0){
	    				mContactListView.setSelectionFromTop(savedPosition, savedListTop +contactheight-1);
	    			}else{
	    				mContactListView.setSelectionFromTop(savedPosition-1, savedListTop);
	    			}
				}else{
					// The click was on a copy, whose position equals its index in recentlyList.
					recentAndcontactsList.remove(position);
					recentlyList.remove(position);
				}
			}
            
            refreshLetterIndex();
        } else {
            mSelectedSet.add(_id);
            // Contacts already stored as recent are only checked, not copied.
            if(mRecentlyDataSet.contains(_id)){
    			notifyDataSetChanged();
    		}else{
	            notifyDataSetChanged();     
	            
	            String nameString = recentAndcontactsList.get(position).get("display_name").toString();
	        	String phoneString = recentAndcontactsList.get(position).get("phone").toString();
	        	Map<String, String> map = new HashMap<String, String>(); 
	    		map.put("_id", _id);
	            map.put("display_name", nameString);
	            map.put("phone", phoneString);
	    		// The copy goes to index 0 of both lists, keeping recentlyList aligned with the
	    		// head rows.
	    		recentAndcontactsList.add(0, map); 
	    		recentlyList.add(0, _id);
	    		notifyDataSetChanged();
	    		
        		// One row was added above, so the list is pushed back by a row height, or the
        		// first visible position is moved down by one, to keep the same contacts on
        		// screen.
        		if(recently_db_size>0){
        		
	        			mContactListView.setSelectionFromTop(savedPosition, savedListTop - contactheight +1);
	        			if(savedPosition != 0){
	        				mContactListView.setSelectionFromTop(savedPosition, savedListTop - contactheight +1);
		        			}
	        		}else if(recentlyList.size()>=2){
	        		
		        	
		        			if(savedPosition == 0){
		        				mContactListView.setSelectionFromTop(savedPosition, savedListTop - contactheight +1);
		        			}else{
		        				mContactListView.setSelectionFromTop(savedPosition+1, savedListTop);
		        			}
		        		}else{ 
						
						
						mContactListView.setSelectionFromTop(savedPosition +1 , savedListTop);
						
					}
					refreshLetterIndex();
				}
        }
        // The count view is hidden when nothing is selected.
        if (mSelectedSet.size() > 0) {
            mContectSelectedCountView.setVisibility(View.VISIBLE);
            mContectSelectedCountView.setText(String.valueOf(mSelectedSet.size()));
        } else {
            mContectSelectedCountView.setVisibility(View.GONE);
        }
       
    }

    /**
     * Returns the selected phone numbers, each with a fixed suffix appended and passed through
     * DataRequestor.encrypt, joined by commas in head order; null when the list is empty or no
     * head row is selected.
     */
    public String getSelectedMobileIds() {
    	StringBuilder selectMobileIds = new StringBuilder();
    	if(recentAndcontactsList == null || recentAndcontactsList.size() == 0){
    		return null;
    	}else{
    		String _id;
    		boolean isFirst = true;
    		// Only the head is scanned, where select places every picked contact either as a
    		// stored recent row or as a copy, so a contact is not counted twice.
    		for (int i = 0; i < recently_db_size + recentlyList.size(); i++) {

    			_id = recentAndcontactsList.get(i).get("_id").toString();
    			if (mSelectedSet.contains(_id)) {
    				
    				String phone_number = recentAndcontactsList.get(i).get("phone").toString();
    				selectMobileIds.append(isFirst ? "":",").append(DataRequestor.encrypt(phone_number+"SALT_PLACEHOLDER"));
    				
    				isFirst = false;
    			}
    		}
    		return selectMobileIds.length() == 0 ? null : selectMobileIds.toString();
    	}
    }
    /**
     * Returns ids, names and phones of selected head rows, each joined by ';'. Example: selected
     * rows (1, Ann, 555) and (2, Bob, 666) give "1;2", "Ann;Bob", "555;666". Null when nothing is
     * selected or the list is empty.
     */
    public String[] getSelectedContactInformation() {

        String[] selectedInfo = new String[SELECTED_INFO_COUNT];
        if (mSelectedSet.size() == 0) {

            selectedInfo = null;
        } else {

            StringBuilder idSB = new StringBuilder();
            StringBuilder nameSB = new StringBuilder();
            StringBuilder phoneSB = new StringBuilder();
            if (recentAndcontactsList == null || recentAndcontactsList.size() == 0) {

                selectedInfo = null;
            } else {

                for (int i = 0; i < recently_db_size + recentlyList.size(); i++) {
                	
					String _id = recentAndcontactsList.get(i).get("_id").toString();
                    if (mSelectedSet.contains(_id)) {
                        
                        idSB.append(_id).append(";");
                        String nameString = recentAndcontactsList.get(i).get("display_name").toString();
        	        	String phoneString = recentAndcontactsList.get(i).get("phone").toString();
                        nameSB.append(nameString).append(";");
                        phoneSB.append(phoneString).append(";");
                    }
                }

                // Drops the trailing ';' left by the loop.
                idSB.deleteCharAt(idSB.length() - 1);
                nameSB.deleteCharAt(nameSB.length() - 1);
                phoneSB.deleteCharAt(phoneSB.length() - 1);
                selectedInfo[SELECTED_IDS_INDEX] = idSB.toString();
                selectedInfo[SELECTED_NAMES_INDEX] = nameSB.toString();
                selectedInfo[SELECTED_PHONES_INDEX] = phoneSB.toString();
                
                idSB.delete(0, idSB.length());
                nameSB.delete(0, nameSB.length());
                phoneSB.delete(0, phoneSB.length());
            }
        }
        return selectedInfo;
    }

    /**
     * Rebuilds the letter index: "*" first, pointing to position 0, then each distinct
     * name_character in the order met after the head, mapped to its first row. An empty list
     * returns early and keeps the old index.
     */
    private void refreshLetterIndex() {

        if (recentAndcontactsList == null || recentAndcontactsList.size() == 0) {

            return;
        }
        mNameFC2PosMap.clear();
        mPos2NameFCMap.clear();
        List<String> letterList = new ArrayList<String>();
        letterList.add("*");
        mNameFC2PosMap.put("*", 0);
        mPos2NameFCMap.put(0, letterList.get(0));
        // Head rows are skipped, so they never get a letter header.
        int startPos = recently_db_size+recentlyList.size();
        int endPos = recentAndcontactsList.size();
        for (int i = startPos; i < endPos; i++) {

        	Map<String, String> contact  = recentAndcontactsList.get(i);
        	String name = contact.get("display_name");
        	String tmpNameFirstChar = contact.get("name_character");
        	// Rows with an empty display name add no letter.
        	if (!TextUtils.isEmpty(name)) {
                if (!letterList.contains(tmpNameFirstChar)) {
                    letterList.add(tmpNameFirstChar);
                }
                if (!mNameFC2PosMap.keySet().contains(tmpNameFirstChar)) {
                    mNameFC2PosMap.put(tmpNameFirstChar, i);
                    mPos2NameFCMap.put(i, tmpNameFirstChar);
                }
            }
        }
        mContactLetters = new String[letterList.size()];
        letterList.toArray(mContactLetters);
        // Lets the side letter list redraw with the new letters.
        mLetterListItemAdapter.notifyDataSetChanged();
    }
    /**
     * Replaces the head with the current user's rows from the recent database while keeping the
     * contact rows that followed the old head. recentlyList is cleared, so session copies are
     * dropped.
     */
    public void loadRecentList(){
		List<Map<String, String>> contacts = null;
		// The tail is captured before recently_db_size and recentlyList are reset, since both give
		// the old head length.
		if(recentAndcontactsList!=null && (recentAndcontactsList.size()>recently_db_size+recentlyList.size())){
			contacts = recentAndcontactsList.subList(recently_db_size+recentlyList.size(), recentAndcontactsList.size());
		}
		
		ArrayList<Map<String, String>> list=new ArrayList<Map<String, String>>();
		Cursor myDbCursor = contactRecentlyDb.searchRecently(Utils.getUserUID(mContext));
		recently_db_size = myDbCursor.getCount();
		mRecentlyDataSet.clear();
		recentlyList.clear();
		if(myDbCursor != null){
            while (myDbCursor.moveToNext()) {
            	Map<String, String> map = new HashMap<String, String>();           	
            	// Cursor columns 2, 3 and 4 are read as id, name and phone.
            	map.put("_id", myDbCursor.getString(2));
                map.put("display_name", myDbCursor.getString(3));
                map.put("phone", myDbCursor.getString(4));
                // Head rows get "0" because refreshLetterIndex never reads head rows.
                map.put("name_character", "0");
                mRecentlyDataSet.add(myDbCursor.getString(2));                                          
                list.add(map);
            }
    	}
		myDbCursor.close();
		contactRecentlyDb.close();
		recentAndcontactsList = list;
		if(contacts!=null){
			recentAndcontactsList.addAll(contacts);
		}
	}
	
	/**
	 * Writes each selected contact to the recent database for the current user, then reloads the
	 * head and redraws.
	 */
	public void saveSelectedContactInfo(){
		String[] selectedInfo = getSelectedContactInformation();
		if(selectedInfo == null){
			// With no selection the empty strings split to [""], so the next check writes nothing.
			selectedInfo = new String[]{"","",""};
		}
		String[] cPhoneNumbers = selectedInfo[SELECTED_PHONES_INDEX].split(";");  //选取的联系人的电话
		String[] cFriendsNames = selectedInfo[SELECTED_NAMES_INDEX].split(";");  //选取的联系人的名字 
		String[] cAllFriendsIds = selectedInfo[SELECTED_IDS_INDEX].split(";");  //选取的联系人的id
		if(cPhoneNumbers[0] == null || cPhoneNumbers[0].trim().length() == 0){
		
	    }else if(cPhoneNumbers.length > 0 && 
	    		(cPhoneNumbers.length == cFriendsNames.length) &&
	    		(cFriendsNames.length == cAllFriendsIds.length)){
	    	for(int i=0;i<cPhoneNumbers.length;i++){
				ContactRecentModel contact = new ContactRecentModel();			
				contact.setUser_id(Utils.getUserUID(mContext));
				contact.setContact_id(cAllFriendsIds[i].trim());
				contact.setContact_name(cFriendsNames[i].trim());
				contact.setContact_phone(cPhoneNumbers[i].trim());
				contactRecentlyDb.addContactRecent(contact);
				contactRecentlyDb.close();
			}
	    }
		// Reloads even when nothing was written, which also drops any session copies.
		loadRecentList();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first character stored by the last getView call.
	 */
	public String getChar(){
		return charString;
	}
	/**
	 * View holder kept as each row's tag.
	 */
	final class ContactListItemCache {
    	View view;
        public TextView nameView;
        public TextView nameFirstCharView;
        public View askContactsLayout;
        public TextView phoneView;
        public View contactParentView;
        public View contactLineHeight;
        public CheckBox checkboxSelector;
        public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
        public CharArrayBuffer phoneBuffer = new CharArrayBuffer(128);
    }
	@Override
	public void contactChanged(ContactManager contactManager) {
		// Keeps the head rows, drops the old contact rows, then appends the fresh contact list.
		recentAndcontactsList = recentAndcontactsList.subList(0, recently_db_size+recentlyList.size());
		notifyDataSetChanged();
		recentAndcontactsList.addAll(contactManager.getPhoneAndSIMContactList());
		refreshLetterIndex();
		// Letter sizes are recomputed because the number of letters may have changed.
		adjustTextSize(mContactListView.getHeight(), mDisplay);
		mLetterListItemAdapter.notifyDataSetChanged();
		notifyDataSetChanged();
	}
	/**
	 * Splits the height among the letters plus one. Example: height 1000, 26 letters,
	 * scaledDensity 2 gives row height 1000/27 = 37 and text size 500 / (26 + 0.6 * 27) = 500 /
	 * 42.2, truncated to 11.
	 */
	public void adjustTextSize(int letterListViewHeight, Display display) {
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		if (mContactLetters != null) {
			mLetterListItemAdapter.mLetterViewHeight = letterListViewHeight / (mContactLetters.length + 1);
			mLetterListItemAdapter.mTextSize = (int) ((letterListViewHeight / dm.scaledDensity) / (mContactLetters.length + 0.6 * (mContactLetters.length + 1)));
			notifyDataSetChanged();
		}
	}
    /**
     * Adapter for the side index list, reading the outer adapter's letters and position map.
     */
    public class LetterListItemAdapter extends BaseAdapter implements ListAdapter {

		private LayoutInflater mInflater;
		/**
		 * Zero means not yet computed; getView then uses size 10.
		 */
		private float mTextSize = 0;
		private int mLetterViewHeight = 0;

		public LetterListItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public HashMap<String, Integer> getNameFC2PosMap() {
			return mNameFC2PosMap;
		}

		public String[] getContactLetter() {
			return mContactLetters;
		}

		@Override
		public int getCount() {
			return mContactLetters == null ? 0 : mContactLetters.length;
		}

		@Override
		public String getItem(int position) {
			return mContactLetters[position];
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; each call inflates a new row.
			View view = mInflater.inflate(R.layout.contacts_letter_list_item, null);

			TextView letterView = (TextView) view.findViewById(R.id.letter);
			letterView.setHeight(mLetterViewHeight);
			if (mTextSize != 0) {
				// Computed size is capped at 14.
				letterView.setTextSize(Math.min(14, mTextSize));
				letterView.setText(mContactLetters[position]);
			} else {
				letterView.setTextSize(10);
				letterView.setText(mContactLetters[position]);
			}
			return view;
		}
	}
}
