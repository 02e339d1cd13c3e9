/*
 * Gson-mapped message body whose fields serialize under the keys to, data and priority, with data
 * holding a NotificationDataSSR.
 */
package com.selnorix.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FCMSendSSR {

    @SerializedName("to")
    @Expose
    public String to;
    @SerializedName("data")
    @Expose
    public NotificationDataSSR data;
    @SerializedName("priority")
    @Expose
    public String priority;

}
