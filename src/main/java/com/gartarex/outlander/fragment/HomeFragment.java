/*
 * Drives the home screen: it shows the signed-in user's avatar, routes button taps to other
 * screens, refreshes and uploads the device location, and runs a position-based match search
 * behind a spreading animation. Every tap first checks the session login and opens login instead
 * when there is none. A match result comes either from startFindDarling's own request, three
 * seconds after the animation starts, or from a FindDarlingEvent posted on EventBus; both paths
 * stop the animation and end in showDialog with the match count. onCreateView binds views and
 * registers with EventBus; onDestroyView reverses both.
 */
package com.gartarex.outlander.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvilix.ActivityManager;
import com.pelvilix.location.MSLocation;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.pelvilix.widget.CircleImageView;
import com.pelvilix.widget.NoMatchDialog;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.event.FindDarlingEvent;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.location.LocationInfoManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;
import com.gartarex.outlander.utils.ResultCallback;
import com.gartarex.outlander.widget.SpreadView;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements View.OnClickListener{
    /**
     * Key under which newInstance stores the title argument; nothing in this class reads it back.
     */
    public static final String BUNDLE_TITLE = "title";

    @BindView(R.id.ll_home_find) LinearLayout mBtnHomeFind;
    @BindView(R.id.ll_home_location) LinearLayout mBtnHomeLocation;
    @BindView(R.id.iv_person_home) ImageView mPersonHome;
    @BindView(R.id.iv_set_home) ImageView mFindSet;
    @BindView(R.id.iv_start_find_darling) ImageView mFindDarlingToLocation;
    @BindView(R.id.spread_view_animation) SpreadView mSpViewAnim;
    @BindView(R.id.img_head) CircleImageView mUserImg;

    private Unbinder binder;

    /**
     * Session user, reread in init and again on every onResume.
     */
    private User mUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_home_layout, null);
        binder = ButterKnife.bind(this, contentView);
        EventBus.getDefault().register(this);
        init();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the avatar follow any change to the session user made
        // while another screen was in front.
        mUser = Session.getSession().getUser();
        // The default head icon shows while loading and stays when the load fails.
        Glide.with(getContext()).load(mUser.getPicUrl())
                .placeholder(R.mipmap.home_headicon).dontAnimate()
                .error(R.mipmap.home_headicon)
                .into(mUserImg);
    }

    private void init() {
        // On first display both init and onResume run, so the avatar is requested twice.
        mUser = Session.getSession().getUser();
        Glide.with(getContext()).load(mUser.getPicUrl())
                .dontAnimate()
                .placeholder(R.mipmap.home_headicon)
                .error(R.mipmap.home_headicon)
                .into(mUserImg);
        mFindSet.setOnClickListener(this);
        mPersonHome.setOnClickListener(this);
        mBtnHomeFind.setOnClickListener(this);
        mBtnHomeLocation.setOnClickListener(this);
        mFindDarlingToLocation.setOnClickListener(this);
    }

    public static HomeFragment newInstance(String title){
        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (!Session.getSession().isLogin()) {
            LoginManager.showLoginActivity(false);
            return;
        }
        // One intent serves all cases; extras are set only for the two that open MyStyle.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.ll_home_find:
                // The find and the person buttons open the same MyStyle action and differ only in
                // the page_from_source extra.
                intent.putExtra("page_from_source","style_ta_fragment");
                ActivityManager.getActivityManager().startWithAction(".activity.MyStyle", intent);
                break;
            case R.id.ll_home_location: // 刷新位置
                refreshLocation();
                break;
            case R.id.iv_person_home:  // 个人页面
                intent.putExtra("page_from_source","style_my_fragment");
                ActivityManager.getActivityManager().startWithAction(".activity.MyStyle", intent);
                break;
            case R.id.iv_set_home:     // 点击设置
                ActivityManager.getActivityManager().startWithAction(".activity.Setting");
                break;
            case R.id.iv_start_find_darling:
                // A search needs a location already held in the session; without one the user is
                // asked to enable or refresh location and nothing starts.
                if (StringUtils.isNull(Session.getSession().getLocationEntityJson())){
                    Toast.makeText(getContext(), "请开启定位或刷新位置", Toast.LENGTH_SHORT).show();
                    return ;
                }
                // While the animation runs, further taps neither restart it nor queue another
                // search request.
                if (!mSpViewAnim.isStart()) {
                    mSpViewAnim.startAnimation();
                    // The Handler is created on the main thread where onClick runs, so the search
                    // starts on the main looper 3000 ms after the animation begins.
                    new Handler().postDelayed(this::startFindDarling, 3000);
                }
                break;
            default:
                break;
        }
    }

    private void startFindDarling(){
        BusinessRequest businessRequest = BusinessRequestFactory.matchByPosition();
        businessRequest.setCallback(new HttpCallbackEmptyImplements(){
            @Override
            public void onFinish(MSHttpRequest request) {
                // onFinish stops the animation whatever the outcome; the null check matters
                // because unbind clears the field once the view is destroyed.
                if (mSpViewAnim != null) mSpViewAnim.stopAnimation();
            }

            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                // The reply data is a JSON string; getIntValue gives 0 when matchCount is absent.
                // Example: {"matchCount":3} shows the success dialog with 3, while {} shows the
                // failure dialog. A null result shows no dialog.
                if(result != null && result.data != null){
                    String data = (String) result.data;
                    JSONObject jsonObject = JSON.parseObject(data);
                    int matchCount = jsonObject.getIntValue("matchCount");
                    showDialog(matchCount);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // Any request failure is reported to the user as zero matches.
                showDialog(0);
            }
        }).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEvent(FindDarlingEvent event) {
        // A successful event plays the animation for 2000 ms before showing its count; any other
        // event shows the failure dialog at once and stops the animation.
        if(event.what == FindDarlingEvent.FIND_SUCCEED){
            int matchCount = event.intArg;
            if (mSpViewAnim != null) { mSpViewAnim.startAnimation(); }
            new Handler().postDelayed(() -> {
                if (mSpViewAnim != null) mSpViewAnim.stopAnimation();
                showDialog(matchCount);
            }, 2000);
        }else{
            showDialog(0);
            if (mSpViewAnim != null) mSpViewAnim.stopAnimation();
        }
    }

    private void showDialog(int matchCount){
        // The delayed match result or a search reply that comes after the user left this screen
        // (the fragment is detached) shows nothing.
        if (!isAdded()) return;
        NoMatchDialog matchDialog = new NoMatchDialog(getActivity());
        // Only zero counts as a failed match; any other count, negative included, takes the
        // success branch.
        if (matchCount == 0){
            matchDialog.setTitleImage(R.mipmap.match_fail);
            matchDialog.setMessage(getString(R.string.find_darling_fail_dialog));
            matchDialog.setYesOnclickListener("稍后再试", matchDialog::dismiss);
        }else{
            matchDialog.setTitleImage(R.mipmap.match_success);
            // The count is formatted into the success message.
            matchDialog.setMessage(getString(R.string.find_darling_success_dialog, matchCount));
            matchDialog.setYesOnclickListener(getString(R.string.ok), matchDialog::dismiss);
        }
        matchDialog.show();
    }

    private void refreshLocation(){
        //定位相关
        LocationInfoManager.getInstance().startLocation(true,new ResultCallback<MSLocation, Exception>() {
            @Override
            public void onSuccess(@Nullable MSLocation result) {
                Session instance = Session.getSession();
                // The upload sends the location JSON held by Session, not the MSLocation passed
                // in; that result is used only for the address in the toast.
                BusinessRequest request = BusinessRequestFactory.uploadPoiInfo(instance.getLocationEntityJson());
                request.setCallback(new HttpCallbackEmptyImplements(){
                    @Override
                    public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                        // As for the match dialog: nothing shows once the user left this screen.
                        if (isAdded()) Toast.makeText(getContext(),"定位获取成功:" + result.getAddress(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                        // An upload failure is only logged; the user sees no message.
                        Logger.e("定位获取失败:" + data.msg);
                    }
                }).execute();
            }

            @Override
            public void onFailure(@Nullable Exception reason) {
                // A null reason is logged as location being switched off; both branches show the
                // same toast, unless the user left this screen, and differ only in the log.
                if (!isAdded()) return;
                if (reason == null){
                    Logger.e("请开启手机定位");
                    Toast.makeText(getContext(), getString(R.string.app_039), Toast.LENGTH_SHORT).show();
                }else{
                    Logger.e("定位获取失败:" + reason.getMessage());
                    Toast.makeText(getContext(), getString(R.string.app_039), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The null check allows onDestroyView to run even if binding never happened.
        if (binder != null) binder.unbind();
    }
}
