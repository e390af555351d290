/*
 * Stand-in for Firebase Storage (not served by the package registries): one path in the bucket
 * folder.
 */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /** Starts copying this object to the destination; listeners hear of it on the main looper. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(file, destinationFile);
    }
}
