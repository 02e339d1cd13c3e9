/*
 * Stand-in for Firebase Storage's StorageReference: the path of an object in the file-backed
 * storage stand-in (see FirebaseStorage). putFile copies a file: Uri's bytes into the object and
 * getFile copies the object's bytes into a file; both run on the main looper and report progress.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(Uri.parse("gs://selnorix/" + path));
        task.copy(new File(uri.getPath()), new File(FirebaseStorage.folder(), path), null);
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        task.copy(new File(FirebaseStorage.folder(), path), destinationFile, "No object stored at " + path);
        return task;
    }
}
