/*
 * Summarizes a conversation by its last message, update time, type, recall flag and participant
 * uids.
 */
package com.selnorix.data.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageMeta {
    public long lastUpdate;
    public String lastMessage;

    public String messageType;
    public List<String> uids;

    public String isMessageRecalled;
    public MessageMeta() {
        uids = new ArrayList<>();
    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list, so adding to or removing from
     * uids later throws UnsupportedOperationException.
     */
    public MessageMeta(String lastMessage, long lastUpdate, String messageType, String isMessageRecalled, String... uids) {
        this.lastMessage = lastMessage;
        this.lastUpdate = lastUpdate;
        this.messageType = messageType;
        this.isMessageRecalled = isMessageRecalled;
        this.uids = Arrays.asList(uids);
    }
    /**
     * Leaves uids null, unlike the no-argument constructor, which starts it as an empty ArrayList.
     */
    public MessageMeta(String lastMessage, long lastUpdate) {
        this.lastMessage = lastMessage;
        this.lastUpdate = lastUpdate;
    }
}
