package com.gartarex.outlander.activity.im;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.adapter.ChatAdapter;
import com.gartarex.outlander.im.message.CTTextMessage;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat tests' ground: the app's user and a friend on another phone, the friend talking
 * through the IM relay; ways to reach and read the chat screen.
 */
public abstract class ChatCase extends AppTest {
    protected Person me;
    protected Person ta;

    /** Two people who are friends: the app's user accepted the other's greeting. */
    protected void friends() {
        me = Person.register("阿甲", 1, 0);
        ta = Person.register("阿乙", 0, 1);
        me.api("addFriend", "token", me.token, "friendId", String.valueOf(ta.id));
    }

    /** From the home screen: the chat tab, then the friend's conversation. */
    protected ChatActivity openChat() {
        phone.click(R.id.tv_main_tab_chat);
        assertTrue("no conversation with " + ta.name, phone.waitFor(() -> row(ta.name) != null, 10000));
        row(ta.name).findViewById(R.id.layout_content).performClick();
        ChatActivity chat = phone.screen(ChatActivity.class);
        phone.settle();
        return chat;
    }

    /** The conversation list's row of a friend (its layout_message), or null. */
    protected View row(String name) {
        for (View v : ofType(phone.top().getWindow().getDecorView(), TextView.class)) {
            View up = v.getId() == R.id.tv_nick_name && v.isShown() && name.contentEquals(((TextView) v).getText())
                    ? v : null;
            while (up != null && up.getId() != R.id.layout_message) {
                up = up.getParent() instanceof View ? (View) up.getParent() : null;
            }
            if (up != null) {
                return up;
            }
        }
        return null;
    }

    protected static List<Message> shown(ChatActivity chat) {
        return ((ChatAdapter) ((RecyclerView) chat.findViewById(R.id.listView)).getAdapter()).getMessages();
    }

    /** What the person's relay queue holds of this object name, the app running until some come (10 s). */
    protected List<JSONObject> received(Person p, String objectName) {
        List<JSONObject> found = new ArrayList<>();
        phone.waitFor(() -> {
            for (Object o : p.api("im/poll", "token", p.imToken, "wait", "0").getJSONArray("data")) {
                if (objectName.equals(((JSONObject) o).getString("objectName"))) {
                    found.add((JSONObject) o);
                }
            }
            return !found.isEmpty();
        }, 10000);
        return found;
    }

    /** The text a relayed CT:TxtMsg carries. */
    protected static String textOf(JSONObject relayed) {
        return JSON.parseObject(JSON.parseObject(relayed.getString("content")).getString("content"))
                .getJSONObject("content").getString("text");
    }

    /** The text a chat message of the app carries. */
    protected static String textOf(Message message) {
        return ((CTTextMessage) message.getContent()).MessageContent2String();
    }

    protected static List<View> ofType(View view, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(ofType(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    protected void type(String text) {
        EditText input = phone.top().findViewById(R.id.et_content);
        input.setText(text);
        input.setSelection(text.length());
    }

    /** The view of this id in the cell at a position of the chat. */
    protected View cell(ChatActivity chat, int position, int id) {
        RecyclerView list = chat.findViewById(R.id.listView);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            phone.settle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
