package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for the JPush SDK's receiver base class (the SDK is not served): the SDK calls these
 * methods on the app's subclass; without the SDK nothing broadcasts to it.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Empty here; the SDK's version dispatches to the callbacks below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onRegister(Context context, String registrationId) {
    }
}
