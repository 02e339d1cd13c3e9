/*
 * Serializable item record with two constructors that fill separate field groups: one sets
 * address, brand, contact, schedule, logo and video fields, the other sets poster identity, title,
 * description, timestamp, coordinates, acceptance and location name. Fields outside the chosen
 * group stay null or false, and neither constructor sets id.
 */
package com.selnorix.data.model;

import java.io.Serializable;

public class BrandsItem implements Serializable {

    public String id;
    public String address;
    public String contact;
    public String days;
    public String enddate;
    public String hours;
    public String logo,startdate, video_url;
    public String brand, title, userId, phoneNumber,description,latitude,longitude,timestamp,ssrItemKey,personAcceptedPhoneNumber,locationName;
    public boolean isAccepted;

    public BrandsItem() {

    }

    public BrandsItem(String address, String brand, String contact,String days,String enddate, String hours,String logo,String startdate,String video_url) {
        this.address = address;
        this.brand = brand;
        this.contact = contact;
        this.days = days;
        this.enddate = enddate;
        this.hours = hours;
        this.logo = logo;
        this.startdate = startdate;
        this.video_url = video_url;

    }

    /**
     * Latitude, longitude and timestamp arrive and stay as strings; nothing here parses or checks
     * them.
     */
    public BrandsItem(String userId,String phoneNumber,String title,String ssrItemKey,String description,String timestamp,String latitude,String longitude,boolean isAccepted, String personAcceptedPhoneNumber, String locationName) {
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.title = title;
        this.ssrItemKey = ssrItemKey;
        this.description = description;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isAccepted = isAccepted;
        this.personAcceptedPhoneNumber = personAcceptedPhoneNumber;
        this.locationName = locationName;
    }



}
