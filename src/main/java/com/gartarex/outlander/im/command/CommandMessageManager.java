/*
 * Routes incoming IM command messages to handlers chosen by command name. A lazily created
 * singleton registers itself with IMManager as a message receiver and with the default EventBus.
 * onReceived takes the data and name out of CommandMessage or CommandNotificationMessage content
 * and hands them to newCommand, which looks up the handler registered through addHandler. Handlers
 * implementing TimeoutCommandMessageHandler are queued on a TimeoutHandler under a tag taken from
 * the data. Other handlers run on a work thread when called from the main thread, and inline
 * otherwise. For chat content it keeps per-user caches that are cleared whenever the logged-in
 * user id changes.
 */
package com.gartarex.outlander.im.command;

import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.utls.TimeoutHandler;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.im.MessageDispatcher;
import com.gartarex.outlander.im.command.handler.NewFriendHandler;
import com.gartarex.outlander.im.command.handler.RequestNewFriendHandler;
import com.gartarex.outlander.im.utils.MessageCommonUtils;
import com.gartarex.outlander.manager.UserInfoManager;
import com.gartarex.outlander.session.Session;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommandMessageManager implements MessageDispatcher.MessageReceiver {

    private static CommandMessageManager mCommandMessageManager;

    /**
     * Keyed by CommandMessageHandler.getName(); a later handler with the same name replaces the
     * earlier one.
     */
    private HashMap<String, CommandMessageHandler> mCommandMessageHandlers = new HashMap<>();
    /**
     * Ids of private-chat targets, checked in onReceived; emptied on a user switch, and entries
     * are removed on a friend-delete event.
     */
    private HashMap<String, Object> mExistedUsers = new HashMap<>(100);
    private HashMap<String, Object> mExistedGroups = new HashMap<>(50);

    private static final Object PRESENT = new Object();
    private TimeoutHandler mTimeoutHandler = new TimeoutHandler();
    /**
     * Id of the user the caches belong to; it starts at 0, so the first chat message clears the
     * caches and sets it.
     */
    private long mCurrentUserId;

    /**
     * Registration happens only here, so only the single instance built by getInstance receives
     * messages and events.
     */
    private CommandMessageManager() {
        addHandler(new NewFriendHandler());
        addHandler(new RequestNewFriendHandler());

        IMManager.shareInstance().registerMessageReceiver(Conversation.ConversationType.NONE, null, null, this);
        EventBus.getDefault().register(this);
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances that would both register
     * themselves.
     */
    public static synchronized CommandMessageManager getInstance() {
        if (mCommandMessageManager == null) {
            mCommandMessageManager = new CommandMessageManager();
        }
        return mCommandMessageManager;
    }

    public static void init() {
        getInstance();
    }

    @Override
    public synchronized boolean onReceived(Message message, int left) {
        if (message.getContent() instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage)message.getContent();
            newCommand(message, commandMessage.getData(), commandMessage.getName());
        } else if (message.getContent() instanceof CommandNotificationMessage) {
            CommandNotificationMessage commandNotificationMessage = (CommandNotificationMessage)message.getContent();
            newCommand(message, commandNotificationMessage.getData(), commandNotificationMessage.getName());
        } else if (MessageCommonUtils.isChatMessageContent(message.getContent())) {
            String targetId = message.getTargetId();
            long userId = Session.getSession().getUser().getId();
            // A different logged-in user invalidates both caches, so they are emptied before the
            // lookup below.
            if (mCurrentUserId != userId) {
                mExistedUsers.clear();
                mExistedGroups.clear();
                mCurrentUserId = userId;
            }

            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                if(mExistedUsers.containsKey(targetId)) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 处理命令的方式:
     *    根据命令名称对应的Handler来分发
     *    在Handler中完成命令的处理, 并发出通知
     *
     * TimeoutCommandMessageHandler 按 taskTag 延时处理;
     * 其他Handler在主线程调用时转到工作线程, 否则在当前线程直接调用
     */
    public void newCommand(String commandData, String commandId) {
        newCommand(null, commandData, commandId);
    }

    public void newCommand(final Message originMessage, final String commandData, final String commandId) {
        // Command names with no registered handler are ignored without any error.
        final CommandMessageHandler handler = mCommandMessageHandlers.get(commandId);
        if (handler == null) {
            return;
        }
        if (handler instanceof  TimeoutCommandMessageHandler) {
            final TimeoutCommandMessageHandler timeoutHandler = (TimeoutCommandMessageHandler)handler;
            // The tag groups the task inside mTimeoutHandler, and the handler is run from there
            // rather than inline; when it fires, given the value 2 below, is decided by
            // TimeoutHandler.
            String taskTag = timeoutHandler.getTaskTag(commandData);
            float HANDLER_OUT_TIME = 2;
            mTimeoutHandler.addHandler(taskTag, HANDLER_OUT_TIME, new Runnable() {
                @Override
                public void run() {
                    timeoutHandler.handle(originMessage, commandData);
                }
            });
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handler.handle(originMessage, commandData);
            }
        };

        // A caller on the main thread has the call moved to the work queue; a caller already off
        // the main thread runs the handler directly and waits for it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalThreadQueue.shareInstance().postToWork(runnable);
        } else {
            handler.handle(originMessage, commandData);
        }
    }

    void addHandler(CommandMessageHandler handler) {
        if (handler != null) {
            mCommandMessageHandlers.put(handler.getName(), handler);
        }
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginManager.LoginEvent event) {
        // Login only makes sure the singleton exists; since this subscriber is that instance, init
        // just returns it here.
        if (event.what == LoginManager.LoginEvent.EVENT_LOGGED) {
            CommandMessageManager.init();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoManager.UserInfoEvent event) {
        if (event.what == UserInfoManager.UserInfoEvent.EVENT_ACCEPT_FRIEND_DELETE) {
            // objArg must be non-null, because toString is called on it to get the user id key.
            String userId = event.objArg.toString();
            mExistedUsers.remove(userId);
        }
    }

    /**
     * Contract for a command handler: getName() is the routing key, and handle() gets the original
     * message (null when called through the two-argument newCommand) plus the raw data string.
     */
    public interface CommandMessageHandler {

        String getName();

        /**
         * It's possible execute at WORK thread
         */
        @WorkerThread
        void handle(Message originMessage, String data);
    }

    /**
     * Handlers of this kind are never run directly; getTaskTag derives, from the data, the tag
     * under which the delayed task is queued.
     */
    public interface TimeoutCommandMessageHandler extends CommandMessageHandler {

        String getTaskTag(String data);
    }
}
