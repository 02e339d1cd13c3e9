/*
 * Single callback that receives a ChatMessage whose row should be removed.
 */
package com.selnorix.ui.messenger.interfaces;

import com.selnorix.data.model.ChatMessage;

public interface DeleteChatRow {
    void deleteRowWithEmptyMessage(ChatMessage message);
}
