/*
 * Shows and edits what the user is looking for in another person: sex, height range, age range,
 * distance and a greeting message. onCreate may first fetch the user's profile from the network.
 * initView then takes a User from the intent's JSON or from the session, and wires up the seek
 * bars and sex tags. Each listener writes its value straight into that User and refreshes its
 * label. A network result goes to LoginManager and is pushed onto the widgets through
 * updateFindTAInfo. Tapping the finish text checks sex and message, stores the message, and passes
 * the User as fastjson output to LoginManager.userRegister.
 */
package com.gartarex.outlander.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.gson.Gson;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 功能:设置查找的ta的需求信息
 */
public class SettingMyRequireActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The widget fields below are assigned by SettingMyRequireActivity_ViewBinding and set back to
     * null by its unbind, so updateFindTAInfo checks them for null before use.
     */
    @BindView(R.id.range_seek_bar_distance)
    CrystalSeekbar mDistanceSeekBar;
    @BindView(R.id.range_seek_bar_height)
    CrystalRangeSeekbar mHeightSeekBar;
    @BindView(R.id.range_seek_bar_age)
    CrystalRangeSeekbar mAgeSeekBar;
    @BindView(R.id.tl_tag_find_sex)
    TagFlowLayout mTagSex;
    @BindView(R.id.tv_user_max_height)
    TextView mUserMaxHeight;
    @BindView(R.id.tv_user_min_height)
    TextView mUserMinHeight;
    @BindView(R.id.tv_user_max_age)
    TextView mUserMaxAge;
    @BindView(R.id.tv_user_min_age)
    TextView mUserMinAge;
    @BindView(R.id.tv_user_distance)
    TextView mUserDistance;
    @BindView(R.id.tv_edit_end)
    TextView mTvEditEnd;
    @BindView(R.id.et_find_user_message)
    EditText mUserMessage;
    @BindView(R.id.iv_my_self_edit_finish)
    ImageView mPageFinish;
    @BindView(R.id.rl_root_view)
    LinearLayout mLlRootView;

    /**
     * Sex tag labels in display order; a tag's position doubles as the numeric likeSex code (0, 1,
     * 2) that updateFindTAInfo reads back.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * 要找的性别
     */
    private String tempLikeSex;

    private Gson gson;

    /**
     * The User being edited; every listener changes it in place and submitUserInfo serializes it,
     * so it has to be set before any listener can fire.
     */
    private User userInfo;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_setting_require_layout);
        // The optional profile request starts before initView; updateFindTAInfo skips the sex
        // selection while the adapter is still null.
        requestMyInfo();
        initView();
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        gson = new Gson();
        // JSON supplied by the caller takes precedence; an absent or empty extra falls back to the
        // session's current user.
        String userJson = getIntent().getStringExtra("user_info_json");
        if (!StringUtils.isNull(userJson)) {
            userInfo = gson.fromJson(userJson, User.class);
        } else {
            userInfo = Session.getSession().getUser();
        }

        // Seek bars and tags are wired only after userInfo is chosen, because their listeners
        // write into it.
        setDistanceSeekBar();
        setHeightSeekBar();
        setAgeSeekBar();
        initTableState();
        mLlRootView.setOnClickListener(this);
        mTvEditEnd.setOnClickListener(this);
        mPageFinish.setOnClickListener(this);
    }

    private void requestMyInfo() {
        // Unless the extra is true, nothing is fetched and the form keeps whatever initView
        // loaded.
        boolean shouldRequest = getIntent().getBooleanExtra("should_request_net", false);
        if (!shouldRequest) {
            return;
        }
        // 去网络请求自己的信息，并且更新到界面上
        BusinessRequest userInfoRequest = BusinessRequestFactory.getUserInfo();
        userInfoRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                if (result != null && result.data != null) {
                    // The response body is a JSON string. LoginManager gets it raw, then it is
                    // parsed into a separate User only to fill the widgets; the userInfo field is
                    // not replaced.
                    String userInfo = ((String) result.data);
                    LoginManager.loginedOperationalOrder(userInfo);
                    User user = JSON.parseObject(userInfo, User.class);
                    updateFindTAInfo(user);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {

            }
        }).execute();
    }

    /**
     * 更新找TA的信息到界面
     *
     * @param user 信息
     */
    private void updateFindTAInfo(User user) {
        int likeSex = user.getLikeSex();
        Set<Integer> tagSelected = new HashSet<>();
        // The stored likeSex is used directly as the tag position, so 1 selects 男生 and sets
        // tempLikeSex, which also satisfies the sex check in submitUserInfo.
        tagSelected.add(likeSex);
        if (mTagSex != null && adapter != null) {
            adapter.setSelectedList(tagSelected);
            if (tags != null) {
                tempLikeSex = tags.get(likeSex);
            }
        }

        String likeHeightRange = user.getLikeHeightRange();
        if (!StringUtils.isNull(likeHeightRange)) {
            // Expects "min-max": for example "150-170" splits into "150" and "170", putting the
            // min thumb at 150 and the max thumb at 170; a value without a hyphen leaves the bar
            // unchanged.
            String[] split = likeHeightRange.split("-");
            if (mHeightSeekBar != null && split.length > 1) {
                mHeightSeekBar.setMinStartValue(Float.parseFloat(split[0]));
                mHeightSeekBar.setMaxStartValue(Float.parseFloat(split[1]));
                mHeightSeekBar.apply();
            }
        }

        String likeAgeRange = user.getLikeAgeRange();
        if (!StringUtils.isNull(likeAgeRange)) {
            String[] split = likeAgeRange.split("-");
            if (mAgeSeekBar != null && split.length > 1) {
                mAgeSeekBar.setMinStartValue(Float.parseFloat(split[0]));
                mAgeSeekBar.setMaxStartValue(Float.parseFloat(split[1]));
                mAgeSeekBar.apply();
            }
        }

        String likeDistanceRange = user.getLikeDistanceRange();
        if (mDistanceSeekBar != null && !StringUtils.isNull(likeDistanceRange)) {
            // Distance is stored as a single number string, the form setDistanceSeekBar writes.
            mDistanceSeekBar.setMinStartValue(Float.parseFloat(likeDistanceRange)).apply();
        }
        String sayHi = user.getSayHi();
        if (mUserMessage != null && !StringUtils.isNull(sayHi)) {
            mUserMessage.setText(sayHi);
        }
    }

    /**
     * 设置年龄的范围
     */
    private void setAgeSeekBar() {
        // The initial labels come from these constants, not from the seek bar, until the listener
        // first fires.
        int minAge = 16;
        int maxAge = 24;
        mUserMinAge.setText(String.format("%s岁", minAge));
        mUserMaxAge.setText(String.format("%s岁", maxAge));
        //实时监听
        mAgeSeekBar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            if (userInfo != null) {
                // Joins min and max with a hyphen, the format updateFindTAInfo later splits.
                userInfo.setLikeAgeRange(String.valueOf(minValue) + "-" + String.valueOf(maxValue));
            }
            mUserMinAge.setText(String.format("%s岁", minValue));
            // An upper value of 50 is labelled with a trailing plus, as "50岁+"; any other value is
            // shown plainly.
            if (maxValue.intValue() == 50) {
                mUserMaxAge.setText(String.format("%s岁+", maxValue));
            } else {
                mUserMaxAge.setText(String.format("%s岁", maxValue));
            }
        });
    }

    private void setHeightSeekBar() {
        int minHeight = 150;
        int maxHeight = 160;
        mUserMinHeight.setText(String.format("%scm", minHeight));
        mUserMaxHeight.setText(String.format("%scm", maxHeight));
        //实时监听
        mHeightSeekBar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            if (userInfo != null) {
                userInfo.setLikeHeightRange(String.valueOf(minValue) + "-" + String.valueOf(maxValue));
            }
            mUserMinHeight.setText(String.format("%scm", minValue));
            // An upper value of 200 is labelled "200cm+"; other values get no plus.
            if (maxValue.intValue() == 200) {
                mUserMaxHeight.setText(String.format("%scm+", maxValue));
            } else {
                mUserMaxHeight.setText(String.format("%scm", maxValue));
            }
        });
    }

    private TagAdapter<String> adapter;

    private void initTableState() {
        tags.add("女生");
        tags.add("男生");
        tags.add("不限");
        adapter = getAdapter(tags);
        mTagSex.setAdapter(adapter);
        mTagSex.setOnTagClickListener((view, position, parent) -> {
            // The clicked label is kept for the required-sex check in submitUserInfo.
            tempLikeSex = tags.get(position);
            int likeSex;
            // The label text is compared with string resources to choose the code: the boy
            // resource gives 1, the girl resource gives 0, anything else gives 2.
            if (getString(R.string.activity_setting_require_sex_boy).equals(tags.get(position))) {
                likeSex = 1;
            } else if (getString(R.string.activity_setting_require_sex_girl).equals(tags.get(position))) {
                likeSex = 0;
            } else {
                likeSex = 2;
            }
            if (userInfo != null) {
                userInfo.setLikeSex(likeSex);
            }
            return true;
        });
    }

    @NonNull
    private TagAdapter<String> getAdapter(ArrayList<String> tags) {
        return new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // 每行4个标签，每行最后一个使用另一种背景
                int lineNo = position / 4 + 1;
                TextView tv;
                // The test holds when position % 4 == 3. Position 3 gives lineNo 1 and 1*4-1 = 3,
                // a match; position 5 gives lineNo 2 and 7, no match. With the three tags here,
                // positions 0 to 2 all use the regular background.
                if (position == (lineNo * 4 - 1)) {
                    tv = (TextView) mInflater.inflate(R.layout.item_custom_friend_tag_flow_layout_bg_new, mTagSex, false);
                } else {
                    tv = (TextView) mInflater.inflate(R.layout.item_custom_friend_tag_flow_layout_bg, mTagSex, false);
                }

                tv.setText(s);
                return tv;
            }
        };
    }


    /**
     * 设置查找的TA的距离
     */
    private void setDistanceSeekBar() {
        int distance = 1000;
        mUserDistance.setText(String.format("%sm 以内", distance));
        // Each change stores the raw distance as likeDistanceRange and redraws the "以内" label.
        mDistanceSeekBar.setOnSeekbarChangeListener(distance1 -> {
            if (userInfo != null) {
                userInfo.setLikeDistanceRange(String.valueOf(distance1));
            }
            mUserDistance.setText(String.format("%sm 以内", distance1));

        });

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_my_self_edit_finish) {
            finish();
        } else if (i == R.id.rl_root_view) {
            // Tapping the root layout hides the soft keyboard opened by the message field.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } else if (i == R.id.tv_edit_end) {
            submitUserInfo();
        }
    }

    /**
     * 将数据上传到服务器
     */
    private void submitUserInfo() {
        // tempLikeSex is set only by a tag click or by updateFindTAInfo, so a fresh form without
        // network data needs a tag tapped first.
        if (StringUtils.isNull(tempLikeSex)) {
            showToast("请选择性别");
            return;
        }
        String findMessage = mUserMessage.getText().toString();
        if (StringUtils.isNull(findMessage)) {
            showToast("请输入你想对TA说的话");
            return;
        }
        if (userInfo != null) {
            userInfo.setSayHi(findMessage);
        }
        // userInfo already carries the range and sex values written by the listeners; only the
        // message is added here before fastjson serializes it.
        String userJson = JSON.toJSONString(userInfo);
        LoginManager.userRegister(userJson);
    }
}
