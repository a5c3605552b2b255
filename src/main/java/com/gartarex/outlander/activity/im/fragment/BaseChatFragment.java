/*
 * Drives a chat screen for one conversation: subclasses supply the layout, input bar, message
 * list, adapter and conversation type, and this class feeds messages into the adapter and keeps
 * the list scrolled. setArguments must run before onCreateView, because onCreateView hands mTarget
 * to the input bar and setListener registers with the IM manager using mTargetId. Received
 * messages collect in mTempMessages and reach the adapter only when a batch ends (left == 0) or a
 * ChatUpdateEvent arrives. Outgoing content from the InputBar is routed by type: image and
 * location content is uploaded first and sent only after the upload succeeds, with progress posted
 * as UploadProgressEvents. EventBus and IM registrations made during setup are released in
 * onDestroy.
 */
package com.gartarex.outlander.activity.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvilix.audio.AudioPlayManager;
import com.pelvilix.thread.BackgroundTask;
import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.utls.Dimension;
import com.gartarex.outlander.activity.im.ChatActivity;
import com.gartarex.outlander.activity.im.adapter.ChatAdapter;
import com.gartarex.outlander.activity.im.cell.base.MessageCell;
import com.gartarex.outlander.activity.im.event.ChatDeleteMessageEvent;
import com.gartarex.outlander.activity.im.event.ChatSetResultEvent;
import com.gartarex.outlander.activity.im.event.ChatUpdateEvent;
import com.gartarex.outlander.activity.im.event.UploadProgressEvent;
import com.gartarex.outlander.activity.im.factory.MessageCellFactory;
import com.gartarex.outlander.activity.im.popupwindow.ChatContentPopupWindow;
import com.gartarex.outlander.entity.UploadInfo;
import com.gartarex.outlander.entity.base.CommonEntity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.im.MessageDispatcher;
import com.gartarex.outlander.im.input.InputBar;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.im.message.CTLocationMessage;
import com.gartarex.outlander.im.utils.MessageCommonUtils;
import com.gartarex.outlander.manager.NotifyRingtoneManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.upload.UploadManager;
import com.gartarex.outlander.utils.ChatImageUtils;
import com.orhanobut.logger.Logger;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the input bar's callbacks, the IM receiver for this conversation and the send
 * listener, so one instance sees typed input, incoming messages and send results.
 */
public abstract class BaseChatFragment extends Fragment implements InputBar.OnInputBarListener
        , MessageDispatcher.MessageReceiver, IMManager.OnSendMessageListener
{
    public static final String TAG = BaseChatFragment.class.getName();

    /**
     * 每次加载历史消息的个数
     */
    public static final int PAGER_SIZE = 30;
    /**
     * Set by casting getActivity() in onCreateView, so the fragment can only be hosted by a
     * ChatActivity; the keyboard callbacks below depend on it.
     */
    protected ChatActivity mActivity;
    /**
     * Never null: setResult swaps in an empty Bundle for null, and onChatSetResultEvent merges
     * into it rather than replacing it.
     */
    private Bundle mResultBundle = new Bundle();

    // 当前视图
    protected View mRootView;
    /**
     * Popup menu shown on a long press of a message cell (event code 2 in onMessageCellEvent).
     */
    protected ChatContentPopupWindow mChatContentMenu;
    /**
     * Built from the arguments bundle in setArguments; null until setArguments runs.
     */
    protected CommonEntity mTarget;
    protected String mTargetId;
    protected InputBar mInputBar;
    protected RecyclerView mMessageRecyclerView;
    /**
     * Received messages not yet shown. Written on the IM callback thread inside the synchronized
     * onReceived and drained on the main thread.
     */
    private List<Message> mTempMessages = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once per fragment instance, before any view exists, so it survives view
        // recreation.
        mChatContentMenu = new ChatContentPopupWindow(getContext());

        // EventBus注册
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mActivity = (ChatActivity) getActivity();
        // The root view is built once and reused, so initView, initData and setListener run only
        // on the first onCreateView of this instance; later calls return the same view.
        if (mRootView == null) {
            mRootView = initView();
            mInputBar = getInputBar();
            mMessageRecyclerView = getMessageListView();

            // Owner and target are given to the input bar before setListener attaches this
            // fragment as its listener.
            mInputBar.setOwner(this);
            mInputBar.setTarget(mTarget);
            // 为每种消息类型设置回收池的缓存个数
            RecyclerView.RecycledViewPool recycledViewPool = mMessageRecyclerView.getRecycledViewPool();
            // View types 0 to count-1 each get a pool of 20 recycled views; with 5 cell types,
            // types 0 through 4 each keep up to 20.
            int count = MessageCellFactory.cellCount();
            for (int i = 0; i < count; i++) {
                recycledViewPool.setMaxRecycledViews(i, 20);
            }

            // 初始化数据内容
            initData();
            // 设置事件监听
            setListener();
        }
        return mRootView;
    }

    /**
     * 初始化RootView
     */
    protected abstract View initView();

    @NonNull
    protected abstract InputBar getInputBar();

    protected abstract RecyclerView getMessageListView();

    /**
     * 获取聊天适配器
     */
    @NonNull
    protected abstract ChatAdapter getChatAdapter();


    /**
     * 在Activity的ToolBar中设置一个自定义的View
     */
    public void onSetCustomToolbar(FrameLayout rootView) {

    }

    /**
     * Activity是否显示Toolbar
     */
    public boolean isShowToolbar() {
        return true;
    }

    /**
     * 设置会话对应的数据
     *
     * @param bundle 参数
     */
    @Override
    public void setArguments(Bundle bundle) {
        // 构建基本的聊天对象
        mTarget = new CommonEntity();
        // Reads the keys "targetId", "name" and "conversationType"; a missing key gives null for
        // that field. The bundle itself must not be null.
        mTarget.setId(bundle.getString("targetId"));
        mTarget.setName(bundle.getString("name"));
        mTarget.setType(bundle.getString("conversationType"));
        mTargetId = mTarget.getId();
        // If the view already exists, the input bar is updated now; otherwise onCreateView passes
        // mTarget to it later.
        if (mInputBar != null) {
            mInputBar.setTarget(mTarget);
        }
    }

    /**
     * 获取会话类型
     *
     * @return 会话对象
     */
    protected abstract Conversation.ConversationType getConversationType();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded regardless of request code. mInputBar exists only after
        // onCreateView.
        mInputBar.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Undoes the target id set in initData, so the ringtone manager no longer sees this
        // conversation as the open one.
        NotifyRingtoneManager.getInstance().setCurrentConversationTargetId(null);

        AudioPlayManager.getInstance().stopPlay();
        IMManager.shareInstance().unregisterMessageReceiver(this);
        IMManager.shareInstance().removeOnSendMessageListener(this);

        // EventBus解除注册
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * 注册帮助
     */
    protected void showRegisterBonus() {
        // 首次注册时清除标记
        boolean isFirstRegister = (boolean) Session.getSession().getUser().getExtra("firsRegister", false);
        // The "firsRegister" flag is reset only when it reads true, so this runs at most once per
        // user flag; subclasses can override to do more.
        if (!isFirstRegister) return;
        Session.getSession().getUser().setExtra("firsRegister", false);
    }

    /**
     * 初始化聊天数据
     */
    protected void initData() {
        // Tells the ringtone manager which conversation is open while the screen is alive;
        // onDestroy resets it to null.
        NotifyRingtoneManager.getInstance().setCurrentConversationTargetId(mTargetId);
        showRegisterBonus();
    }

    /**
     * 添加相关的事件监听
     */
    protected void setListener() {
        // Registers for messages of this conversation type and target only; both values must be
        // set before the view is created.
        IMManager.shareInstance().registerMessageReceiver(getConversationType(), mTargetId, null, this);
        IMManager.shareInstance().addOnSendMessagelistener(this);
        mInputBar.setOnInputBarListener(this);
    }

    /**
     * 替换用户的基本信息
     *
     * @param message 消息对象
     */
    protected void replaceUserInfo(io.rong.imlib.model.Message message) {}

    /***
     * 设置聊天页面的回调数据,
     */
    public void setResult(Bundle result) {
        // A null result gives an empty Bundle rather than null, keeping getResult non-null.
        if (result != null) {
            mResultBundle = result;
        }
        else {
            mResultBundle = new Bundle();
        }
    }

    /**
     * 获取Fragment的回调数据
     */
    @NonNull
    public Bundle getResult() {
        return mResultBundle;
    }

    /**
     * 添加新接收到的消息
     *
     * @param message 消息对象
     */
    protected void addNewMessage(io.rong.imlib.model.Message message) {
        // 判断是否正在发送过消息 不用添加该消息
        if (getChatAdapter().getMessages().size() == 1 && getChatAdapter().getMessages().get(0).getMessageId() == message.getMessageId()) {
            // Skips a message that is already the only item in the list with the same id, so a
            // just-sent first message is not shown twice.
            return;
        }

        // Sent messages always scroll to the bottom; received ones do so only if the list was
        // already at its last item, so a reader scrolled up in history is not moved.
        boolean needScrollToLastPosition = true;
        // 接收的消息根据当前位置判断是否滚动到底部
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            // 是否是当前停止在底部的位置上
            needScrollToLastPosition = isScrollLastPosition();
        }

        // 直接添加新的消息即可
        getChatAdapter().addMessage(message);
        if (needScrollToLastPosition) {
            delayScrollToBottom();
        }
    }

    /**
     * 批量添加新的消息
     *
     * @param messages 消息列表
     */
    protected void addAllNewMessage(List<Message> messages) {
        // 直接添加新的消息即可
        getChatAdapter().addAllMessage(-1, messages);
        // Unlike addHistoryMessages, which inserts at index 0, this passes -1 and always scrolls
        // to the bottom after the batch.
        delayScrollToBottom();
    }

    /**
     * 发送消息后属性进行分发
     *
     * @param message    已经发送的消息
     * @param status     发送状态
     * @param errorCode  {@link io.rong.imlib.RongIMClient.ErrorCode}
     */
    @Override
    public void onSendMessage(io.rong.imlib.model.Message message
            , IMManager.MessageStatus status
            , RongIMClient.ErrorCode errorCode) {
        // 判断是聊天消息类型
        if (!MessageCommonUtils.isChatMessageContent(message.getContent())) {
            // Only chat message content is handled; other content types sent through the IM
            // manager are ignored here.
            return;
        }

        // 判断当前会话是否是本人
        if (!message.getTargetId().equals(mTargetId)) {
            // The send listener sees sends from every conversation, so messages for other targets
            // are dropped.
            return;
        }

        // A successful send needs no extra step and falls through to addNewMessage like a failed
        // one.
        if (status == IMManager.MessageStatus.SEND_SUCCEED) {
            // 不做任何处理;
        }
        else if (status == IMManager.MessageStatus.SEND_FAIL) {
            // 删除存储在数据库中记录
            int[] ids = new int[1];
            // On failure the stored record is deleted, its content is marked failed by
            // createFailMessage, and the message is inserted again, so the failure mark is
            // persisted as well as shown.
            ids[0] = message.getMessageId();
            IMManager.shareInstance().deleteMessage(ids, null);
            // 更新消息的本地状态
            message.setContent(createFailMessage(errorCode, message));
            // 新增本地的消息
            IMManager.shareInstance().insertMessage(getConversationType(), message);
        }
        // 添加一条新的消息
        addNewMessage(message);
    }

    /**
     * 接收消息后的回调
     *
     * @param message 消息对象
     * @param left    剩余消息个数
     * @return 是否拦截
     */
    @Override
    public synchronized boolean onReceived(final io.rong.imlib.model.Message message, int left) {
        // 非指定类型跳过
        if (!MessageCommonUtils.isChatMessageContent(message.getContent())) {
            // Non-chat content returns false at once and is not buffered.
            return false;
        }

        // 替换基本的用户信息
        replaceUserInfo(message);

        List<io.rong.imlib.model.Message> oldMessages = getChatAdapter().getMessages();
        boolean isRepeat = false;

        // 验证临时消息是否是重复
        int size = mTempMessages.size();
        // Only the most recently buffered message is compared, so an immediate repeat is dropped:
        // ids 7, 7 give one entry, while 7, 8, 7 keep all three.
        if (size > 0 && mTempMessages.get(size - 1).getMessageId() == message.getMessageId()) {
            isRepeat = true;
        }

        // 验证消息的重复情况
        if (!isRepeat && oldMessages.size() > 0 && oldMessages.get(oldMessages.size() - 1).getMessageId() == message.getMessageId()) {
            // Also checked against the last message already shown, covering a repeat that arrives
            // after the buffer was flushed.
            isRepeat = true;
        }

        // 添加临时消息
        if (!isRepeat) {
            // Every non-repeated message is buffered first, even when left is 0, so the flush
            // below includes it.
            mTempMessages.add(message);
        }

        // 判断最后一批在离线消息
        if (left == 0) {
            // left counts messages still to come in the batch; with left values 2, 1, 0, three
            // messages are buffered and shown together in one main-thread flush.
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // The same list object is handed to the adapter and then emptied, so the
                    // adapter has taken its entries before clear() runs. Both run under the lock
                    // onReceived holds, so no message is added in between.
                    synchronized (BaseChatFragment.this) {
                        addAllNewMessage(mTempMessages);
                        mTempMessages.clear();
                    }
                }
            });
        }

        // Returns false on every path, so this receiver never reports the message as intercepted.
        return false;
    }

    /**
     * 获取历史消息
     *
     * @param fristIndex 第一条消息的ID
     */
    protected void getHistoryMessages(int fristIndex) {
        // Requests up to PAGER_SIZE (30) messages around fristIndex for this conversation; results
        // come back through the callback.
        IMManager.shareInstance().getHistoryMessage(getConversationType(), mTargetId, fristIndex, PAGER_SIZE, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
            @Override
            public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                // An empty or null page changes nothing, so the list and scroll position stay as
                // they are.
                if (messages == null || messages.size() == 0) {
                    return;
                }

                // 拷贝并且逆序排列;
                final List<io.rong.imlib.model.Message> copy = new ArrayList<>();
                for (io.rong.imlib.model.Message msg : messages) {
                    // Non-chat content is filtered out, so a page of 30 may show fewer items.
                    if (!MessageCommonUtils.isChatMessageContent(msg.getContent())) continue;

                    // 修改替换用户信息
                    replaceUserInfo(msg);
                    // The filtered copy is reversed before it is prepended at index 0 of the
                    // adapter.
                    copy.add(msg);
                }

                // 逆序排列
                Collections.reverse(copy);

                // 运行到主线程
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is changed only on the main thread, hence the post from the
                        // callback.
                        addHistoryMessages(copy);
                    }
                });

            }

            // Errors are ignored: nothing is shown and no retry is made.
            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }


    /**
     * 添加历史消息
     *
     * @param messages 消息列表
     */
    private void addHistoryMessages(List<Message> messages) {
        // Inserting at index 0 pushes the old first message to index messages.size(); scrolling
        // there keeps the reader's place. With 30 loaded, the list jumps to position 30.
        getChatAdapter().addAllMessage(0, messages);
        safeScrollToPosition(messages.size());

    }

    // ------------------------------------------------------------------------
    // 信息发送相关
    // ------------------------------------------------------------------------

    /**
     * 创建基本的消息
     *
     * @param content 消息内容
     * @return 消息
     */
    protected io.rong.imlib.model.Message createMessage(MessageContent content) {
        // Every outgoing message is built for mTargetId and this fragment's conversation type.
        return MessageCommonUtils.createMessage(mTargetId, getConversationType(), content);
    }

    /**
     * 发送消息
     *
     * @param content 消息内容
     * @return 消息对象
     */
    protected io.rong.imlib.model.Message sendMessage(MessageContent content) {
        io.rong.imlib.model.Message message = createMessage(content);
        // No callback is passed; the message object is returned to the caller right after the send
        // is requested.
        IMManager.shareInstance().sendMessage(message, null);
        return message;
    }

    /**
     * 发送图片
     *
     * @param content 图片消息
     */
    private void sendRongImageMessage(ImageMessage content) {
        // A plain ImageMessage goes straight to sendImageMessage on the IM manager, with no upload
        // step in this class, unlike CTImageMessage.
        io.rong.imlib.model.Message message = MessageCommonUtils.createMessage(mTargetId, getConversationType(), content);
        IMManager.shareInstance().sendImageMessage(message, null);
    }

    /**
     * 发送单个图片
     *
     * @param content 图片消息
     */
    private void sendImageMessage(CTImageMessage content) {
        io.rong.imlib.model.Message message = createMessage(content);
        // 发送消息
        sendImageMessage(message);
    }

    /**
     * 发送位置消息
     *
     * @param content 位置消息
     */
    private void sendLocationMessage(CTLocationMessage content) {
        io.rong.imlib.model.Message message = createMessage(content);
        // 发送消息
        sendLocationMessage(message);
    }

    /**
     * 发送图片消息
     *
     * @param message 图片消息
     */
    private void sendImageMessage(final io.rong.imlib.model.Message message) {
        // Requires CTImageMessage content; sendImageMessage(CTImageMessage) and the resend path
        // both call it only with such content.
        CTImageMessage imageContent = (CTImageMessage) message.getContent();
        // 获取手机指定尺寸的图片
        String filename = imageContent.getFilename();
        // The file sent is the adjusted bitmap path derived from the content's file name; that
        // path is also the upload name.
        String imageInfo = ChatImageUtils.getAdjustBitmapPath(filename);
        // 构建上传数据
        UploadInfo info = new UploadInfo(0, imageInfo, new File(imageInfo));
        UploadManager.getInstance().upLoadFile(info, new UploadManager.UploadObserver() {
            @Override
            public void stateChanged(UploadInfo info) {
                UploadProgressEvent event = new UploadProgressEvent();
                // 上传成功
                if (info.getUploadState() == UploadInfo.STATE_UPLOADED) {
                    // 发送消息
                    IMManager.shareInstance().sendMessage(message, null);
                    event.what = UploadProgressEvent.WHAT_SUCCESS;
                    // 转发事件
                    event.objArg = message;
                    EventBus.getDefault().post(event);

                }
                // 上传失败
                else if (info.getUploadState() == UploadInfo.STATE_ERROR) {
                    event.what = UploadProgressEvent.WHAT_FAIL;
                    event.objArg = message;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void uploadProgress(UploadInfo info) {
                Logger.i("文件上传进度：" + (info.getCurrLength() / info.getTotalLength()));
                UploadProgressEvent event = new UploadProgressEvent();
                event.what = UploadProgressEvent.WHAT_PROGRESS;
                event.objArg = message;
                // Progress is scaled to a whole percent by truncation, so a progress of 0.427 is
                // posted as 42.
                event.intArg = (int) (info.getCurrentProgress() * 100);
                EventBus.getDefault().post(event);
            }

            @Override
            public void downloadProgress(UploadInfo info) {

            }
        });

    }

    /**
     * 发送位置消息
     *
     * @param message 位置消息
     */
    private void sendLocationMessage(final io.rong.imlib.model.Message message) {
        // Same upload-then-send flow as images, driven by the file name held in the
        // CTLocationMessage content.
        CTLocationMessage locationContent = (CTLocationMessage) message.getContent();
        // 获取手机指定尺寸的图片
        String filename = locationContent.getFilename();
        String imageInfo = ChatImageUtils.getAdjustBitmapPath(filename);
        // 构建上传数据
        UploadInfo info = new UploadInfo(0, imageInfo, new File(imageInfo));
        UploadManager.getInstance().upLoadFile(info, new UploadManager.UploadObserver() {
            @Override
            public void stateChanged(UploadInfo info) {
                UploadProgressEvent event = new UploadProgressEvent();
                // 上传成功
                if (info.getUploadState() == UploadInfo.STATE_UPLOADED) {
                    // 发送消息
                    IMManager.shareInstance().sendMessage(message, null);
                    event.what = UploadProgressEvent.WHAT_SUCCESS;
                    // 转发事件
                    event.objArg = message;
                    EventBus.getDefault().post(event);

                }
                // 上传失败
                else if (info.getUploadState() == UploadInfo.STATE_ERROR) {
                    event.what = UploadProgressEvent.WHAT_FAIL;
                    event.objArg = message;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void uploadProgress(UploadInfo info) {
                Logger.i("文件上传进度：" + (info.getCurrLength() / info.getTotalLength()));
                UploadProgressEvent event = new UploadProgressEvent();
                event.what = UploadProgressEvent.WHAT_PROGRESS;
                event.objArg = message;
                event.intArg = (int) (info.getCurrentProgress() * 100);
                EventBus.getDefault().post(event);
            }

            @Override
            public void downloadProgress(UploadInfo info) {

            }
        });

    }

    /**
     * 创建失败的消息数据
     *
     * @param errorCode 错误码
     * @param message   消息对象
     * @return 代替的消息内容
     */
    private MessageContent createFailMessage(RongIMClient.ErrorCode errorCode, io.rong.imlib.model.Message message) {
        // Attaches {"succeed": false, "extra": ""} as a local extra on the existing content and
        // returns that same object, so the message passed in is changed as well.
        MessageContent content = message.getContent();
        String errorInfo = "";
        JSONObject json = new JSONObject();
        try {
            json.put("succeed", false);
            json.put("extra", errorInfo);
        } catch (Exception ex) {
        }
        MessageCommonUtils.setContentExtraLocalParam(content, json);
        return content;
    }

    /**
     * 延迟滚动刷新到底部位置
     */
    public void delayScrollToBottom() {
        // Posting to the list's queue defers the scroll until current main-thread work has
        // finished, so the count read inside includes items just added.
        mMessageRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // 如果列表是空的,就不滚动;
                int dataSize = mMessageRecyclerView.getAdapter().getItemCount();
                if (dataSize < 1) return;
                mMessageRecyclerView.smoothScrollToPosition(dataSize - 1);
            }
        });
    }

    /**
     * 是否在底部位置
     *
     * @return true == 底部位置
     */
    private boolean isScrollLastPosition() {
        RecyclerView.LayoutManager manage = mMessageRecyclerView.getLayoutManager();
        int childCount = manage.getChildCount();
        // With no children laid out, for example an empty list, the list counts as being at the
        // bottom, so the first message scrolls.
        if (childCount == 0) return true;
        View lastChild = mMessageRecyclerView.getLayoutManager().getChildAt(childCount - 1);
        int position = manage.getPosition(lastChild);
        // Compares the adapter position of the last attached child with the last item: with 50
        // items, a last child at 49 gives true and one at 47 gives false.
        return position == manage.getItemCount() - 1;
    }

    /**
     * 安全移动到某一个位置
     */
    public void safeScrollToPosition(int position) {
        // Returns quietly when called before the view or its adapter exists.
        if (mMessageRecyclerView == null || mMessageRecyclerView.getAdapter() == null) {
            return;
        }

        int dataSize = mMessageRecyclerView.getAdapter().getItemCount();
        if (dataSize < 1) return;
        // Positions past the end are clamped to the last item: 20 items and position 30 scroll to
        // 19. This jump is instant, unlike the smooth scroll in delayScrollToBottom.
        if (position >= dataSize) {
            position = dataSize - 1;
        }
        mMessageRecyclerView.scrollToPosition(position);
    }

    /**
     * 当自定义键盘高度发生变化
     *
     * @param shown 是否显示
     */
    public void onCustomSoftKeyboardChanged(boolean shown) {
        mInputBar.onCustomSoftKeyboardChanged(shown);
        // Opening a keyboard shrinks the visible list, so it scrolls to keep the newest message in
        // view; hiding it does not scroll.
        if (shown) {
            delayScrollToBottom();
        }
    }

    /**
     * 设置系统的软件键盘隐藏与显示
     *
     * @param shown    键盘是否显示
     * @param keyboardHeight 键盘高度
     */
    public void onSystemSoftKeyboardChanged(boolean shown, int keyboardHeight) {
        mInputBar.onSystemSoftKeyboardChanged(shown, keyboardHeight);
        if (shown) {
            delayScrollToBottom();
        }
    }

    /**
     * 设置系统软键盘即将变化
     *
     * @param shown 是否显示
     */
    public void onSystemSoftKeyboardWillChange(boolean shown, int showTask) {

    }

    /**
     * 自定义键盘显示
     *
     * @param inputBar 输入条
     * @param contentView 内容
     * @param h 高度
     */
    public void onNeedShowCustomKeyboard(InputBar inputBar, View contentView, int h) {
        // Showing and hiding keyboards is left to the hosting ChatActivity, which owns the layout.
        mActivity.showCustomSoftKeyboard(contentView, h);
    }

    /**
     * 需要隐藏一个自定义键盘
     *
     * @param inputBar 输入条
     */
    public void onNeedHideCustomKeyboard(InputBar inputBar) {
        mActivity.hideCustomSoftKeyboard();
    }

    /**
     * 隐藏所有控件键盘
     *
     * @param inputBar 输入条
     */
    public void onNeedHideAllKeyboard(InputBar inputBar) {
        mActivity.hideAllKeyboard();
    }

    /**
     * 发送内容
     *
     * @param inputBar 输入条
     * @param content  消息
     * @param attr     附加属性
     */
    public void onSendContent(InputBar inputBar, Object content, @Nullable Map<String, Object> attr) {
        // 调用上传文件接口
        if (content instanceof ImageMessage) {
            sendRongImageMessage((ImageMessage) content);
        }
        else if (content instanceof CTImageMessage) {
            sendImageMessage((CTImageMessage) content);
        }
        else if (content instanceof CTLocationMessage) {
            sendLocationMessage((CTLocationMessage) content);
        }
        else if (content instanceof MessageContent) {
            sendMessage((MessageContent) content);
        }
    }

    /**
     * 当前自定义键盘是否显示
     *
     * @param inputBar 输入条
     * @return true == 显示
     */
    public boolean isCustomKeyboardShown(InputBar inputBar) {
        return mActivity.isCustomSoftKeyboardShown();
    }

    /**
     * 当前软件键盘是否显示
     *
     * @return true == 控件键盘显示,反之,false == 软件键盘隐藏
     */
    public boolean isSystemKeyboardShown(InputBar inputBar) {
        return mActivity.isSystemKeyboardShown();
    }

    /**
     * 通知界面Cell需要发生变化
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCellEvent(MessageCell.MessageCellEvent event) {
        // The event's objArg must be a MessageCell. A null cell, message or content ends handling
        // before any branch runs.
        MessageCell cell = (MessageCell) event.objArg;
        if (cell == null) {
            return;
        }

        io.rong.imlib.model.Message message = cell.getMessage();
        if (message == null) {
            return;
        }

        MessageContent reMessage = message.getContent();
        if (reMessage == null) {
            return;
        }

        boolean succeed = false;
        switch (event.what) {
            case 1: {
                // 点击重发消息按钮,重新发送该消息
                io.rong.imlib.model.Message msg = MessageCommonUtils.copyMessage(cell.getMessage());
                if (reMessage instanceof ImageMessage) {
                    IMManager.shareInstance().sendImageMessage(msg, null);
                }
                else if (reMessage instanceof CTImageMessage) {
                    sendImageMessage(msg);
                }
                else if (reMessage instanceof CTLocationMessage) {
                    sendLocationMessage(msg);
                }
                else {
                    IMManager.shareInstance().sendMessage(msg, null);
                }
            }
            break;
            // The menu is shown at the touch point, raised by 30 dp converted to pixels.
            case 2: {
                // 长按事件监听
                // 1.显示对话框
                mChatContentMenu.showPopupWindow((MessageCell) event.objArg
                        , event.getX()
                        , event.getY() - Dimension.dip2px(30.0f));
            }
            break;
            case 3: {
                // 点击删除按钮
                // 1.删除该消息
                // 2.删除显示列表中的数据
                // 3.通知删除事件
                int[] messageIds = new int[1];
                // The stored record is deleted first; the delete event and onDeleteMessage follow
                // only if the adapter also removed the item at the cell's position.
                messageIds[0] = message.getMessageId();
                IMManager.shareInstance().deleteMessage(messageIds, null);

                int position = cell.getPosition();
                succeed = getChatAdapter().removeMessage(position);
                if (succeed) {
                    EventBus.getDefault().post(new ChatDeleteMessageEvent(mActivity.getConversationType()
                            , mTargetId));
                    onDeleteMessage();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 删除一条消息后的回调
     */
    protected abstract void onDeleteMessage();

    /***
     * 设置聊天页面的回调数据
     *
     * @param event 结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatSetResultEvent(ChatSetResultEvent event) {
        if (event.getResult() != null) {
            // putAll overwrites keys present in the event's bundle and keeps the rest, unlike
            // setResult, which replaces the whole bundle.
            mResultBundle.putAll(event.getResult());
        }
    }


    /**
     * 通知页面消息会话列表数据发生变化
     *
     * @param conversation 更新事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveConversationEvent(ChatUpdateEvent conversation) {
        // A second flush path besides left == 0 in onReceived. Being sticky, it also runs with the
        // last posted event when the fragment registers in onCreate.
        if (conversation.what == ChatUpdateEvent.RECEIVE_CONVERSATION_MESSAGE && mTempMessages.size() > 0) {
            addAllNewMessage(mTempMessages);
            mTempMessages.clear();
        }
    }

    /**
     * 保存消息
     *
     * @param opId    各类型对应的计数
     * @param opType  操作类型
     */
    protected void saveChatCount(Map<Integer, Integer> opId, final int opType) {
        // An empty map returns at once and queues no work.
        if (opId.size() <= 0) {
            return;
        }

        // The JSON-like string is built on a worker thread; opType and mTargetId are read from the
        // enclosing scope.
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask<Object, String>() {
            @Nullable
            @Override
            protected String doInBackground(@Nullable Object o) {
                String retJson = "json=[";
                // Fields are formatted without quotes around keys or string values, so opId and
                // userId appear bare.
                String jsonFormat = "{opType:%d,opId:%s,userId:%s,type:%d,count:%d}";

                Set<Map.Entry<Integer, Integer>> entrySet = opId.entrySet();
                for (Map.Entry<Integer, Integer> key : entrySet) {
                    int type = key.getKey();

                    int count = opId.get(type);
                    String json = String.format(jsonFormat, opType
                            , mTargetId
                            , String.valueOf(Session.getSession().getUser().getId())
                            , type
                            , count);
                    retJson = retJson.concat(json + ",");
                }

                if (retJson.lastIndexOf(",") != -1) {
                    // The trailing comma is swapped for "]": one entry with type 2, count 5 and
                    // opType 1 gives json=[{opType:1,opId:<target>,userId:<id>,type:2,count:5}].
                    retJson = retJson.substring(0, retJson.length() - 1) + "]";
                }
                return retJson;
            }

            @Override
            protected void onPostExecute(@Nullable String s) {

            }
        });
    }
}
