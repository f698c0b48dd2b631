/*
 * Replacement for a cloud storage service that cannot be had here: each reference is a file under
 * a folder of this machine (system property mountain_collector.storage.dir, by default
 * mountain_collector_storage under java.io.tmpdir). See README, "Stand-ins".
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Stores the file that the file: Uri names, on a worker thread. */
    public UploadTask putFile(final Uri uri) {
        final TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    file.getParentFile().mkdirs();
                    copy(new File(uri.getPath()), file);
                    source.setResult(new UploadTask.TaskSnapshot());
                } catch (IOException e) {
                    source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
                }
            }
        }).start();
        return new UploadTask(source.getTask());
    }

    /** Fetches the stored object into destination; a missing one fails with ERROR_OBJECT_NOT_FOUND. */
    public FileDownloadTask getFile(final File destination) {
        final TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!file.isFile()) {
                    source.setException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null));
                    return;
                }
                try {
                    copy(file, destination);
                    source.setResult(new FileDownloadTask.TaskSnapshot());
                } catch (IOException e) {
                    source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
                }
            }
        }).start();
        return new FileDownloadTask(source.getTask());
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        }
    }
}
