/*
 * Shows another user's profile page and the actions offered on it, which depend on the page it was
 * opened from. onCreate reads the intent extras. initView sets the button text and visibility from
 * the source page. initData takes the interest tag catalogue from the Session and loads the
 * profile, from the IM store by token or from the network, then updateUI fills the views.
 * friendInfoEntity is shared between the loaders and the send-message click. The dislike and
 * add-friend actions write discoverFriendEntity back through IMManager and announce the change on
 * EventBus.
 */
package com.gartarex.outlander.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.pelvilix.utls.TimeUtils;
import com.pelvilix.widget.RoundImageView;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.event.DiscoverEvent;
import com.gartarex.outlander.activity.im.manager.ChatActivityManager;
import com.gartarex.outlander.entity.BaseTagEntity;
import com.gartarex.outlander.entity.DiscoverFriendEntity;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.session.Session;
import com.bumptech.glide.Glide;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Acts as its own click listener: initView registers it on the close, dislike and send views, and
 * onClick tells them apart by view id.
 */
public class FriendPageActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tl_tag_friend_page)
    TagFlowLayout mTagFlow;
    /**
     * Set in initView and used by the tag adapter to inflate each tag view.
     */
    private LayoutInflater mInflater;
    @BindView(R.id.iv_friend_finish) ImageView mPageFinish;
    @BindView(R.id.ll_outlander_from) LinearLayout mOutLander;
    @BindView(R.id.tv_friend_hate) TextView mHatePeople;
    @BindView(R.id.tv_friend_send_msg) TextView mSendBtnMsg;
    @BindView(R.id.riv_friend_head) RoundImageView mFriendHead;
    @BindView(R.id.tv_friend_nickname) TextView mTvNickName;
    @BindView(R.id.iv_friend_sex) ImageView mTvSex;
    @BindView(R.id.tv_user_page_info) TextView mUserLabelTitle;
    @BindView(R.id.tv_friend_age) TextView mTvAge;
    @BindView(R.id.tv_friend_height) TextView mTvHeight;
    @BindView(R.id.tv_friend_signature) TextView mTvSignature;

    /**
     * Replaced by a new adapter each time a profile with matching interests is shown.
     */
    private TagAdapter<BaseTagEntity> tagAdapter;

    /**
     * User id from the intent, 0 when the extra is absent; used for both the profile request and
     * the add-friend request.
     */
    private int friendId;
    /**
     * True only for the friend_list_fragment source: hides the origin section and the dislike
     * button, and makes the main button open a chat.
     */
    private boolean fromFriendList;
    /**
     * True when opened from discover_list_fragment_agree, and also set once an add-friend request
     * succeeds, so later taps open the chat instead of sending another request.
     */
    private boolean fromAgree;
    /**
     * Discover entry passed by the caller; when it is null the dislike and add-friend actions do
     * nothing.
     */
    private DiscoverFriendEntity discoverFriendEntity;
    /**
     * Profile being shown; null until the IM store or the network supplies it.
     */
    private FriendInfoEntity friendInfoEntity;

    /**
     * When set, the send button of a friend or agreed user only closes the page instead of
     * starting a chat.
     */
    private boolean isCheckUserInfo;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_friend_page_layout);
        // All extras are optional: a missing source gives null, which matches no known page, so
        // both buttons show with the request text.
        String sourcePage = getIntent().getStringExtra("page_from_source");
        friendId = getIntent().getIntExtra("friend_list_id", 0);
        isCheckUserInfo = getIntent().getBooleanExtra("not_star_new_chat",false);
        discoverFriendEntity = getIntent().getParcelableExtra("DISCOVER_ITEM_DATA");
        // Must be set before initView, which reads it.
        fromFriendList = "friend_list_fragment".equals(sourcePage);
        // View setup comes first because, on the token path, initData shows the profile
        // synchronously and the tag adapter needs the inflater.
        initView(sourcePage);
        initData(friendId);
    }

    private void initView(final String sourcePage) {
        mInflater = LayoutInflater.from(this);
        mPageFinish.setOnClickListener(this);
        mHatePeople.setOnClickListener(this);
        mSendBtnMsg.setOnClickListener(this);
        // Three source pages are recognised: friend_list_fragment, discover_list_fragment_agree
        // and discover_list_fragment_dislike.
        fromAgree = "discover_list_fragment_agree".equals(sourcePage);
        mOutLander.setVisibility(fromFriendList ? View.GONE : View.VISIBLE);
        // Friends and agreed users get the send text; anyone else gets the request text, and
        // onClick sends an add-friend request for them.
        mSendBtnMsg.setText(fromFriendList||fromAgree ? getString(R.string.activity_friend_page_send) : getString(R.string.activity_friend_page_request));
        // For the dislike source both buttons are hidden, unless the agreed branch below applies.
        boolean hidden = "discover_list_fragment_dislike".equals(sourcePage);
        if(fromAgree){
            mSendBtnMsg.setVisibility(View.VISIBLE);
            mHatePeople.setVisibility(View.GONE);
        }else{
            mSendBtnMsg.setVisibility(hidden?View.GONE:View.VISIBLE);
            mHatePeople.setVisibility(fromFriendList || hidden ? View.GONE : View.VISIBLE);
        }
    }

    private void initData(int friendId) {
        // The catalogue is kept in the Session as a JSON array string; it maps the ids in a
        // profile's interest field to tag entities.
        String InterestString = (String) Session.getSession().getExtra("key_interest_list");
        List<BaseTagEntity> interestEntityList= JSON
                .parseArray(InterestString,BaseTagEntity.class);
        requestFriendInfo(friendId,interestEntityList);
    }

    private void requestFriendInfo(int id, List<BaseTagEntity> interestEntityList) {
        // A non-empty token means the caller already has a stored conversation, so the profile is
        // read from the IM store without a network call.
        String friendToken = getIntent().getStringExtra("friend_list_token");
        if (!StringUtils.isNull(friendToken)) {
            friendInfoEntity = IMManager.shareInstance().getConversationByToken(friendToken);
            updateUI(friendInfoEntity, interestEntityList);
        } else {
            getFriendInfoFromNet(id, interestEntityList);
        }
    }

    private void getFriendInfoFromNet(final int id, final List<BaseTagEntity> interestEntityList) {
        // The request is asynchronous: the page keeps its initView layout until the callback fills
        // it or closes it.
        BusinessRequest taInfo = BusinessRequestFactory.getTaInfo(id);
        taInfo.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {

                // A success without data closes the page, the same as a failure; so does one
                // that comes after the page was closed, which is not filled.
                if(result!=null && result.data!=null && !isFinishing()){
                    // Missing keys give optString's empty string and optInt's 0, so a sparse
                    // response still yields a full entity; a 0 sex, for example, later shows the
                    // female icon.
                    JSONObject jsonObject=(JSONObject) result.data;
                    friendInfoEntity=new FriendInfoEntity();
                    friendInfoEntity.setInitial(jsonObject.optString("initial"));
                    friendInfoEntity.setBirthday(jsonObject.optString("birthday"));
                    friendInfoEntity.setHeight(jsonObject.optInt("height"));
                    friendInfoEntity.setId(jsonObject.optInt("id"));
                    friendInfoEntity.setInterest(jsonObject.optString("interest"));
                    friendInfoEntity.setJobTab(jsonObject.optInt("jobTab"));
                    friendInfoEntity.setLikeAgeRange(jsonObject.optString("likeAgeRange"));
                    friendInfoEntity.setLikeDistanceRange(jsonObject.optString("likeDistanceRange"));
                    friendInfoEntity.setLikeHeightRange(jsonObject.optString("likeHeightRange"));
                    friendInfoEntity.setLikeSex(jsonObject.optInt("likeSex"));
                    friendInfoEntity.setName(jsonObject.optString("name"));
                    friendInfoEntity.setPhone(jsonObject.optString("phone"));
                    friendInfoEntity.setPicUrl(jsonObject.optString("picUrl"));
                    friendInfoEntity.setRongCloudToken(jsonObject.optString("rongCloudToken"));
                    friendInfoEntity.setSayHi(jsonObject.optString("sayHi"));
                    friendInfoEntity.setSex(jsonObject.optInt("sex"));
                    friendInfoEntity.setSignature(jsonObject.optString("signature"));
                    updateUI(friendInfoEntity,interestEntityList);
                }else{
                    FriendPageActivity.this.finish();
                }
            }

            // Without a profile the page has nothing to show, so any request failure closes it.
            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                FriendPageActivity.this.finish();
            }
        }).execute();
    }


    /**
     * Fills every view from the profile. interest holds tag ids joined by '%', e.g. "3%7%12", and
     * each id is matched against the catalogue. Only ids found there become tags, in the order of
     * the profile string. If none match, or the catalogue is null, the tag layout is hidden. An
     * empty interest leaves the tag layout as it was.
     */
    private void updateUI(FriendInfoEntity friendInfoEntity, List<BaseTagEntity> interestEntityList) {
        String interest = friendInfoEntity.getInterest();
        if(!StringUtils.isNull(interest)){
            String[] split = interest.split("%");
            if(split.length>0){
                ArrayList<BaseTagEntity> friendSelect = new ArrayList<>();
                for(String tag:split){
                    if(interestEntityList!=null){
                        for(BaseTagEntity entity:interestEntityList){
                            // Each tag is parsed once per catalogue entry; a tag that is not a
                            // number throws NumberFormatException out of updateUI, and an id
                            // listed twice in the catalogue adds its tag twice.
                            if(entity.getId()==Integer.parseInt(tag)){
                                friendSelect.add(entity);
                            }
                        }
                    }
                }
                if(friendSelect.size()>0){
                    mTagFlow.setVisibility(View.VISIBLE);
                    initTableState(friendSelect);
                }else{
                    mTagFlow.setVisibility(View.GONE);
                }
            }
        }
        // An empty sayHi shows a fixed placeholder text instead.
        mTvSignature.setText(StringUtils.isNull(friendInfoEntity.getSayHi())?"TA太懒，啥都没填":friendInfoEntity.getSayHi());
        String birthday = friendInfoEntity.getBirthday();
        try {
            // The birthday must be yyyy-MM-dd, e.g. 1995-04-20. For an unparseable value the
            // exception is only printed and the age view keeps its previous text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(birthday);
            int ageByBirth = TimeUtils.getAgeByBirth(date);
            mTvAge.setText(getString(R.string.activity_friend_page_age,ageByBirth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Height is shown as received, which is 0 when the response had none.
        mTvHeight.setText(getString(R.string.activity_friend_page_height,friendInfoEntity.getHeight()));
        // Only sex 1 counts as male; any other value, including 0 for a missing field, gives the
        // female icon and label.
        mTvSex.setImageResource(friendInfoEntity.getSex()==1?R.mipmap.sex_boy:R.mipmap.sex_girl);
        mUserLabelTitle.setText(getString(friendInfoEntity.getSex()==1?R.string.activity_friend_page_lab_boy:R.string.activity_friend_page_lab));
        mTvNickName.setText(friendInfoEntity.getName());
        // The default head shows while loading and when the URL is empty or fails; dontAnimate
        // sets the image without a transition.
        Glide.with(FriendPageActivity.this).load(friendInfoEntity.getPicUrl()).error(R.mipmap.friend_page_default_head)
                .dontAnimate().placeholder(R.mipmap.friend_page_default_head).into(mFriendHead);
    }

    /**
     * Setting a new adapter makes the layout redraw all tags from the given list.
     */
    private void initTableState(ArrayList<BaseTagEntity> baseEntities) {
        tagAdapter = getAdapter(mTagFlow, baseEntities);
        mTagFlow.setAdapter(tagAdapter);
    }

    /**
     * The adapter's items are the matched catalogue entries, shown in list order.
     */
    @NonNull
    private TagAdapter<BaseTagEntity> getAdapter(final TagFlowLayout mTopsFlow, ArrayList<BaseTagEntity> baseEntities) {
        return new TagAdapter<BaseTagEntity>(baseEntities) {
            @Override
            public View getView(FlowLayout parent, int position, BaseTagEntity baseTagEntity) {
                int row = 4;
                TextView tv;
                int lineNo =  + position / row + 1;
                if (position == lineNo * row - 1) {
                    tv = (TextView) mInflater.inflate(R.layout.item_custom_friend_tag_not_clike,
                            mTopsFlow, false);
                } else {
                    tv = (TextView) mInflater.inflate(R.layout.item_custom_friend_tag_not_clike,
                            mTopsFlow, false);
                }
                // Each tag shows the interest name, not its id.
                tv.setText(baseTagEntity.getInterestName());
                return tv;
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_friend_finish:
                finish();
                break;
            case R.id.tv_friend_hate:
                updateDiscoverInfo();
                break;
            case R.id.tv_friend_send_msg:
                // Friends and agreed users get a chat; anyone else gets an add-friend request.
                if(fromFriendList||fromAgree){
                       if(isCheckUserInfo){
                           finish();
                       }else if(friendInfoEntity!=null){
                           // The conversation is stored locally before the chat opens; a tap before
                           // the profile has come does nothing.
                           IMManager.shareInstance().insertConversation(friendInfoEntity);
                           ChatActivityManager.startPrivateChat(friendInfoEntity.getRongCloudToken(),friendInfoEntity.getName());
                       }
                }else{
                    requestNetWork();
                }
                break;
        }
    }

    /**
     * 更新列表信息表状态
     */
    private void updateDiscoverInfo() {
        // With no discover entry the tap does nothing and the page stays open.
        if(discoverFriendEntity!=null){
            // The entry gets dislike value 2 and is stored through IMManager; the discover list is
            // told to refresh before the page closes.
            discoverFriendEntity.setDislike(2);
            IMManager.shareInstance().updateDiscoverFriend(discoverFriendEntity);
            EventBus.getDefault().post(new DiscoverEvent(DiscoverEvent.WHAT_RECEIVE_UPDATE));
            finish();
        }
    }
    private void requestNetWork() {
        // The add-friend result is recorded on the discover entry and the chat is opened from it,
        // so without an entry no request is sent.
        if(discoverFriendEntity==null){ return;}
        BusinessRequestFactory.addFriend(friendId).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // On success the entry gets dislike value 1 and the page switches to the agreed
                // state in place: send text, dislike button hidden, and fromAgree set so the next
                // tap opens the chat.
                discoverFriendEntity.setDislike(1);
                fromAgree = true;
                mSendBtnMsg.setText(getString(R.string.activity_friend_page_send));
                mHatePeople.setVisibility(View.GONE);
                IMManager.shareInstance().updateDiscoverFriend(discoverFriendEntity);
                // Posted sticky, unlike in updateDiscoverInfo, so a subscriber that registers
                // later, such as after the chat opens, still receives it.
                EventBus.getDefault().postSticky(new DiscoverEvent(DiscoverEvent.WHAT_RECEIVE_UPDATE));
                ChatActivityManager.startPrivateChat(discoverFriendEntity.getRongCloudToken(),discoverFriendEntity.getName());
            }
            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // Only failure code "-1" still opens the chat; any other failure leaves the page
                // unchanged and shows no message.
                if(data.code!=null && data.code.equals("-1")){
                    ChatActivityManager.startPrivateChat(discoverFriendEntity.getRongCloudToken(),discoverFriendEntity.getName());
                }
            }
        }) .execute();
    }

}
