/*
 * An Android screen that loads the payment methods for one order, lets the user pick exactly one,
 * and starts payment through it. Each time the screen resumes it asks the service for the method
 * list; the adapter draws it and taps move the single selection. Confirming sends types 1 and 2 to
 * a balance-pay screen, type 3 to an Alipay order string fetched from the server, and type 4 to a
 * WeChat pay request. Service results reach the UI through Handlers, and an Alipay or WeChat
 * outcome triggers a server-side pay-state check that opens the result screen on success. One
 * lazily created GiftService is shared by every request and is given its parameters just before
 * each call.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.service.GiftService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgAlipayModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayMethodModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgWxPayModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.PayResult;

public class SelectPayActivity extends SgActivity implements IWXAPIEventHandler {
	/**
	 * Message.what value that marks an Alipay result posted from the pay thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	private ListView        mPayMethodList;
	private LayoutInflater  mLayoutInflater;
	private Button          mPayConfirmButton;
	private GiftService     mService;
	/**
	 * Null until the first method list loads; getCount and getItem treat null as an empty list.
	 */
	private SgPayMethodModel mPayMethodModel;
	private String          mPayMoney;
	/**
	 * Order number from the launching intent, sent with every service request and passed to the
	 * balance-pay screen.
	 */
	private String          mPayOrderNo;
	private int             mOrderCount;


	private BaseAdapter     mAdapter= new BaseAdapter() {
		@Override
		public int getCount() {
			return mPayMethodModel == null ? 0 : mPayMethodModel.getPayItemCount();
		}

		@Override
		public Object getItem(int position) {
			return mPayMethodModel == null ? null : mPayMethodModel.getPayItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;

			// Each inflated row gets its holder once and keeps it as its tag, so recycled rows
			// skip the findViewById lookups.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = mLayoutInflater.inflate(R.layout.activity_pay_select_pay_item, null);
				viewHold.paySelect = (CheckBox)convertView.findViewById(R.id.pay_select);
				viewHold.payIcon   = (ImageView)convertView.findViewById(R.id.pay_icon);
				viewHold.payName   = (TextView)convertView.findViewById(R.id.pay_name);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold)convertView.getTag();
			}
			// The checkbox is set from the model's flag on every bind, so a recycled row never
			// shows a stale check; the selection lives in the model, not in the views.
			viewHold.paySelect.setChecked(mPayMethodModel.getPayItem(position).paySelect);
			viewHold.payName.setText(mPayMethodModel.getPayItem(position).payName);
			return convertView;
		}

		class ViewHold {
			CheckBox  paySelect;
			ImageView payIcon;
			TextView  payName;
		}
	};

	//微信Api
	IWXAPI msgApi;

	/**
	 * Turns the server's WeChat prepay answer into a pay request: null model means failure, error
	 * 1 means not logged in, any other nonzero error shows the server's dsp text, and only error 0
	 * is treated as an SgWxPayModel.
	 */
	private Handler weixinHandler = new Handler(){
		public void handleMessage(Message msg){
			SgModel model = (SgModel)msg.obj;

			if (model == null) {
				SgToastUtils.shortToast(SelectPayActivity.this, "支付失败");
			} else if (model.error == 1) {
				SgToastUtils.shortToast(SelectPayActivity.this, "您还没有登录");
			} else if (model.error != 0) {
				SgToastUtils.shortToast(SelectPayActivity.this, model.dsp);
			} else {

				if (msgApi == null) {
					msgApi = WXAPIFactory.createWXAPI(SelectPayActivity.this,null);
				}

				SgWxPayModel payModel = (SgWxPayModel)model;

				PayReq request = new PayReq();
				request.appId = payModel.appId;
				request.partnerId = payModel.partnerId;
				request.prepayId= payModel.prepayId;
				request.packageValue = payModel.sPackage;
				request.nonceStr= payModel.noncestr;
				request.timeStamp= payModel.timestamp;
				request.sign= payModel.sign;

				// The request is handed to the WeChat client; this handler does not wait for the
				// payment outcome.
				msgApi.sendReq(request);
			}
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The raw string returned by PayTask.pay is parsed, and only its resultStatus is
				// used.
				PayResult payResult = new PayResult((String)msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					checkPayState();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					checkPayState();
				}
				break;
			}

			default:
				break;
			}
		};
	};

	/**
	 * Same error mapping as weixinHandler. On error 0 the model's payToken is the order string
	 * handed to the Alipay SDK.
	 */
	private Handler alipayHandler = new Handler(){
		public void handleMessage(Message msg){
			SgModel model = (SgModel)msg.obj;

			if (model == null) {
				SgToastUtils.shortToast(SelectPayActivity.this, "支付失败");
			} else if (model.error == 1) {
				SgToastUtils.shortToast(SelectPayActivity.this, "您还没有登录");
			} else if (model.error != 0) {
				SgToastUtils.shortToast(SelectPayActivity.this, model.dsp);
			} else {
				SgAlipayModel payModel = (SgAlipayModel)model;

				String orderInfo = payModel.payToken;

				final String payInfo = orderInfo;

				// PayTask.pay blocks until the user finishes in the Alipay flow, so it runs on a
				// new thread and posts its result to mHandler to return to the main thread.
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						PayTask alipay = new PayTask(SelectPayActivity.this);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo, true);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		}
	};

	/**
	 * Success and failure of the list load both arrive with what 1, so only the model's content
	 * decides. Error 0 stores the model and redraws the list.
	 */
	private Handler  mDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;

			if (model == null) {
				SgToast.makeText(SelectPayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			} else if (model.error == 1) {
				SgToast.makeText(SelectPayActivity.this, "未登录", Toast.LENGTH_SHORT).show();
			} else if (model.error != 0) {
				SgToast.makeText(SelectPayActivity.this, model.dsp, Toast.LENGTH_SHORT).show();
			} else {
				mPayMethodModel = (SgPayMethodModel)model;

				updateView();
			}
		}
	};

	/**
	 * Overrides dispatchMessage, so messages with what 1 go straight to handlePayResult. The
	 * pay-state check sends both outcomes with what 1, and handlePayResult reads the model's
	 * error.
	 */
	private Handler mCheckPayStateHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == 1) {
				handlePayResult((SgModel)msg.obj);
			} else {
				super.dispatchMessage(msg);
			}
          };
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_select_pay);
		
        mLayoutInflater = LayoutInflater.from(this);
        
        mPayMethodList = (ListView)findViewById(R.id.pay_method_list);
        ImageView iv = (ImageView)findViewById(R.id.title_back);
        setTitleBack(iv);
        ((TextView)findViewById(R.id.titleText)).setText("选择支付");
        
        //读取订单信息
        Intent data = getIntent();
        // Without an intent, the order number and money stay null and the count stays 0.
        if (data != null) {
        	mPayOrderNo = data.getStringExtra("payOrderNo");
        	mPayMoney   = data.getStringExtra("payMoney");
        	mOrderCount = data.getIntExtra("orderCount", 0);
        }
        mPayMethodList.setAdapter(mAdapter);
        mPayMethodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single choice: every flag is cleared before the tapped item is marked.
				mPayMethodModel.clearPaySelect();
				mPayMethodModel.getPayItem(position).paySelect = true;
				mAdapter.notifyDataSetChanged();
			}
		});

        mPayConfirmButton = (Button)findViewById(R.id.pay_confirm_button);
        mPayConfirmButton.setText("确定支付");
        mPayConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//判断选择的支付方式
				SgPayMethodModel.PayItem payItem = mPayMethodModel == null ? null : mPayMethodModel.getSelect();
				if (payItem == null) {
					SgToastUtils.shortToast(SelectPayActivity.this,"请选择支付方式");
				} else {
		            // Types 1 and 2 both open the balance-pay screen with the method id, 3 is
		            // Alipay and 4 is WeChat. Any other type does nothing.
		            switch (payItem.payType) {
		            case 1:
		                    onBalancePay(payItem.payId);
		            	break;
		            case 2:
		            	    onBalancePay(payItem.payId);
		            	break;
		            case 3://支付宝
		            	
		            	  //调用支付宝
		            	  if (mService == null) {
		            		  mService = new GiftService();

		            	  }
		            	  
		            	  // Parameters are put on the shared service right before the call, along
		            	  // with the logged-in user's token.
		            	  mService.addParam("token", LoginUserBase.getInstance().getToken());
		            	  mService.addParam("orderNo",mPayOrderNo);
		            	  mService.addParam("methodId", String.valueOf(payItem.payId));
		            	  
		            	  // Both callbacks forward the model to alipayHandler. The what value
		            	  // differs (1 or 2), but the handler looks only at the model.
		            	  mService.payAlipay(new SgService.OnServiceListener() {
							@Override
							public void success(SgModel model) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = model;
								alipayHandler.sendMessage(msg);
							}
							
							@Override
							public void failure(SgModel model) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = model;
								alipayHandler.sendMessage(msg);
							}
						});
		            	
		            	break;
		            case 4://微信
		            	  if (mService == null) {
		            		  mService = new GiftService();

		            	  }
		            	  
		            	  mService.addParam("token", LoginUserBase.getInstance().getToken());
		            	  mService.addParam("orderNo",mPayOrderNo);
		            	  mService.addParam("methodId", String.valueOf(payItem.payId));
		            	  
		            	  mService.payWeixin(new SgService.OnServiceListener() {
							@Override
							public void success(SgModel model) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = model;
								weixinHandler.sendMessage(msg);
							}
							
							@Override
							public void failure(SgModel model) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = model;
								weixinHandler.sendMessage(msg);
							}
						});
		            	break;
		            default:
		            	break;
		            }
				}
			}
		});
	}
	
	private void updateView() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs from onResume, so the method list reloads each time the screen returns to the
	 * foreground, for example after leaving the WeChat client.
	 */
	protected void loadData() {
		if (mService == null) {
			mService = new GiftService();

		}
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("orderNo", mPayOrderNo);
		mService.loadPayMethodList(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mDataHandler.sendMessage(msg);
			}
			
			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mDataHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		post(new Runnable() {
			
			@Override
			public void run() {
				loadData();
			}
		});
	}
	
	/**
	 * 微信处理
	 */
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付的返回
		if (resp.getType() == 5){
			// Any type-5 response asks the server, whatever its error code, so a cancelled payment
			// simply fails the state check.
			checkPayState();
		}
		
    }
	
 
	/**
	 * 成功后
	 */
	private void showSuccess() {
        Intent newIntent = new Intent(this, OrderResultActivity.class);
        startActivity(newIntent);
        
        // The result screen is started first and this one finishes 300 ms later, so going back
        // from the result screen does not reopen payment selection.
        post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 300);
	}
	
	/**
	 * 处理真正支付的结果
	 * @param model
	 */
	private void handlePayResult(SgModel model) {
		// A null model or a nonzero error does nothing, and the user stays on this screen without
		// a message.
		if (model != null && model.error == 0) {
			showSuccess();
		}
	}
	
	/**
	 * 确保支付成功
	 */
	private void checkPayState() {
		if (mService == null) {
			mService = new GiftService();

		}
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("orderNo",mPayOrderNo);
		
		// Both outcomes are sent with what 1 to mCheckPayStateHandler, which relies on the model's
		// error to tell success from failure.
		mService.checkOrderPayState(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mCheckPayStateHandler.sendMessage(msg);
			}
			
			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mCheckPayStateHandler.sendMessage(msg);
			}
		});
	}
	
	private void onBalancePay(int methodId) {
        Intent intent = new Intent(this, BalancePayActivity.class);
        intent.putExtra("orderNo", mPayOrderNo);
        intent.putExtra("methodId", methodId);
        // Request code 5002 is matched in onActivityResult to recognize the balance-pay screen's
        // answer.
        startActivityForResult(intent, 5002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the balance screen counts as paid; any other result leaves the user
		// here. Other request codes go to the superclass.
		if (requestCode == 5002) {
			if (resultCode == RESULT_OK) {
				showSuccess();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
