/*
 * Turns a friend-request command into a CommandEvent carrying the requesting user.
 */
package com.gartarex.outlander.im.command.handler;

import com.gartarex.outlander.entity.UserInfo;
import com.gartarex.outlander.im.command.Command;
import com.gartarex.outlander.im.command.CommandEvent;
import com.gartarex.outlander.im.command.CommandMessageManager;

import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * command： 'FRIEND_REQUEST'     //请求添加好友    参数：user json
 */

public class RequestNewFriendHandler implements CommandMessageManager.CommandMessageHandler {
    @Override
    public String getName() {
        return Command.MSG_TYPE_RECEIVE_FRIEND_REQUEST;
    }

    /**
     * The user is read from the nested "user" object of the data; a missing key passes null to
     * UserInfo.parse, and a null result posts nothing. The post is not sticky, so only subscribers
     * registered at that moment receive it, and malformed JSON is printed and dropped.
     */
    @Override
    public void handle(Message message, String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONObject user = object.optJSONObject("user");

            UserInfo userInfomation = UserInfo.parse(user);
            if(userInfomation == null){
                return;
            }
            CommandEvent event = new CommandEvent(getName(),userInfomation);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
