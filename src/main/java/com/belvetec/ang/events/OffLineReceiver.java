/*
 * Turns a session-expired broadcast into a single LogOutEvent on the default EventBus. Many
 * receivers may get the same broadcast, and the static lastExtra, guarded by a class lock, lets
 * only the first with a given extra post.
 */
package com.belvetec.ang.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录失效广播：每个页面都注册了一个，同一次失效只发一次退出事件
 */
public class OffLineReceiver extends BroadcastReceiver {

    private static String lastExtra;

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra("extra");
        synchronized (OffLineReceiver.class) {
            if (extra == null || extra.equals(lastExtra)) {
                return;
            }
            lastExtra = extra;
        }
        EventBus.getDefault().post(new LogOutEvent());
    }
}
