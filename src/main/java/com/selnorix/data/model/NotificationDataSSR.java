/*
 * Same fields as NotificationData, but without chatRef.
 */
package com.selnorix.data.model;

public class NotificationDataSSR {
    public String message;
    public long dataTime;
    public String sender;
    public String messageType;
    public String key;

}
