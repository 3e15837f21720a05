/*
 * Callable that writes one batch of quota data packages on a worker thread by running each
 * configured store service over the same wrapper list, in list order. It first copies the caller's
 * request context onto the thread. It times the whole batch and each service in tracing spans, and
 * reports the outcome as a DataPackageStoreResult instead of throwing.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.quota.service.IQuotaDataPackageStoreService;
import kd.wtc.wtes.business.storage.DataPackageStoreResult;

/**
 * 额度数据包入库
 */
public class QuotaDataPackageStoreExecutor implements Callable<DataPackageStoreResult> {

    /**
     * Order matters: the services run one after another on the same batch.
     */
    private final List<IQuotaDataPackageStoreService> storeServices;
    private final RequestContext requestContext;
    private final List<QuotaRecordAndPackageWrapper> recordAndPackageWrappers;
    private static Log LOG = LogFactory.getLog(QuotaDataPackageStoreExecutor.class);

    public QuotaDataPackageStoreExecutor(List<IQuotaDataPackageStoreService> storeServices, List<QuotaRecordAndPackageWrapper> list,
                                         RequestContext requestContext) {
        this.storeServices = storeServices;
        this.recordAndPackageWrappers = list;
        this.requestContext = requestContext;
    }

    @Override
    public DataPackageStoreResult call() {
        try {
            // Must run before any service, so that code on this thread that reads the current
            // request context sees the context captured at construction.
            RequestContext.copyAndSet(this.requestContext);
            try (final Span onceBatch = TaskTracer.newSpan(CalcReportConstantsEnum.ONCE_STORE_BATCH_TIME.loadKDString())) {
                // Records the batch size on the outer span.
                onceBatch.info(CalcReportConstantsEnum.STORE_BATCH_NUM.loadKDString(), recordAndPackageWrappers.size());
                for (IQuotaDataPackageStoreService quotaDataPackageStoreService : storeServices) {
                    long start = System.currentTimeMillis();
                    try (final Span span = TaskTracer.newSpan(quotaDataPackageStoreService.getServiceReportNodeName())) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("storeServices: {} storeImmediately start ", quotaDataPackageStoreService.getClass());
                        }
                        quotaDataPackageStoreService.storeBatch(recordAndPackageWrappers);
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("storeServices: {}storeImmediately end ,cost time : {} ", quotaDataPackageStoreService.getClass(),
                                    System.currentTimeMillis() - start);
                        }
                    }
                }
            }
            return DataPackageStoreResult.success();
        } catch (Exception ex) {
            LOG.warn("storeBatch error", ex);
            // The failure reports every distinct attendance person in the batch, not only the one
            // that failed; e.g. wrappers for persons 7, 7 and 9 give {7, 9}.
            Set<Long> attPersonId = recordAndPackageWrappers.stream().map(en -> en.getPackageInfo().getAttPersonId()).collect(Collectors.toSet());
            return DataPackageStoreResult.fail(ex.getMessage(), attPersonId);
        }
    }


}
