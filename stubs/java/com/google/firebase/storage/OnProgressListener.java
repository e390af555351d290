/*
 * Stand-in for Firebase Storage (not served by the package registries): progress of a transfer.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
