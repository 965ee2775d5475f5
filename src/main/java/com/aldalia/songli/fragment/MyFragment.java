/*
 * Builds the "my" profile tab. onCreateView inflates the layout, caches the application object and
 * starts loading through the inherited handler. initView looks up the avatar, name, phone, present
 * shortcuts and menu rows and routes all of their clicks to onClick. setUI reads login state and
 * user details from the shared MyApp instance and shows or hides them, and it runs from setData
 * and from every onResume. onClick maps each view id to one activity launch, and the avatar
 * chooses between login and user info based on the stored token.
 */
package com.aldalia.songli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.libraryll.roundimageview.CircleImageView;
import com.aldalia.songli.R;
import com.aldalia.songli.activity.CarListActivity;
import com.aldalia.songli.activity.CashActivity;
import com.aldalia.songli.activity.LoginActivity;
import com.aldalia.songli.activity.MyGetPresentActivity;
import com.aldalia.songli.activity.MyGivenPresentActivity;
import com.aldalia.songli.activity.MyPresentActivity;
import com.aldalia.songli.activity.MyReceivePresentActivity;
import com.aldalia.songli.activity.OpinionActivity;
import com.aldalia.songli.activity.PlaceOrderActivity;
import com.aldalia.songli.activity.ServiceActivity;
import com.aldalia.songli.activity.UserInfoActivity;
import com.aldalia.songli.activity.WalletActivity;
import com.aldalia.songli.base.BaseFragment;
import com.aldalia.songli.common.MyApp;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used only by setUserVisibleHint.
     */
    private String TAG = "MyFragment";

    /**
     * Application object holding the session token and user profile that setUI and onClick read;
     * it is assigned in onCreateView, so it is null until the view has been created.
     */
    private MyApp myApp;

    /**
     * These view fields stay null until initView assigns them, which is why setUI checks them
     * before use.
     */
    private CircleImageView imgHead;                        //用户头像
    private TextView tvUserName;                            //用户名
    private TextView tvUserPhone;                           //用户手机号

    private TextView tvReceive;                             //收到的礼物
    private TextView tvSend;                                //赠送的礼物
    private TextView tvMyPresent;                           //我的礼物
    private TextView tvToSend;                              //去赠送
    private LinearLayout layoutWallet;                      //我的钱包
    private LinearLayout layoutCash;                        //我的赠现
    private LinearLayout layoutCar;                         //用车记录
    private LinearLayout layoutGetPresent;                  //收礼记录
    private LinearLayout layoutService;                     //联系客服
    private LinearLayout layoutOpinion;                     //意见反馈

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's own layout_* attributes are not
        // applied; attaching the returned view is left to the fragment machinery.
        mViewRoot = inflater.inflate(R.layout.fragment_content_my, null);

        // getActivity() is non-null while the view is being created, and the cast requires the
        // app's application class to be MyApp.
        myApp = (MyApp) getActivity().getApplication();

        loadData();

        return mViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume picks up token or profile changes made in activities opened
        // from this screen, such as logging in or editing user info.
        setUI();
    }

    @Override
    public void initHeaderView() {

    }

    @Override
    public void initView() {
        imgHead = (CircleImageView) mViewRoot.findViewById(R.id.img_head);
        tvUserName = (TextView) mViewRoot.findViewById(R.id.tv_user_name);
        tvUserPhone = (TextView) mViewRoot.findViewById(R.id.tv_user_phone);
        // Only the avatar among the header views is clickable; the name and phone rows are not.
        imgHead.setOnClickListener(this);

        tvReceive = (TextView) mViewRoot.findViewById(R.id.tv_receive);
        tvSend = (TextView) mViewRoot.findViewById(R.id.tv_given);
        tvMyPresent = (TextView) mViewRoot.findViewById(R.id.tv_my_present);
        tvToSend = (TextView) mViewRoot.findViewById(R.id.tv_to_send);
        tvReceive.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvMyPresent.setOnClickListener(this);
        tvToSend.setOnClickListener(this);

        layoutWallet = (LinearLayout) mViewRoot.findViewById(R.id.layout_wallet);
        layoutCash = (LinearLayout) mViewRoot.findViewById(R.id.layout_cash);
        layoutCar = (LinearLayout) mViewRoot.findViewById(R.id.layout_car);
        layoutGetPresent = (LinearLayout) mViewRoot.findViewById(R.id.layout_get_present);
        layoutService = (LinearLayout) mViewRoot.findViewById(R.id.layout_service);
        layoutOpinion = (LinearLayout) mViewRoot.findViewById(R.id.layout_opinion);
        layoutWallet.setOnClickListener(this);
        layoutCash.setOnClickListener(this);
        layoutCar.setOnClickListener(this);
        layoutGetPresent.setOnClickListener(this);
        layoutService.setOnClickListener(this);
        layoutOpinion.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        // Message 1 goes through the inherited handler's queue, so its handling happens in a later
        // message dispatch, not inside this call.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void setData() {
        // setData does the same refresh as onResume; setUI only rewrites text, visibility and
        // image, so running it twice does no harm.
        setUI();
    }

    @Override
    public void onClick(View v) {
        // Each case builds an explicit Intent for one screen and starts it from the host activity;
        // ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.layout_cash: {
                Intent intent = new Intent(getActivity(), CashActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.img_head: {
                // An empty token counts as logged out, so tapping the avatar opens login; with a
                // token it opens the user info screen instead.
                if (isEmpty(myApp.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
            }
            break;

            // From here on the case bodies are unbraced and share the switch's single scope, so
            // each Intent variable needs its own name.
            case R.id.tv_receive:
                Intent intent = new Intent(getActivity(), MyReceivePresentActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_given:
                Intent givenIntent = new Intent(getActivity(), MyGivenPresentActivity.class);
                startActivity(givenIntent);
                break;
            case R.id.tv_my_present:
                Intent myPresentIntent = new Intent(getActivity(), MyPresentActivity.class);
                startActivity(myPresentIntent);
                break;
            case R.id.tv_to_send:
                Intent toSendIntent = new Intent(getActivity(), PlaceOrderActivity.class);
                startActivity(toSendIntent);
                break;
            case R.id.layout_wallet:
                // 我的钱包
                Intent walletIntent = new Intent(getActivity(), WalletActivity.class);
                startActivity(walletIntent);
                break;
            case R.id.layout_car:
                // 用车记录
                Intent carIntent = new Intent(getActivity(), CarListActivity.class);
                startActivity(carIntent);
                break;
            case R.id.layout_get_present:
                // 收礼记录
                Intent getPresentIntent = new Intent(getActivity(), MyGetPresentActivity.class);
                startActivity(getPresentIntent);
                break;
            case R.id.layout_service:
                // 客服
                Intent serviceIntent = new Intent(getActivity(), ServiceActivity.class);
                startActivity(serviceIntent);
                break;
            case R.id.layout_opinion:
                // 意见反馈
                Intent opinionIntent = new Intent(getActivity(), OpinionActivity.class);
                startActivity(opinionIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i(TAG, "setUserVisibleHint onResume");
        } else {
            Log.i(TAG, "setUserVisibleHint onPause");
        }
    }

    private void setUI() {
        // Skips the text update if initView has not yet assigned both views, since setUI can be
        // reached from onResume or setData.
        if (tvUserName != null && tvUserPhone != null) {
            // When logged out, name and phone are hidden with GONE, so they take no layout space;
            // when logged in they are shown with the values stored in MyApp.
            if (isEmpty(myApp.getToken())) {
                tvUserPhone.setVisibility(View.GONE);
                tvUserName.setVisibility(View.GONE);
            } else {
                tvUserPhone.setVisibility(View.VISIBLE);
                tvUserName.setVisibility(View.VISIBLE);
                tvUserPhone.setText(myApp.getUserPhone());
                tvUserName.setText(myApp.getUserName());
            }
        }
        if (imgHead != null) {
            // There are three avatar states: logged out shows the unlogin selector drawable,
            // logged in with no stored head path shows the default avatar, and logged in with a
            // path loads the remote image.
            if (!isEmpty(myApp.getToken())) {
                String imagePath = myApp.getUserHead();
                if (isEmpty(myApp.getUserHead())) {
                    imgHead.setImageResource(R.mipmap.personal_icon_default_avatar);
                } else {
                    // The stored head value is appended to a fixed host string, so a path "/a.png"
                    // becomes host + "/a.png". Glide is bound to the application context, so the
                    // request is not tied to this fragment's lifecycle.
                    Glide.with(MyApp.getContext()).load("http://www.media.example" + imagePath).into(imgHead);
                }
            } else {
                imgHead.setImageResource(R.drawable.personal_avatar_unlogin_selector);
            }
        }
    }
}
