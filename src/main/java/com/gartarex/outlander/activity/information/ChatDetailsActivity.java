/*
 * Shows the friend behind a private chat and clears that chat's history on request. After the user
 * confirms, clearNextPage fetches a page of up to 100 messages and deletes their ids. It calls
 * itself from the delete callback, one page at a time, until a fetch returns nothing.
 * onClearFinished then reports the outcome, and on success posts the clear event.
 */
package com.gartarex.outlander.activity.information;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelvilix.app.BaseToolbarActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.manager.UserInfoManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Details of a private chat (extra "intent_key_user_id" = the chat's target id): who the friend
 * is, and clearing the chat's history. When the history is gone, a UserInfoEvent
 * EVENT_CLEAR_FRIEND_MESSAGE with the target id tells the open chat to empty its list.
 */
public class ChatDetailsActivity extends BaseToolbarActivity {

    /**
     * Messages fetched and deleted per round while clearing.
     */
    private static final int CLEAR_PAGE_SIZE = 100;

    /**
     * May be null or empty; the name then shows that value and clearing does nothing.
     */
    private String mTargetId;
    /**
     * The first message id of the previous round, used to notice a round whose deletion had no
     * effect.
     */
    private int mLastClearedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_details);

        mTargetId = getIntent().getStringExtra(ConstDefine.INTENT_KEY_USER_ID);
        findViewById(R.id.chat_details_back).setOnClickListener(v -> finish());
        findViewById(R.id.chat_details_clear).setOnClickListener(v -> confirmClear());

        ImageView head = findViewById(R.id.chat_details_head);
        TextView name = findViewById(R.id.chat_details_name);
        // The friend's name and picture come from IMManager; with no match, the name shows the raw
        // target id and the picture the default head icon.
        FriendInfoEntity friend = TextUtils.isEmpty(mTargetId) ? null : IMManager.shareInstance().getConversationByToken(mTargetId);
        name.setText(friend != null ? friend.getName() : mTargetId);
        Glide.with(this)
                .load(friend != null ? friend.getPicUrl() : null)
                .placeholder(R.mipmap.home_headicon)
                .error(R.mipmap.home_headicon)
                .dontAnimate()
                .into(head);
    }

    private void confirmClear() {
        if (TextUtils.isEmpty(mTargetId)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.chat_details_clear_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Reset at each confirm so a new run is not compared with the last id of an
                    // earlier one.
                    mLastClearedId = 0;
                    clearNextPage();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Deletes the newest page of the chat's messages, then the next, until none are left.
     */
    private void clearNextPage() {
        // Asks for up to CLEAR_PAGE_SIZE private-chat messages, passing -1 as the starting id.
        IMManager.shareInstance().getHistoryMessage(Conversation.ConversationType.PRIVATE, mTargetId, -1, CLEAR_PAGE_SIZE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<Integer> ids = new ArrayList<>();
                        if (messages != null) {
                            for (Message message : messages) {
                                // Messages with an id of 0 or less are not collected for deletion.
                                if (message.getMessageId() > 0) {
                                    ids.add(message.getMessageId());
                                }
                            }
                        }
                        // Done when nothing is left; failed when the last round deleted nothing.
                        if (ids.isEmpty() || ids.get(0) == mLastClearedId) {
                            onClearFinished(ids.isEmpty());
                            return;
                        }
                        mLastClearedId = ids.get(0);
                        // The boxed ids are copied into the int array that deleteMessage takes.
                        int[] messageIds = new int[ids.size()];
                        for (int i = 0; i < messageIds.length; i++) {
                            messageIds[i] = ids.get(i);
                        }
                        IMManager.shareInstance().deleteMessage(messageIds, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean deleted) {
                                // Only an explicit TRUE continues; false or null ends the run as a
                                // failure.
                                if (Boolean.TRUE.equals(deleted)) {
                                    // Each next round starts from the delete callback, so only one
                                    // request is in flight at a time.
                                    clearNextPage();
                                } else {
                                    onClearFinished(false);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                onClearFinished(false);
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }

    private void onClearFinished(boolean cleared) {
        if (cleared) {
            // The event is posted even if this screen is finishing, so the open chat still empties
            // its list.
            UserInfoManager.UserInfoEvent event = new UserInfoManager.UserInfoEvent();
            event.what = UserInfoManager.UserInfoEvent.EVENT_CLEAR_FRIEND_MESSAGE;
            event.objArg = mTargetId;
            EventBus.getDefault().post(event);
        }
        // The toast is skipped once the screen is finishing.
        if (!isFinishing()) {
            Toast.makeText(this, cleared ? R.string.chat_details_cleared : R.string.chat_details_clear_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
