/*
 * Collects record and package wrappers in per-instance buffers and sends them in batches to
 * background store tasks. store only adds to the record cache, while
 * storeDataPackageOnLineFinished records finished subjects and calculation scopes and flushes once
 * the cache reaches THRESHOLD. storeImmediately copies the buffers, submits a
 * DataPackageStoreExecutor to either a per-version, per-shard pool or a priority executor, keeps
 * the Future, then empties the record and subject buffers. getCostData reports the first flush
 * time and batch and record counts, and clearAfterError asks every store service to delete records
 * after a date. Every method that changes the buffers is synchronized on the instance.
 */
package kd.wtc.wtes.business.storage;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

public class VersionDataPackageStore {
    private static Log LOG = LogFactory.getLog(VersionDataPackageStore.class);
    /**
     * Read once when the class loads, default 600: with 600 or more records cached, the next
     * online-finished call flushes them.
     */
    private static final int THRESHOLD = WTCAppContextHelper.getProjectParams().getInteger("tie.dataPackage.store.threshold", 600);
    /**
     * 本地缓存的待存储数据包
     */
    private List<RecordAndPackageWrapper> localItemCache = new ArrayList(10);
    /**
     * Subjects finished since the last flush; they go with the next batch and are cleared after
     * every submit.
     */
    private List<AttSubject> finishAttSubjects = new ArrayList(10);
    /**
     * Built lazily by getStoreServices and reused for the life of the instance once it is set.
     */
    private List<IDataPackageStoreService> serviceList;
    /**
     * Merged with putAll, so a later entry replaces an earlier one with the same key; clear never
     * empties it, so each batch gets every scope merged so far.
     */
    private Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap;
    /**
     * 存储任务的结果
     */
    private List<Future<DataPackageStoreResult>> storeResult = new ArrayList(16);
    /**
     * 记录统计存储数据包批次数
     */
    private int storeBatchNum;
    /**
     * 记录统计存储数据包个数
     */
    private int storeTotalCount;
    /**
     * 记录开始时间,以第一次数据包存储开始时间为准
     */
    private long firstStartTime;

    /**
     * Read once per instance, default false; it picks the priority executor over the version and
     * shard thread pool.
     */
    private final boolean usePriorityService;

    public VersionDataPackageStore() {
        this.actualCalScopeMap = Maps.newHashMapWithExpectedSize(16);
        usePriorityService = WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("tie.data.package.pool.usepriority", false);
    }

    /**
     * 存储到本地
     */
    public synchronized void store(RecordAndPackageWrapper recordAndPackageWrapper) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("size before {}", localItemCache.size());
        }
        // Only adds to the cache; work is submitted only by storeImmediately, called directly or
        // from the threshold check.
        toLocalChe(recordAndPackageWrapper);
        if (LOG.isDebugEnabled()) {
            LOG.debug("size after {}", localItemCache.size());
        }
    }

    /**
     * 本地缓存中加入数据
     *
     * @param recordAndPackageWrapper
     */
    private void toLocalChe(RecordAndPackageWrapper recordAndPackageWrapper) {
        localItemCache.add(recordAndPackageWrapper);
    }

    /**
     * 存储.<br/>
     * 1、用多线程存储本地缓存中的内容，需要进行复制<br/>
     * 2、提交完任务要清空本地缓存,防止一次提交过多记录
     */
    public synchronized void storeImmediately() {
        // With no cached records nothing happens, even if finished subjects are waiting, and the
        // counters stay unchanged.
        if (isNotEmpty()) {
            if (firstStartTime == 0) {
                firstStartTime = System.currentTimeMillis();
            }
            List<IDataPackageStoreService> storeServices = getStoreServices();
            // The task gets shallow copies because the live collections are cleared in finally and
            // keep filling from later calls while it runs.
            List<RecordAndPackageWrapper> list = (List<RecordAndPackageWrapper>) ((ArrayList) localItemCache).clone();
            List<AttSubject> attSubjects = (List<AttSubject>) ((ArrayList) finishAttSubjects).clone();
            Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> calScopeMap = (Map<Long, Tuples.Tuple2<LocalDate, LocalDate>>) ((HashMap) actualCalScopeMap).clone();
            // Version, sharding index and priority come from the first wrapper only, so the whole
            // batch goes where that wrapper points.
            DataPackageInfo packageInfo = list.get(0).getPackageInfo();
            try {
                // Counted before submission, so records from a batch whose submission throws are
                // still included; for example, flushes of 600 and 150 give storeTotalCount 750 and
                // storeBatchNum 2.
                storeTotalCount += localItemCache.size();
                if (storeServices != null) {
                    if (!usePriorityService) {
                        ThreadPool executorService = DataPackageStoreManager.getInstance().getThreadPool(packageInfo.getVersion(), packageInfo.getShardingIndex());
                        Future<DataPackageStoreResult> future = executorService.submit(TaskTracer
                            .wrap(new DataPackageStoreExecutor(storeServices, list, RequestContext.get(), attSubjects, calScopeMap)));
                        storeResult.add(future);
                    } else {
                        PriorityExecutorService executorService = PriorityExecutorService.getStoreInstance();
                        storeResult.add(executorService.submit(TaskTracer
                            .wrap(new DataPackageStoreExecutor(storeServices, list, RequestContext.get(), attSubjects, calScopeMap)), packageInfo.getPriority()));
                    }
                }
            } catch (Exception ex) {
                LOG.warn("storeBatch error", ex);
                // Any submit failure is logged and rethrown as KDBizException with the cause's
                // message.
                throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
            } finally {
                // Runs on failure too, so a batch that failed to submit is dropped from the cache,
                // not retried, and still adds to storeBatchNum.
                clear();
                storeBatchNum++;
            }
        }
    }

    /**
     * 清理
     * @param attFileBoId
     * @param errorDate
     */
    public synchronized void clearAfterError(Long attFileBoId, Date errorDate) {
        // Called outside the try, so a missing-service WtesException reaches the caller unwrapped,
        // while a service failure is wrapped and stops the loop before the remaining services run.
        List<IDataPackageStoreService> storeServices = getStoreServices();
        LOG.warn("clearAfterError attFileBoId={}, errorDate={}", attFileBoId, errorDate);
        try {
            if (storeServices != null) {
                for (IDataPackageStoreService service : storeServices) {
                    long startTime = System.currentTimeMillis();
                    if(LOG.isDebugEnabled()){
                        LOG.debug("storeServices: {} clearAfterError start ", service.getClass());
                    }
                    service.deleteRecordByAttFileBoIdAfterErrorDate(attFileBoId, errorDate);
                    if(LOG.isDebugEnabled()){
                        LOG.debug("storeServices:{} clearAfterError end ,cost time :{} ", service.getClass(), System.currentTimeMillis() - startTime);
                    }
                }
            }
        } catch (Exception ex) {
            LOG.warn("clearAfterError error", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    /**
     * 当前线程的正常逻辑执行完，捉回异常或者正常执行结束再清理
     */
    private void clear() {
        localItemCache.clear();
        finishAttSubjects.clear();
    }

    private List<IDataPackageStoreService> getStoreServices() {
        // If the parameter is absent, serviceList stays null and the check below throws on every
        // call.
        if (this.serviceList == null) {
            Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.dataPackageStoreList");
            if (initialises != null) {
                // A copy is made so that adding the extension service, always last, leaves the
                // parameter value unchanged.
                List<String> initializerList = new ArrayList(((List) initialises));
                initializerList.add("kd.wtc.wtes.business.storage.TieDataPackageStoreExtServiceImpl");
                this.serviceList = initializerList.stream()
                        .map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName, IDataPackageStoreService.class))
                        .collect(Collectors.toList());
            }
        }
        if (CollectionUtils.isEmpty(this.serviceList)) {
            throw new WtesException("count not get store service by param:tie.init.dataPackageStoreList");
        }
        return this.serviceList;
    }

    public synchronized Map<String, Object> getCostData() {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        // Before the first flush the current time is reported as the start time.
        if (firstStartTime == 0) {
            map.put("startTime", System.currentTimeMillis());
        } else {
            map.put("startTime", firstStartTime);
        }
        map.put("storeBatchNum", storeBatchNum);
        map.put("storeTotalCount", storeTotalCount);
        return map;
    }

    /**
     * 本地缓存中是否有记录
     *
     * @return
     */
    private boolean isNotEmpty() {
        return localItemCache.size() > 0;
    }


    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
    }

    /**
     * Returns the live list, so callers see futures added by later flushes.
     */
    public List<Future<DataPackageStoreResult>> getStoreResult() {
        return storeResult;
    }

    /**
     * 数据包上线完成的处理，本地缓存达到阈值时立即存储
     *
     * @param attSubject
     */
    public synchronized void storeDataPackageOnLineFinished(AttSubject attSubject, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> calToMap) {
        // The subject and scopes are kept even when no flush follows and go with the next batch;
        // the threshold counts cached records only.
        finishAttSubjects.add(attSubject);
        actualCalScopeMap.putAll(calToMap);
        if (localItemCache.size() >= THRESHOLD) {
            storeImmediately();
        }
    }
}
