/*
 * Stands in for the RongCloud IM SDK (not served by any registry): the client's local message
 * store, one SQLite table in the app's databases, every row owned by the IM user who sent or
 * received it. History, unread counts and the conversation list are read from it.
 */
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageStore extends SQLiteOpenHelper {
    static final int SENDING = 10;
    static final int FAILED = 20;
    static final int SENT = 30;

    private static final String[] COLUMNS = {"id", "conversation_type", "target_id", "sender_id",
            "direction", "object_name", "content", "extra", "sent_time", "received_time"};
    private static final String RECEIVED = String.valueOf(Message.MessageDirection.RECEIVE.getValue());

    MessageStore(Context context) {
        super(context, "RongIMStandIn.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT NOT NULL,"
                + " conversation_type INTEGER, target_id TEXT, sender_id TEXT, direction INTEGER,"
                + " object_name TEXT, content TEXT, extra TEXT, sent_time INTEGER,"
                + " received_time INTEGER, sent_status INTEGER, read INTEGER, counted INTEGER)");
        db.execSQL("CREATE INDEX message_conversation ON message (owner, conversation_type, target_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a message of owner with its encoded content and answers its new id. */
    int insert(String owner, Message message, String content, int sentStatus, boolean read, boolean counted) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("conversation_type", message.getConversationType().getValue());
        values.put("target_id", message.getTargetId());
        values.put("sender_id", message.getSenderUserId());
        values.put("direction", message.getMessageDirection().getValue());
        values.put("object_name", message.getObjectName());
        values.put("content", content);
        values.put("extra", message.getExtra());
        values.put("sent_time", message.getSentTime());
        values.put("received_time", message.getReceivedTime());
        values.put("sent_status", sentStatus);
        values.put("read", read ? 1 : 0);
        values.put("counted", counted ? 1 : 0);
        return (int) getWritableDatabase().insert("message", null, values);
    }

    void updateSent(int id, int sentStatus, long sentTime) {
        ContentValues values = new ContentValues();
        values.put("sent_status", sentStatus);
        values.put("sent_time", sentTime);
        getWritableDatabase().update("message", values, "id = ?", new String[]{String.valueOf(id)});
    }

    void updateContent(int id, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        getWritableDatabase().update("message", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Up to count messages of a conversation older than oldestId (all when oldestId is not
     * positive), newest first.
     */
    List<Message> history(String owner, Conversation.ConversationType type, String targetId, int oldestId, int count) {
        String where = "owner = ? AND conversation_type = ? AND target_id = ?";
        List<String> args = new ArrayList<>();
        args.add(owner);
        args.add(String.valueOf(type.getValue()));
        args.add(targetId);
        if (oldestId > 0) {
            where += " AND id < ?";
            args.add(String.valueOf(oldestId));
        }
        return read(getReadableDatabase().query("message", COLUMNS, where, args.toArray(new String[0]),
                null, null, "id DESC", String.valueOf(count)));
    }

    /** One conversation per target: its latest message, unread count and times, latest first. */
    List<Conversation> conversations(String owner) {
        Map<String, Integer> unread = new HashMap<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT conversation_type, target_id, COUNT(*)"
                + " FROM message WHERE owner = ? AND direction = ? AND read = 0 AND counted = 1"
                + " GROUP BY conversation_type, target_id", new String[]{owner, RECEIVED})) {
            while (c.moveToNext()) {
                unread.put(c.getInt(0) + ":" + c.getString(1), c.getInt(2));
            }
        }
        List<Conversation> list = new ArrayList<>();
        for (Message latest : read(getReadableDatabase().query("message", COLUMNS, "id IN (SELECT MAX(id)"
                + " FROM message WHERE owner = ? GROUP BY conversation_type, target_id)",
                new String[]{owner}, null, null, "sent_time DESC"))) {
            // Only these fields are filled: target id, latest content, object name, received time,
            // unread count and, for a received message, the portrait. The conversation type, sent
            // time and sender stay unset here, whereas the SDK's conversation list fills them in.
            Conversation conversation = new Conversation();
            conversation.setTargetId(latest.getTargetId());
            conversation.setLatestMessage(latest.getContent());
            conversation.setObjectName(latest.getObjectName());
            conversation.setReceivedTime(latest.getReceivedTime());
            Integer count = unread.get(latest.getConversationType().getValue() + ":" + latest.getTargetId());
            conversation.setUnreadMessageCount(count == null ? 0 : count);
            if (latest.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && latest.getContent() != null && latest.getContent().getUserInfo() != null
                    && latest.getContent().getUserInfo().getPortraitUri() != null) {
                conversation.setPortraitUrl(latest.getContent().getUserInfo().getPortraitUri().toString());
            }
            list.add(conversation);
        }
        return list;
    }

    int unreadCount(String owner, Conversation.ConversationType type, String targetId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE owner = ?"
                + " AND conversation_type = ? AND target_id = ? AND direction = ? AND read = 0"
                + " AND counted = 1", new String[]{owner, String.valueOf(type.getValue()), targetId, RECEIVED})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    void markRead(String owner, Conversation.ConversationType type, String targetId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        getWritableDatabase().update("message", values, "owner = ? AND conversation_type = ? AND target_id = ?",
                new String[]{owner, String.valueOf(type.getValue()), targetId});
    }

    void delete(String owner, int[] ids) {
        for (int id : ids) {
            getWritableDatabase().delete("message", "owner = ? AND id = ?", new String[]{owner, String.valueOf(id)});
        }
    }

    /** False when owner has no message with this id. */
    boolean setExtra(String owner, int id, String extra) {
        ContentValues values = new ContentValues();
        values.put("extra", extra);
        return getWritableDatabase().update("message", values, "owner = ? AND id = ?",
                new String[]{owner, String.valueOf(id)}) > 0;
    }

    private List<Message> read(Cursor cursor) {
        List<Message> list = new ArrayList<>();
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                Message message = Message.obtain(c.getString(2), Conversation.ConversationType.setValue(c.getInt(1)),
                        RongIMClient.decode(c.getString(5), c.getString(6)));
                message.setMessageId(c.getInt(0));
                message.setSenderUserId(c.getString(3));
                message.setMessageDirection(Message.MessageDirection.setValue(c.getInt(4)));
                message.setObjectName(c.getString(5));
                message.setExtra(c.getString(7));
                message.setSentTime(c.getLong(8));
                message.setReceivedTime(c.getLong(9));
                list.add(message);
            }
        }
        return list;
    }
}
