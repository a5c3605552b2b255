/*
 * Turns a new-friend command into a sticky CommandEvent carrying the parsed UserInfo.
 */
package com.gartarex.outlander.im.command.handler;

import android.text.TextUtils;

import com.gartarex.outlander.entity.UserInfo;
import com.gartarex.outlander.im.command.Command;
import com.gartarex.outlander.im.command.CommandEvent;
import com.gartarex.outlander.im.command.CommandMessageManager;
import com.gartarex.outlander.session.Session;
import com.orhanobut.logger.Logger;

import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * command：'FRIEND_INFONTF'     //增加新好友
 */

public class NewFriendHandler implements CommandMessageManager.CommandMessageHandler {
    @Override
    public String getName() {
        return Command.ADD_NEW_FRIEND;
    }

    /**
     * The whole data string is parsed as the user JSON, and nothing is posted if it names the
     * logged-in user. A sticky post lets a subscriber that registers later still receive the
     * latest event. A JSONException is printed and no event is sent.
     */
    @Override
    public void handle(Message message, String data) {
        Logger.d("增加新好友 = " + data);
        try {
            JSONObject object = new JSONObject(data);
            UserInfo userInfomation = UserInfo.parse(object);
            if (TextUtils.equals(userInfomation.getUserId(),
                    String.valueOf(Session.getSession().getUser().getId()))){
                return;
            }

            CommandEvent event = new CommandEvent(getName(),userInfomation);
            EventBus.getDefault().postSticky(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
