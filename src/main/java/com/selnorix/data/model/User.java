/*
 * Holds one user's profile as read from the Firebase Realtime Database and derives the key of the
 * chat this user shares with the signed-in user. The no-argument constructor and the getters are
 * what DataSnapshot.getValue(User.class) relies on to map a snapshot onto the object. Status and
 * recipient id are not set by either constructor and are assigned after loading; the recipient id
 * getter carries @Exclude so Firebase leaves it out of mapping.
 */
package com.selnorix.data.model;

import com.google.firebase.database.Exclude;

public class User {

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    public User(String email, String connection, long createdAt, String uid, String profileImage, String coverImage, String lastUpdateCoverPic, String lastUpdateProfilePic) {
        this.email = email;
        this.connection = connection;
        this.createdAt = createdAt;
        this.uid = uid;
        this.profileImage = profileImage;
        this.coverImage = coverImage;
        this.lastUpdateCoverPic = lastUpdateCoverPic;
        this.lastUpdateProfilePic = lastUpdateProfilePic;
    }

    /**
     * Both sides reach the same key because the email of the user created later always goes first.
     * For example, with A created at 100 and B at 200, B's device passes 200 against A's 100 and
     * A's device passes 100 against B's 200, and both produce B's cleaned email, a dash, then A's.
     */
    public String createUniqueChatRef(long createdAtCurrentUser, String currentUserEmail) {
        String chatRef;
        if (createdAtCurrentUser > getCreatedAt()) {
            chatRef = cleanEmailAddress(currentUserEmail) + "-" + cleanEmailAddress(getUserEmail());
        } else {
            chatRef = cleanEmailAddress(getUserEmail()) + "-" + cleanEmailAddress(currentUserEmail);
        }
        return chatRef;
    }

    private String cleanEmailAddress(String email) {
        return email.replace(".", "-"); // Firebase keys may not contain ".", so replace it with "-"
    }

    public long getCreatedAt() {
        return createdAt;
    }

    private String getUserEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getConnection() {
        return connection;
    }

    private String email;
    private String connection;
    private long createdAt;
    private String uid;
    private String profileImage;
    private String coverImage;
    private String lastUpdateCoverPic;
    private String lastUpdateProfilePic;

    public String getProfileImage() {
        return profileImage;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getLastUpdateCoverPic() {
        return lastUpdateCoverPic;
    }

    public String getLastUpdateProfilePic() {
        return lastUpdateProfilePic;
    }

    /**
     * Left null after loading until setStatus is called.
     */
    private String status;
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }


    private String mRecipientId;

    public void setRecipientId(String id) {
        mRecipientId = id;
    }

    @Exclude
    public String getRecipientId() {
        return mRecipientId;
    }
}
