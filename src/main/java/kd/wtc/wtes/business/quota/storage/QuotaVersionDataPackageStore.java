/*
 * Buffers quota record/package wrappers in a synchronized local list and flushes them as batches
 * to a thread pool, where a QuotaDataPackageStoreExecutor runs every configured store service over
 * a snapshot of the batch. Callers add items with store and then call
 * storeDataPackageOnLineFinished, which only flushes once the buffer reaches the configured
 * threshold, or storeImmediately to force a flush. Each flush keeps the Future so callers can
 * collect results through getStoreResult, and updates the batch count, item count and first start
 * time reported by getCostData. The store services are resolved once from project parameters and
 * reused for flushing and for doCalDataClean.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.quota.service.IQuotaDataPackageStoreService;
import kd.wtc.wtes.business.storage.DataPackageStoreResult;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

public class QuotaVersionDataPackageStore {

    /**
     * Only written to when debug logging is enabled, so the buffer size is traced around each add
     * without cost otherwise.
     */
    private static Log LOG = LogFactory.getLog(QuotaVersionDataPackageStore.class);

    /**
     * 批量存储的数据量
     */
    private static final int DATAPACKAGE_STORE_THRESHOLD_DEFAULT = 1200;
    /**
     * 本地缓存
     */
    private List<QuotaRecordAndPackageWrapper> localItemCache = new ArrayList<>(10);
    /**
     * Flush size read once at construction; storeDataPackageOnLineFinished does nothing until the
     * buffer holds at least this many items.
     */
    private final int threshold;

    /**
     * 存储service
     */
    private List<IQuotaDataPackageStoreService> serviceList;
    /**
     * 存储结果
     */
    private List<Future<DataPackageStoreResult>> storeResult = new ArrayList<>(16);
    /**
     * 累计存储批次
     */
    private int storeBatchNum;
    /**
     * 累计存储量
     */
    private int storeTotalCount;
    /**
     * 累计存储开始时间
     */
    private long firstStartTime;

    public QuotaVersionDataPackageStore() {
        // Falls back to 1200 when the tie.dataPackage.store.threshold parameter is not set.
        threshold = WTCAppContextHelper.getWTCParams().getInteger("tie.dataPackage.store.threshold", DATAPACKAGE_STORE_THRESHOLD_DEFAULT);
    }

    // 下发到本地cache
    public synchronized void store(QuotaRecordAndPackageWrapper recordAndPackageWrapper) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("size before {}", localItemCache.size());
        }
        toLocalChe(recordAndPackageWrapper);
        if (LOG.isDebugEnabled()) {
            LOG.debug("size after {}", localItemCache.size());
        }
    }

    /**
     * 将数据保存到本地集合
     */
    private void toLocalChe(QuotaRecordAndPackageWrapper recordAndPackageWrapper) {
        localItemCache.add(recordAndPackageWrapper);
    }

    /**
     * 存储localItemCache中数据
     * 按版本和分片取线程池，将快照数据提交到线程中执行
     */
    public synchronized void storeImmediately() {
        // An empty buffer returns early, so no batch is counted and no start time is recorded.
        if (!this.isNotEmpty()) {
            return;
        }
        // Zero means no flush has happened yet, so only the first flush sets the start time
        // reported by getCostData.
        if (this.firstStartTime == 0L) {
            this.firstStartTime = System.currentTimeMillis();
        }
        // Resolved before the try, so a missing service configuration throws with the buffer
        // untouched and the batch count unchanged.
        List<IQuotaDataPackageStoreService> storeServices = this.getStoreServices();
        // The worker thread gets a shallow copy because the finally block empties localItemCache
        // right after submission.
        List<QuotaRecordAndPackageWrapper> list = (List<QuotaRecordAndPackageWrapper>) ((ArrayList<QuotaRecordAndPackageWrapper>) localItemCache).clone();
        // The whole batch is routed by its first item's version and sharding index; the empty
        // check above guarantees that item exists.
        QuotaDataPackageInfo packageInfo = list.get(0).getPackageInfo();
        ThreadPool executorService = QuotaDataPackageStoreManager.getInstance()
                .getThreadPool(packageInfo.getVersion(), packageInfo.getShardingIndex());
        try {
            // Counted before submission, so items still count toward storeTotalCount if the submit
            // fails.
            this.storeTotalCount += localItemCache.size();
            if (storeServices != null) {
                // 提交线程
                Future<DataPackageStoreResult> future = executorService
                        .submit(TaskTracer.wrap(new QuotaDataPackageStoreExecutor(storeServices, list,RequestContext
                                .get())));
                storeResult.add(future);
            }
        } catch (Exception ex) {
            LOG.warn("storeBatch error", ex);
            // Submission failures are rethrown as KDBizException with the original exception kept
            // as cause.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            // 清理localItemCache
            clear();
            // Runs even when submission fails, so the buffer is always emptied and the failed
            // attempt still counts as a batch.
            this.storeBatchNum++;
        }
    }


    /**
     * 清理localItemCache中数据
     */
    private void clear() {
        this.localItemCache.clear();
    }

    /**
     * 按参数quota.init.dataPackageStoreList获取存储service，并缓存后续使用
     */
    private List<IQuotaDataPackageStoreService> getStoreServices() {
        if (this.serviceList == null) {
            // Expected to be a list of bean names; each is resolved as an
            // IQuotaDataPackageStoreService, preserving list order.
            Object initialises = WTCAppContextHelper.getProjectParams().get("quota.init.dataPackageStoreList");
            if (initialises != null) {
                List<String> initializerList = (List<String>) initialises;
                this.serviceList = initializerList.stream()
                        .map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName, IQuotaDataPackageStoreService.class))
                        .collect(Collectors.toList());
            }
        }
        // Throws when the parameter is absent or resolves to no beans; a null result is retried on
        // the next call.
        if (CollectionUtils.isEmpty(this.serviceList)) {
            throw new WtesException("count not get store service by param:tie.init.dataPackageStoreList");
        }
        return this.serviceList;
    }

    public synchronized Map<String, Object> getCostData() {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        if (this.firstStartTime == 0L) {
            // Before any flush, the current time is reported as the start time.
            map.put("startTime", System.currentTimeMillis());
        } else {
            map.put("startTime", this.firstStartTime);
        }
        map.put("storeBatchNum", this.storeBatchNum);
        map.put("storeTotalCount", this.storeTotalCount);
        return map;
    }

    private boolean isNotEmpty() {
        return this.localItemCache.size()> 0;
    }

    /**
     * Not synchronized; it runs each service's cleanup in list order, each inside its own tracing
     * span named after the service class, and the first failure stops the loop, is logged and
     * rethrown.
     */
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        List<IQuotaDataPackageStoreService> storeServices = getStoreServices();
        try{
            if (storeServices != null) {
                for(IQuotaDataPackageStoreService service: storeServices){
                    String callbackTag = service.getClass().getName();
                    try (Span callbackTagSpan = TaskTracer.newSpan(callbackTag)){
                        service.doCalDataClean(attSubjects, version);
                    }
                }

            }
        }catch (Exception ex) {
            LOG.warn("doCalDataClean error", ex);
            throw ex;
        }
    }

    public List<Future<DataPackageStoreResult>> getStoreResult() {
        return storeResult;
    }

    public synchronized void storeDataPackageOnLineFinished() {
        // Below the threshold the items stay buffered for a later call or an explicit
        // storeImmediately.
        if (this.localItemCache.size() < this.threshold) {
            return;
        }
        this.storeImmediately();
    }
}
