/*
 * Plain holder for a user's presence flags and last-seen time, filled by public assignment.
 */
package com.selnorix.data.model;

public class UserStatus {

    public int active;
    public int action;
    public long lastSeen;
}
