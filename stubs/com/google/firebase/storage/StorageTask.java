/*
 * Replacement for a cloud storage service that cannot be had here: each reference is a file under
 * a folder of this machine (system property mountain_collector.storage.dir, by default
 * mountain_collector_storage under java.io.tmpdir). See README, "Stand-ins".
 */
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/** A storage task: a Task that hands each call on to the task of its worker thread. */
public abstract class StorageTask<T> extends Task<T> {
    private final Task<T> task;

    StorageTask(Task<T> task) {
        this.task = task;
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public T getResult() { return task.getResult(); }
    @Override public <X extends Throwable> T getResult(Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }
    @Override public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) { task.addOnSuccessListener(listener); return this; }
    @Override public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) { task.addOnSuccessListener(executor, listener); return this; }
    @Override public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) { task.addOnSuccessListener(activity, listener); return this; }
    @Override public Task<T> addOnFailureListener(OnFailureListener listener) { task.addOnFailureListener(listener); return this; }
    @Override public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) { task.addOnFailureListener(executor, listener); return this; }
    @Override public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) { task.addOnFailureListener(activity, listener); return this; }
    @Override public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) { task.addOnCompleteListener(listener); return this; }
}
