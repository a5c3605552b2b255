/*
 * Lets the user pick a style by tapping one tag in each of up to three tag lists, two colour lists
 * and a hair list, and by toggling glasses. The choice is then either uploaded or sent with a
 * message to search for matches. onCreate reads the mode from the intent, builds the lists from
 * JSON cached in the session and requests the saved style, whose reply preselects tags through
 * adapters kept in fields. Taps and that reply both write into one shared MyStyleEntity, which
 * fastjson serializes when confirm is pressed; the match outcome goes out on EventBus.
 */
package com.gartarex.outlander.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.pelvilix.location.MSLocation;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.entity.BaseTagEntity;
import com.gartarex.outlander.entity.MyStyleEntity;
import com.gartarex.outlander.event.FindDarlingEvent;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.location.LocationInfoManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.utils.ResultCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyStyleActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_my_style_finish)
    ImageView finishPage;
    @BindView(R.id.tl_tag_list_top)
    TagFlowLayout mTopsFlow;
    @BindView(R.id.tl_tag_list_bottom)
    TagFlowLayout mBottomFlow;
    @BindView(R.id.tl_tag_list_hair)
    TagFlowLayout mHairFlow;
    @BindView(R.id.tv_my_style_confirm)
    TextView mBtnConfirm;
    @BindView(R.id.tv_my_style_has_glasses)
    TextView mTvtGlasses;
    @BindView(R.id.ll_style_ta_input)
    LinearLayout mStyleTaInput;
    @BindView(R.id.tv_style_title)
    TextView mTvStyleTitle;
    @BindView(R.id.et_find_darling_input)
    EditText mEtFindDarlingInput;
    @BindView(R.id.rl_root_view)
    LinearLayout mLlRootView;

    /**
     * Tag list types passed to initTableState. Any type other than STYLE_UP or STYLE_DOWN is
     * treated as hair.
     */
    public static final int STYLE_UP = 101; // 上
    public static final int STYLE_DOWN = 102; // 下
    public static final int STYLE_HAIR = 103; // 发型

    /**
     * These are the values of hasGlasses that are sent and received; updateUI treats any server
     * value other than 1 as no glasses.
     */
    public static final int STYLE_HAS_GLASSES = 1; // 有眼镜
    public static final int STYLE_NO_GLASSES = 0; // 无眼镜

    /**
     * Tag lists parsed from the session; each stays null when its cached JSON is missing.
     */
    private List<BaseTagEntity> colorEntityListUp;
    private List<BaseTagEntity> colorEntityListDown;
    private List<BaseTagEntity> hairEntityList;

    /**
     * Set only by initTableState, so a null adapter marks a list that was not shown; updateUI uses
     * that to skip preselection.
     */
    private TagAdapter<BaseTagEntity> upAdapter;
    private TagAdapter<BaseTagEntity> downAdapter;
    private TagAdapter<BaseTagEntity> hairAdapter;

    /**
     * True only when launched with the source extra equal to style_my_fragment; chooses between
     * uploading the style and searching with a message.
     */
    private boolean isMyStyle;

    private LayoutInflater mInflater;

    private MyStyleEntity myStyleEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_style);
        // initView must run before initData: it sets isMyStyle, which requestMyStyle sends, and
        // mInflater, which the tag adapters use to build their views.
        initView();
        initData();
    }

    private void initData() {
        // request network
        requestMyStyle();

        // get tag lists cached in the session
        JSONArray colorStringUp = (JSONArray) Session.getSession().getExtra("key_color_list_up");
        // The colour lists are cached as org.json arrays and the hair list as a String, so a value
        // of another type would throw ClassCastException here.
        JSONArray colorStringDown = (JSONArray) Session.getSession().getExtra("key_color_list_down");
        String hairString = (String) Session.getSession().getExtra("key_hair_list");

        // parse json
        if (colorStringUp != null) {
            // Round-trips through text to turn the org.json array into a fastjson one that can map
            // to BaseTagEntity objects.
            com.alibaba.fastjson.JSONArray colorListUp = JSON.parseArray(colorStringUp.toString());
            colorEntityListUp = colorListUp.toJavaList(BaseTagEntity.class);
        }

        if (colorStringDown != null) {
            com.alibaba.fastjson.JSONArray colorListDown = JSON.parseArray(colorStringDown.toString());
            colorEntityListDown = colorListDown.toJavaList(BaseTagEntity.class);
        }

        com.alibaba.fastjson.JSONArray hairList = JSON.parseArray(hairString);
        if (hairList != null) {
            hairEntityList = hairList.toJavaList(BaseTagEntity.class);
        }
        myStyleEntity = new MyStyleEntity();

        // notify UI
        if (colorEntityListUp != null && colorEntityListUp.size() > 0 && colorEntityListDown != null) {
            // Reached only when the top list has at least one tag and the bottom list parsed,
            // though the bottom list may be empty. Otherwise only the top layout is hidden and no
            // adapter is created for any list.
            mTopsFlow.setVisibility(View.VISIBLE);
            initTableState(mTopsFlow, colorEntityListUp, STYLE_UP);
            initTableState(mBottomFlow, colorEntityListDown, STYLE_DOWN);

            // Hair is set up only inside this branch, so a hair list without both colour lists is
            // never shown.
            if (hairEntityList == null) {
                mHairFlow.setVisibility(View.GONE);
            } else {
                mHairFlow.setVisibility(View.VISIBLE);
                initTableState(mHairFlow, hairEntityList, STYLE_HAIR);
            }
        } else {
            mTopsFlow.setVisibility(View.GONE);
        }
    }

    /**
     * The request sent depends on isMyStyle; on success only a JSONObject payload is applied, and
     * other payload types are ignored.
     */
    private void requestMyStyle() {
        BusinessRequest myStyleRequest = BusinessRequestFactory.getDressedInInfo(isMyStyle);
        myStyleRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest mrequest, MSHttpResponseHandler.ParseResult data) {
                if (data != null && data.data instanceof JSONObject)
                    updateUI((JSONObject) data.data);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                showToast("样子获取失败：" + data.msg);
            }
        }).execute();
    }

    /**
     * Applies the saved style: each id is matched against its tag list to preselect a tag, and the
     * ids are copied into myStyleEntity so confirming without any tap sends them unchanged. optInt
     * gives 0 for a missing key.
     */
    private void updateUI(JSONObject data) {
        int upperOuterGarment = data.optInt("upperOuterGarment");
        int lowerGarment = data.optInt("lowerGarment");
        int hair = data.optInt("hair");
        int hasGlasses = data.optInt("hasGlasses");

        // A list initData did not show (the colour lists need each other) has no adapter and
        // selects nothing.
        if (upAdapter != null) {
            // Each index whose id equals the saved id goes to setSelectedList; with no match no
            // call is made, yet the entity still keeps the saved id.
            for (int i = 0; i < colorEntityListUp.size(); i++) {
                if (colorEntityListUp.get(i).getId() == upperOuterGarment) {
                    upAdapter.setSelectedList(i);
                }
            }
        }

        if (downAdapter != null) {
            for (int i = 0; i < colorEntityListDown.size(); i++) {
                if (colorEntityListDown.get(i).getId() == lowerGarment) {
                    downAdapter.setSelectedList(i);
                }
            }
        }

        if (hairAdapter != null) {
            for (int i = 0; i < hairEntityList.size(); i++) {
                if (hairEntityList.get(i).getId() == hair) {
                    hairAdapter.setSelectedList(i);
                }
            }
        }

        // stored inverted, updateMyGlasses() flips it back and updates the button
        myStyleEntity.setHasGlasses(hasGlasses == STYLE_HAS_GLASSES ? STYLE_NO_GLASSES : STYLE_HAS_GLASSES);
        myStyleEntity.setUpperOuterGarment(upperOuterGarment);
        myStyleEntity.setLowerGarment(lowerGarment);
        myStyleEntity.setHair(hair);

        // Example: server hasGlasses 1 is stored as 0 and flipped here to 1 with the selected
        // look; 0, a missing key or any other value ends as 0 with the plain look.
        updateMyGlasses();
    }

    /**
     * Creates the adapter for one list, keeps it in the field matching type so updateUI can
     * preselect, and installs a tap listener. The parameter named mTopsFlow is whichever layout is
     * passed.
     */
    private void initTableState(TagFlowLayout mTopsFlow, List<BaseTagEntity> tags, int type) {
        TagAdapter<BaseTagEntity> adapter;
        if (type == STYLE_UP) {
            upAdapter = getAdapter(mTopsFlow, tags, type);
            adapter = upAdapter;
        } else if (type == STYLE_DOWN) {
            downAdapter = getAdapter(mTopsFlow, tags, type);
            adapter = downAdapter;
        } else {
            hairAdapter = getAdapter(mTopsFlow, tags, type);
            adapter = hairAdapter;
        }
        mTopsFlow.setAdapter(adapter);
        // Stores the tapped tag's id in the matching entity field without reading the layout's
        // selection state, so the last tapped tag is what gets sent.
        mTopsFlow.setOnTagClickListener((view, position, parent) -> {
            if (type == STYLE_UP) {
                myStyleEntity.setUpperOuterGarment(tags.get(position).getId());
            } else if (type == STYLE_DOWN) {
                myStyleEntity.setLowerGarment(tags.get(position).getId());
            } else {
                myStyleEntity.setHair(tags.get(position).getId());
            }

            return true;
        });
    }

    @NonNull
    private TagAdapter<BaseTagEntity> getAdapter(TagFlowLayout mTopsFlow, List<BaseTagEntity> tags, int type) {
        return new TagAdapter<BaseTagEntity>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, BaseTagEntity tagEntity) {
                // lineNo is position / 4 + 1, so the test holds exactly when position % 4 == 3.
                // Example: position 7 gives lineNo 2 and 2*4-1 = 7, so it gets the alternate
                // background, while position 5 also gives 7 and does not.
                int lineNo =(position+4)/4;
                TextView tv;
                if(position == (lineNo*4)-1){
                    // Inflated with attachToRoot false so the flow layout adds the view itself;
                    // mInflater must already be set by initView.
                    tv = (TextView) mInflater.inflate(R.layout.item_custom_tag_flow_layout_bg_new,
                            mTopsFlow, false);
                }else{
                    tv = (TextView) mInflater.inflate(R.layout.item_custom_tag_flow_layout_bg,
                            mTopsFlow, false);
                }

                if (type == STYLE_UP || type == STYLE_DOWN) {
                    tv.setText(tagEntity.getColorName());
                } else {
                    tv.setText(tagEntity.getHairName());
                }
                return tv;
            }
        };
    }

    private void initView() {
        // A missing extra gives null, for which equals returns false, so isMyStyle defaults to
        // false.
        String action = getIntent().getStringExtra("page_from_source");
        isMyStyle = "style_my_fragment".equals(action);

        mInflater = LayoutInflater.from(this);
        finishPage.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mTvtGlasses.setOnClickListener(this);
        mLlRootView.setOnClickListener(this);

        mStyleTaInput.setVisibility(isMyStyle ? View.GONE : View.VISIBLE);
        mTvStyleTitle.setText(getString(isMyStyle ? R.string.fm_my_style : R.string.fm_ta_style));
        mBtnConfirm.setText(getString(isMyStyle ? R.string.fm_my_style_confirm : R.string.fm_ta_style_confirm));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_style_finish: // 完成
                finish();
                break;
            case R.id.tv_my_style_confirm: // 是我的样子, 找到你了
                if (isMyStyle) {
                    updateMyStyle();
                } else findMyDarling();
                break;
            case R.id.tv_my_style_has_glasses:
                updateMyGlasses();
                break;
            case R.id.rl_root_view: // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Toggles hasGlasses between 0 and 1 and restyles the button to match; it is called by the
     * button and once by updateUI to apply the server value.
     */
    private void updateMyGlasses() {
        if (myStyleEntity.getHasGlasses() == STYLE_NO_GLASSES) {
            myStyleEntity.setHasGlasses(STYLE_HAS_GLASSES);
            mTvtGlasses.setBackgroundResource(R.drawable.bg_characteristics_button_select);
            mTvtGlasses.setTextColor(getResources().getColor(R.color.white));
        } else {
            myStyleEntity.setHasGlasses(STYLE_NO_GLASSES);
            mTvtGlasses.setTextColor(getResources().getColor(R.color.w6));
            mTvtGlasses.setBackgroundResource(R.drawable.bg_characteristics_button);
        }
    }

    /**
     * 更新我的样子
     */
    private void updateMyStyle() {
        if (myStyleEntity == null) return;
        String myStyleJson = JSON.toJSONString(myStyleEntity);
        BusinessRequest myStyleRequest = BusinessRequestFactory.uploadDressedInInfo(myStyleJson);
        myStyleRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest mrequest, MSHttpResponseHandler.ParseResult data) {
                showToast("更新成功");
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                showToast("更新失败:" + data.msg);
            }

            @Override
            public void onFinish(MSHttpRequest mrequest) {
                finish();
            }
        }).execute();
    }

    private void findMyDarling() {
        if (myStyleEntity == null) return;
        // A message is required before anything is sent; input is captured by the location
        // callback below.
        String input = mEtFindDarlingInput.getText().toString();

        if (StringUtils.isNull(input)) {
            showToast("请输入你想对TA说的话");
            return;
        }

        // With no location stored in the session, a location fix is requested first and the search
        // starts only if it succeeds; on failure only a toast is shown.
        if (StringUtils.isNull(Session.getSession().getLocationEntityJson())) {
            LocationInfoManager.getInstance().startLocation(true, new ResultCallback<MSLocation, Exception>() {
                @Override
                public void onSuccess(@Nullable MSLocation result) {
                    startFindDarling(input);
                }

                @Override
                public void onFailure(@Nullable Exception reason) {
                    showToast(getString(R.string.app_039));
                }
            });
        } else {
            startFindDarling(input);
        }

    }

    private void startFindDarling(String input) {
        String myStyleJson = JSON.toJSONString(myStyleEntity);
        BusinessRequest findDarLingRequest = BusinessRequestFactory.matchByDressedIn(myStyleJson, input);
        findDarLingRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest mrequest, MSHttpResponseHandler.ParseResult data) {
                if (data != null && data.data != null) {
                    // Here the payload is expected as a JSON string, not the JSONObject
                    // requestMyStyle checks for; getIntValue gives 0 when matchCount is absent.
                    String json = (String) data.data;
                    int matchCount = JSON.parseObject(json).getIntValue("matchCount");
                    // The outcome is posted on the default EventBus for whichever screen listens;
                    // failure posts FIND_ERROR with a count of 0.
                    FindDarlingEvent findDarlingEvent = new FindDarlingEvent(FindDarlingEvent.FIND_SUCCEED, matchCount);
                    EventBus.getDefault().post(findDarlingEvent);
                }
            }

            @Override
            public void onFailure(MSHttpRequest mrequest, MSHttpResponseHandler.ParseResult data) {
                FindDarlingEvent findDarlingEvent = new FindDarlingEvent(FindDarlingEvent.FIND_ERROR, 0);
                EventBus.getDefault().post(findDarlingEvent);
            }

            @Override
            public void onFinish(MSHttpRequest mrequest) {
                finish();
            }
        }).execute();
    }
}
