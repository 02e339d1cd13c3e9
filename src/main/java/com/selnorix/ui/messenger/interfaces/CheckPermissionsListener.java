/*
 * Callbacks for asking the host to request storage-write or audio-recording permission.
 */
package com.selnorix.ui.messenger.interfaces;

public interface CheckPermissionsListener {
    void onRequestWritePermission();
    void onRequestRecordAudioPermission();
}
