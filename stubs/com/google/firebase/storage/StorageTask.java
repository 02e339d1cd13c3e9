/*
 * Stand-in for Firebase Storage's StorageTask: the common part of UploadTask and FileDownloadTask
 * of the file-backed storage stand-in (see FirebaseStorage). It is a Task of the real
 * play-services-tasks that hands its work to a TaskCompletionSource's task; its add-listener
 * methods return the task's own type, so calls chain. The copy runs on the main looper after the
 * code that started it has added its listeners, telling the progress listeners after each chunk.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Every copy starts on the main looper as soon as it is created, and Firebase Storage's pause(),
 * resume() and cancel() are absent here, unlike the real StorageTask, where a running task can be
 * paused, resumed or cancelled; nothing here cancels the task, so isCanceled() stays false.
 */
public abstract class StorageTask<ResultT extends StorageTask.Progress, SelfT extends StorageTask<ResultT, SelfT>>
        extends Task<ResultT> {

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();
    private ResultT snapshot;

    abstract ResultT snapshot(long bytesTransferred, long totalByteCount);

    /** Copies from into to on the main looper; a missing from fails with missingMessage, if given. */
    void copy(final File from, final File to, final String missingMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!from.isFile()) {
                        throw new FileNotFoundException(missingMessage != null ? missingMessage : from + " does not exist");
                    }
                    long total = from.length(), done = 0;
                    to.getAbsoluteFile().getParentFile().mkdirs();
                    InputStream in = new FileInputStream(from);
                    OutputStream out = new FileOutputStream(to);
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        do {
                            n = in.read(buffer);
                            if (n > 0) {
                                out.write(buffer, 0, n);
                                done += n;
                            }
                            snapshot = snapshot(done, total);
                            for (OnProgressListener<? super ResultT> l : new ArrayList<>(progressListeners)) {
                                l.onProgress(snapshot);
                            }
                        } while (n > 0);
                    } finally {
                        in.close();
                        out.close();
                    }
                    source.setResult(snapshot);
                } catch (IOException e) {
                    // The failure reaches listeners and getException() as the plain IOException (a
                    // FileNotFoundException for a missing object), whereas Firebase Storage
                    // reports a StorageException that carries an error code.
                    source.setException(e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private SelfT self() {
        return (SelfT) this;
    }

    public ResultT getSnapshot() {
        return snapshot != null ? snapshot : snapshot(0, 0);
    }

    public SelfT addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return self();
    }

    @Override
    public SelfT addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return self();
    }

    @Override
    public SelfT addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return self();
    }

    @Override
    public SelfT addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return self();
    }

    @Override
    public SelfT addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return self();
    }

    @Override
    public SelfT addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return self();
    }

    @Override
    public SelfT addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return self();
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public ResultT getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return source.getTask().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    /** What the snapshots of both tasks tell: the bytes copied so far and the size. */
    public static class Progress {

        private final long bytesTransferred;
        private final long totalByteCount;

        Progress(long bytesTransferred, long totalByteCount) {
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
}
