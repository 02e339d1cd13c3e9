/*
 * Callback that hands over a received one-time code with its verification id and phone number.
 */
package com.selnorix.interfaces;

public interface MessageReceivedListener {
    void onSMSCodeReceived(String otp, String VerificationID, String phoneNumber);
}
