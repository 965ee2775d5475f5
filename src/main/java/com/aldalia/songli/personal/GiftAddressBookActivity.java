/*
 * Lists the device contacts whose number MobileUnits.getMobile accepts, grouped by
 * GiftAddressBookListModel, and lets the user mark each one selected or not. A parent controller
 * found through SgManager owns the selection. Each contact's starting state comes from a "test"
 * query to that controller, and each tap sends it "select" or "unselect" before the local flag
 * flips. Contacts are read asynchronously. onQueryComplete fills the model, builds its groups,
 * refreshes the adapter and expands every group. A letter index bar jumps the list to the matching
 * group, and groups cannot be collapsed by tapping.
 */
package com.aldalia.songli.personal;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.model.gifts.GiftAddressBookItemModel;
import com.aldalia.songli.model.gifts.GiftAddressBookListModel;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgLetterListView;
import com.ralvovia.sgframelibrary.manager.ISgNotifyController;
import com.ralvovia.sgframelibrary.manager.SgManager;

public class GiftAddressBookActivity extends SgActivity implements ISgNotifyController{

	private LayoutInflater mLayoutInflater;
	private ExpandableListView mListview;
	private SgLetterListView      mLetterListView;
	private SgManager             mManager;
	/**
	 * Looked up in onCreate under "giftSelectRecipient". When it is null, selections live only in
	 * the items' isSelect flags and every contact starts unselected.
	 */
	private ISgNotifyController   mParentController;
	private String                mManagerToken;
	
	private WindowManager		mWindowManager;
	/**
	 * Inflated and added as a 120-pixel square window by initOverlay; OverlayThread hides it.
	 */
	private TextView			mOverlay;
	
    private static final String NAME       = "name";  
    private static final String NUMBER     = "number";  
    private static final String SORT_KEY   = "sort_key";
	private MyAsyncQueryHandler mAsyncQuery;  
    
    /**
     * Filled by onQueryComplete; the adapter reads it directly on every call.
     */
    private GiftAddressBookListModel mAddressBookListModel = new GiftAddressBookListModel();
    
    public BaseExpandableListAdapter myListAdapter = new BaseExpandableListAdapter() 
    {
		// With a single child view type, any recycled child view can be reused for any contact
		// row.
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildTypeCount() {
			return 1;
		}

		@Override
		public int getGroupCount() {
			return mAddressBookListModel == null ? 0 : mAddressBookListModel.getGroupCount();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mAddressBookListModel.getGroup(groupPosition).getCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mAddressBookListModel.getGroup(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mAddressBookListModel.getGroup(groupPosition).getItem(childPosition);
		}

		// Ids are plain positions and hasStableIds returns false, so an id identifies a row only
		// until the data changes.
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) 
		{
			GiftAddressBookListModel.Group model = mAddressBookListModel.getGroup(groupPosition);
			
			// convertView is reused when the list recycles a group view, so only the text is reset
			// each time.
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_gift_address_book_group_view, null);
			}
			
			TextView tv = (TextView)convertView.findViewById(R.id.group_name);
			tv.setText(model.mKey);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
			GiftAddressBookItemModel model = mAddressBookListModel.getGroup(groupPosition).getItem(childPosition);
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_gift_address_book_item_view, null);
			}
			
			TextView name_text = (TextView)convertView.findViewById(R.id.name_text);
			TextView state_text = (TextView)convertView.findViewById(R.id.state_text);
			
			// Shows the number first and the name in parentheses; for example, mobile 12345 and
			// name Ann give "12345(Ann)".
			name_text.setText(String.format("%s(%s)", model.mobile,model.name));
			
			// The state text is set on both branches because a recycled view may still show
			// another contact's state.
			if(model.isSelect)
			{
				state_text.setText("已选");
			}else
			{
				state_text.setText("未选");
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_address_book);
		
		mLayoutInflater = LayoutInflater.from(this);
		
		((TextView)findViewById(R.id.titleText)).setText("我的通讯录");
		ImageView title_back = (ImageView)findViewById(R.id.title_back);
		setTitleBack(title_back);
		TextView tv = (TextView)findViewById(R.id.common_title_tight_textView);
		tv.setText("完成");
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});
		tv.setVisibility(View.VISIBLE);
		
		// The key must match exactly, spelling included, the one the launching screen used.
		mManagerToken = getIntent().getStringExtra("MangerToken");
		mManager = SgManager.getManager(mManagerToken);
		// A non-null controller that does not implement ISgNotifyController makes this cast throw.
		mParentController = (ISgNotifyController)mManager.getController("giftSelectRecipient");
		
		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		mListview = (ExpandableListView)findViewById(R.id.list_view);
		mListview.setAdapter(myListAdapter);
		mListview.setDivider(null);
		mListview.setGroupIndicator(null);
		
		mListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,	int groupPosition, long id) 
			{
				// Returning true consumes group clicks, so the list never toggles a group, and all
				// groups stay expanded once onQueryComplete opens them.
				return true;
			}
		});
	
        mLetterListView = (SgLetterListView) findViewById(R.id.my_list_view);  
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());  
        
        mAsyncQuery = new MyAsyncQueryHandler(getContentResolver());
        
        // Queries phone rows from the contacts provider. The projection order fixes the cursor
        // indexes used in onQueryComplete: 1 is the name, 2 the number and 3 the sort key.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");  
        String[] projection = {"_id", "display_name", "data1", "sort_key"};  
        // onQueryComplete ignores token 0 and the null cookie. Localized collation on sort_key
        // delivers rows in locale-aware order before grouping.
        mAsyncQuery.startQuery(0, null, uri, projection, null, null,"sort_key COLLATE LOCALIZED asc"); 
        
        mListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) 
			{
				GiftAddressBookItemModel model = mAddressBookListModel.getGroup(groupPosition).getItem(childPosition);
				
				// The parent is told before the flag flips, so it sees the model in its old state.
				if(model.isSelect)
				{
					if(mParentController != null)
	        		{
						mParentController.notify("unselect", null, model);
	        		}
				}
				else
				{
					if(mParentController != null)
	        		{
						mParentController.notify("select", null, model);
	        		}
				}
				
				model.isSelect = !model.isSelect;
				// The refresh redraws the tapped row's state text.
				myListAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public Object notify(String eventName, Object from, Object param) {
		return null;
	}
	
	
    private void initOverlay() {  
        mOverlay = (TextView) mLayoutInflater.inflate(R.layout.item_addressbook_overlay, null);  
        // The window is 120 by 120 pixels at x 100, y 0, and takes neither focus nor touches, so
        // it floats over the list without blocking it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(  
                120, 120, 100, 0, WindowManager.LayoutParams.TYPE_APPLICATION,  
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
                PixelFormat.TRANSLUCENT);  
        mWindowManager.addView(mOverlay, lp);  
    } 
    
    private class MyAsyncQueryHandler extends AsyncQueryHandler {  
        public MyAsyncQueryHandler(ContentResolver cr) {  
            super(cr);  
        }  
          
        @Override  
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {  
            // A null cursor leaves the list empty and the groups unbuilt.
            if (cursor != null) {  
                
                // moveToFirst returns false on an empty cursor, so in that case the loop body
                // never runs.
                for(boolean bok = cursor.moveToFirst();bok;bok = cursor.moveToNext())
                {
                	// Rows whose number getMobile turns into null are skipped, so those contacts
                	// never reach the model.
                	String mobile = MobileUnits.getMobile(cursor.getString(2));
                	if(mobile != null)
                	{
                		GiftAddressBookItemModel model = new GiftAddressBookItemModel();
                		model.name  = cursor.getString(1);
                		model.mobile = mobile;
                		model.sortKey = cursor.getString(3);
                		
                		mAddressBookListModel.addItem(model);
                		
                		boolean isSelect = false;
                		
                		if(mParentController != null)
                		{
                			// The parent answers "test" with a Boolean saying whether this contact
                			// is already chosen, and that answer becomes the row's starting state.
                			Boolean b = (Boolean)mParentController.notify("test", GiftAddressBookActivity.this, model); 
                			isSelect = b;
                		}
                		
                		model.isSelect = isSelect;
                	}
                }
                // The cursor is closed only after every row has been copied into models.
                cursor.close();
                
                // Builds, once all items are added, the groups the adapter reads from.
                mAddressBookListModel.initGroup();
                myListAdapter.notifyDataSetChanged();
                // Every group is expanded without animation after the refresh, since blocked group
                // clicks give the user no other way to open them.
                for(int i = 0 ;i< myListAdapter.getGroupCount();i++)
                {
                	mListview.expandGroup(i, false); 
                }
            }  
        }  
    }  
    private class LetterListViewListener implements SgLetterListView.OnTouchingLetterChangedListener {  
        
		@Override  
        public void onTouchingLetterChanged(final String s,float up,float down) {  
        	// getGroupPosition returns -1 when no group matches the letter, leaving the selection
        	// unchanged.
        	int pos = mAddressBookListModel.getGroupPosition(s);
        	if(pos != -1)
        	{
        		mListview.setSelectedGroup(pos);
        	}
        }

		@Override
		public void onTouchingLetterEnd() {
		}  
          
    }  
    private class OverlayThread implements Runnable {  
        @Override  
        public void run() {  
            // Hides the overlay window without removing it from the window manager.
            mOverlay.setVisibility(View.GONE);  
        } 
    }  
}
