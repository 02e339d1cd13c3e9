/*
 * Stand-in for Firebase Storage's FirebaseStorage: objects are kept as files in one folder on this
 * machine, the folder named by the system property selnorix.storage.dir, or else a new folder under
 * java.io.tmpdir made for this process. reset() forgets the folder, so the next use takes the
 * property again or makes a new empty folder (for tests); it deletes nothing.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File folder;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public static synchronized void reset() {
        folder = null;
    }

    static synchronized File folder() {
        if (folder == null) {
            String path = System.getProperty("selnorix.storage.dir");
            try {
                folder = path != null ? new File(path) : Files.createTempDirectory("selnorix-storage").toFile();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot make a storage folder", e);
            }
            folder.mkdirs();
        }
        return folder;
    }
}
