/*
 * Static factories that build Firebase Realtime Database and Storage references for the app's data
 * paths, each resolving from the default instance's root on every call. Chat data sits under
 * selnorixChats/<chatRef>, split into messages and meta siblings. Users sit under users/<uid>, phone
 * numbers under phoneNumbers, and ssr entries under ssr, with created ones grouped by code and
 * then by user.
 */
package com.selnorix.remote;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class FirebaseConstants {

    DatabaseReference usersDatabase, messageChatDatabase, metaChatDatabase;

    StorageReference mStorageRef;


    /**
     * chatRef becomes one child key, so it must contain no dots; User.createUniqueChatRef produces
     * keys of that form by turning dots into dashes.
     */
    public static DatabaseReference getMessageChatDatabase(String chatRef) {

        return FirebaseDatabase.getInstance().getReference().child("selnorixChats").child(chatRef).child("messages");
    }

    public static DatabaseReference getMetaChatDatabase(String chatRef) {

        return FirebaseDatabase.getInstance().getReference().child("selnorixChats").child(chatRef).child("meta");
    }

    /**
     * userId becomes the child key of the user's node, which also holds that user's notification
     * items.
     */
    public static DatabaseReference getUserTableDatabase(String userId) {

        return FirebaseDatabase.getInstance().getReference().child("users").child(userId);
    }

    public static DatabaseReference getBrandsTableDatabase() {

        return FirebaseDatabase.getInstance().getReference().child("brands");
    }

    public static DatabaseReference getPhoneNumberTableDatabase() {
        return FirebaseDatabase.getInstance().getReference().child("phoneNumbers");
    }

    public static DatabaseReference getSSRTableDatabase() {

        return FirebaseDatabase.getInstance().getReference().child("ssr");
    }

    /**
     * Parent of the per-code, per-user nodes returned by getMyCreatedSSRTableDatabase.
     */
    public static DatabaseReference getCreatedSSRTableDatabase() {

        return FirebaseDatabase.getInstance().getReference().child("ssr").child("createdSSR");
    }


    public static DatabaseReference getAppVersionTableDatabase() {

        return FirebaseDatabase.getInstance().getReference().child("SelnorixVersion").child("appVersion");
    }

    /**
     * The arguments come as user then code, but the path runs ssr/createdSSR/<code>/<userId>, with
     * code first.
     */
    public static DatabaseReference getMyCreatedSSRTableDatabase(String userId, String code) {

        return FirebaseDatabase.getInstance().getReference().child("ssr").child("createdSSR").child(code).child(userId);
    }


    /**
     * Files live under the userPics folder of the default storage bucket; a fileName that contains
     * slashes creates deeper folders beneath it.
     */
    public static StorageReference getFilesStorageRef(String fileName) {

        return FirebaseStorage.getInstance().getReference().child("userPics" + "/" + fileName);
    }
}
