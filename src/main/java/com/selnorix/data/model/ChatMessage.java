/*
 * Represents one chat message, with sender, recipient details, text, type, recall flag, timestamp
 * and optional image, thumbnail and audio references, as a Serializable object. The Firebase
 * database Exclude annotation on the two status getters keeps them out of the mapped data, while
 * the other getters and public fields define what is written. The long constructor fills most
 * fields; the Firebase message key and the two local status ints are set only through their
 * setters afterwards.
 */
package com.selnorix.data.model;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    /**
     * Public, so the Firebase mapper and other classes read and write it directly; no getter or
     * setter exists for it here.
     */
    public int status;
    /**
     * No constructor sets it, nor type below; both stay 0 until assigned directly.
     */
    public long chatLabelDate;

    private String chatRef;
    public String message;
    private String recipient;
    private String sender;
    private String recipient_userName;
    private String recipient_userPhoneNumber;
    private String recipient_createdAt;
    private String recipient_email;
    private String messageKey;
    /**
     * Recall flag kept as a String rather than a boolean, and returned unchanged by
     * getIsMessageRecalled.
     */
    private String isMessageRecalled;
    /**
     * Separate from messageKey; neither constructor sets it, only setFirebase_message_key.
     */
    private String firebase_message_key;
    public String messageType;
    public int type;
    private long timeStampUser;
    private String imageUri;
    private String chatImage,chatImageThumbnail;
    private String imageName,imageNameThumbnail;
    public String audioFileUrl;
    public String fileSize;

    private int mRecipientOrSenderStatus;
    private int mRecipientOrSenderRecallStatus;


    /**
     * The Firebase data mapper needs this no-argument constructor to create an instance before it
     * fills the properties.
     */
    public ChatMessage() {

    }

    /**
     * Argument order is messageKey, message, sender, recipient, then the recipient details, chat
     * reference, recall flag, status, timestamp, type and media fields; sender comes before
     * recipient, so callers must not swap them.
     */
    public ChatMessage(String messageKey,String message, String sender, String recipient,String recipent_userName,String recipent_userPhoneNumber,
                       String recipent_createdAt,String recipent_email,String chat_ref ,String is_message_recalled, int status,long timeStampUser,
                       String messageType,String imageUri,String chatImage,String chatImageThumbnail,String imageName,String imageNameThumbnail,String audioFileUrl,
                       String fileSize) {
        this.message = message;
        this.recipient = recipient;
        this.sender = sender;
        this.recipient_userName = recipent_userName;
        this.recipient_userPhoneNumber = recipent_userPhoneNumber;
        this.recipient_createdAt = recipent_createdAt;
        this.recipient_email =  recipent_email;
        this.isMessageRecalled = is_message_recalled;
        this.chatRef =chat_ref;
        this.status = status;
        this.timeStampUser = timeStampUser;
        this.messageType = messageType;
        this.imageUri = imageUri;
        this.chatImage = chatImage;
        this.chatImageThumbnail = chatImageThumbnail;
        this.imageName = imageName;
        this.imageNameThumbnail = imageNameThumbnail;
        this.audioFileUrl = audioFileUrl;
        this.messageKey = messageKey;
        this.fileSize = fileSize;
    }

    public void setRecipientOrSenderStatus(int recipientOrSenderStatus) {
        mRecipientOrSenderStatus = recipientOrSenderStatus;
    }

    public void setmRecipientOrSenderRecallStatus(int mRecipientOrSenderRecallStatus) {
        this.mRecipientOrSenderRecallStatus = mRecipientOrSenderRecallStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient_userName() {
        return recipient_userName;
    }

    public String getRecipient_userPhoneNumber() {
        return recipient_userPhoneNumber;
    }

    public String getRecipient_createdAt() {
        return recipient_createdAt;
    }

    public String getRecipient_email() {
        return recipient_email;
    }

    public String getIsMessageRecalled() {
        return isMessageRecalled;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public long getTimeStampUser() {
        return timeStampUser;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getChatImage() {
        return chatImage;
    }

    public String getChatImageThumbnail() {
        return chatImageThumbnail;
    }

    public String getImageName() {
        return imageName;
    }


    public String getAudioFileUrl() {
        return audioFileUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setAudioFileUrl(String audioFileUrl) {
        this.audioFileUrl = audioFileUrl;
    }

    public String getImageNameThumbnail() {
        return imageNameThumbnail;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    @Exclude
    public int getRecipientOrSenderStatus() {
        return mRecipientOrSenderStatus;
    }

    /**
     * Also excluded from the mapping, so the recall status is likewise not written to the
     * database.
     */
    @Exclude
    public int getmRecipientOrSenderRecallStatus() {
        return mRecipientOrSenderRecallStatus;
    }

    public String getFirebase_message_key() {
        return firebase_message_key;
    }

    public void setFirebase_message_key(String firebase_message_key) {
        this.firebase_message_key = firebase_message_key;
    }

    public String getChatRef() {
        return chatRef;
    }
}
