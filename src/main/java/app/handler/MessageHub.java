/*
 * Lazily created singleton that registers a callback on a Handler bound to the main looper.
 * Messages whose what is 0 are cast to PendingRequest and passed to onPendingRequestComplete,
 * which runs under lock and reports them as handled.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MessageHub {
    public static MessageHub instance;

    @NonNull public final Object lock;

    public MessageHub() {
        lock = new Object();
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        // The && short-circuits, so msg.obj is cast only when what is 0; other
                        // codes return false and stay unhandled, and an obj of any other type
                        // would throw ClassCastException.
                        return msg.what == 0
                                && MessageHub.this.onPendingRequestComplete((PendingRequest) msg.obj);
                    }
                });
    }

    /**
     * Builds the hub on the first call and returns that same instance afterwards.
     */
    public static MessageHub getInstance() {
        if (instance == null) {
            instance = new MessageHub();
        }
        return instance;
    }

    /**
     * Returning true tells the Handler the message was consumed; the null case instead throws out
     * of the main-thread callback.
     */
    private boolean onPendingRequestComplete(@Nullable PendingRequest pendingRequest) {
        synchronized (lock) {
            // a message without a request is rejected
            if (pendingRequest == null) {
                throw new NullPointerException();
            }

            return true;
        }
    }

    /**
     * Empty type carried as msg.obj.
     */
    public static final class PendingRequest {}
}
