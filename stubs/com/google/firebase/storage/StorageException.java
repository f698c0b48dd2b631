/*
 * Replacement for a cloud storage service that cannot be had here: each reference is a file under
 * a folder of this machine (system property mountain_collector.storage.dir, by default
 * mountain_collector_storage under java.io.tmpdir). See README, "Stand-ins".
 */
package com.google.firebase.storage;

public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    private final int errorCode;

    StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
