package com.google.common.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import x3.i_2;
import x3.o_2;

public abstract class b_2 extends c_2 {

    private static final class a_2 implements Runnable {
        final Future a;
        final com.google.common.util.concurrent.a_2 b;

        a_2(Future future, com.google.common.util.concurrent.a_2 futureCallback) {
            this.a = future;
            this.b = futureCallback;
        }

        @Override // java.lang.Runnable
        public void run() {
            Object value;
            try {
                value = b_2.b(this.a);
            } catch (ExecutionException e) {
                this.b.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e2) {
                this.b.onFailure(e2);
                return;
            }
            // onSuccess is called outside the try, so an exception thrown by the callback itself
            // is never routed to onFailure.
            this.b.onSuccess(value);
        }

        @Override
        public String toString() {
            return i_2.a(this).c(this.b).toString();
        }
    }

    public static void a(d_2 listenableFuture, com.google.common.util.concurrent.a_2 futureCallback, Executor executor) {
        o_2.o(futureCallback);
        listenableFuture.a(new a_2(listenableFuture, futureCallback), executor);
    }

    public static Object b(Future future) throws ExecutionException {
        o_2.w(future.isDone(), "Future was expected to be done: %s", future);
        return e_2.a(future);
    }
}
