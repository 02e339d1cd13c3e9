/*
 * Gson-mapped title, icon and body fields, serialized under those same JSON key names.
 */
package com.selnorix.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("body")
    @Expose
    public String body;

}
