/*
 * A message body for the FCM send endpoint; Gson maps its three fields to the JSON keys to, data
 * and priority.
 */
package com.selnorix.ui.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnorix.data.model.NotificationData;

public class FCMSend {

    @SerializedName("to")
    @Expose
    public String to;
    @SerializedName("data")
    @Expose
    public NotificationData data;
    @SerializedName("priority")
    @Expose
    public String priority;

}
