/*
 * Future helpers: attaching a callback that runs when a ListenableFuture completes, and reading
 * the result of a future that must already be done. The listener reads the outcome through b,
 * which cannot block there because listeners fire only after completion. It then routes the
 * outcome to onSuccess or onFailure.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public abstract class b_2 extends GwtFuturesCatchingSpecialization {

    private static final class a_2 implements Runnable {
        final Future a;
        final FutureCallback b;

        a_2(Future future, FutureCallback futureCallback) {
            this.a = future;
            this.b = futureCallback;
        }

        @Override // java.lang.Runnable
        public void run() {
            Object value;
            try {
                value = b_2.b(this.a);
            } catch (ExecutionException e) {
                // The ExecutionException wrapper is unwrapped so the callback receives the task's
                // own exception.
                this.b.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e2) {
                this.b.onFailure(e2);
                return;
            }
            // onSuccess sits outside the try, so an exception thrown by onSuccess is not passed
            // back to onFailure.
            this.b.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(this.b).toString();
        }
    }

    public static void a(ListenableFuture listenableFuture, FutureCallback futureCallback, Executor executor) {
        Preconditions.checkNotNull(futureCallback);
        listenableFuture.addListener(new a_2(listenableFuture, futureCallback), executor);
    }

    public static Object b(Future future) throws ExecutionException {
        // Throws IllegalStateException if the future is not done; getUninterruptibly keeps waiting
        // through thread interrupts rather than aborting.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }
}
