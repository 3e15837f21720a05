/*
 * Stand-in for the host platform (kd.bos): wraps an executor so each task runs under the
 * submitting thread's RequestContext (a copy is installed on the worker for the task).
 */
package kd.bos.thread;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;

public class ThreadLifeCycleManager {

    public static ExecutorService wrapExecutorService(final ExecutorService delegate) {
        return new AbstractExecutorService() {
            @Override
            public void execute(Runnable command) {
                final RequestContext ctx = RequestContext.get();
                delegate.execute(() -> {
                    RequestContext.copyAndSet(ctx);
                    command.run();
                });
            }

            @Override
            public void shutdown() {
                delegate.shutdown();
            }

            @Override
            public List<Runnable> shutdownNow() {
                return delegate.shutdownNow();
            }

            @Override
            public boolean isShutdown() {
                return delegate.isShutdown();
            }

            @Override
            public boolean isTerminated() {
                return delegate.isTerminated();
            }

            @Override
            public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
                return delegate.awaitTermination(timeout, unit);
            }
        };
    }

}
