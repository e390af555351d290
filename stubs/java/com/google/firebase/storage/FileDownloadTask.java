/*
 * Stand-in for Firebase Storage (not served by the package registries): copies a bucket file to a
 * local file on the main looper, one chunk a message, reporting progress after each chunk, then
 * success. A missing source fails after the destination was opened, as a broken download would.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask {

    private static final int CHUNK = 4096;

    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    FileDownloadTask(final File source, final File destination) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private InputStream in;
            private OutputStream out;
            private long done;

            @Override
            public void run() {
                try {
                    if (out == null) {
                        out = new FileOutputStream(destination);
                        if (!source.isFile()) {
                            // The failure listeners get this FileNotFoundException, where the real
                            // client reports a StorageException.
                            throw new FileNotFoundException("Object does not exist at location: " + source);
                        }
                        in = new FileInputStream(source);
                    }
                    byte[] buffer = new byte[CHUNK];
                    int read = in.read(buffer);
                    if (read != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                            listener.onProgress(new TaskSnapshot(done, source.length()));
                        }
                        handler.post(this);
                        return;
                    }
                    close();
                    for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
                        listener.onSuccess(new TaskSnapshot(done, source.length()));
                    }
                } catch (IOException e) {
                    close();
                    for (OnFailureListener listener : failureListeners) {
                        listener.onFailure(e);
                    }
                }
            }

            private void close() {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                    // The outcome is already decided.
                }
            }
        });
    }

    /**
     * A listener added after the task has finished is never called, unlike the real task, which
     * calls a late listener at once.
     */
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
