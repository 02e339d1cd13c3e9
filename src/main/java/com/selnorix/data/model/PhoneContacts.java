package com.selnorix.data.model;

// A contact of the phone with a mobile number; ContactsFragment fills in the account fields when
// the number is registered.
public class PhoneContacts {
    public String contactName;
    public String contactNumber;
    public String numberType;
    public String contactUid;
    public String userEmail;
    public String createdAt;

    public PhoneContacts(String contactName, String contactNumber, String numberType) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.numberType = numberType;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getNumberType() {
        return numberType;
    }

    public String getContactUid() {
        return contactUid;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
