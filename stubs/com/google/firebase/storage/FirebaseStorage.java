/*
 * Replacement for a cloud storage service that cannot be had here: each reference is a file under
 * a folder of this machine (system property mountain_collector.storage.dir, by default
 * mountain_collector_storage under java.io.tmpdir). See README, "Stand-ins".
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        String dir = System.getProperty("mountain_collector.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "mountain_collector_storage").getPath());
        return new StorageReference(new File(dir));
    }
}
