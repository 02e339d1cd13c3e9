/*
 * Holds a contact as seen online: display name, phone, type, email, uid, profile and cover
 * pictures with their update markers, unread count, last message and timestamps, mostly as public
 * fields. CreatedAssignmentsListAdapter reads its name to label rows. The three-argument
 * constructor sets only name, phone number and type.
 */
package com.selnorix.data.model;

import java.io.Serializable;

public class SelnorixContactsOnline implements Serializable{
    public String mRecipientId;
    public String status;
    public String name;
    public String type;
    public String phoneNumber;
    public String messageType;
    public boolean display;
    public String userEmail;
    public String uid;
    public String profilePic;
    public String coverPhotoUrl;
    /**
     * unreadCount, lastMessage and lastUpdated have no accessors here; callers read and write them
     * as fields.
     */
    public int unreadCount;
    public String lastMessage;
    public long lastUpdated;
    public long createdAt;
    public String lastUpdateProfilePic;
    public String lastUpdateCoverPic;

    public SelnorixContactsOnline(String contactName, String contactNumber, String numberType) {
        this.name = contactName;
        this.phoneNumber = contactNumber;
        this.type = numberType;

    }

    public SelnorixContactsOnline() {

    }

    public String createUniqueChatRef(long createdAtCurrentUser,String currentUserEmail) {
        String userRef;
        long contactCreatedAt = getCreatedAt();

        // compare created at dates to devise unique chat ref
        if(createdAtCurrentUser > contactCreatedAt){
            //   for user1-user2

            userRef = cleanEmailAddress(currentUserEmail)+"-"+ cleanEmailAddress(getUserEmail());

        }else{
            //    for user2-user1
            userRef = cleanEmailAddress(getUserEmail())+"-"+ cleanEmailAddress(currentUserEmail);
        }

        return userRef;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getUserEmail() {
        return userEmail;
    }

    private String cleanEmailAddress(String email) {
        return email.replace(".","-");
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getmRecipientId() {
        return mRecipientId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setmRecipientId(String mRecipientId) {
        this.mRecipientId = mRecipientId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setLastUpdateProfilePic(String lastUpdateProfilePic) {
        this.lastUpdateProfilePic = lastUpdateProfilePic;
    }

    public void setLastUpdateCoverPic(String lastUpdateCoverPic) {
        this.lastUpdateCoverPic = lastUpdateCoverPic;
    }

    public String getLastUpdateProfilePic() {
        return lastUpdateProfilePic;
    }

    public String getLastUpdateCoverPic() {
        return lastUpdateCoverPic;
    }
}
