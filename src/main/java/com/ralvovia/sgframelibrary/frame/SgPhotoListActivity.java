/*
 * Lets the user pick photos from the device's media store, optionally limited to one bucket, or
 * take a new photo with the camera, and returns the chosen file paths to the caller. onCreate
 * reads the launch extras, queries the media store once into photoItems, and builds a grid. The
 * grid's first cell opens the camera, and each later cell maps to photoItems shifted by one. A tap
 * toggles a PhotoItem's selected flag and mirrors it into selectedPaths, which sets the confirm
 * button's label and enabled state. Both the confirm path and the camera path return paths under
 * the "photos" extra, and photoUri survives recreation so a camera result can still be matched.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgCommonUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class SgPhotoListActivity extends Activity
{
	private static final String TAG = SgPhotoListActivity.class.getSimpleName();

    public Uri photoUri; //存储拍照后图片的uri
	private Button confirmButton;
		
	private String bucketId;
	private String title;
	/**
	 * -1 means no limit. The label shows "/max" whenever this is 0 or more, but the tap limit is
	 * enforced only when it is above 0.
	 */
	private int maxCount = -1;
	private int storyType = -1;
	
	/**
	 * Holds every queried image in query order; grid position p shows element p - 1.
	 */
	private List<PhotoItem> photoItems;
	/**
	 * Chosen paths in the order they were picked. Being a set, it ignores a path that is added
	 * twice.
	 */
	private LinkedHashSet<String> selectedPaths;
	private LayoutInflater mLayoutInflater;
	private BaseAdapter adapter;
	
	private SgDisplayImageOptions imageOptions = SgDisplayImageOptions.createSimple();
	/**
	 * Thumbnails are decoded to a square a quarter of the display width, with EXIF orientation
	 * honoured.
	 */
	public SgPhotoListActivity()
	{
		imageOptions.setScaleWidth(DPIUtil.getWidth() / 4);  
		imageOptions.setScaleHeight(DPIUtil.getWidth() / 4);
        imageOptions.considerExifParams(true);  
	}
	
	/**
	 * Example: count 2 and max 9 give "确定(2/9)", and count 2 and max -1 give "确定(2)". The first
	 * two characters get a 14 dip span and the rest 12 dip. The label is never empty, so a
	 * Spannable is always returned.
	 */
	private static Spannable buildConfirmLabel(int count, int max)
	{		
		String curLabel;
		if (max >= 0)
			curLabel = "确定(" + count + "/" + max + ")";
		else
			curLabel = "确定(" + count + ")";

		Spannable span = TextUtils.isEmpty(curLabel) ? null : new SpannableString(curLabel);
		if (span != null)
		{
			span.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(12, true), 2, curLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return span;
	}
	
	private class PhotoItem
	{
		String path;
		boolean selected;
	}
	
	private class ViewHold
	{
		ImageView thumbnail;
		View maskView;
		ImageView checkedIcon;
	}
	
	/**
	 * Reads only the file path of each image on external storage, newest _ID first, filtered by
	 * BUCKET_ID when bucketId is set. If the query throws, it returns the items collected so far.
	 * The cursor is closed on both the normal and the failing path.
	 */
	private List<PhotoItem> queryPhotos(Context context)
	{
		ContentResolver cr = context.getContentResolver();
		final String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media._ID };
		String selection = null;
		String[] selectionArgs = null;
		
		if (bucketId != null)
		{
			selectionArgs = new String[] { bucketId };
			selection = MediaStore.Images.Media.BUCKET_ID + "=?";
		}
		
		Cursor cs = null;
		ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
		try
		{
			cs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, MediaStore.Images.Media._ID + " DESC");	
			if (cs != null)
			{
				int dataColumn = cs.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cs.moveToNext()) 
				{
					PhotoItem pht = new PhotoItem();
					pht.path = cs.getString(dataColumn);
					pht.selected = false;
					photoList.add(pht);
				}
				cs.close();
			}
		}
		catch (Exception ex)
		{
			if (cs != null)
				cs.close();
		}
		
		return photoList;
	}

    /**
     * Probes by opening the default camera and releasing it at once. Any exception, such as the
     * camera being busy or access being denied, reports it as unavailable.
     */
    private static boolean isCameraAvailable()
    {
        Camera camera = null;
        boolean available = false;
        try
        {
            camera = Camera.open();
            available = true;
        } catch (Exception ex)
        {
        }
        if (camera != null)
        {
            camera.release();
        }
        return available;
    }

	/**
	 * Checks the camera first, then external storage, and stops with a toast or a dialog if either
	 * fails. It then asks the camera app to write a file named by the current milliseconds under
	 * sg/userPhoto on external storage.
	 */
	private void openCamera()
	{
		//还是判断如果没开有相机权限或存储权限，提示用户开打开
        if (!isCameraAvailable())
        {
        	SgToastUtils.showToast("启动照相机失败，请检查设备并开放权限");
        	return;
        }

		if (!SgCommonUtil.checkSDcard())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(SgPhotoListActivity.this);
	        builder.setTitle(R.string.camera_hint_title);
	        builder.setMessage(R.string.camera_hint_message);
	        builder.setPositiveButton(R.string.alert_comment_discuss_ok,
	                new DialogInterface.OnClickListener()
	                {
	                    @Override
	                    public void onClick(DialogInterface dialog,int which)
	                    {
	                        dialog.dismiss();
	                    }
	                });
					builder.show();
			return;
		}
		if (storyType != 4)
		{
		}
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sg/userPhoto");
		if (!fileFolder.exists())
		{
			fileFolder.mkdirs();
		}


		long date = System.currentTimeMillis();

        File photoFile = new File(fileFolder,date+".jpg");
		photoFile.getAbsolutePath();
		
        // Kept in a field because the camera app may return no data Uri; onActivityResult falls
        // back to this value.
        photoUri = Uri.fromFile(photoFile);
        
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		// SgCameraUtils.CAMERA_CODE is the request code matched in onActivityResult.
		startActivityForResult(openCameraIntent,SgCameraUtils.CAMERA_CODE);
		
	}

		/**
		 * Only a successful result for request SgCameraUtils.CAMERA_CODE is handled. A Uri returned in data wins over
		 * the file Uri chosen in openCamera. The shot is registered in the media store and
		 * returned alone, ignoring any grid selection.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{	

			if(RESULT_OK  == resultCode &&  SgCameraUtils.CAMERA_CODE == requestCode)
			{	
				if(data != null && data.getData() != null)
				{
					photoUri = data.getData();
				}

				if(photoUri != null)
				{
						ArrayList<String> photos = new ArrayList<String>();
						photos.add(photoUri.getPath());
						
						// 把拍好的照片登记到媒体库
						ContentValues values = new ContentValues(2);
						values.put(MediaStore.Images.Media.DATA, photoUri.getPath());
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						
						// Inserting the path makes the new shot appear in later media store
						// queries, including queryPhotos on this screen.
						SgPhotoListActivity.this.getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						
						Intent outputData = new Intent();
						outputData.putStringArrayListExtra(
								"photos", photos);
						// -1 equals RESULT_OK. The single path goes under the same "photos" key
						// that returnResult uses, so callers read both outcomes the same way.
						setResult(-1, outputData);
			           this.finish();
				}
		    }		
		}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The activity may be destroyed while the camera app is in front; onCreate restores this
		// value before the result arrives.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		mLayoutInflater = LayoutInflater.from(this);
		Intent data = getIntent();
		if(data != null)
		{
			bucketId = data.getStringExtra("bucketId");
			// With no "maxCount" extra the default -1 means unlimited, and with no "story" extra
			// storyType stays -1.
			maxCount = data.getIntExtra("maxCount", -1);
			title = data.getStringExtra("name");
			storyType = data.getIntExtra("story", -1);
		}

		// Queried once on the main thread; the list is not refreshed while this screen is open.
		photoItems = queryPhotos(this);
		selectedPaths = new LinkedHashSet<String>();
		
        // Memory-only caching. inSampleSize 16 decodes at 1/16 of each dimension, and RGB_565 uses
        // 2 bytes per pixel instead of 4, which keeps the many grid thumbnails small.
        imageOptions.cacheInMemory(true);  
        imageOptions.cacheOnDisk(false);  
        BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inPreferredConfig = Bitmap.Config.RGB_565;  
        options.inSampleSize = 16;  
        imageOptions.decodingOptions(options);   

		setContentView(R.layout.lib_layout_photo_list);

		TextView titleView = (TextView) findViewById(R.id.titleText);
		if (titleView != null)
		{
			titleView.setText(title);
		}
		
		TextView btnRight = (TextView)findViewById(R.id.common_title_tight_textView);
        if(btnRight != null)
        {
			btnRight.setText("取消");
			btnRight.setTextColor(getResources().getColorStateList(R.color.common_title_right_textview_color));
			btnRight.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel finishes with result code 2, so callers can tell it apart from
					// RESULT_OK. The back arrow below finishes without setting a result.
					SgPhotoListActivity.this.setResult(2);
					SgPhotoListActivity.this.finish();
				}			
			});
			btnRight.setVisibility(View.VISIBLE);
        }
        
        ImageView back = (ImageView)findViewById(R.id.title_back);
        if(back != null)
        {
        	back.setImageResource(R.drawable.common_title_back_selector);
        	back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					SgPhotoListActivity.this.finish();
				}				
			});
        	back.setVisibility(View.VISIBLE);
        }

		SgGridViewWithHeaderAndFooter mGridView = (SgGridViewWithHeaderAndFooter) findViewById(R.id.gridview);
		mGridView.setHorizontalSpacing(DPIUtil.dip2px(4));
		mGridView.setVerticalSpacing(DPIUtil.dip2px(4));
		mGridView.setPadding(DPIUtil.dip2px(4), 0, DPIUtil.dip2px(4), 0);

		mGridView.setBackgroundColor(Color.parseColor("#f8f8f8"));

		View hv = new View(this) ;
		hv.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(5));
		hv.setLayoutParams(lp);
		hv.setClickable(false);
		// A 5 dp transparent spacer above the grid, added as a non-selectable header.
		mGridView.addHeaderView(hv, null, false);
				
		confirmButton = (Button) findViewById(R.id.confirm);
		if (adapter == null)
		{
			// The two view types keep the camera cell and the photo cells from being recycled into
			// each other, with position 0 as type 1. The count always includes the camera cell: 5
			// photos give a count of 6, and position 3 shows photoItems[2].
			adapter = new BaseAdapter()
			{
				@Override
				public int getViewTypeCount()
				{
					return 2;
				}

				@Override
				public int getItemViewType(int position)
				{
					return position == 0 ? 1 : 0;
				}

				@Override
				public int getCount()
				{
					return photoItems == null || photoItems.size() == 0 ? 1 : photoItems.size() + 1;
				}

				@Override
				public Object getItem(int position)
				{
					Object obj = null;
					if (position == 0)
					{
						// For the camera cell the item is the Integer position itself, not a
						// PhotoItem.
						obj = position;
					}
					else if(photoItems != null && photoItems.size() != 0)
					{
						obj = photoItems.get(position - 1);
					}

					return (obj);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					if (position == 0)
					{
						if (convertView == null)
						{
							convertView = mLayoutInflater.inflate(R.layout.lib_item_camera_list, null);
							convertView.getRootView().setBackgroundColor(Color.parseColor("#f15353"));
						}
					}
					else
					{
						ViewHold hold = null;
						if (convertView == null)
						{
							convertView = mLayoutInflater.inflate(R.layout.lib_item_photo_list, null);

							hold = new ViewHold();
							hold.thumbnail = (ImageView) convertView.findViewById(R.id.image);
							hold.maskView = convertView.findViewById(R.id.float_view);
							hold.checkedIcon = (ImageView) convertView.findViewById(R.id.checked);
							convertView.setTag(hold);
						}
						else
						{
							// A recycled photo cell reuses the ViewHold stored in its tag, so it
							// skips the findViewById lookups.
							hold = (ViewHold) convertView.getTag();
						}
						
						PhotoItem pht = photoItems.get(position - 1);
						SgImageUtils.displayImage("file://" + pht.path, hold.thumbnail, imageOptions);
						
						// 勾选图标放在右上角
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0,DPIUtil.dip2px(3),DPIUtil.dip2px(3), 0);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						hold.checkedIcon.setLayoutParams(params);
						
						
						// The visible state comes from pht.selected, so a recycled cell never
						// shows the previous item's check.
						if (pht.selected)
						{
							hold.maskView.setVisibility(View.VISIBLE);
							hold.checkedIcon.setVisibility(View.VISIBLE);
						}
						else 
						{
							hold.maskView.setVisibility(View.GONE);
							hold.checkedIcon.setVisibility(View.GONE);
						}
					}
					
					return convertView;
				}
			};
		}
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int oridPos, long id)
			{			
				int pos = oridPos;
				// Ignores positions past the adapter's count.
				if (pos >= adapter.getCount())
				{
					return;
				}
				if (pos == 0)
				{
					openCamera();
				}
				else
				{
					PhotoItem pht = photoItems.get(pos - 1);
					boolean newState = !pht.selected;
					// The limit is checked before flipping the flag, and deselecting is always
					// allowed. With maxCount 3 and three paths chosen, tapping a fourth shows the
					// toast and changes nothing.
					if (newState && maxCount > 0 && selectedPaths.size() >= maxCount)
					{
						SgToastUtils.longToast("您本次最多只能选择" + maxCount + "张");
						return ;
					}
					pht.selected = newState;
					
					// Only the tapped cell's views are updated. The adapter is not notified, and
					// later binds read the same selected flag.
					ViewHold hold = (ViewHold) view.getTag();
					if (!newState)
					{
						hold.maskView.setVisibility(View.GONE);
						hold.checkedIcon.setVisibility(View.GONE);
						
						removeSelectItem(pht.path);
					}
					else
					{
						hold.maskView.setVisibility(View.VISIBLE);
						hold.checkedIcon.setVisibility(View.VISIBLE);
	
						addSelectItem(pht.path);
					}
				}
								
			}
		});
		
		// Starts at a count of 0.
		confirmButton.setText(buildConfirmLabel(0, maxCount));
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnResult();
			}
		});
	}
	
	/**
	 * Does nothing when nothing is selected. Otherwise it copies selectedPaths into a list in pick
	 * order, returns it as RESULT_OK and closes the screen.
	 */
	private void returnResult()
	{
		if (selectedPaths == null || selectedPaths.size() == 0)
		{
			return ;
		}
		
		ArrayList<String> paths = new ArrayList<String>();
		Iterator<String> it = selectedPaths.iterator();
		while (it.hasNext())
		{
			paths.add(it.next());
		}
		
		Intent data = new Intent();
		data.putStringArrayListExtra("photos", paths);
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Disables confirm once the last path is removed and relabels with the new count.
	 */
	void removeSelectItem(String path)
	{	
		if (selectedPaths == null || selectedPaths.size() == 0)
			return ;
		
		selectedPaths.remove(path);
		if (selectedPaths.size() == 0)
		{
			confirmButton.setEnabled(false);
		}

		confirmButton.setText(buildConfirmLabel(selectedPaths.size(), maxCount));
	}
	
	/**
	 * Adds the path, re-enables confirm if it was disabled, and relabels. The tap handler has
	 * already applied the maxCount limit before calling this.
	 */
	void addSelectItem(String path)
	{
		if (maxCount > 0 && selectedPaths.size() > maxCount)
			return ;
		
		selectedPaths.add(path);
		if (selectedPaths.size() > 0 && !confirmButton.isEnabled())
			confirmButton.setEnabled(true);
		
		confirmButton.setText(buildConfirmLabel(selectedPaths.size(), maxCount));
	}
}
