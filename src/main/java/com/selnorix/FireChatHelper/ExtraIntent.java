/*
 * Collects the string keys used to put and read Intent extras, mostly details about a chat
 * recipient plus a chat reference and the current user's id; each constant's value equals its own
 * name, so sender and receiver only need to share these constants.
 */
package com.selnorix.FireChatHelper;

public final class ExtraIntent {
    public static final String EXTRA_RECIPIENT_USERNAME = "EXTRA_RECIPIENT_USERNAME";
    public static final String EXTRA_RECIPIENT_PHONE_NUMBER = "EXTRA_RECIPIENT_PHONE_NUMBER";
    public static final String EXTRA_RECIPIENT_PROFILE_PIC = "EXTRA_RECIPIENT_PROFILE_PIC";
    public static final String EXTRA_RECIPIENT_CREATED_AT = "EXTRA_RECIPIENT_CREATED_AT";
    public static final String EXTRA_RECIPIENT_EMAIL = "EXTRA_RECIPIENT_EMAIL";
    public static final String EXTRA_RECIPIENT_ID = "EXTRA_RECIPIENT_ID";
    public static final String EXTRA_RECIPIENT_LIST_POS = "EXTRA_RECIPIENT_LIST_POS";
    public static final String EXTRA_OFYSECONTACTONLINE = "EXTRA_OFYSECONTACTONLINE";
    public static final String EXTRA_PROFILE_IMAGES_PATH = "EXTRA_PROFILE_IMAGES_PATH";
    public static final String EXTRA_CHAT_REF = "EXTRA_CHAT_REF";
    public static final String EXTRA_CURRENT_USER_ID = "EXTRA_CURRENT_USER_ID";
}
