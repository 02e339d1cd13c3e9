/*
 * Wakeful receiver that, when its broadcast arrives, cancels any alarm registered with an equal
 * intent and then releases the wake lock held for that intent.
 */
package com.selnorix.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class NotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any existing pending intent for this intent, and the cancel
        // removes alarms whose intent matches it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.cancel(alarmIntent);

        completeWakefulIntent(intent);

        new MyFirebaseMessagingService();
    }
}
