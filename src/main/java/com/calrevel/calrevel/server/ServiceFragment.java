/*
 * Shows a service page as a list whose first row is a news header and whose remaining rows are
 * group items from a ServicePageModel, fetched over the network on each resume. The network
 * callback wraps the result in a Message for mDataHandler, which either shows the no-network view,
 * toasts the server's error text, or stores the model and refreshes the list through updateView.
 * Row clicks are routed by position: row 0 opens the news article list, and other rows have their
 * item's flag parsed by openFlag to launch an article page, an article list or the repair list.
 * One shared instance comes from getInstance, and ServiceFragmentTM shows it.
 */
package com.calrevel.calrevel.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.calrevel.MyWebViewActivity;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.TaskModule;
import com.calrevel.calrevel.article.ArticleActivity;
import com.calrevel.calrevel.model.ServicePageGroupItemModel;
import com.calrevel.calrevel.model.ServicePageModel;
import com.calrevel.calrevel.service.ServicePageService;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class ServiceFragment extends SgFragment {
	public static ServiceFragment s_instance = null;

	/**
	 * Lazily creates a single shared fragment and returns it on later calls, so its fields (model,
	 * adapter, service) survive between showings.
	 */
	public static ServiceFragment getInstance() {
		if (s_instance == null) {
			s_instance = new ServiceFragment();
		}
		return s_instance;
	}

	private View mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected String extraText = "";
	protected String extraLabel = "";

	@Override
	public View onCreateViews(LayoutInflater inflater, Bundle bundle) {
		mRootView = inflater.inflate(
				R.layout.activity_calrevel_fragment_service, null);
		mServiceEntryListLayout = (LinearLayout) mRootView
				.findViewById(R.id.service_entry_list_layout);
		mServiceList = (ListView) mRootView
				.findViewById(R.id.service_service_list);
		((TextView) mRootView.findViewById(R.id.titleText))
				.setText(R.string.service_title_text);
		mServiceNoWifi = mRootView.findViewById(R.id.service_no_wifi);
		// tips
		mTipImage = (ImageView) mRootView.findViewById(R.id.sg_tip_image);
		mTipImage.setBackgroundResource(R.drawable.y_03);
		((TextView) mRootView.findViewById(R.id.sg_tip_tv1))
				.setText(R.string.cart_error_fail);
		((TextView) mRootView.findViewById(R.id.sg_tip_tv2))
				.setText(R.string.reloadbyClickBtn);
		mTipButton = (Button) mRootView.findViewById(R.id.sg_tip_button);
		mTipButton.setText(R.string.loading_error_again);
		mTipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
																@Override
																public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
																	// Row 0 is the news header, so group items are
																	// shifted by one: position 3 maps to
																	// getGroupItem(2). The adapter's getItem and
																	// createView use the same offset.
																	if (position == 0) {
																		openArticleList("新闻资讯",mModel.newsGuidedModel.catalogId);
																	} else {
																		ServicePageGroupItemModel groupItemModel = mModel.getGroupItem(position - 1);
																		openFlag(groupItemModel.name, groupItemModel.flag);
																	}
																}

															});

		return mRootView;
	}

	private LinearLayout mServiceEntryListLayout;
	private ListView mServiceList;
	private View mServiceNoWifi;
	private ImageView mTipImage;
	private Button mTipButton;

	/*
	 * 更新页面
	 */
	private void updateView() {
		// The adapter is created on the first successful load and set on the list once. Later
		// loads only notify it, so the ListView keeps the same adapter and re-reads mModel through
		// it.
		post(new Runnable() {

			@Override
			public void run() {
				mServiceEntryListLayout.setVisibility(View.VISIBLE);
				mServiceNoWifi.setVisibility(View.GONE);
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				} else {
					myAdapter = new MyBaseAdapter();
					mServiceList.setAdapter(myAdapter);
				}
			}
		});
	}

	private ServicePageService mServicePageService;
	private ServicePageModel mModel;
	private MyBaseAdapter myAdapter;

	/*
	 * 从网络加载数据
	 */
	public void loadDataWithNetWork() {

		if (mServicePageService == null) {
			mServicePageService = new ServicePageService();
		}
		// The same service object is reused across loads, and "act" is added again before every
		// request.
		mServicePageService.addParam("act", "1");
		// Success and failure post the same message. The handler tells them apart by whether the
		// model is null or has a non-zero error, not by msg.what.
		mServicePageService.loadInitData(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 1;
				mDataHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 1;
				mDataHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Overrides dispatchMessage, so handleMessage is never reached. A null model swaps the list
	 * for the no-network view. A non-zero error only toasts model.dsp and leaves the current list
	 * as it was. Otherwise the model is cast to ServicePageModel and the list is refreshed.
	 */
	public Handler mDataHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				mServiceEntryListLayout.setVisibility(View.GONE);
				mServiceNoWifi.setVisibility(View.VISIBLE);
			} else if (model.error != 0) {
				SgToastUtils.shortToast(mThisActivity, model.dsp);
			} else {
				mModel = (ServicePageModel) model;
				updateView();
			}
		};
	};

	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra row is the news header. Before the first successful load the count is 0,
			// so getItem and getView are never asked for rows while mModel is null.
			if (mModel != null) {
				return mModel.getGroupItemCount() + 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? mModel.newsGuidedModel:mModel.getGroupItem(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep header rows and group rows in separate recycle pools: type 0 is
			// the header at position 0, and type 1 is every other row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		/**
		 * Builds a new row on every call and does not reuse convertView.
		 */
		public View createView(int position, View convertView,
				ViewGroup viewGroup) {

			int vt = getItemViewType(position);
			View subview = null;

			if (vt == 0) {
				
				subview=SgUtil.getView(R.layout.item_page_service_list_2, null);
				ViewGroup.LayoutParams lp=subview.getLayoutParams();
				if (lp==null) {
					// The fallback uses width -1 (match parent); its height of 0 is replaced on
					// the next step.
					lp=new AbsListView.LayoutParams(-1, 0);
				}
				// The header height is three fifths of the width from DPIUtil.getWidth(). For
				// example, a width of 1080 gives 1080*3/5 = 648.
				lp.height=DPIUtil.getWidth()*3/5;
				subview.setLayoutParams(lp);
				TextView tv = (TextView) subview.findViewById(R.id.service_title);
				tv.setText(mModel.newsGuidedModel.title);
				tv.setTextSize(16);
				
				ImageView iv=(ImageView) subview.findViewById(R.id.big_pic);
				SgImageUtils.displayImage(mModel.newsGuidedModel.showImage(), iv);
				
			} else {
				ServicePageGroupItemModel itemModel = mModel
						.getGroupItem(position - 1);
				subview = SgUtil.getView(R.layout.item_page_service_list_1, null);
				ViewHold vh = new ViewHold();
				vh.mView = subview;
				vh.mTopGrey = subview.findViewById(R.id.service_group_top_grey);
				vh.mItemIcon = (ImageView) subview
						.findViewById(R.id.service_item_icon);
				vh.mItemTitle = (TextView) subview
						.findViewById(R.id.service_item_title);
				vh.mItemSlogan = (TextView) subview
						.findViewById(R.id.service_item_slogan);
				vh.mTopDividerLine = subview.findViewById(R.id.service_top_divider_line);
				// The grey band appears only above the first item of a group, which visually
				// separates groups.
				if (itemModel.isFirstItem) {
					vh.mTopGrey.setVisibility(View.VISIBLE);
				} else {
					vh.mTopGrey.setVisibility(View.GONE);
				}
				vh.mTopDividerShortLine = subview.findViewById(R.id.service_top_divider_short_line);
				vh.mBottomDividerLine = subview.findViewById(R.id.service_bottom_divider_line);
				vh.mItemTipRedDot = (TextView) subview
						.findViewById(R.id.service_item_tip_red_dot);
				vh.mItemTipPic = (ImageView) subview
						.findViewById(R.id.service_item_tip_pic);
				vh.mItemTipPicMask = (ImageView) subview
						.findViewById(R.id.service_item_tip_pic_mask);
				subview.setTag(vh);
	
				//组成员赋值		
				{
					//图标
					if (TextUtils.isEmpty(itemModel.icon)) {
						// TextUtils.isEmpty is true for both null and "", so a missing icon hides
						// the icon view.
						vh.mItemIcon.setVisibility(View.GONE);	
					} else {
						SgImageUtils.displayImage(itemModel.icon, vh.mItemIcon);
					}
					//标题
					if (TextUtils.isEmpty(itemModel.name)) {
						vh.mItemTitle.setVisibility(View.GONE);	
					} else {
						vh.mItemTitle.setVisibility(View.VISIBLE);
						vh.mItemTitle.setText(itemModel.name);
					}
					//标语
					if (TextUtils.isEmpty(itemModel.slogan)) {
						vh.mItemSlogan.setVisibility(View.GONE);	
					} else {
						vh.mItemSlogan.setVisibility(View.VISIBLE);
						vh.mItemSlogan.setText(itemModel.slogan);
					}
					//TipPic
					if (TextUtils.isEmpty(itemModel.tipPic)) {
						// The mask is hidden or shown together with the tip picture, and only a
						// non-empty tipPic is loaded.
						vh.mItemTipPic.setVisibility(View.GONE);
						vh.mItemTipPicMask.setVisibility(View.GONE);
					} else {
						vh.mItemTipPic.setVisibility(View.VISIBLE);
						vh.mItemTipPicMask.setVisibility(View.VISIBLE);
						SgImageUtils.displayImage(itemModel.tipPic, vh.mItemTipPic);
					}
				}
			}
			return subview;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Any exception while building a row, such as a null field in the model, is printed
			// and replaced with an empty View so the list keeps drawing.
			try {
				view = createView(position, convertView, parent);
			} catch (Exception e) {
				e.printStackTrace();
				view = new View(parent.getContext());
			}
			return view;
		}

		/**
		 * Holds references to a group row's child views and is attached to the row as its tag.
		 */
		public class ViewHold {
			public View mView;
			//分组装饰
			public View mTopGrey;//分组之间的分割效果					
			public ImageView mItemIcon;//图标
			public TextView mItemTitle;//标题
			public TextView mItemSlogan;//标语

			public View mTopDividerLine;//分割线
			public View mTopDividerShortLine;//分割线
			public View mBottomDividerLine;//分割线
			

			public TextView mItemTipRedDot;//红点装饰
			public ImageView mItemTipPic;//小图标装饰
			public ImageView mItemTipPicMask;//小图标装饰

		}
	}
	

	/**
	 * Captures a title and flag when it is constructed, and on click hands them to openFlag.
	 */
	public class MyGroupItemClick implements View.OnClickListener {

		private String mTitle;
		private String mFlag;

		public MyGroupItemClick(String title, String flag) {
			mTitle = title;
			mFlag = flag;
		}

		@Override
		public void onClick(View v) {
			openFlag(mTitle, mFlag);
		}
	};

	public void openFlag(String title, String flag) {
		// The flag has the form action_argument. For example, "listArticle_12" splits into
		// ["listArticle","12"] and calls openArticleList(title, 12). "gotoArticle_5" opens baseUrl
		// + "/client/User/gotoArticle.php?act=5". "gotoRepair" ignores any argument, and unknown
		// actions do nothing. For gotoArticle or listArticle, a flag with no underscore throws
		// ArrayIndexOutOfBoundsException, and listArticle with a non-numeric argument throws
		// NumberFormatException.
		String[] args = flag.split("_");
		if (args[0].equals("gotoArticle")) {
			String url = SgServiceConfig.baseUrl
					+ "/client/User/gotoArticle.php?act=" + args[1];
			openArticle(title, url);
		} else if (args[0].equals("listArticle")) {
			openArticleList(title, Integer.valueOf(args[1]));
		} else if (args[0].equals("gotoRepair")) {
			Intent newIntent = new Intent(mThisActivity, ServiceRepairListActivity.class);
			mThisActivity.startActivity(newIntent);
		}
	}

	public void openArticleList(String title, int catalogId) {
		// ArticleActivity receives the catalog id and the title as the extras "catalogId" and
		// "title".
		Intent newIntent = new Intent(mThisActivity, ArticleActivity.class);
		newIntent.putExtra("catalogId", catalogId);
		newIntent.putExtra("title", title);
		mThisActivity.startActivity(newIntent);
	}

	public void openArticle(String title, String url) {
		// MyWebViewActivity receives the page address as "url" along with the display title.
		Intent newIntent = new Intent(mThisActivity, MyWebViewActivity.class);
		newIntent.putExtra("url", url);
		newIntent.putExtra("title", title);
		mThisActivity.startActivity(newIntent);
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// The load is queued with post after super.onResume, so every resume starts a fresh
			// network request. Exceptions are only printed.
			post(new Runnable() {
				@Override
				public void run() {					
					loadDataWithNetWork();
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning false leaves every key event unconsumed by this fragment.
		return false;
	}

	/**
	 * Task module that shows the service page. doShow passes the shared instance and 2 to
	 * toggleFragment, and doInit does nothing.
	 */
	public static class ServiceFragmentTM extends TaskModule {

		@Override
		public void doInit() {

		}

		@Override
		public void doShow() {
			toggleFragment(ServiceFragment.getInstance(), 2);
		}

	}

}
