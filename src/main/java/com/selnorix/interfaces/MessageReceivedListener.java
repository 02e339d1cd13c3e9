/*
 * Callback that hands over a received SMS text, its sender and the code read from it.
 */
package com.selnorix.interfaces;

public interface MessageReceivedListener {
    void onSMSCodeReceived(String message, String senderAddress, String verificationCode);
}
