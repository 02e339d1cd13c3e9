/*
 * Plain data holder that links a phone number and its country code to a user id and a creation
 * time, filled through its public fields.
 */
package com.selnorix.data.model;

public class PhoneNumberIndex {

    /**
     * The empty constructor lets the object be created without arguments and filled field by field
     * afterwards.
     */
    public PhoneNumberIndex(){

    }

    public PhoneNumberIndex(String phoneIndex, String uid, String phoneNumber, String countryCode, long createdAt) {
        this.phoneIndex = phoneIndex;
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.createdAt = createdAt;
    }

    public String phoneIndex;

    public String uid;

    public String phoneNumber;

    public String countryCode;

    public long createdAt;

}
