/*
 * Handles broadcasts from the push service, told apart by action string. Registration, custom
 * messages, received notifications and unknown actions are only logged under one tag. When the
 * user opens a notification, it starts the main screen if the activity stack is empty, then the
 * message screen or the login screen depending on the session.
 */
package cmhb.vip.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cmhb.vip.MainActivity;
import cmhb.vip.activity.LoginActivity;
import cmhb.vip.activity.MsgActivity;
import app.vip.utils.ActivityStack;
import cmhb.vip.utils.session.AppSession;

public class PushReceiver extends BroadcastReceiver
{
    private final String logTag = "JPUSH";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        assert intent.getAction() != null;
        String action = intent.getAction();

        String message;
        switch (action)
        {
            case "cn.jpush.android.intent.REGISTRATION":
                message = "极光推送注册成功";
                break;
            case "cn.jpush.android.intent.MESSAGE_RECEIVED":
                message = "接收到极光自定义消息";
                break;
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                message = "接收到极光通知:";
                break;
            case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                Log.i(logTag, "用户点击了极光推送的通知");
                // 应用未运行时先启动主界面
                if (ActivityStack.size() <= 0) {
                    Intent i = new Intent(context, MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                Intent i;
                // Only a logged-in user gets the message screen; otherwise the login screen opens.
                // The early return skips the log line at the end.
                if (AppSession.isLoggedIn()) {
                    i = new Intent(context, MsgActivity.class);
                } else {
                    i = new Intent(context, LoginActivity.class);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return;
            default:
                message = "极光onReceive: " + action;
                break;
        }

        Log.i(logTag, message);
    }
}
