/*
 * Stand-in for Firebase Storage's OnProgressListener: told the bytes moved so far by an upload or
 * download of the file-backed storage stand-in (see FirebaseStorage), on the main looper.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
