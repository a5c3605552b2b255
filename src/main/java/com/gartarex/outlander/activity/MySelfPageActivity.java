/*
 * Profile screen that runs in one of two modes, chosen from the "tagFrom" intent extra. In
 * "REGISTER" mode every field starts editable and empty; the confirm button validates the input
 * and passes the user, as JSON, to the next setup screen. Otherwise the profile is fetched from
 * the server and shown read-only, and the tv_edit_end button first switches to edit mode and then
 * saves through updateMyInfo. The click handlers, dialogs, date picker and tag listener all write
 * into the shared userInfo object and the mSex, birthday and interestSet fields, which the save
 * and validation paths read back. The avatar path goes from the image picker result to an
 * upload-token request and then to UpLoadUtils.
 */
package com.gartarex.outlander.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelvilix.ActivityManager;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.pelvilix.utls.TimeUtils;
import com.pelvilix.widget.CircleImageView;
import com.pelvilix.widget.CustomDialog;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.dialog.UpdateJobDialog;
import com.gartarex.outlander.dialog.UpdateSexDialog;
import com.gartarex.outlander.entity.BaseTagEntity;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;
import com.gartarex.outlander.upload.UpLoadUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.orhanobut.logger.Logger;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MySelfPageActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.rl_root_view)
    LinearLayout mLlRootView;
    @BindView(R.id.tl_tag_list_hobby)
    TagFlowLayout mTagFlowHobby;
    @BindView(R.id.rl_person_sex) RelativeLayout mRlPersonSex;
    @BindView(R.id.rl_person_birthday) RelativeLayout mRlBirthday;
    @BindView(R.id.rl_person_job) RelativeLayout mRlJob;
    @BindView(R.id.et_input_height) EditText mInputHeight;
    @BindView(R.id.et_input_autograph) EditText mAutograph;
    @BindView(R.id.tv_input_user_info_confirm) TextView mTvInfoConfirm;
    @BindView(R.id.tv_user_nickname) TextView mNickName;
    @BindView(R.id.iv_my_self_edit_finish) ImageView mEditFinish;
    @BindView(R.id.tv_update_nickname) TextView mUpdateNickName;
    @BindView(R.id.tv_edit_end) TextView mEditEnd;
    @BindView(R.id.tv_user_birthday) TextView mTvBirthday;
    @BindView(R.id.tv_user_sex) TextView mTvUserSex;
    @BindView(R.id.tv_user_job) TextView mTvUserJob;
    @BindView(R.id.ll_user_first_login) LinearLayout mllFirstLogin;
    @BindView(R.id.ll_user_has_register) LinearLayout mLlHasRegister;
    @BindView(R.id.civ_my_head) CircleImageView mCivHead;
    @BindView(R.id.scrollview_info) ScrollView mScrollView;
    /**
     * Display text from the sex dialog; only showSexDialog sets it, and checkUserInput requires
     * it.
     */
    private String mSex;
    /**
     * Birthday formatted as yyyy-MM-dd; only the date picker callback sets it.
     */
    private String birthday;
    /**
     * Positions in interestEntityList, not interest ids, as reported by the tag layout's select
     * listener; it stays null until the user changes a selection.
     */
    private Set<Integer> interestSet;
    private boolean fromRegister = false;
    private TagAdapter<BaseTagEntity> adapter;
    private List<BaseTagEntity> jobListEntityList;
    private List<BaseTagEntity> interestEntityList; //爱好
    private LayoutInflater mInflater;
    public static final int IMAGE_PICKER = 1001;
    private BusinessRequest userInfoRequest;
    private User userInfo;
    private TimePickerView pvCustomLunar;
    /**
     * Starts false; becomes true in register mode or after the first tap on tv_edit_end, and gates
     * nickname, job, avatar and tag edits.
     */
    private boolean canEditInfo = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_layout);
        // A missing extra yields null, and "REGISTER".equals(null) is false, so the screen falls
        // back to view mode.
        String tagFrom = getIntent().getStringExtra("tagFrom");
        fromRegister = "REGISTER".equals(tagFrom);
        // initView runs first because updateUI sets canEditInfo and builds pvCustomLunar before
        // any click or adapter callback can read them.
        initView();
        initData();
    }

    private void initView() {
        updateUI(fromRegister);
        mInflater = LayoutInflater.from(this);
        mScrollView.smoothScrollTo(0, 10);
        mRlJob.setOnClickListener(this);
        mEditEnd.setOnClickListener(this);
        mCivHead.setOnClickListener(this);
        mLlRootView.setOnClickListener(this);
        mEditFinish.setOnClickListener(this);
        mRlBirthday.setOnClickListener(this);
        mRlPersonSex.setOnClickListener(this);
        mllFirstLogin.setOnClickListener(this);
        mLlHasRegister.setOnClickListener(this);
        mTvInfoConfirm.setOnClickListener(this);
    }

    private void initData() {
        Session session = Session.getSession();
        userInfo = session.getUser();
        boolean mLogin = session.isLogin();
        // The job list is cached in the session as a JSON string. If it is absent or empty,
        // jobListEntityList stays null, and updateUserInfo checks for that before matching the
        // job.
        String jobString = (String) session.getExtra("key_jobs_list");
        JSONArray jobList = JSON.parseArray(jobString);
        if (jobList != null && jobList.size() > 0) {
            jobListEntityList = jobList.toJavaList(BaseTagEntity.class);
        }

        String InterestString = (String) session.getExtra("key_interest_list");
        // When there are no interests the tag layout is hidden and adapter is never created, so
        // updateUserInfo skips restoring the selection.
        interestEntityList = JSON.parseArray(InterestString, BaseTagEntity.class);
        if (interestEntityList != null && interestEntityList.size() > 0) {
            mTagFlowHobby.setVisibility(View.VISIBLE);
            initTableState(mTagFlowHobby, interestEntityList);
        } else {
            mTagFlowHobby.setVisibility(View.GONE);
        }
        //请求个人信息
        if (mLogin && !fromRegister) {
            requestMyInfo();
        }
    }

    //请求我的信息接口
    private void requestMyInfo() {
        // Kept in a field so that onDestroy can cancel it if the screen closes before the response
        // arrives.
        userInfoRequest = BusinessRequestFactory.getUserInfo();
        userInfoRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                if (result != null && result.data != null) {
                    // This local String hides the userInfo field; the User parsed from it only
                    // fills the views, and the field keeps the session's object.
                    String userInfo = (String) result.data;
                    // The raw response is handed to the login manager before parsing, so that step
                    // runs even if the parse below fails.
                    LoginManager.loginedOperationalOrder(userInfo);
                    try {
                        User user = JSON.parseObject(userInfo, User.class);
                        updateUserInfo(user);
                    } catch (NoClassDefFoundError e) {
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // Only the server's result code is shown to the user; the message is not.
                showToast("我的信息获取失败：" + data.code);
            }
        }).execute();
    }

    /**
     * Fills the read-only view from a server User; it is called only from the profile response.
     */
    private void updateUserInfo(User user) {
        Glide.with(this).load(user.getPicUrl()).placeholder(R.mipmap.home_headicon)
                .dontAnimate().into(mCivHead);
        mNickName.setText(user.getName());
        // The sex code 0 maps to the "girl" string and any other value to "boy", the same mapping
        // that showSexDialog writes back.
        mTvUserSex.setText(getString(user.getSex() == 0 ? R.string.activity_setting_require_sex_girl :
                R.string.activity_setting_require_sex_boy));
        // Height is shown as a formatted hint, not as text, and the field is made unfocusable, so
        // in view mode its text stays empty.
        mInputHeight.setHint(getString(R.string.activity_friend_page_height, user.getHeight()));
        mInputHeight.setFocusable(false);
        mInputHeight.setFocusableInTouchMode(false);
        mTvBirthday.setText(user.getBirthday());
        mAutograph.setText(user.getSignature());
        if (jobListEntityList != null) {
            // Linear scan that matches the user's job id against the cached list; if nothing
            // matches, the job text is left unchanged.
            for (BaseTagEntity entity : jobListEntityList) {
                if (entity.getId() == user.getJobTab()) {
                    mTvUserJob.setText(entity.getName());
                }
            }
        }
        String interest = user.getInterest();
        if (interest == null) return;
        // Interests come as ids separated by "%". Each id becomes the tag position id - 1, so
        // "2%5" selects positions {1, 4}. This holds only while the list stays ordered by id
        // starting from 1.
        String[] split = interest.split("%");
        Set<Integer> tagSelected = new HashSet<>();
        if (split.length < 1) return;
        for (String tag : split) {
            if (!StringUtils.isNull(tag)) {
                // Integer.valueOf throws NumberFormatException on a non-numeric piece, and nothing
                // here catches it.
                tagSelected.add(Integer.valueOf(tag) - 1);
            }
        }
        if (adapter != null) {
            // This restores the checked tags on screen; interestSet is filled only by the select
            // listener, so updateMyInfo keeps the server's interests unless the user changes a
            // tag.
            adapter.setSelectedList(tagSelected);
        }
    }

    /**
     * The parameter repeats the fromRegister field. Register mode shows the confirm button and the
     * first-login block, and hides the back and edit controls, while view mode does the reverse.
     */
    private void updateUI(boolean fromRegister) {
        if (fromRegister) canEditInfo = true;
        mTvInfoConfirm.setVisibility(fromRegister ? View.VISIBLE : View.GONE);
        mllFirstLogin.setVisibility(fromRegister ? View.VISIBLE : View.GONE);
        mLlHasRegister.setVisibility(fromRegister ? View.GONE : View.VISIBLE);
        mEditFinish.setVisibility(fromRegister ? View.GONE : View.VISIBLE);
        mEditEnd.setVisibility(fromRegister ? View.GONE : View.VISIBLE);
        //初始化autography设置默认不可编辑
        mAutograph.setFocusable(canEditInfo);
        mAutograph.setFocusableInTouchMode(canEditInfo);

        // The birthday picker is built here, so it exists before the birthday row can be clicked.
        initLunarPicker();
    }

    /**
     * 标签选择器单机或者多选
     *
     * @param mTopsFlow 当前流布局
     * @param tags      数据源
     */
    private void initTableState(TagFlowLayout mTopsFlow, List<BaseTagEntity> tags) {
        // The adapter is kept in a field so updateUserInfo can later push the server's selection
        // into it.
        adapter = getAdapter(mTopsFlow, tags);
        mTopsFlow.setAdapter(adapter);
        mTopsFlow.setOnSelectListener(selectPosSet -> {
            Log.i("initTableState", "selectPosSet:" + selectPosSet.size());
            // The layout reports the whole current selection, so each callback replaces the set
            // rather than adding to it.
            interestSet = selectPosSet;
            Log.i("initTableState", "选中interestSet的数组:" + interestSet.toString());
        });
    }

    @NonNull
    private TagAdapter<BaseTagEntity> getAdapter(TagFlowLayout mTopsFlow, List<BaseTagEntity> tags) {
        return new TagAdapter<BaseTagEntity>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, BaseTagEntity jobsEntity) {
                TextView tv;
                // lineNo is the 1-based row of four, and the test that follows is true only when
                // position % 4 == 3. For example, position 7 gives lineNo 2 and 4*2-1 = 7, so
                // positions 3, 7, 11 and so on use the alternate background layout.
                int lineNo = (position / 4) + 1;
                if (position == (4 * lineNo) - 1) {
                    tv = (TextView) mInflater.inflate(R.layout.item_custom_tag_flow_layout_bg_new,
                            mTopsFlow, false);
                } else {
                    tv = (TextView) mInflater.inflate(R.layout.item_custom_tag_flow_layout_bg,
                            mTopsFlow, false);
                }
                tv.setText(jobsEntity.getInterestName());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                if (!canEditInfo || fromRegister) {
                    if (((TagView) view.getParent()).isChecked())
                        ((TagView) view.getParent()).setChecked(true);
                    else
                        ((TagView) view.getParent()).setChecked(false);
                }
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                if (!canEditInfo || fromRegister) {
                    if (((TagView) view.getParent()).isChecked())
                        ((TagView) view.getParent()).setChecked(false);
                    else
                        ((TagView) view.getParent()).setChecked(true);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Nickname, job and avatar need canEditInfo. Sex and birthday also need fromRegister, so
        // once a profile has been registered those two can't be changed here.
        switch (v.getId()) {
            case R.id.iv_my_self_edit_finish:
                finish();
                break;
            case R.id.ll_user_has_register:
            case R.id.ll_user_first_login:
                if (fromRegister || canEditInfo) editUserNickName();
                break;
            case R.id.rl_person_sex:
                if (canEditInfo && fromRegister)
                    showSexDialog();
                else
                    return;
                break;
            case R.id.rl_person_birthday:
                // The keyboard is hidden before the permission check, so it closes even when the
                // picker doesn't open.
                closeKeyBoard(v);
                if (canEditInfo && fromRegister)
                    pvCustomLunar.show();
                else
                    return;
                break;
            case R.id.rl_person_job:
                if (!canEditInfo) return;
                showJobDialog();
                break;
            case R.id.tv_input_user_info_confirm:
                setNextUserInfo();
                break;
            case R.id.rl_root_view:
                closeKeyBoard(v);
                break;
            case R.id.civ_my_head:
                if (!canEditInfo) return;
                Intent intent = new Intent(this, ImageGridActivity.class);
                // The result comes back in onActivityResult under request code IMAGE_PICKER.
                startActivityForResult(intent, IMAGE_PICKER);
                break;
            case R.id.tv_edit_end:
                // This button has two roles: the first tap enters edit mode and relabels it to OK,
                // and the second tap saves.
                if (canEditInfo)
                    updateMyInfo();
                else {
                    canEditInfo = true;
                    mEditEnd.setText(getString(R.string.ok));
                    mAutograph.setFocusable(true);
                    mAutograph.setFocusableInTouchMode(true);
                }
                break;
            default:
                break;
        }
    }

    //收键盘
    private void closeKeyBoard(View v) {
        // The clicked view's window token is used, so this works for any view on the screen. A
        // null service is simply ignored.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void updateMyInfo() {
        // The selected positions are turned back into interest ids joined by "%". tempSize counts
        // the ids written so that the last one gets no trailing separator. For example, positions
        // {0, 2} whose ids are 1 and 3 give "1%3", in the set's iteration order.
        if (interestSet != null && interestSet.size() > 0) {
            String interest = "";
            int tempSize = 0;
            for (Integer anInterestSet : interestSet) {
                if (tempSize == interestSet.size() - 1) {
                    interest = interest.concat(String.valueOf(interestEntityList.get(anInterestSet).getId()));
                } else {
                    interest = interest.concat(String.valueOf(interestEntityList.get(anInterestSet).getId())).concat("%");
                }
                tempSize++;
            }
            userInfo.setInterest(interest);
        }
        // The signature is always taken from the box, even if the user left it empty in edit mode.
        userInfo.setSignature(mAutograph.getText().toString());
        // The payload is whatever user the session currently returns, not the userInfo field
        // itself, so edits reach the server only through the object the session hands out.
        User currentUser = Session.getSession().getUser();
        String userJson = JSON.toJSONString(currentUser);
        BusinessRequest businessRequest = BusinessRequestFactory.updateSaveUserInfo(userJson);
        businessRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                showToast("信息保存成功");
                // On success the app moves to the main screen and closes this one; on failure the
                // user stays here with the edits still in place.
                ActivityManager.getActivityManager().startWithAction(".activity.Main");
                MySelfPageActivity.this.finish();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                showToast("信息保存失败");
            }
        }).execute();
    }

    //校验信息后进入下一步设置
    private void setNextUserInfo() {
        if (checkUserInput()) {
            try {
                // The user is passed on as JSON under "user_info_json". This screen isn't
                // finished, so going back returns to the filled form.
                String userJson = JSON.toJSONString(userInfo);
                Intent intent = new Intent();
                intent.putExtra("user_info_json", userJson);
                ActivityManager.getActivityManager().startWithAction(".activity.SettingMyRequire", intent);
            } catch (Exception e) {
                Logger.e("Gson解析出现异常：" + userInfo.toString() + "\n" + e);
            }
        }
    }

    /**
     * The checks run in the order the form is laid out, and the first missing field stops the
     * check with a toast. Interests are optional, but nickname, sex, height, birthday and
     * signature are all required.
     */
    private boolean checkUserInput() {
        //填写昵称
        if (StringUtils.isNull(mNickName.getText().toString())) {
            showToast("请输入你的昵称");
            return false;
        }
        //选择性别
        if (StringUtils.isNull(mSex)) {
            showToast("请选择性别");
            return false;
        }
        //填写自己的身高
        String myHeight = mInputHeight.getText().toString();
        if (StringUtils.isNull(myHeight)) {
            showToast("请填写自己的身高");
            return false;
        }
        // Height must parse as an int in the inclusive range 150 to 200: 149 is rejected and 200
        // is accepted.
        int intMyHeight = Integer.parseInt(myHeight);
        if (!(intMyHeight >= 150 && intMyHeight <= 200)) {
            showToast("身高范围在150cm~200cm");
            return false;
        }
        // Height is written before the later checks, so a failure on birthday or signature still
        // leaves the new height on userInfo.
        userInfo.setHeight(Integer.parseInt(myHeight));

        //选择生日
        if (StringUtils.isNull(birthday)) {
            showToast("请选择自己的生日");
            return false;
        }
        // This builds the same "%"-joined id string as updateMyInfo, and skips it when no tag was
        // touched.
        if (interestSet != null && interestSet.size() > 0) {
            String interest = "";
            int tempSize = 0;
            for (Integer anInterestSet : interestSet) {
                if (tempSize == interestSet.size() - 1) {
                    interest = interest.concat(String.valueOf(interestEntityList.get(anInterestSet).getId()));
                } else {
                    interest = interest.concat(String.valueOf(interestEntityList.get(anInterestSet).getId())).concat("%");
                }
                tempSize++;
            }
            userInfo.setInterest(interest);
        }
        if (StringUtils.isNull(mAutograph.getText().toString())) {
            showToast("请输入你的签名");
            return false;
        }
        userInfo.setSignature(mAutograph.getText().toString());
        return true;
    }

    private void showSexDialog() {
        UpdateSexDialog sexDialog = new UpdateSexDialog();
        sexDialog.show(getSupportFragmentManager(), "dialog_sex");
        sexDialog.setOnItemClickListener(sex -> {
            mSex = sex;
            mTvUserSex.setText(sex);
            // The displayed string is mapped back to the numeric code: it is 1 only when it equals
            // the "boy" resource, otherwise 0.
            userInfo.setSex(getString(R.string.activity_setting_require_sex_boy).equals(sex) ? 1 : 0);
        });
    }

    private void showJobDialog() {
        // The dialog receives the current job name and the cached list, which may be null if the
        // session held no jobs.
        UpdateJobDialog jobDialog = new UpdateJobDialog(mTvUserJob.getText().toString(), jobListEntityList);
        jobDialog.show(getSupportFragmentManager(), "dialog_job");
        jobDialog.setOnItemClickListener(job -> {
            mTvUserJob.setText(job.getName());
            // Only the job id is stored on the user; the name lives only in the view.
            userInfo.setJobTab(job.getId());
        });
    }

    private void editUserNickName() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.isEditView(true);  //设置布局中的标题与内容只显示其中一个
        dialog.setTitle(getString(R.string.activity_edit_user_nickname));
        // The current nickname is offered as the hint, not as editable text.
        dialog.setEditHintMessage(mNickName.getText().toString());
        dialog.setYesOnclickListener(getString(R.string.confirm), nickname -> {
            // Confirming swaps the first-login block for the registered block, so a new user sees
            // the name in its normal place.
            mllFirstLogin.setVisibility(View.GONE);
            mLlHasRegister.setVisibility(View.VISIBLE);
            mNickName.setText(nickname);
            userInfo.setName(nickname);
            dialog.dismiss();
        });
        dialog.setNoOnclickListener(getString(R.string.cancel), dialog::dismiss);
        dialog.show();
    }

    //获取上传的头像信息 并且上传七牛云
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry the picker's result code are handled; any other result code is
        // ignored silently.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Only the first picked image is used for the preview, and it is shown before the
                // upload starts.
                String userHead = images.get(0).path;
                Glide.with(this).load(userHead).dontAnimate().into(mCivHead);
                //获取七牛上传凭证
                getQiNiuToken(images);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getQiNiuToken(final ArrayList<ImageItem> images) {
        // The upload needs a token from the server first, so the upload starts only inside this
        // callback.
        BusinessRequest qiNiuBitmapUploadToken = BusinessRequestFactory.getQiNiuBitmapUploadToken();
        qiNiuBitmapUploadToken.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                if (result != null) {
                    Logger.i("凭证获取Success:" + result.data.toString());
                    UpLoadUtils upLoadUtils = new UpLoadUtils();
                    // The response data is cast to org.json's JSONObject and handed to UpLoadUtils
                    // together with the shared userInfo.
                    upLoadUtils.uploadImage(images, (JSONObject) result.data, userInfo, false);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // Failures are only logged; the local preview stays in place even though nothing
                // was uploaded.
                Logger.e("头像上传凭证获取异常：" + data.msg);
            }
        }).execute();
    }

    //初始化时间选择器
    private void initLunarPicker() {
        // The picker opens on 1990-01-01 and allows dates from 1950-01-01 to today. Calendar
        // months are 0-based, so 0 means January.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(1990, 0, 1);
        Calendar startDate = Calendar.getInstance();
        startDate.set(1950, 0, 1);
        Calendar endDate = Calendar.getInstance();
        int year = TimeUtils.getYearByTimeStamp(System.currentTimeMillis());
        int month = TimeUtils.getMonthByTimeStamp(System.currentTimeMillis());
        int day = TimeUtils.getDayByTimeStamp(System.currentTimeMillis());
        endDate.set(year, month, day);

        // This callback runs when returnData is called and stores the chosen date in the field,
        // the view and userInfo all at once.
        pvCustomLunar = new TimePickerBuilder(this, (date, v) -> {//日期选择回调
            birthday = getTime(date);
            mTvBirthday.setText(birthday);
            userInfo.setBirthday(birthday);
            Log.i("TimePickerBuilder", "initLunarPicker: " + birthday);
        }).setContentTextSize(20).setTextColorCenter(getResources().getColor(R.color.w6)).setDate(selectedDate)
                .setRangDate(startDate, endDate).setLineSpacingMultiplier(1.8f).setLabel("", "", "", "", "", "")
                .setType(new boolean[]{true, true, true, false, false, false}).isCenterLabel(false).isCyclic(true)
                .setDividerColor(getResources().getColor(R.color.color_dark_home_line))
                .setDecorView( ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)))
                .setLayoutRes(R.layout.pickerview_custom_lunar, v -> {
                    // The custom layout supplies its own confirm button: returnData fires the
                    // callback above, and then the picker is closed.
                    TextView tvSubmit = v.findViewById(R.id.tv_birthday_confirm);
                    tvSubmit.setOnClickListener(v1 -> {
                        pvCustomLunar.returnData();
                        pvCustomLunar.dismiss();
                    });
                })
                .build();
    }

    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        // A new formatter is made on each call with the default locale and time zone, so January 1
        // 1990 becomes "1990-01-01".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    protected void onDestroy() {
        // Only the profile request is kept and cancelled here; save and token requests can still
        // call back after the screen is gone.
        if (userInfoRequest != null) userInfoRequest.cancel();
        super.onDestroy();
    }
}
