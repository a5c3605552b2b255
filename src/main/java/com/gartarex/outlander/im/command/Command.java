/*
 * Holds the command-name strings that CommandMessageManager uses as keys to pick a handler.
 */
package com.gartarex.outlander.im.command;

public class Command {
    public static final String MSG_TYPE_RECEIVE_FRIEND_REQUEST = "FRIEND_REQUEST";
    public static final String ADD_NEW_FRIEND = "FRIEND_INFONTF";  //增加新好友
    public static final String MSG_TYPE_FRIEND_AGREE_REQUEST = "FRIEND_PASS"; //同意好友添加请求的推送
}
