/*
 * Stand-in for Firebase Storage's UploadTask: the upload of a file into the file-backed storage
 * stand-in (see FirebaseStorage, StorageTask). Its download URL is gs://selnorix/<object path>,
 * which names the stored object; it is not fetched from anywhere.
 */
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot, UploadTask> {

    private final Uri objectUri;

    UploadTask(Uri objectUri) {
        this.objectUri = objectUri;
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    public class TaskSnapshot extends StorageTask.Progress {

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }

        public Uri getDownloadUrl() {
            return objectUri;
        }

        public Uri getUploadSessionUri() {
            return objectUri;
        }
    }
}
