/*
 * Wraps the IM client in a process-wide singleton that construction registers for login events on
 * EventBus and as the client's receive and connection-status listener. Outgoing messages have
 * their app target id swapped for the IM account before sending and restored before send listeners
 * hear the outcome. Incoming messages get the reverse mapping, then feed discover handling, push
 * handling, ringtone and chat-update events before going to MessageDispatcher. Friend
 * conversations and discover friends are stored through DAOs that are created lazily and rebuilt
 * when the session token changes.
 */
package com.gartarex.outlander.im;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pelvilix.thread.GlobalThreadQueue;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.activity.im.event.ChatUpdateEvent;
import com.gartarex.outlander.activity.im.event.DiscoverEvent;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.dao.DiscoverFriendDao;
import com.gartarex.outlander.dao.FriendConversationDao;
import com.gartarex.outlander.entity.DiscoverFriendEntity;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.im.command.CommandMessageManager;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.im.message.CTLocationMessage;
import com.gartarex.outlander.im.message.CTTextMessage;
import com.gartarex.outlander.im.utils.MessageCommonUtils;
import com.gartarex.outlander.im.utils.PushNotifyUtils;
import com.gartarex.outlander.manager.NotifyRingtoneManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;
import com.gartarex.outlander.utils.ResultCallback;
import com.orhanobut.logger.Logger;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.SendImageMessageCallback;
import io.rong.imlib.RongIMClient.SendMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * IM Manager
 */
public class IMManager implements RongIMClient.OnReceiveMessageListener, RongIMClient.ConnectionStatusListener {
  /**
   * Key prefix that marks private-conversation entries in mTempMessagesMap.
   */
  private static final String PRIVATE_PREFIX = "p_";
  private static final String GROUP_PREFIX = "g_";

  /**
   * Created lazily by shareInstance under the class lock.
   */
  private static IMManager shareInstance;

  /**
   * Passed to the client by deleteMessage when the caller gives no callback; it ignores both
   * outcomes.
   */
  private final static RongIMClient.ResultCallback<Boolean> EmptyResultCallbackWithBoolean =
      new RongIMClient.ResultCallback<Boolean>() {

        @Override
        public void onSuccess(Boolean aBoolean) {

        }

        @Override
        public void onError(RongIMClient.ErrorCode e) {

        }
      };

  /**
   * Built by initDB and replaced whenever the session token changes.
   */
  private FriendConversationDao mConversationDao;
  /**
   * Token the current mConversationDao was built for; initDB compares it with the session token to
   * detect a new session.
   */
  private CharSequence mCurrentToken;
  /**
   * Recomputed for every received message by isNeedPlayRingTone.
   */
  private boolean mNeedPlayRingtone = true;
  /**
   * Starts true and onReceived only ever sets it to true; it is checked before posting the
   * chat-update event.
   */
  private boolean mNeedSendEvent = true;
  /**
   * Latest non-text message per conversation; a newer message for the same key replaces the older
   * one.
   */
  private HashMap<String, Message> mTempMessagesMap = new HashMap<>();
  private MessageDispatcher mMessageDispatcher;
  /**
   * Rebuilt by initDiscoverDB on each discover operation while a token exists; null until the
   * first call with a non-empty token.
   */
  private DiscoverFriendDao mDiscoverDao;
  /**
   * onChanged copies this list under its own lock before calling the listeners.
   */
  private final LinkedList<OnConnectionStatusListener> mStatusListeners;
  /**
   * Kept in insertion order; the add method rejects null and duplicates.
   */
  private final LinkedList<OnSendMessageListener> mSendMessageListeners;
  private final LinkedList<OnClearUnreadMessageListener> mOnClearUnreadMessageListeners;


  /**
   * Runs once, through shareInstance. Registering as receive and status listener routes incoming
   * messages to onReceived and status changes to onChanged. If one custom type lacks its
   * annotation, the stack trace is printed and the types after it in the try block are not
   * registered, but construction still finishes.
   */
  private IMManager() {
    EventBus.getDefault().register(this);
    mMessageDispatcher = new MessageDispatcher();
    mStatusListeners = new LinkedList<>();
    mSendMessageListeners = new LinkedList<>();
    mOnClearUnreadMessageListeners = new LinkedList<>();
    RongIMClient.setOnReceiveMessageListener(this);
    RongIMClient.setConnectionStatusListener(this);
    try {
      RongIMClient.registerMessageType(CTImageMessage.class);
      RongIMClient.registerMessageType(CTLocationMessage.class);
      RongIMClient.registerMessageType(CTTextMessage.class);
    } catch (AnnotationNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Synchronized so concurrent first calls create just one instance, and the constructor's
   * EventBus and client registrations happen only once.
   */
  @NonNull
  public static synchronized IMManager shareInstance() {
    if (shareInstance == null) {
      shareInstance = new IMManager();
    }
    return shareInstance;
  }

  /**
   * Push configuration and command-message setup run only in the main and push processes, while
   * the client itself is initialised in every process that calls this.
   */
  public static void init() {
    if (MyApplication.getInstance().isMainProcess() || MyApplication.getInstance()
        .isPushProcess()) {//只有主进程和push进程才配置推送
      PushConfig config = new PushConfig.Builder().enableHWPush(true)
          .enableMiPush("MI_PUSH_APP_ID", "MI_PUSH_APP_KEY").enableFCM(true).build();
      RongPushClient.setPushConfig(config);
      CommandMessageManager.init();
    }
    RongIMClient.init(MyApplication.getContext());
  }

  /**
   * 添加一个OnSendMessageListener
   */
  public void addOnSendMessagelistener(OnSendMessageListener listener) {
    // Null and already-registered listeners are ignored, so each listener is told at most once per
    // send outcome.
    if (listener == null || mSendMessageListeners.contains(listener)) {
      return;
    }
    mSendMessageListeners.add(listener);
  }

  /**
   * 移除OnSendMessageListener
   */
  public void removeOnSendMessageListener(OnSendMessageListener listener) {
    // Null is ignored; removing a listener that was never added changes nothing.
    if (listener == null) {
      return;
    }
    mSendMessageListeners.remove(listener);
  }

  /**
   * Forwards to MessageDispatcher; the nullable target id, content class and receiver pass through
   * as given.
   */
  public void registerMessageReceiver(Conversation.ConversationType type, @Nullable String targetId,
                                      @Nullable Class<? extends MessageContent> _class,
                                      @Nullable MessageDispatcher.MessageReceiver receiver) {
    mMessageDispatcher.register(type, targetId, _class, receiver);
  }

  /**
   * Same as the overload above, with an explicit priority handed to the dispatcher.
   */
  public void registerMessageReceiver(Conversation.ConversationType type, @Nullable String targetId,
                                      @Nullable Class<? extends MessageContent> _class,
                                      @Nullable MessageDispatcher.MessageReceiver receiver, int priority) {
    mMessageDispatcher.register(type, targetId, _class, receiver, priority);
  }

  public void unregisterMessageReceiver(@NonNull MessageDispatcher.MessageReceiver receiver) {
    mMessageDispatcher.unregister(receiver);
  }

  public void clearAllMessageReceiver() {
    mMessageDispatcher.clear();
  }

  /**
   * 登录事件 what == 2 时断开IM连接
   */
  @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
  public void loginHandle(LoginManager.LoginEvent event) {
    // Other login events pass through untouched; priority 100 on the main thread puts this ahead
    // of lower-priority main-thread subscribers to the same event.
    if (event.what == LoginManager.LoginEvent.EVENT_LOGOUT) {
      disconnect();
    }
  }

  public void insertConversation(FriendInfoEntity conversation) {
    // initDB first, so the DAO exists and belongs to the current session token.
    initDB();
    mConversationDao.insert(conversation);
  }


  /**
   * 获取所有好友信息
   */
  public List<FriendInfoEntity> getAllFriend() {
    initDB();
    return mConversationDao.getAllFriend();
  }

  /**
   * conversationType is handed to the DAO's token lookup as is.
   */
  public FriendInfoEntity getConversationByToken(String conversationType) {
    initDB();
    return mConversationDao.getConversationByToken(conversationType);
  }

  public void updateConversation(FriendInfoEntity conversation) {
    // Null returns before the database is touched.
    if (conversation == null) {
      return;
    }
    initDB();
    mConversationDao.updateConversation(conversation);
  }

  public static boolean isConnectedStatus(ConnectionStatus connectionStatus) {
    return connectionStatus == ConnectionStatus.CONNECTED;
  }

  /**
   * Reads the client's live status; CONNECTING and every other state count as not connected.
   */
  public static boolean isConnected() {
    return RongIMClient.getInstance().getCurrentConnectionStatus() ==
        ConnectionStatus.CONNECTED;
  }

  public ConnectionStatus getConnectStatus() {
    return RongIMClient.getInstance().getCurrentConnectionStatus();
  }

  /**
   * logout ends the client session, while disconnectReceivePush below calls disconnect with true
   * instead.
   */
  public synchronized void disconnect() {
    RongIMClient.getInstance().logout();
  }
  public synchronized void disconnectReceivePush() {
    RongIMClient.getInstance().disconnect(true);
  }

  /**
   * userId goes to the client as given, without the app-id-to-IM-account mapping used by
   * getUnreadMessageCount; the outcome is only logged.
   */
  public void clearUnreadMessageCount(String userId) {
    RongIMClient.getInstance()
        .clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, userId,
            new RongIMClient.ResultCallback<Boolean>() {
              @Override
              @SuppressLint("LongLogTag")
              public void onSuccess(Boolean aBoolean) {
                Log.i("clearUnreadMessageCount_onSuccess", "aBoolean");
              }

              /**
               * 请求错误。
               *
               * @param errorCode 错误码。
               */
              @SuppressLint("LongLogTag")
              @Override
              public void onError(RongIMClient.ErrorCode errorCode) {
                Log.i("clearUnreadMessageCount_onError", "onError" + errorCode.getMessage());
              }
            });
  }


  public int getUnreadMessageCount(final Conversation.ConversationType type,
                                   String targetId) {
    // The client keys conversations by IM account, so the app id is mapped before the lookup.
    final String rongTargetId = MessageCommonUtils.AppTargetIdToIMAccount(type, targetId);
    return RongIMClient.getInstance().getUnreadCount(type, rongTargetId);
  }


  public void getHistoryMessage(final Conversation.ConversationType type, final String appTargetId,
                                int localId, int count,
                                final RongIMClient.ResultCallback<List<Message>> callback) {
    // An empty app id returns without ever calling the callback.
    if (TextUtils.isEmpty(appTargetId)) {
      return;
    }
    final String rongTargetId = MessageCommonUtils.AppTargetIdToIMAccount(type, appTargetId);
    RongIMClient.getInstance()
        .getHistoryMessages(type, rongTargetId, localId, count,
            new RongIMClient.ResultCallback<List<Message>>() {
              @Override
              public void onSuccess(List<Message> messages) {
                // Only chat content is rewritten back to app ids; other messages reach the
                // callback with their IM ids.
                for (Message message : messages) {
                  if (!MessageCommonUtils.isChatMessageContent(message.getContent())) {
                    continue;
                  }
                  String sendTargetId = MessageCommonUtils.appTargetIdFromMessage(message);
                  String senderId = MessageCommonUtils.appSenderIdFromMessage(message);
                  message.setTargetId(sendTargetId);
                  message.setSenderUserId(senderId);
                }
                // The callback receives the same list, mutated in place.
                callback.onSuccess(messages);
              }

              @Override
              public void onError(RongIMClient.ErrorCode e) {

              }
            });
  }

  public Message getLastMessage(final Conversation.ConversationType conversationType,
                                String targetId) {
    List<Message> messages =
        RongIMClient.getInstance().getLatestMessages(conversationType, targetId, 1);
    // A null or empty result from the client gives null.
    return (messages == null || messages.size() <= 0) ? null : messages.get(0);
  }

  public void deleteMessage(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
    // An empty array, or one whose first id is 0, returns without calling back; a null array
    // throws on length.
    if (messageIds.length == 0 || messageIds[0] == 0) {
      return;
    }
    // A null callback is replaced so the client always receives one.
    callback = callback == null ? EmptyResultCallbackWithBoolean : callback;
    RongIMClient.getInstance().deleteMessages(messageIds, callback);
  }

  public void setMessageExtra(int messageId, String extra) {
    // No completion callback is passed, so the result is not observed.
    RongIMClient.getInstance().setMessageExtra(messageId, extra, null);
  }

  /**
   * The target id is swapped to the IM account for sending and restored in notifySendMessage.
   * Listeners and callback therefore see the caller's app id. The sender is set to the connected
   * IM user's id.
   */
  public void sendMessage(Message message, final SendMessageCallback callback) {
    // Held so notifySendMessage can put it back after the client has used the IM account.
    final String appTargetId = message.getTargetId();
    User user = Session.getSession().getUser();
    TextUtils.isEmpty(user.getImAccount());
    String senderId;
    senderId = RongIMClient.getInstance().getCurrentUserId();

    message.setTargetId(MessageCommonUtils.AppTargetIdToIMAccount(message));
    message.setSenderUserId(senderId);
    // Extra data from the content is sent as the push payload string, next to the notification
    // text built by PushNotifyUtils.
    JSONObject pushData = MessageCommonUtils.getContentExtra(message.getContent());
    RongIMClient.getInstance()
        .sendMessage(message.getConversationType(), message.getTargetId(), message.getContent(),
            PushNotifyUtils.messageToNotifyContent(0, message), pushData.toString(),
            new RongIMClient.SendMessageCallback() {

              @Override
              public void onError(Integer messageId, ErrorCode errorCode) {
                // The client-assigned id is written onto the caller's message before listeners or
                // the callback see it.
                message.setMessageId(messageId);
                // Listeners run before the caller's callback in both outcomes.
                notifySendMessage(MessageStatus.SEND_FAIL, errorCode);
                Logger.i("消息发送失败" + errorCode);
                if (callback != null) {
                  callback.onError(messageId, errorCode);
                }
              }

              @Override
              public void onSuccess(Integer messageId) {
                message.setMessageId(messageId);
                Logger.i("消息发送成功" + message.getContent().toString());
                notifySendMessage(MessageStatus.SEND_SUCCEED, null);
                if (callback != null) {
                  callback.onSuccess(messageId);
                }
              }

              // Restores the app target id on the shared message, then calls send listeners in
              // registration order, skipping nulls. The loop walks the live list, so listeners
              // must not add or remove send listeners from inside onSendMessage.
              private void notifySendMessage(MessageStatus status, ErrorCode errorCode) {
                message.setTargetId(appTargetId);
                for (OnSendMessageListener onSendMessageListener : mSendMessageListeners) {
                  if (onSendMessageListener != null) {
                    onSendMessageListener.onSendMessage(message, status, errorCode);
                  }
                }
                GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
                  @Override
                  public void run() {

                  }
                });
              }
            }, null);
  }

  /**
   * Same target swap as sendMessage, but the sender is not set and no message id is copied. Unlike
   * sendMessage, the caller's callback runs before listeners are notified, and listeners get the
   * original image object, not the message passed to the client callback.
   */
  public void sendImageMessage(Message image, final SendImageMessageCallback callback) {
    final String appTargetId = image.getTargetId();
    image.setTargetId(MessageCommonUtils.AppTargetIdToIMAccount(image));
    JSONObject pushData = MessageCommonUtils.getContentExtra(image.getContent());
    RongIMClient.getInstance()
        .sendImageMessage(image.getConversationType(), image.getTargetId(), image.getContent(),
            PushNotifyUtils.messageToNotifyContent(0, image), pushData.toString(),
            new SendImageMessageCallback() {

              @Override
              public void onAttached(Message message) {
                if (callback != null) {
                  callback.onAttached(message);
                }
              }

              @Override
              public void onError(Message message, ErrorCode errorCode) {
                if (callback != null) {
                  callback.onError(message, errorCode);
                }
                notifySendMessage(MessageStatus.SEND_FAIL, errorCode);
              }

              @Override
              public void onSuccess(Message message) {
                if (callback != null) {
                  callback.onSuccess(message);
                }
                notifySendMessage(MessageStatus.SEND_SUCCEED, null);
              }

              @Override
              public void onProgress(Message message, int progress) {
                if (callback != null) {
                  callback.onProgress(message, progress);
                }
              }

              private void notifySendMessage(MessageStatus status, ErrorCode errorCode) {
                image.setTargetId(appTargetId);
                for (OnSendMessageListener onSendMessageListener : mSendMessageListeners) {
                  if (onSendMessageListener != null) {
                    onSendMessageListener.onSendMessage(image, status, errorCode);
                  }
                }
                GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
                  @Override
                  public void run() {

                  }
                });
              }
            });
  }

  /**
   * Adapts the client's callback to the app's ResultCallback, with errors going to onFailure; a
   * null callback drops both outcomes.
   */
  public void getConversationList(final ResultCallback<List<Conversation>, RongIMClient.ErrorCode> callback) {
    RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
      @Override
      public void onSuccess(List<Conversation> list) {
        if (callback != null) {
          callback.onSuccess(list);
        }
      }

      @Override
      public void onError(RongIMClient.ErrorCode e) {
        if (callback != null) {
          callback.onFailure(e);
        }
      }
    });
  }

  public void insertMessage(ConversationType conversationType, Message message) {
    // The sender is mapped with the given conversation type and the target with the message
    // overload; no result callback is passed.
    String senderIMAccount = MessageCommonUtils
        .AppTargetIdToIMAccount(conversationType, message.getSenderUserId());
    String targetIMAccount = MessageCommonUtils.AppTargetIdToIMAccount(message);
    RongIMClient.getInstance()
        .insertMessage(conversationType, targetIMAccount, senderIMAccount, message.getContent(),
            null);
  }

  public synchronized void connect() {
    final User user = Session.getSession().getUser();
    // Not logged in returns without contacting the client; the user's IM account is passed as the
    // connect token.
    if (!Session.getSession().isLogin()) {
      return;
    }
    Logger.i("user.getImAccount():" + user.getImAccount());

    // Each outcome is only logged here.
    RongIMClient.connect(user.getImAccount(), new RongIMClient.ConnectCallback() {
      @Override
      public void onTokenIncorrect() {
        Logger.i("融云---onTokenIncorrect：" + user.getImAccount());
      }

      @Override
      public void onSuccess(String userid) {
        Logger.i("融云---onSuccess" + userid);
      }

      @Override
      public void onError(RongIMClient.ErrorCode errorCode) {
        Logger.i("融云---onError" + errorCode.getValue() + "Message:" + errorCode.getMessage());
      }
    });
  }


  @Override
  public boolean onReceived(Message message, int left) {
    Logger.i("我收到了消息" + message.getContent());
    // Ids are rewritten to app ids before anything else, so every later step and every dispatched
    // receiver sees app ids, even when the content then turns out to be null.
    String appTargetId = MessageCommonUtils.appTargetIdFromMessage(message);
    message.setTargetId(appTargetId);
    message.setSenderUserId(MessageCommonUtils.appSenderIdFromMessage(message));
    if (message.getContent() == null) {
      return false;
    }
    boolean pushResult;
    if (message.getContent() instanceof TextMessage) {
      // Text content goes to discover handling and is never cached.
      insertDiscover((TextMessage) message.getContent());
    }
    pushResult = PushMessageHandler.receiveMessage(message, left);
    mNeedPlayRingtone = isNeedPlayRingTone(pushResult, message.getContent());
    if (left > 0) {
      mNeedSendEvent = true;
    }
    NotifyRingtoneManager.getInstance().playMsgRingtone(message);
    // With a batch of three, left runs 2, 1, 0, so only the third message can post the sticky
    // event, and only for non-text content.
    if (mNeedSendEvent && left == 0) {
      if (!(message.getContent() instanceof TextMessage)) {
        EventBus.getDefault().postSticky(new ChatUpdateEvent(ChatUpdateEvent.RECEIVE_CONVERSATION_MESSAGE));
      }
    }
    if (!(message.getContent() instanceof TextMessage)) {
      cacheMessage(message);
    }
    // The dispatcher's answer becomes the return value to the client.
    return mMessageDispatcher.dispatch(message, left);
  }

  private boolean isNeedPlayRingTone(boolean pushResult, MessageContent content) {
    // True only when push handling did not take the message and the content is chat content.
    return !pushResult && MessageCommonUtils.isChatMessageContent(content);
  }

  // 按会话缓存最近收到的非文本消息，私聊会话的 key 带 "p_" 前缀
  private void cacheMessage(Message message) {
    if (message == null) {
      return;
    }
    String targetId = message.getTargetId();
    // Example: target 42 gives key p_42 in a private chat and 42 otherwise, so the two
    // conversations never overwrite each other.
    if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
      mTempMessagesMap.put(PRIVATE_PREFIX + targetId, message);
    } else {
      mTempMessagesMap.put(targetId, message);
    }

  }

  @Override
  public void onChanged(ConnectionStatus connectionStatus) {
    isConnectedStatus(connectionStatus);
    // Listeners run on a snapshot taken under the list lock, so they may register or unregister
    // during the callback.
    boolean isReturn = false;
    ArrayList<OnConnectionStatusListener> list;
    synchronized (mStatusListeners) {
      list = new ArrayList<>(mStatusListeners);
    }

    for (int i = 0, size = list.size(); i < size; i++) {
      // |= evaluates every listener even after one returns true; any true result skips the logging
      // below.
      isReturn |= list.get(i).onChanged(connectionStatus);
    }
    if (isReturn) {
      return;
    }
    // Logging only; being kicked offline logs nothing.
    switch (connectionStatus) {
      case NETWORK_UNAVAILABLE:
        Logger.i("网络不可用");
        break;
      case CONNECTED:
        Logger.i("连接成功");
        break;
      case CONNECTING:
        Logger.i("连接中");
        break;
      case DISCONNECTED:
        Logger.i("断开连接");
        break;
      case KICKED_OFFLINE_BY_OTHER_CLIENT:
        break;
      case TOKEN_INCORRECT:
        Logger.i("Token 不正确");
        break;
      case SERVER_INVALID:
        Logger.i("服务器异常或无法连接");
        break;
      default:
        break;
    }
  }

  private void initDB() {
    // A non-empty token different from mCurrentToken means a new session: the DAO is rebuilt and
    // the IM accounts in MessageCommonUtils are reset. With an empty or unchanged token the
    // existing DAO is kept, or created if there is none yet.
    if (!TextUtils.isEmpty(Session.getSession().getUser().getToken()) && !TextUtils
        .equals(mCurrentToken, Session.getSession().getUser().getToken())) {
      mCurrentToken = Session.getSession().getUser().getToken();
      mConversationDao = new FriendConversationDao();
      MessageCommonUtils.resetIMAccount();
    } else if (mConversationDao == null) {
      mConversationDao = new FriendConversationDao();
    }
  }

  private void initDiscoverDB() {
    // A fresh DAO is made on every call while a token exists; with an empty token the previous
    // one, possibly null, stays.
    if (!TextUtils.isEmpty(Session.getSession().getUser().getToken())) {
      mDiscoverDao = new DiscoverFriendDao();
    }
  }


  /**
   * 发现页面好友的表
   */
  public void insertDiscover(TextMessage content) {
    String text = content.getContent();
    // The greeting phrase is checked first, so a text holding both phrases is only stored and
    // never posts the friend-acceptance event; text with neither phrase does nothing.
    if (text.contains("跟你打了个招呼")) {
      initDiscoverDB();
      DiscoverFriendEntity discoverFriendEntity = DiscoverFriendEntity.obtain(content);
      mDiscoverDao.insert(discoverFriendEntity);
      // The store event is a plain post, while the acceptance below is sticky.
      EventBus.getDefault().post(new DiscoverEvent(DiscoverEvent.WHAT_RECEIVE_INSERT));
    } else if (text.contains("已同意加为好友")) {
      EventBus.getDefault().postSticky(new ChatUpdateEvent(ChatUpdateEvent.RECEIVE_NEW_FRIEND_AGREE));
    }
  }

  /**
   * 查询发现页面中的所有好友信息
   */
  public List<DiscoverFriendEntity> findAllDiscoverFriend() {
    initDiscoverDB();
    // An empty list, not null, when no token has been seen yet.
    if (mDiscoverDao != null) {
      return mDiscoverDao.selectAll();
    } else {
      return new ArrayList<>();
    }
  }

  /**
   * 更新发现页面中的好友信息
   */
  public boolean updateDiscoverFriend(DiscoverFriendEntity info) {
    initDiscoverDB();
    if (mDiscoverDao != null) {
      // False when no DAO exists, otherwise the DAO's result.
      return mDiscoverDao.updateFriendInfo(info);
    }
    return false;
  }

  public boolean deleteDiscoverFriend(DiscoverFriendEntity info) {
    initDiscoverDB();
    if (mDiscoverDao != null) {
      return mDiscoverDao.deleteDiscoverFriend(info);
    }
    return false;
  }

  public interface OnSendMessageListener {
    /**
     * Called once per send outcome, after the app target id is restored; errorCode is null on
     * success.
     */
    void onSendMessage(final Message message, MessageStatus status, final ErrorCode errorCode);
  }


  public interface OnConnectionStatusListener {
    /**
     * Returning true skips IMManager's own status logging for that change.
     */
    boolean onChanged(ConnectionStatus connectionStatus);
  }

  public interface OnClearUnreadMessageListener {
    void clearUnreadMessage(ConversationType conversationType, String appTargetId);
  }

  //0 成功 1 失败 2 未发送
  public enum MessageStatus {
    SEND_SUCCEED(0, "succeed"),
    SEND_FAIL(1, "fail"),
    NONE(2, "none");


    /**
     * The constructor overwrites both initial values for every constant.
     */
    private int value = 1;
    private String name = "";


    MessageStatus(int value, String name) {
      this.value = value;
      this.name = name;
    }


    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
  }
}
