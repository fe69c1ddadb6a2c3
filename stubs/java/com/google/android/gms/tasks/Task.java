// Stand-in for Play services' Task (com.google.android.gms.tasks): made complete by Tasks (the stand-ins
// do their work at once); listeners, added at any time, are called on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() { return exception == null; }

    public Exception getException() { return exception; }

    public TResult getResult() {
        // This is a plain RuntimeException, while the real Task wraps the failure in a
        // RuntimeExecutionException.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /**
     * The activity is ignored here, while the real Task drops an activity-scoped listener once
     * that activity stops.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        return exception != null ? this : post(new Runnable() {
            @Override
            public void run() { listener.onSuccess(result); }
        });
    }

    public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        return exception == null ? this : post(new Runnable() {
            @Override
            public void run() { listener.onFailure(exception); }
        });
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return post(new Runnable() {
            @Override
            public void run() { listener.onComplete(Task.this); }
        });
    }

    private Task<TResult> post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
        return this;
    }
}
