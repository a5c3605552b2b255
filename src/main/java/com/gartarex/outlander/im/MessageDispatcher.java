package com.gartarex.outlander.im;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 消息分发器, 负责对接收到的IM消息进行分发处理. 检查哪些模块或者Activity, Fragment等组件需要对那些消息感兴趣.
 */
public class MessageDispatcher {

    /**
     * 保存每个消息Key所对应的MessageReceiver列表, 此处采用线程安全的ConcurrentHashMap, 使得在MessageDispatcher调度
     * 消息接收对象时, 可以安全的对这些对象实例随意增删操作.
     */
    private ConcurrentHashMap<String, List<MessageReceiverContext>> mReceiverMap = new ConcurrentHashMap<>(2000);
    /**
     * 用于记录每个MessageReceiver所关联的Key值, 以方便在MessageReceiver销毁时, 可以快速从mReceiverMap中将其移除.
     * hahcode对应的是MessageReceiver对象的hashcode;
     * 值类型List<String>保存了注册进mReceiverMap的每个节点Key值.
     */
    private ConcurrentHashMap<Integer, List<String>> mReceiverKeyMap = new ConcurrentHashMap<>(100);

    /**
     * 用于在后台线程中分发消息的线程池.
     */
    private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(2, 3, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Package-private, so only classes in this package create a dispatcher.
     */
    MessageDispatcher() {
    }

    /**
     * 注册指定的消息接收器
     *
     * @param type        会话类型
     * @param targetId    会话id
     * @param contentType 消息类型
     * @param receiver    消息接收器, 如果发现之前已经存在, 则新注册的相关选项将覆盖之前注册的选项值
     */
    void register(Conversation.ConversationType type, @Nullable String targetId, @Nullable Class<? extends MessageContent> contentType, @Nullable MessageReceiver receiver) {
        // Registers with the default priority 0.
        register(type, targetId, contentType, receiver, 0);
    }

    /**
     * 注册指定的消息接收器
     *
     * @param type        会话类型
     * @param targetId    会话id
     * @param contentType 消息类型
     * @param receiver    消息接收器, 如果发现之前已经存在, 则新注册的相关选项将覆盖之前注册的选项值
     * @param priority    消息接收器的优先级, 若出现多个消息接收器都对同一消息感兴趣, 则优先级高的接收器被调用(消息处理完后, 就不会再对低优先级的接收器进行调用).
     *                    当其他参数都相同时, 优先级高的接收器会出现在接收器回调列表的前面(靠近队头)
     */
    synchronized void register(Conversation.ConversationType type, @Nullable String targetId, @Nullable Class<? extends MessageContent> contentType, @Nullable MessageReceiver receiver, int priority) {
        // A null receiver is ignored and nothing is recorded for it.
        if (receiver == null) {
            return;
        }

        //构建Key
        String key = makeKey(type, targetId, contentType);

        // Each key owns one list, created on first registration. Every read or write of that list
        // holds the list's own monitor. register and unregister also hold the dispatcher's, so a
        // list that unregister empties and drops is never the one a registration is added to.
        List<MessageReceiverContext> receivers = mReceiverMap.get(key);

        if (receivers == null) {
            receivers = new LinkedList<>();
            mReceiverMap.put(key, receivers);
        }

        // register, unregister and margeReceivers all lock this same list. A dispatch snapshot is
        // therefore never built while the list is changing.
        synchronized (receivers) {
            MessageReceiverContext context = new MessageReceiverContext(receiver, priority);
            // indexOf goes through MessageReceiverContext.equals, which compares the referenced
            // receivers. Registering the same receiver under the same key again only updates its
            // priority and never adds a duplicate.
            int index = receivers.indexOf(context);
            if (index != -1) {
                receivers.get(index).priority = priority;
                //如果发现之前已经存在有同样MessageReceiver引用的, 则忽略下面关于mReceiverKeyMap缓存的维护
                return;
            }
            // Insertion order is kept here. The final call order is set by the sort in
            // invokeReceiver.
            receivers.add(context);
        }


        // The reverse index is keyed by the receiver's hashCode, so unregister finds every key
        // without scanning mReceiverMap. Registering one receiver under three keys stores three
        // key strings here.
        int hashcode = receiver.hashCode();

        List<String> keys = mReceiverKeyMap.get(hashcode);
        if (keys == null) {
            keys = new LinkedList<>();
            mReceiverKeyMap.put(hashcode, keys);
        }

        synchronized (keys) {
            keys.add(key);
        }


    }

    /**
     * 取消注册消息接收器
     *
     * @param receiver 消息接收器
     */
    synchronized void unregister(@NonNull MessageReceiver receiver) {
        // The key list is removed up front, so a second unregister for the same receiver returns
        // at once.
        int hashcode = receiver.hashCode();
        List<String> keys = mReceiverKeyMap.remove(hashcode);
        if (keys == null) {
            return;
        }

        // The priority is irrelevant here because equals ignores it.
        MessageReceiverContext context = new MessageReceiverContext(receiver, 0);
        synchronized (keys) {
            for (String key : keys) {
                List<MessageReceiverContext> receivers = mReceiverMap.get(key);

                if (receivers == null) {
                    continue;
                }

                synchronized (receivers) {
                    receivers.remove(context);

                    // An emptied list is dropped from the map, so later lookups for this key
                    // return null.
                    if (receivers.size() == 0) {
                        mReceiverMap.remove(key);
                    }
                }
            }
        }
    }

    /**
     * 清除所有的消息分发器关联
     */
    void clear() {
        // A dispatch task that has already built its own ArrayList still delivers to the receivers
        // it collected.
        mReceiverMap.clear();
        mReceiverKeyMap.clear();
    }

    /**
     * 构建消息分发对象的Key值
     *
     * @param type        会话类型
     * @param targetId    会话ID
     * @param contentType 消息类型
     */
    private String makeKey(Conversation.ConversationType type, @Nullable String targetId, @Nullable Class<? extends MessageContent> contentType) {
        // A null and an empty targetId both become "", which dispatch uses as the "any
        // conversation id" wildcard. PRIVATE with no id and no class gives "<type name>--none".
        if (TextUtils.isEmpty(targetId)) {
            targetId = "";
        }
        String classname = "";
        if (contentType == null) {
            // "none" stands for "any content type".
            classname = "none";
        } else {
            classname = contentType.getName();
        }
        return String.format("%s-%s-%s", type.getName(), targetId, classname);
    }

    /**
     * 派发消息给已经注册的接收器
     *
     * @param message 接收到的消息
     * @param left    消息列表的尾部剩余未处理消息数量. 若是一次性获取了多条消息, 可以通过此参数确定是否是处理当前批量消息队列的最后一条
     * @return 目前返回永远为false.
     */
    boolean dispatch(final Message message, final int left) {

        // The executor has 2 core threads and an unbounded queue, so it never starts a third
        // thread. Receivers run on either worker thread, and two messages can be delivered at the
        // same time.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //每次消息分发都重新构建一下列表, 可以避免在构建调度列表过程中, receiver被意外的删除或者新增的问题
                ArrayList<MessageReceiverContext> receivers = new ArrayList<MessageReceiverContext>();

                // The eight lookups run from most specific to least specific, with
                // ConversationType.NONE as the wildcard type. The sort is stable, so receivers of
                // equal priority keep this order.
                String key;

                //一.
                //首先使用最详细的Key构建方式,查找出是否有对此消息感兴趣的MessageReceiver
                //会话类型, 会话ID, 消息类型
                key = makeKey(message.getConversationType(), message.getTargetId(), message.getContent().getClass());

                // The message content must be non-null. getClass() on null content throws inside
                // the task, and nothing is delivered.
                margeReceivers(receivers, key);
                //二.
                // 查找对任何消息类型都感兴趣的MessageReceiver
                //会话类型, 会话ID, 所有消息类型
                key = makeKey(message.getConversationType(), message.getTargetId(), null);

                margeReceivers(receivers, key);
                //三.
                // 查找对同一会话类型, 任何会话ID, 指定消息类型都感兴趣的MessageReceiver
                //会话类型, 所有会话ID, 指定消息类型
                key = makeKey(message.getConversationType(), null, message.getContent().getClass());

                margeReceivers(receivers, key);
                //四.
                //查找对同一会话类型, 任何会话ID, 任何消息类型都感兴趣的MessageReceiver
                //会话类型, 所有会话ID, 所有消息类型
                key = makeKey(message.getConversationType(), null, null);

                margeReceivers(receivers, key);
                //五.
                //查找对所有会话类型, 指定会话ID, 指定消息类型都感兴趣的MessageReceiver
                //所有会话类型, 指定会话ID, 指定消息类型
                key = makeKey(Conversation.ConversationType.NONE, message.getTargetId(), message.getContent().getClass());

                margeReceivers(receivers, key);
                //六.
                // 查找对所有会话类型, 指定会话ID, 任意消息类型都感兴趣的MessageReceiver
                //所有会话类型, 指定会话ID, 所有消息类型
                key = makeKey(Conversation.ConversationType.NONE, message.getTargetId(), null);

                margeReceivers(receivers, key);
                //七.
                // 查找对所有会话类型, 所有会话ID, 指定消息类型都感兴趣的MessageReceiver
                //所有会话类型, 所有会话ID, 指定消息类型
                key = makeKey(Conversation.ConversationType.NONE, null, message.getContent().getClass());

                margeReceivers(receivers, key);
                //八.
                //查找对所有会话类型, 任何会话ID, 任何消息类型都感兴趣的MessageReceiver
                //所有会话类型, 所有会话ID, 所有消息类型
                key = makeKey(Conversation.ConversationType.NONE, null, null);
                margeReceivers(receivers, key);

                //调度消息
                invokeReceiver(receivers, message, left);
            }
        });

        // This returns before any receiver has run, so the result never reflects whether the
        // message was consumed.
        return false;
    }

    /**
     * 将新查询到的接收器列表与当前已查询到的合并即可
     */
    private void margeReceivers(List<MessageReceiverContext> receivers, String key) {

        // A receiver registered under several matching keys appears only once, with the largest of
        // its priorities. For example, priority 1 on the exact key and 5 on a wildcard key means
        // one call at priority 5.
        List<MessageReceiverContext> newReceivers = mReceiverMap.get(key);

        if (newReceivers == null) {
            return;
        }

        synchronized (newReceivers) {
            int size = newReceivers.size();
            for (int i = 0; i < size; i++) {

                MessageReceiverContext newContext = newReceivers.get(i);
                int index = receivers.indexOf(newContext);
                if (index != -1) {

                    MessageReceiverContext context = receivers.get(index);

                    // The registered contexts are shared, so the higher one replaces the entry
                    // instead of having its priority written.
                    if (context.priority < newContext.priority) {
                        receivers.set(index, newContext);
                    }
                } else {
                    receivers.add(newContext);
                }
            }
        }
    }

    /**
     * 调度消息接收器去处理消息
     *
     * @return 如果有接收器消费了此消息, 则返回true; 如果没有则返回false
     */
    private boolean invokeReceiver(@NonNull List<MessageReceiverContext> receivers, Message message, int left) {
        //如果一条消息都没有接收器都对它感兴趣, 则可以直接返回了
        int size = receivers.size();
        if (size == 0) {
            return false;
        }

        //按优先级排序
        Collections.sort(receivers, new Comparator<MessageReceiverContext>() {
            @Override
            public int compare(MessageReceiverContext o1, MessageReceiverContext o2) {
                //优先级高的应该被放在最前面
                if (o1.priority < o2.priority) {
                    return 1;
                } else if (o1.priority > o2.priority) {
                    return -1;
                }

                return 0;
            }
        });

        for (int i = 0; i < size; i++) {
            MessageReceiver receiver = receivers.get(i).getReceiver();

            // The weak reference is cleared once the receiver is collected. Such an entry is
            // skipped but stays registered until unregister.
            if (receiver == null) {
                continue;
            }

            //处理本条消息, 若有消费了消息, 则优先级较低的receiver将不再有机会处理
            if (receiver.onReceived(message, left)) {
                return true;
            }

        }

        return false;
    }


    /**
     * 消息接收器
     */
    public interface MessageReceiver {
        /**
         * 消息到达回调方法
         *
         * @param message 消息对象
         * @param left    消息列表的尾部剩余未处理消息数量. 若是一次性获取了多条消息, 可以通过此参数确定是否是处理当前批量消息队列的最后一条
         * @return 如果要在这里消费消息, 将不让后续接收器继续处理, 则返回true.
         */
        boolean onReceived(Message message, int left);
    }

    /**
     * 消息接收器的上下文, 主要用于缓存优先级等注册时指定的数据.
     */
    private static class MessageReceiverContext {
        /**
         * Held weakly so a registration does not keep an Activity or Fragment alive. The caller
         * must keep its own strong reference, or callbacks stop.
         */
        private WeakReference<MessageReceiver> receiver;
        /**
         * 消息接收器的优先级, 若出现多个消息接收器都对同一消息感兴趣, 则优先级高的接收器被调用
         */
        private int priority;

        /**
         * Captured at construction, so it stays available after the referent is collected.
         */
        private int hashCode;

        MessageReceiverContext(MessageReceiver receiver, int priority) {
            this.receiver = new WeakReference<>(receiver);
            this.priority = priority;
            hashCode = receiver.hashCode();
        }


        MessageReceiver getReceiver() {
            return receiver != null ? receiver.get() : null;
        }

        int getHashCode() {
            return hashCode;
        }

        /**
         * 若两者引用的接收器相等, 则认为两者是同一个
         */
        @Override
        public boolean equals(Object obj) {
            // Accepts either a raw MessageReceiver or another context. Two contexts whose
            // references have both been cleared compare equal.
            MessageReceiver thisReceiver = getReceiver();

            MessageReceiver otherReceiver = null;
            if (obj instanceof MessageReceiver) {
                otherReceiver = (MessageReceiver) obj;
            } else if (obj instanceof MessageReceiverContext) {
                otherReceiver = ((MessageReceiverContext) obj).getReceiver();
            }

            if (thisReceiver == otherReceiver) {
                return true;
            } else if (thisReceiver != null) {
                return thisReceiver.equals(otherReceiver);
            } else {
                return false;
            }
        }
    }

}
