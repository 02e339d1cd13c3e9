/*
 * Holds one contact entry with name, number, number type, uid, creation time, email,
 * profile-picture update marker, image and status, using private fields with getters and setters.
 * createUniqueChatRef combines the current user's email with this contact's email into one string
 * whose order depends on both creation times. The recipient id is kept out of the mapped data by
 * @Exclude on its getter.
 */
package com.selnorix.data.model;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

public class SelnorixContacts implements Serializable{
    private String status;
    private String contactName;
    private String contactNumber;
    private String numberType;
    private String uid;
    private long createdAt;
    private String contactEmail;
    private String profilePicLastUpdate;
    private String contactImage;
    private String mRecipientId;

    public SelnorixContacts() {

    }

    public SelnorixContacts(String contactName, String contactNumber, String numberType,
                         String uid, long createdAt, String contactEmail, String profilePicLastUpdate){
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.numberType = numberType;
        this.uid = uid;
        this.createdAt = createdAt;
        this.contactEmail = contactEmail;
        this.profilePicLastUpdate = profilePicLastUpdate;
    }

    public String getContactImage() {
        return contactImage;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getProfilePicLastUpdate() {
        return profilePicLastUpdate;
    }
    public void setStatus(String status){
        this.status = status;
    }
    public String getStatus(){
        return status;
    }

    public void setProfilePicLastUpdate(String profilePicLastUpdate) {
        this.profilePicLastUpdate = profilePicLastUpdate;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String createUniqueChatRef(long createdAtCurrentUser,String currentUserEmail) {
        String userRef;
        long contactCreatedAt = getCreatedAt();

        // compare created at dates to devise unique chat ref
        if(createdAtCurrentUser > contactCreatedAt){
            //   for user1-user2

            userRef = cleanEmailAddress(currentUserEmail)+"-"+ cleanEmailAddress(getContactEmail());

        }else{
            //    for user2-user1
            userRef = cleanEmailAddress(getContactEmail())+"-"+ cleanEmailAddress(currentUserEmail);
        }

        return userRef;
    }

    /**
     * String.replace swaps every dot for a dash, not only the first one.
     */
    private String cleanEmailAddress(String email) {
        return email.replace(".","-");
    }

    @Exclude
    public String getRecipientId() {
        return mRecipientId;
    }

    public void setRecipientId(String recipientId) {
        mRecipientId = recipientId;
    }


}
