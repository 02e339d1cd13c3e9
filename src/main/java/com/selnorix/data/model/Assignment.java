/*
 * Holds one assignment sent to a recipient, or a section header entry, as plain public fields with
 * matching getters and setters. It is Serializable, which lets CreatedAssignmentsListAdapter pass
 * a whole instance as an Intent extra. The full constructor fills the assignment fields, and the
 * two-argument constructor fills only the header fields, leaving the rest null or zero.
 */
package com.selnorix.data.model;

import java.io.Serializable;

public class Assignment implements Serializable {
    public String recipientUid;
    public String timeCreated;
    /**
     * Either the text "no due date" or a number kept as a string; the list adapter parses any
     * other value with Long.parseLong.
     */
    public String expiryDate;
    /**
     * The adapter shows its first character as the avatar letter, so it should not be empty.
     */
    public String assignmentTitle;
    public String assignmentBody;
    public String authorNumber;
    public String startDate;
    /**
     * Used, minus its first character, to look up the contact name shown in the list.
     */
    public String recipientNumber;
    public String senderUid;
    public String messageKey;
    /**
     * Color int applied both as the avatar background filter and as the due-date text color.
     */
    public int avatarColor;
    /**
     * Status text; the adapter tests for "declined" and "pending" and gives any other value a
     * third background.
     */
    public String accepted;
    /**
     * Marks a header entry built with the two-argument constructor; such entries carry only
     * sectionHeaderNaem.
     */
    public boolean isSection;
    public String sectionHeaderNaem;

    /**
     * Leaves every field null, zero or false.
     */
    public Assignment() {
    }

    /**
     * Takes the assignment fields in their declaration order; isSection stays false, so the result
     * is a normal entry.
     */
    public Assignment(String recipientUid, String timeCreated, String expiryDate, String assignmentTitle, String assignmentBody, String authorNumber, String startDate, String recipientNumber, String senderUid, String messageKey, int avatarColor, String accepted) {
        this.recipientUid = recipientUid;
        this.timeCreated = timeCreated;
        this.expiryDate = expiryDate;
        this.assignmentTitle = assignmentTitle;
        this.assignmentBody = assignmentBody;
        this.authorNumber = authorNumber;
        this.startDate = startDate;
        this.recipientNumber = recipientNumber;
        this.senderUid = senderUid;
        this.messageKey = messageKey;
        this.avatarColor = avatarColor;
        this.accepted = accepted;
    }

    public Assignment(boolean isSection, String sectionHeaderNaem) {
        this.isSection = isSection;
        this.sectionHeaderNaem = sectionHeaderNaem;
    }

    public String getRecipientUid() {
        return recipientUid;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getAssignmentTitle() {
        return assignmentTitle;
    }

    public String getAssignmentBody() {
        return assignmentBody;
    }

    public String getAuthorNumber() {
        return authorNumber;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getRecipientNumber() {
        return recipientNumber;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public int getAvatarColor() { return avatarColor; }

    public String getAccepted() {
        return accepted;
    }

    public boolean isSection() {
        return isSection;
    }

    public String getSectionHeaderNaem() {
        return sectionHeaderNaem;
    }

    public void setRecipientUid(String recipientUid) {
        this.recipientUid = recipientUid;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setAssignmentTitle(String assignmentTitle) {
        this.assignmentTitle = assignmentTitle;
    }

    public void setAssignmentBody(String assignmentBody) {
        this.assignmentBody = assignmentBody;
    }

    public void setAuthorNumber(String authorNumber) {
        this.authorNumber = authorNumber;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setRecipientNumber(String recipientNumber) {
        this.recipientNumber = recipientNumber;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public void setAvatarColor(int avatarColor) { this.avatarColor = avatarColor; }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    public void setSectionHeaderNaem(String sectionHeaderNaem) {
        this.sectionHeaderNaem = sectionHeaderNaem;
    }
}
