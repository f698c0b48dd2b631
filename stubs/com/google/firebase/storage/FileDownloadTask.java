/*
 * Replacement for a cloud storage service that cannot be had here: each reference is a file under
 * a folder of this machine (system property mountain_collector.storage.dir, by default
 * mountain_collector_storage under java.io.tmpdir). See README, "Stand-ins".
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
    }
}
