/*
 * Callback for a tap on a chat image, giving the tapped view, its list position, a user name and
 * the ChatMessage.
 */
package com.selnorix.ui.messenger;

import android.view.View;

import com.selnorix.data.model.ChatMessage;

public interface ClickListenerChatFirebase {
    public void clickImageChat(View view, int position, String nameUser,
                               ChatMessage chatModel);

}
