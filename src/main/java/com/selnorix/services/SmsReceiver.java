package com.selnorix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.selnorix.interfaces.MessageReceivedListener;

// reads an incoming SMS and hands its text, sender and verification code to the login

public class SmsReceiver extends BroadcastReceiver {

    private static String TAG = SmsReceiver.class.getSimpleName();

    // static: the system creates its own receiver for each SMS
    private static MessageReceivedListener mListener;

    public void setMessageReceivedListener(MessageReceivedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (mListener == null) {
            return;
        }

        Object[] pdus = (Object[]) bundle.get("pdus");
        for (Object pdu : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
            String sender = sms.getDisplayOriginatingAddress();
            String message = sms.getMessageBody();
            Log.d(TAG, "SMS from " + sender);

            int index = message.indexOf(":");
            if (index != -1) {
                mListener.onSMSCodeReceived(message, sender, message.substring(index + 1).trim());
            }
        }
    }
}
