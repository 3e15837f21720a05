/*
 * Runs Callables on a fixed-size thread pool in priority order, handing back placeholder futures
 * that are bound to the real ones later. Tasks wait first in a priority queue (midQueue), ordered
 * by ascending priority number. Small batches move from there into the pool's own work queue
 * (serviceQueue). Each submit triggers a move, and so does any take, poll, offer or similar call
 * on the work queue once it holds fewer entries than there are threads. Only submit(Callable, int)
 * and submitAll feed the pool; the standard submit, execute, invokeAll and invokeAny overloads all
 * throw UnsupportedOperationException.
 */
package kd.wtc.wtes.business.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.threads.WaitingRejectedHandler;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

import org.jetbrains.annotations.NotNull;

/**
 *
 * 自定义的优先级线程池
 */
public class PriorityExecutorService implements ExecutorService {

    private static final Log LOG = LogFactory.getLog(PriorityExecutorService.class);

    /**
     * Pool that actually runs the tasks; the tasks it gets come from midQueue through the transfer
     * methods.
     */
    private final ExecutorService delegate;
    /**
     * Core and maximum thread count, also the threshold at which the work queue triggers a refill
     * and the basis of the transfer batch size.
     */
    private final int maxThreadCount;
    private final String threadNamePrefix;
    /**
     * Holding area for submitted tasks; the smallest priority value is at the head, so a task with
     * priority 1 runs before one with priority 5.
     */
    private final PriorityBlockingQueue<PriorityCallable<?>> midQueue;
    /**
     * Work queue of the delegate; it is a LocalLinkedBlockingQueue that calls innerTransferTask as
     * it drains.
     */
    private final LinkedBlockingQueue<Runnable> serviceQueue;

    /**
     * Lazy holder: each singleton is built, and its project parameters read, only on first use of
     * its getter.
     */
    private static class PriorityExecutorServiceHolder {
        /**
         * Pool name and size come from project parameters, defaulting to two threads.
         */
        private static final PriorityExecutorService storeInstance =
                new PriorityExecutorService(WTCAppContextHelper.getProjectParams().getString("tie.data.package.pool.name", "WTC-WTES-DataPackagePool"),
                        WTCAppContextHelper.getProjectParams().getIntValue("tie.data.package.pool.size", 2));
        private static final PriorityExecutorService initInstance =
                new PriorityExecutorService(WTCAppContextHelper.getProjectParams().getString("tie.init.pool.name", "TiInitPool"),
                    WTCAppContextHelper.getProjectParams().getIntValue("tie.init.pool.size", 2));
    }

    public static PriorityExecutorService getStoreInstance() {
        return PriorityExecutorService.PriorityExecutorServiceHolder.storeInstance;
    }

    public static PriorityExecutorService getInitInstance() {
        return PriorityExecutorService.PriorityExecutorServiceHolder.initInstance;
    }

    /**
     * Core and maximum size are equal and keep-alive is 0 ms, so the thread count stays fixed at
     * coreSize.
     */
    private PriorityExecutorService(String name, int coreSize) {
        maxThreadCount = coreSize;
        threadNamePrefix = name;
        // Capacity comes from a JVM system property, default 100000; it bounds the
        // LinkedBlockingQueue but is only an initial capacity for the PriorityBlockingQueue.
        int MAX_FIX_QUEUESIZE = Integer.getInteger("threadpool.fix.maxqueue.size", 100000);
        midQueue = new PriorityBlockingQueue<>(MAX_FIX_QUEUESIZE, Comparator.comparingInt(o -> o.priority));
        // The refill threshold equals the thread count, so with two threads a refill is attempted
        // whenever the work queue holds 0 or 1 entries.
        serviceQueue = new LocalLinkedBlockingQueue<>(this::innerTransferTask, MAX_FIX_QUEUESIZE, maxThreadCount);
        delegate = ThreadLifeCycleManager.wrapExecutorService(new ThreadPoolExecutor(maxThreadCount, maxThreadCount, 0, TimeUnit.MILLISECONDS, serviceQueue,
                        new ThreadFactory() {
                    private final AtomicInteger atomicInteger = new AtomicInteger(0);
                            @Override
                            public Thread newThread(Runnable r) {
                                // Threads are named prefix-1, prefix-2 and so on, in creation
                                // order.
                                return new Thread(r, threadNamePrefix+ "-" +  atomicInteger.incrementAndGet());
                            }
                        },
                new WaitingRejectedHandler()));
    }

    @Override
    public void shutdown() {
        // Everything still waiting in midQueue is pushed into the pool before it stops accepting
        // work. Cancel flags are not checked here; setFuture cancels flagged tasks right after
        // they are submitted.
        List<PriorityCallable> list = new ArrayList<>(midQueue.size() + 1);
        midQueue.drainTo(list);
        for (PriorityCallable runner : list) {
            try {
                Future fu =  delegate.submit(runner.callable);
                runner.setFuture(fu);
            } catch (Exception e) {
                LOG.error("PriorityExecutorService shutdown error", e);
                throw new KDBizException(ResManager.loadKDString("向线程池中添加任务时出错。",
                    "PriorityExecutorService_1","wtc-wtes-business",new Object[0]));
            }
        }

        delegate.shutdown();
    }

    @NotNull
    @Override
    public List<Runnable> shutdownNow() {
        // As in shutdown, pending tasks are first moved into the pool. The returned list therefore
        // holds the delegate's queued Runnables, not the PriorityCallable placeholders.
        List<PriorityCallable> list = new ArrayList<>(midQueue.size() + 1);
        midQueue.drainTo(list);
        for (PriorityCallable runner : list) {
            try {
                Future fu =  delegate.submit(runner.callable);
                runner.setFuture(fu);
            } catch (Exception e) {
                LOG.error("PriorityExecutorService shutdownNow error", e);
                throw new KDBizException(ResManager.loadKDString("向线程池中添加任务时出错。",
                    "PriorityExecutorService_1","wtc-wtes-business",new Object[0]));
            }
        }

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
    public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    /**
     * Plain submission is refused so that every task goes through the priority queue via
     * submit(Callable, int).
     */
    @NotNull
    @Override
    public <T> Future<T> submit(@NotNull Callable<T> task) {
        throw new UnsupportedOperationException("not support submit");
    }

    @NotNull
    @Override
    public <T> Future<T> submit(@NotNull Runnable task, T result) {
        throw new UnsupportedOperationException("not support submit");
    }

    @NotNull
    @Override
    public Future<?> submit(@NotNull Runnable task) {
        throw new UnsupportedOperationException("not support submit");
    }

    /**
     * Called on the submitting thread after tasks are queued; it moves at most one batch.
     */
    private void transferTask() {

        // The batch runs only while the work queue is short. With maxThreadCount 2, it runs when
        // serviceQueue holds at most 3 entries, and it drains up to 3 of the lowest-numbered
        // tasks.
        if (serviceQueue.size() <= maxThreadCount + 1 && midQueue.size() > 0) {
            List<PriorityCallable> list = new ArrayList<>(maxThreadCount + 1);
            int size = midQueue.drainTo(list, maxThreadCount + 1);
            LOG.info("transferTask name:{}, size: {}, midiQueue size:{}, serviceQueue size:{}",
                    threadNamePrefix, size, midQueue.size(), serviceQueue.size());
            RequestContext original = RequestContext.get();
            for (PriorityCallable runner : list) {
                try {
                    RequestContext.copyAndSet(runner.context);
                    // A task cancelled while still in midQueue is dropped here, and its
                    // placeholder never receives a future.
                    if (!runner.cancelFlag) {
                        Future fu = delegate.submit(runner.callable);
                        runner.setFuture(fu);
                    }
                } catch (Exception e) {
                    LOG.error("PriorityExecutorService transferTask error", e);
                    throw new KDBizException(ResManager.loadKDString("向线程池中添加任务时出错。",
                        "PriorityExecutorService_1","wtc-wtes-business",new Object[0]));
                } finally {
                    RequestContext.set(original);
                }
            }
        }
    }
    /**
     * Same transfer as transferTask, but it is driven by operations on serviceQueue, so it usually
     * runs on a worker thread. Each submit offers into serviceQueue, which can call back into this
     * method until the queue holds maxThreadCount entries or midQueue is empty.
     */
    private void innerTransferTask() {

        if (serviceQueue.size() <= maxThreadCount + 1 && midQueue.size() > 0) {
            List<PriorityCallable> list = new ArrayList<>(maxThreadCount + 1);
            int size = midQueue.drainTo(list, maxThreadCount + 1);
            LOG.info("innerTransferTask name:{}, size: {}, midiQueue size:{}, serviceQueue size:{}",
                    threadNamePrefix, size, midQueue.size(), serviceQueue.size());
            RequestContext original = RequestContext.get();
            for (PriorityCallable runner : list) {
                // Installs the submitter's captured RequestContext on the current thread before
                // handing the task over, since this thread may belong to another request. The
                // thread's own context is put back afterwards.
                RequestContext.copyAndSet(runner.context);
                try {
                    if (!runner.cancelFlag) {
                        Future fu = delegate.submit(runner.callable);
                        runner.setFuture(fu);
                    }
                } catch (Exception e) {
                    LOG.error("PriorityExecutorService innerTransferTask error", e);
                    throw new KDBizException(ResManager.loadKDString("向线程池中添加任务时出错。",
                        "PriorityExecutorService_1","wtc-wtes-business",new Object[0]));
                } finally {
                    RequestContext.set(original);
                }
            }
        }
    }

    /**
     * Returns the PriorityCallable placeholder rather than a delegate future. Its get() blocks
     * until a transfer binds the real future.
     */
    public <T> Future<T> submit(@NotNull Callable<T> callable, int priority) {
        try {
            // Captures the caller's RequestContext so that innerTransferTask can restore it when
            // the task is moved later.
            PriorityCallable<T> wr = new PriorityCallable<>(callable, priority, RequestContext.get());
            boolean offer = midQueue.offer(wr);
            if (offer) {
                // Gives the new task a chance to start at once when the pool is idle, instead of
                // waiting for a queue operation to pull it.
                transferTask();
                return wr;
            } else {
                return delegate.submit(callable);
            }
        } catch (Exception e) {
            LOG.error("PriorityExecutorService submit error", e);
            throw new KDBizException(ResManager.loadKDString("向线程池中添加任务时出错。",
                "PriorityExecutorService_1","wtc-wtes-business",new Object[0]));
        }
    }

    /**
     * Queues every callable with the same priority, and the returned futures are in input order.
     * If one callable fails to queue, an exception is thrown and the callables before it stay
     * queued.
     */
    public <T> List<Future<T>> submitAll(@NotNull List<Callable<T>> callables, int priority) {
        List<Future<T>> futures = new ArrayList<>(callables.size());
        for (Callable<T> callable : callables) {
            try {
                PriorityCallable<T> wr = new PriorityCallable<>(callable, priority, RequestContext.get());
                boolean offer = midQueue.offer(wr);
                if (offer) {
                    futures.add(wr);
                } else {
                    futures.add(delegate.submit(callable));
                }
            } catch (Exception e) {
                LOG.error("PriorityExecutorService submitAll error", e);
                throw new KDBizException(ResManager.loadKDString("向线程池中添加任务时出错。",
                        "PriorityExecutorService_1","wtc-wtes-business",new Object[0]));
            }
        }
        // A single transfer after the loop, so a large list starts only one batch here; the
        // remaining tasks flow in as workers drain serviceQueue.
        transferTask();
        return futures;
    }

    @NotNull
    @Override
    public <T> List<Future<T>> invokeAll(@NotNull Collection<? extends Callable<T>> tasks) throws InterruptedException {
        throw new UnsupportedOperationException("not support invokeAll");
    }

    @NotNull
    @Override
    public <T> List<Future<T>> invokeAll(@NotNull Collection<? extends Callable<T>> tasks, long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("not support invokeAll");
    }

    @Override
    @NotNull
    public <T> T invokeAny(@NotNull Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        throw new UnsupportedOperationException("not support invokeAny");
    }

    @Override
    public <T> T invokeAny(@NotNull Collection<? extends Callable<T>> tasks, long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new UnsupportedOperationException("not support invokeAny");
    }

    @Override
    public void execute(@NotNull Runnable command) {
        throw new UnsupportedOperationException("not support execute");
    }

    /**
     * Placeholder future handed to callers before the task reaches the pool. Access is
     * synchronized on the instance, and setFuture wakes threads blocked in get().
     */
    private static class PriorityCallable<T> implements Future<T> {
        private final Callable<T> callable;
        private final int priority;
        private Future<T> future;
        private RequestContext context;
        /**
         * Set by cancel(); it is read both when transferring (to skip the task) and in setFuture
         * (to cancel after binding).
         */
        private boolean cancelFlag = false;
        private boolean mayInterruptIfRunning;

        public PriorityCallable(Callable<T> callable, int priority, RequestContext context) {
            this.callable = callable;
            this.priority = priority;
            this.context = context;
        }

        /**
         * Binds the real future. If cancel came earlier, the cancel is replayed with the same
         * interrupt choice it was given.
         */
        private synchronized void setFuture(Future<T> fu) {
            future = fu;
            if (cancelFlag) {
                future.cancel(mayInterruptIfRunning);
            }
            this.notifyAll();
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            cancelFlag = true;
            this.mayInterruptIfRunning = mayInterruptIfRunning;
            this.notifyAll();
            if (future != null) {
                return future.cancel(mayInterruptIfRunning);
            }
            return true;
        }

        @Override
        public synchronized boolean isCancelled() {
            // Reflects only whether cancel was called, not the state of the real future.
            return cancelFlag;
        }

        @Override
        public synchronized boolean isDone() {
            throw new UnsupportedOperationException("not support isDone");
        }

        @Override
        public synchronized T get() throws InterruptedException, ExecutionException {

            // Waits until setFuture binds a future. A task skipped because it was cancelled before
            // transfer is never bound, so a get() on it reports the cancellation instead.
            while (future == null) {
                if (cancelFlag) {
                    throw new CancellationException();
                }
                this.wait();
            }
            return future.get();
        }

        @Override
        public synchronized T get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            throw new UnsupportedOperationException("not support get");
        }
    }

    /**
     * Work queue that calls a listener after each insertion or removal, so the pool refills itself
     * from midQueue as workers take tasks.
     */
    private static class LocalLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {
        private Runnable lessListener;
        private int notifySize;
        public LocalLinkedBlockingQueue(Runnable lessListener, int size, int notifySize) {
            super(size);
            this.lessListener = lessListener;
            this.notifySize = notifySize;
        }

        private void tryNotify() {
            // Strictly fewer than notifySize entries. For example, with notifySize 2 the listener
            // runs at size 0 or 1, but not at 2.
            if (size() < notifySize) {
                try {
                    lessListener.run();
                } catch (Exception e) {
                    LOG.error("PriorityExecutorService tryNotify error", e);
                    throw new KDBizException(ResManager.loadKDString("出现未知错误，请联系管理员。",
                        "PriorityExecutorService_2","wtc-wtes-business",new Object[0]));
                }
            }
        }
        @Override
        public boolean offer(@NotNull E e) {
            boolean offer = super.offer(e);
            // Called after the element is added, so the size check already counts it.
            tryNotify();
            return offer;
        }

        @Override
        public E poll() {
            // Worker threads fetch through poll or take, which is what drives refills while the
            // pool is busy.
            E poll = super.poll();
            tryNotify();
            return poll;
        }

        @Override
        public E poll(long timeout, TimeUnit unit) throws InterruptedException {
            E poll = super.poll(timeout, unit);
            tryNotify();
            return poll;
        }

        @Override
        public E remove() {
            E remove = super.remove();
            tryNotify();
            return remove;
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            boolean b = super.removeAll(c);
            tryNotify();
            return b;
        }

        @Override
        public boolean removeIf(Predicate<? super E> filter) {
            boolean b = super.removeIf(filter);
            tryNotify();
            return b;
        }

        @Override
        public boolean remove(Object o) {
            boolean remove = super.remove(o);
            tryNotify();
            return remove;
        }

        @Override
        public int drainTo(Collection<? super E> c, int maxElements) {
            int i = super.drainTo(c, maxElements);
            tryNotify();
            return i;
        }

        @Override
        public E take() throws InterruptedException {
            E take = super.take();
            tryNotify();
            return take;
        }

        @Override
        public E peek() {
            // Even a read-only peek triggers the refill check.
            E peek = super.peek();
            tryNotify();
            return peek;
        }

        @Override
        public void clear() {
            // After clearing, size is 0, so the listener always runs if notifySize is positive.
            super.clear();
            tryNotify();
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            boolean b = super.retainAll(c);
            tryNotify();
            return b;
        }
    }
}
