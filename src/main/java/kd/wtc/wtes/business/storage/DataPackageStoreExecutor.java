/*
 * Runs one batch of record wrappers through every store service on a worker thread and reports
 * success or failure as a DataPackageStoreResult. call installs the caller's request context, then
 * opens a timed span for each service and hands off to cleanStore. cleanStore first clears earlier
 * computed data for the finished subjects over their actual scope, then stores the batch. Whether
 * the batch counts as bill calculation is read from the first wrapper only, so the batch is
 * expected to share that flag. Any exception stops the remaining services and becomes a failure
 * that lists every attendance person in the batch.
 */
package kd.wtc.wtes.business.storage;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.service.impl.AttPeriodSumServiceImpl;

public class DataPackageStoreExecutor implements Callable<DataPackageStoreResult> {
    private final List<IDataPackageStoreService> storeServices;
    private final RequestContext requestContext;
    private final List<RecordAndPackageWrapper> recordAndPackageWrappers;
    /**
     * Null under the first constructor, in which case cleanStore skips every clean step and only
     * stores.
     */
    private List<AttSubject> finishAttSubjects;
    /**
     * Passed straight to doCalDataClean; it is null under both deprecated constructors.
     */
    private Map<Long,Tuples.Tuple2<LocalDate,LocalDate>> actualCalScopeMap;
    private static Log LOG = LogFactory.getLog(DataPackageStoreExecutor.class);


    @Deprecated
    public DataPackageStoreExecutor(List<IDataPackageStoreService> storeServices, List<RecordAndPackageWrapper> list, RequestContext requestContext) {
        this.storeServices = storeServices;
        this.recordAndPackageWrappers=list;
        this.requestContext = requestContext;
    }

    @Deprecated
    public DataPackageStoreExecutor(List<IDataPackageStoreService> storeServices, List<RecordAndPackageWrapper> list, RequestContext requestContext, List<AttSubject> finishAttSubjects) {
        this.storeServices = storeServices;
        this.recordAndPackageWrappers=list;
        this.requestContext = requestContext;
        this.finishAttSubjects=finishAttSubjects;
    }

    public DataPackageStoreExecutor(List<IDataPackageStoreService> storeServices, List<RecordAndPackageWrapper> list, RequestContext requestContext, List<AttSubject> finishAttSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        this.storeServices = storeServices;
        this.recordAndPackageWrappers=list;
        this.requestContext = requestContext;
        this.finishAttSubjects=finishAttSubjects;
        this.actualCalScopeMap=actualCalScopeMap;

    }

    @Override
    public DataPackageStoreResult call() {
        String serviceName = null;
        try {
            // The executor runs on a pool thread, so the caller's context is copied in before
            // anything reads it, such as the parameter lookup below.
            RequestContext.copyAndSet(requestContext);
            if (WTCCollections.isEmpty(recordAndPackageWrappers)) {
                return DataPackageStoreResult.success();
            }
            DataPackageInfo packageInfo=recordAndPackageWrappers.get(0).getPackageInfo();
            // Off unless the parameter is set. When it is on, each service's clean and store share
            // one transaction, so a failure rolls back that service's work.
            Boolean useTransaction = WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("tie.clean.store.use.transaction", false);

            try (Span storeBatchSpan = TaskTracer.newSpan(CalcReportConstantsEnum.ONCE_STORE_BATCH_TIME.loadKDString())) {
                storeBatchSpan.info(CalcReportConstantsEnum.STORE_BATCH_NUM.loadKDString(),recordAndPackageWrappers.size());
                for (IDataPackageStoreService service : storeServices) {
                    // AttPeriodSumServiceImpl is never run by this executor, whatever the list
                    // holds.
                    if(service instanceof AttPeriodSumServiceImpl){
                        continue;
                    }
                    long startTime = System.currentTimeMillis();
                    // Assigned before the service runs so the outer catch can name the service
                    // that was running when the failure happened.
                    serviceName = service.getServiceReportNodeName();
                    try (Span singleStoreSpan = TaskTracer.newSpan(service.getServiceReportNodeName())) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("storeServices: {} storeImmediately start ", service.getClass());
                        }
                        if (useTransaction) {
                            TXHandle tx = TX.required();
                            try {
                                cleanStore(service,packageInfo);
                            } catch (Exception ex) {
                                tx.markRollback();
                                // Rethrown after marking rollback so the outer catch turns it into
                                // a failed result and the later services are skipped.
                                throw ex;
                            } finally {
                                tx.close();
                            }
                        } else{
                            cleanStore(service,packageInfo);
                        }
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("storeServices:{}storeImmediately end ,cost time :{} ", service.getClass(), System.currentTimeMillis() - startTime);
                        }
                    }
                }
            }
            return DataPackageStoreResult.success();
        } catch (Exception ex) {
            LOG.warn("storeBatch error", ex);
            // All person ids in the batch are reported, not only the one whose record failed, and
            // the set collapses duplicates.
            Set<Long> attPersonId = recordAndPackageWrappers.stream().map(en -> en.getPackageInfo().getAttPersonId()).collect(Collectors.toSet());
            DataPackageStoreResult fail = DataPackageStoreResult.fail(ex.getMessage(), attPersonId);
            fail.setServiceName(serviceName);
            return fail;
        }
    }

    private void cleanStore(IDataPackageStoreService service, DataPackageInfo packageInfo) {
        // In bill calculation only VaBillRecordServiceImpl takes the whole batch, and the other
        // services take just the dates still open for calculation. Outside bill calculation, every
        // service takes the whole batch.
        if(packageInfo.isBillCal()) {
            if(service instanceof VaBillRecordServiceImpl) {
                if(WTCCollections.isNotEmpty(finishAttSubjects)) {
                    try (Span doRunAfterSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_BEFORE_RUN_DATE_CLEAN.loadKDString())) {
                        service.doCalDataClean(finishAttSubjects,actualCalScopeMap);
                    }
                }
                service.storeBatch(recordAndPackageWrappers);
            }else{//其他的过滤不计算的日期
                // Keeps a wrapper only if its own date is before the start of today and, when a
                // lock date is set, strictly after that date. For example, with a lock date three
                // days ago, yesterday is kept, while today and the lock day itself are dropped.
                List<RecordAndPackageWrapper> recordList=recordAndPackageWrappers.stream()
                        .filter(en -> en.getPackageInfo().getOwnDate().getTime() < WTCDateUtils.getDayStart(new Date()).getTime())
                        .filter(en -> en.getPackageInfo().getLockTo() == null || en.getPackageInfo().getOwnDate().getTime() > en.getPackageInfo().getLockTo().getTime())
                        .collect(Collectors.toList());
                // Cleaning happens only when something remains to store, so a batch filtered down
                // to nothing leaves existing data untouched.
                if(WTCCollections.isNotEmpty(recordList)) {
                    if (WTCCollections.isNotEmpty(finishAttSubjects)) {
                        try (Span doRunAfterSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_BEFORE_RUN_DATE_CLEAN.loadKDString())) {
                            service.doCalDataClean(finishAttSubjects, actualCalScopeMap);
                        }
                    }
                    service.storeBatch(recordList);
                }
            }
        } else {
            // 在储存前 判断 清理逻辑
            if(WTCCollections.isNotEmpty(finishAttSubjects)) {
                try (Span doRunAfterSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_BEFORE_RUN_DATE_CLEAN.loadKDString())) {
                    service.doCalDataClean(finishAttSubjects, actualCalScopeMap);
                }
            }
            // Here the clean runs before this check, and call has already returned early on an
            // empty batch.
            if(WTCCollections.isNotEmpty(recordAndPackageWrappers)) {
                service.storeBatch(recordAndPackageWrappers);
            }
        }
    }
}
