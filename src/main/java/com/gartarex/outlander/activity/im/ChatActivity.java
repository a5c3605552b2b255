package com.gartarex.outlander.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvilix.app.BaseToolbarActivity;
import com.pelvilix.thread.GlobalThreadQueue;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.event.ChatUpdateEvent;
import com.gartarex.outlander.activity.im.factory.ChatFragmentFactory;
import com.gartarex.outlander.activity.im.fragment.BaseChatFragment;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.utils.CapturePhoto;
import com.gartarex.outlander.utils.ImagePickerUtils;
import com.gartarex.outlander.utils.LocationMessageUtils;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseToolbarActivity {
    public static final String KEY_NAME = "name";
    public static final String KEY_TARGET_ID = "targetId";
    public static final String KEY_CONVERSATION_TYPE = "conversationType";
    public static final String KEY_EXTRA = "extra";

    private String mName;
    private String mTargetId;
    private String mConversationType;
    private TextView nNickName;
    private BaseChatFragment mChatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize keeps the input area above the soft keyboard, and the keyboard stays hidden when
        // the chat opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_chat);
        nNickName = findViewById(R.id.tv_chat_user_name);
        findViewById(R.id.iv_chat_back).setOnClickListener(v -> finish());
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must replace the old one first, because initData reads its extras through
        // getIntent().
        setIntent(intent);
        initData();
    }

    private void initData() {
        // Reopening the same conversation keeps the current fragment. On first launch with both
        // extras missing, null equals null, so this also returns early.
        if(TextUtils.equals(mTargetId, getIntent().getStringExtra(KEY_TARGET_ID)) &&
                TextUtils.equals(mConversationType, getIntent().getStringExtra(KEY_CONVERSATION_TYPE)))
            return;

        mTargetId = getIntent().getStringExtra(KEY_TARGET_ID);
        mName = getIntent().getStringExtra(KEY_NAME);
        mConversationType = getIntent().getStringExtra(KEY_CONVERSATION_TYPE);

        // The fields already hold the new values here, so a later call with the same empty extras
        // returns at the check above.
        if (TextUtils.isEmpty(mTargetId) || TextUtils.isEmpty(mConversationType)){
            Logger.e("targetId 或者 ConversationType 为空 ");
            return;
        }

        // Without a name, the title keeps whatever text it had before.
        if(!TextUtils.isEmpty(mName)) nNickName.setText(mName);
        IMManager.shareInstance().clearUnreadMessageCount(mTargetId);

        // 读取的话，和会话有关系，因此在此处添加
        mChatFragment = conversationTypeToFragment();
        if(mChatFragment != null){
            FragmentManager        supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Replace swaps out the previous conversation's fragment. Allowing state loss lets
            // this run from onNewIntent after state was saved, but then the change may be dropped
            // on restore.
            transaction.replace(R.id.layout_chat_fragment, mChatFragment, "");
            transaction.commitAllowingStateLoss();
        }

        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                delayLoad();
            }
        }, 150);

    }

    /**
     * Returns null for a conversation type the factory does not know, and the container is then
     * left unchanged.
     */
    private BaseChatFragment conversationTypeToFragment(){
        BaseChatFragment baseChatFragment = ChatFragmentFactory.fragmentFromConversationType(mConversationType);
        if(baseChatFragment != null){
            // The fragment gets every intent extra, not only the target id and type.
            baseChatFragment.setArguments(getIntent().getExtras());
        }

        return baseChatFragment;
    }

    private void notifyChatFinish(){
        // Sticky, so a subscriber registering after this screen closes still receives the last
        // event.
        EventBus.getDefault().postSticky(new ChatUpdateEvent(ChatUpdateEvent.RECEIVE_CONVERSATION_MESSAGE_READ));
    }

    @Override
    public void finish() {
        // The result is set before finish() hands it to the caller; onDestroy comes too late.
        Intent intent = new Intent();
        intent.putExtra("targetId", mTargetId);
        setResult(0, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        notifyChatFinish();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the toolbar options menu from showing.
        return false;
    }

    /**
     * Each handler returns true when it owns the request code. The first match wins, and only
     * unclaimed results reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 拍照相关的代码处理
        if(CapturePhoto.shareInstance().onActivityForResult(requestCode, resultCode, data)) return;

        // 图片选择和浏览的处理回调，在here
        if(ImagePickerUtils.onActivityForResult(requestCode, resultCode, data)) return;

        // 发送地址信息的处理，see here~
        if(LocationMessageUtils.onActivityForResult(requestCode, resultCode, data)) return;


        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getConversationType(){
        return mConversationType;
    }

    private void delayLoad(){
        if(TextUtils.isEmpty(mName)){
            mConversationType.equals("private");
        }
    }
}
