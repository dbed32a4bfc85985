/*
 * Stand-in for the platform's android.os.HandlerExecutor2, a class of the maker's framework
 * build that the public SDK and android-all lack. It runs each task on the given Handler's thread,
 * which is all ServerProcess needs to receive its SoftApCallback there.
 */
package android.os;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class HandlerExecutor2 implements Executor {
    private final Handler mHandler;

    public HandlerExecutor2(Handler handler) {
        if (handler == null) {
            throw new NullPointerException("handler");
        }
        mHandler = handler;
    }

    @Override
    public void execute(Runnable command) {
        if (!mHandler.post(command)) {
            throw new RejectedExecutionException(mHandler + " is shutting down");
        }
    }
}
