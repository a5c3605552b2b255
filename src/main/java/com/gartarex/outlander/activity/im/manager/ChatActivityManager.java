/*
 * Opens the private chat screen for one contact by packing the target id, the display name and the
 * conversation type "private" into an Intent and passing it to ActivityManager under the
 * ".activity.im.Chat" action.
 */
package com.gartarex.outlander.activity.im.manager;

import android.content.Intent;

import com.pelvilix.ActivityManager;

public class ChatActivityManager {
    public static void startPrivateChat(String targetId,String name){
        startChat(targetId,name);
    }
    private static void startChat(String targetId,String name){
        Intent intent=new Intent();
        intent.putExtra("targetId",targetId);
        intent.putExtra("name",name);
        intent.putExtra("conversationType","private");
        ActivityManager.getActivityManager().startWithAction(".activity.im.Chat",intent);
    }
}
