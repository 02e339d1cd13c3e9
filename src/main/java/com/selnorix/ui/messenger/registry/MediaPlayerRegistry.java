/*
 * Exposes one static, mutable list of MediaPlayer objects that any code can reach.
 */
package com.selnorix.ui.messenger.registry;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerRegistry {
    public static List<MediaPlayer> mList = new ArrayList<>();
}
