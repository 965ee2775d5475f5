/*
 * Shows and edits the signed-in user's profile as a fixed list of eight rows: avatar, user name,
 * nickname, gender, birthday, a gap, addresses and password. loadData fetches the profile through
 * UserPersonalService, and dataHandler stores it in mModel, which the adapter reads each time a
 * row is drawn. An avatar change goes through a camera shot or gallery pick, then the system crop,
 * then an upload on a background thread, then a setting call that records the uploaded file. A
 * birthday change goes straight to a setting call. Network callbacks post Messages to Handlers
 * built on the activity's thread, and those Handlers either toast an error or redraw the list.
 */
package com.aldalia.songli.personal;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.UserPersonalModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActionSheet;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgCameraUtils;
import com.ralvovia.sgframelibrary.frame.SgPhotoListActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.upload.SgUploadImageResultModel;
import com.ralvovia.sgframelibrary.net.SgHttpClient;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.upload.SgUploadService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyPersonalSettingActivity extends SgActivity {

	/**
	 * Request codes for the photo picker and the crop intent, matched in onActivityResult; every
	 * sub-screen instead uses request code 1005.
	 */
	private final int PHOTO_SELECT = 212;
	private final int PHOTO_CROP = 210;
	private final int PHOTO_WIDTH = 150;

	private TextView mTitleText;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private UserPersonalModel mModel;

	private SgUploadService mUploadService;
	private UserPersonalService mService;

	/**
	 * Camera output URI. It is saved in onSaveInstanceState and restored in onCreate, so it
	 * outlasts a recreation of the activity during capture.
	 */
	protected Uri mUri;
	private String mTempFilePath;
	/**
	 * Created on the first birthday click and reused afterwards; showDatePickerDialog resets it to
	 * the stored birthday each time it opens.
	 */
	private Calendar cal;
	/**
	 * Last avatar view passed to loadAvatar; mAvatarHandle draws each downloaded bitmap into
	 * whichever view this holds when the bitmap arrives.
	 */
	private CircleImageView mAvatarView;

	/**
	 * Rows are fixed by position, not by data: 0 avatar, 1 user name, 2 nickname, 3 gender, 4
	 * birthday, 5 gap, 6 addresses, 7 password. getItem returns null because rows carry no item
	 * object.
	 */
	private BaseAdapter myAdapter = new BaseAdapter() {

		// Row 0 is the avatar row and uses its own layout. The gap row (position 5) reports type 2,
		// and every other row reports type 1.
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (0 == position)
				return 0;
			if (5 == position)
				return 2;
			return 1;
		};

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Type 0 builds the avatar row. All other types share one branch, which splits off the
			// gap row by its position.
			int viewType = getItemViewType(position);
			if (viewType == 0) {
				if (convertView == null) {
					convertView = SgUtil.getView(
							R.layout.activity_personal_setting_avatar, null);
				}

				CircleImageView avatar = (CircleImageView) convertView
						.findViewById(R.id.user_avatar_view);

				// With no loaded profile or picture, a recycled avatar view keeps whatever it
				// already shows. Otherwise every redraw of row 0 starts a new download.
				if (mModel != null
						&& !TextUtils.isEmpty(mModel.userPic)) {
					String url = SgServiceConfig
							.convertPathToAbsolute(mModel.userPic);
					loadAvatar(url, avatar);
				}
			} else {

				if (position == 5) {
					if (convertView == null) {
						convertView = SgUtil.getView(
								R.layout.activity_personal_setting_gap, null);
					}
					// The gap row has no label or value, so it returns before any binding.
					return convertView;
				}
				if (convertView == null) {
					convertView = SgUtil.getView(
							R.layout.activity_personal_setting_item, null);
				}

				View top_line = convertView
						.findViewById(R.id.user_item_top_divider_line);
				View bottom_line = convertView
						.findViewById(R.id.user_item_bottom_divider_line);
				TextView item_label = (TextView) convertView
						.findViewById(R.id.item_label);
				TextView item_value = (TextView) convertView
						.findViewById(R.id.item_value);

				// Only the last row shows the bottom divider: position 7, since 7 + 1 equals the
				// count of 8.
				if (position + 1 == getCount()) {
					bottom_line.setVisibility(View.VISIBLE);
				} else {
					bottom_line.setVisibility(View.GONE);
				}

				// Cleared first because a recycled row keeps the previous row's value, and rows 1
				// to 4 set nothing while mModel is null.
				item_value.setText("");

				switch (position) {
				case 7:
					item_label.setText("账户安全");
					item_value.setText("修改密码");
					break;
				case 1:
					item_label.setText("用户名");
					if (mModel != null)
						item_value.setText(mModel.userName);
					break;
				case 2:
					item_label.setText("昵称");
					if (mModel != null)
						item_value.setText(mModel.nickname);
					break;
				case 3:
					item_label.setText("性别");
					if (mModel != null) {
						// Gender codes: 1 shows male and 2 shows female; 0 or any other value
						// shows unknown, so a value of 5 shows 未知.
						if(mModel.gender==0){
							item_value.setText("未知");
						}else if (mModel.gender == 1) {
							item_value.setText("男");
						} else if (mModel.gender == 2) {
							item_value.setText("女");
						} else
							item_value.setText("未知");
					}
					break;
				case 4:
					item_label.setText("生日");
					if (mModel != null) {
						item_value.setText(mModel.birthday);
					}
					break;
				case 6:
					item_label.setText("地址管理");
					item_value.setText("我的收货地址");
					break;
				default:
					break;
				}
			}

			return convertView;
		}
	};

	/**
	 * Downloads on a new thread because Android forbids network access on the main thread, then
	 * hands the bitmap to mAvatarHandle, which sets it on the view.
	 */
	public void loadAvatar(final String url, CircleImageView avatar) {
		mAvatarView = avatar;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = getHttpBitmap(url);
				Message msg = new Message();
				msg.obj = bitmap;
				mAvatarHandle.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built on the activity's thread, so the bitmap is applied on that thread; a failed download
	 * arrives as a null bitmap.
	 */
	private Handler mAvatarHandle = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			mAvatarView.setImageBitmap(bitmap);
		};
	};

	/**
	 * Returns null on any failure, such as a bad URL, a connect timeout after 6 seconds, an HTTP
	 * error status or undecodable data, because every exception is caught and printed.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the camera URI under the same key that onCreate reads back.
		outState.putParcelable("mUri", mUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getParcelable("mUri");
		}

		setContentView(R.layout.activity_personal_setting);

		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("个人设置");

		ImageView titleBack = (ImageView) findViewById(R.id.title_back);

		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.setting_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(myAdapter);
		mListView.setDivider(null);

		// Click positions run one above the adapter's rows: 1 avatar, 3 nickname, 4 gender, 5
		// birthday, 7 addresses, 8 password. Position 2 (user name) and 6 (gap) do nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 1) {
					showActionSheet();
				} else if (position == 3 && mModel != null) {
					Intent newIntent = new Intent(MyPersonalSettingActivity.this,
							PersonalNickNameActivity.class);
					newIntent.putExtra("nickname", mModel.nickname);
					startActivityForResult(newIntent, 1005);
				} else if (position == 4 && mModel != null) {
					Intent newIntent = new Intent(
							MyPersonalSettingActivity.this,
							PersonalSelectActivity.class);
					newIntent.putExtra("gender", mModel.gender);
					startActivityForResult(newIntent, 1005);
				} else if (position == 5) {
					if (cal == null)
						cal = Calendar.getInstance(Locale.CHINA);
					showDatePickerDialog();
				} else if (position == 7) {
					Intent newIntent = new Intent(
							MyPersonalSettingActivity.this,
							EditOrderAddressListActivity.class);
					startActivityForResult(newIntent, 1005);
				} else if (position == 8) {
					Intent newIntent = new Intent(
							MyPersonalSettingActivity.this,
							PersonalModifyPasswordActivity.class);
					startActivityForResult(newIntent, 1005);
				}

			}
		});

		Button exit_btn = (Button) findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logging out clears the stored login and saves that empty state before the screen
				// closes.
				LoginUserBase.getInstance().clear().save();
				finish();
			}
		});

		// The first profile load; until dataHandler stores the reply, rows show labels only.
		loadData();
	}

	/**
	 * Reports the birthday save. A null model toasts a network error and a nonzero error toasts
	 * the server's dsp text; otherwise the list is redrawn to show the new birthday.
	 */
	private Handler birthdayHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (null == model) {
				SgToastUtils.shortToast(MyPersonalSettingActivity.this, "网络异常");
				return;
			}
			if (model.error != 0) {
				SgToastUtils.shortToast(MyPersonalSettingActivity.this,
						model.dsp);
				return;
			}
			myAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * The local birthday is set only once the server accepts it, so a failed save leaves the old
	 * value shown.
	 */
	private void updateBirthdayView() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final String startTime = sdf.format(cal.getTime());
		if (mService == null)
			mService = new UserPersonalService();
		// Setting key "4" carries the birthday, formatted from cal. A pick of 15 March 1990 (month
		// index 2) is sent as 1990-03-15.
		mService.addParam("key", "4");
		mService.addParam("val", startTime);
		mService.setting(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel result) {
				mModel.birthday = startTime;
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				birthdayHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel error) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = error;
				birthdayHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored unchanged before the
	 * save.
	 */
	DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateBirthdayView();
		}
	};

	public void showDatePickerDialog() {
		long currTime = 0;
		Date minDate = null;
		// The dialog opens on the stored birthday. If mModel.birthday is empty, it opens on the
		// calendar's current date. If the birthday does not parse, no dialog is shown.
		try {
			currTime = cal.getTimeInMillis();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			if (!TextUtils.isEmpty(mModel.birthday)) {
				java.util.Date myDate = df.parse(mModel.birthday);
				cal.setTime(myDate);
			}
			// Earliest date the picker allows; the latest is set below to the current moment.
			minDate = df.parse("1930-1-1");

		} catch (Exception e) {
			return;
		}

		DatePickerDialog dialog = new DatePickerDialog(this,
				R.style.date_picker_dialog, myDateSetListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dialog.getDatePicker().setMinDate(minDate.getTime());
		dialog.getDatePicker().setMaxDate(
				Calendar.getInstance(Locale.CHINA).getTimeInMillis());
		dialog.show();

	}

	/**
	 * Item 0 takes a photo and item 1 opens the gallery picker. Cancel, or a touch outside the
	 * menu, closes the sheet with no action.
	 */
	public void showActionSheet() {
		SgActionSheet menuView = new SgActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItems("拍照", "从相册选择");
		menuView.setItemClickListener(new SgActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					openCamera();
				} else {
					selectPhoto();
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * Both outcomes go to dataHandler as what 1, where the model's error field decides between a
	 * toast and a refresh.
	 */
	public void loadData() {
		if (mService == null)
			mService = new UserPersonalService();
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("act", "1");
		mService.loadData(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				dataHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel error) {
				Message msg = new Message();
				msg.obj = error;
				msg.what = 1;
				dataHandler.sendMessage(msg);
			}
		});
	}

	protected void openCamera() {
		// Keeps the URI from SgCameraUtils so the camera result can still be cropped when the
		// camera returns no data intent.
		mUri = SgCameraUtils.openCamera(this);
	}

	protected void selectPhoto() {
		Intent newIntent = new Intent(this, SgPhotoListActivity.class);
		// maxCount 1 limits the picker to a single photo, which onActivityResult reads as the
		// first entry of "photos".
		newIntent.putExtra("maxCount", 1);
		startActivityForResultNoException(newIntent, PHOTO_SELECT);
	}

	public void doCropPhoto(Activity context, Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// Asks for a square 150×150 JPEG crop written to the temp file. If no crop activity
			// exists, a toast says so.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", PHOTO_WIDTH);
			intent.putExtra("outputY", PHOTO_WIDTH);

			// Crop output always goes to the single temp path from getTempFilePath, and the crop
			// result later uploads that same path.
			Uri uri2 = Uri.parse("file://" + getTempFilePath());

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, PHOTO_CROP);
		} catch (Exception e) {
			SgToastUtils.shortToast(MyPersonalSettingActivity.this, "无法裁剪图片");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored for every request, so a dismissed crop leaves the
		// avatar unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1005) {
				loadData();
			} else if (SgCameraUtils.CAMERA_CODE == requestCode) {
				// A URI in the result data takes precedence over the one stored when the camera
				// opened.
				if (data != null) {
					if (data.getData() != null) {
						mUri = data.getData();
					}
				}
				if (mUri != null) {
					// Registers the captured image with the media store by its file path and JPEG
					// type before cropping it.
					ContentValues contentValues = new ContentValues(2);
					contentValues.put(MediaStore.Images.Media.DATA, mUri.getPath());
					contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							contentValues);

					doCropPhoto(this, mUri);
				}
			} else if (PHOTO_CROP == requestCode) {
				// 裁剪图片完成
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The upload runs off the main thread, and its reply reaches
						// mHandlerUpload as what 1.
						startUpload(mTempFilePath);
					}
				}).start();
			} else if (PHOTO_SELECT == requestCode) {
				// Builds a file URI from the first selected path and crops it the same way as a
				// camera shot.
				ArrayList<String> photos = data
						.getStringArrayListExtra("photos");
				Uri uri2 = Uri.parse("file://" + photos.get(0));
				doCropPhoto(this, uri2);
			}
		}
	}

	/**
	 * Writes the bitmap from the result's "data" extra to the temp path as a quality-100 JPEG. It
	 * returns that path even when the file could not be opened.
	 */
	public String getCropPath(Intent data) {
		Bitmap myBitmap = (Bitmap) data.getExtras().get("data");
		String temp = getTempFilePath();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(temp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fos != null) {
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * The path is fetched once and reused for every crop. Deleting the file after an upload keeps
	 * the path, so the next crop writes to it again.
	 */
	public String getTempFilePath() {
		if (TextUtils.isEmpty(mTempFilePath)) {
			mTempFilePath = SgCameraUtils.getTempFile();
		}
		return mTempFilePath;
	}

	/**
	 * what 1 is the upload reply and what 2 is the avatar-setting reply. For what 1 the temp file
	 * is removed first, whatever the outcome. Then errors toast; an upload success passes the
	 * saved file name to setAvatar, and a setting success redraws the list so row 0 loads the new
	 * picture.
	 */
	private Handler mHandlerUpload = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				if (!TextUtils.isEmpty(mTempFilePath)) {
					try {
						File file = new File(mTempFilePath);
						if (file.exists() && file.isFile())
							file.delete();
					} catch (Exception e) {
					}
				}
			}
			SgModel model = (SgModel) msg.obj;
			if (null == model) {
				SgToastUtils.shortToast(MyPersonalSettingActivity.this, "网络异常.");
				return;
			}
			if (model.error != 0) {
				SgToastUtils.shortToast(MyPersonalSettingActivity.this,
						model.dsp);
				return;
			}
			if (msg.what == 1) {
				SgUploadImageResultModel m = (SgUploadImageResultModel) model;
				setAvatar(m.savefile);
			} else if (msg.what == 2) {
				myAdapter.notifyDataSetChanged();
			}
		};
	};

	private void startUpload(String val) {
		try {
			// Any exception here is reported to mHandlerUpload as a reply with no model.
			File file = new File(val);
			// The upload service is created once and reused, and each call adds the current login
			// token.
			if (mUploadService == null)
				mUploadService = new SgUploadService();
			mUploadService.addParam("token", LoginUserBase.getInstance()
					.getToken());
			mUploadService.uploadImage(file, new SgService.OnServiceListener() {
				@Override
				public void success(SgModel result) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandlerUpload.sendMessage(msg);
				}

				@Override
				public void failure(SgModel error) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = error;
					mHandlerUpload.sendMessage(msg);
				}
			}, new SgHttpClient.OnProgressListener() {
				@Override
				public void onProgress(long progress, long total) {
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 1;
			mHandlerUpload.sendMessage(msg);
		}
	}

	/**
	 * Setting key "1" records the uploaded file as the user's picture, using the same service
	 * object as loadData. mModel.userPic changes only on success, so the redraw after what 2
	 * downloads the new file.
	 */
	public void setAvatar(final String file) {
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("key", "1");
		mService.addParam("val", file);
		mService.setting(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel result) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				mModel.userPic = file;
				mHandlerUpload.sendMessage(msg);
			}

			@Override
			public void failure(SgModel error) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = error;
				mHandlerUpload.sendMessage(msg);
			}
		});
	}

	/**
	 * Handles the profile reply. A null model toasts a network error and a nonzero error toasts
	 * dsp. A what 1 success replaces mModel with the reply cast to UserPersonalModel and redraws
	 * every row.
	 */
	public Handler dataHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (null == model) {
				SgToastUtils.shortToast(MyPersonalSettingActivity.this, "网络异常.");
				return;
			}
			if (model.error != 0) {
				SgToastUtils.shortToast(MyPersonalSettingActivity.this,
						model.dsp);
				return;
			}
			if (msg.what == 1) {
				mModel = (UserPersonalModel) msg.obj;
				myAdapter.notifyDataSetChanged();
			}
		};
	};
}
