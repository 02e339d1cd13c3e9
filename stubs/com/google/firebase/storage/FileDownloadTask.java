/*
 * Stand-in for Firebase Storage's FileDownloadTask: the copy of a stored object of the file-backed
 * storage stand-in (see FirebaseStorage, StorageTask) into a local file; a missing object fails.
 */
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot, FileDownloadTask> {

    FileDownloadTask() {
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    public class TaskSnapshot extends StorageTask.Progress {

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }
    }
}
