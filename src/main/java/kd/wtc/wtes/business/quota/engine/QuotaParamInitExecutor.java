/*
 * Runs one quota parameter initializer as a Callable and pairs its category code with the
 * QuotaInitParamResult it produces, inside a trace span named after that category. A
 * QuotaParamInitException becomes an exclusion result carrying a warning; any other exception is
 * logged and rethrown. The finally block records the date range, the result as JSON and the time.
 */
package kd.wtc.wtes.business.quota.engine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.concurrent.Callable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.QuotaInitParamResult;
import kd.wtc.wtes.business.quota.init.QuotaParamInitException;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.common.enums.InitVariableEnum;

/**
 * Lets the engine gather each initializer's output keyed by its category code, so one
 * initializer's expected failure becomes an exclusion for that category rather than stopping the
 * run, while an unexpected runtime exception reaches the caller of call unchanged.
 */
public class QuotaParamInitExecutor implements Callable<Tuple<String, QuotaInitParamResult>> {

    private static final Log LOG = WTCLogFactory.getLog(QuotaParamInitExecutor.class);

    private final QuotaParamInitializer initializer;

    private final QuotaInitParamRequest initRequest;

    public QuotaParamInitExecutor(QuotaParamInitializer initializer, QuotaInitParamRequest initRequest) {
        this.initializer = initializer;
        this.initRequest = initRequest;
    }

    @Override
    public Tuple<String, QuotaInitParamResult> call() {
        // Try-with-resources closes the span only after the finally block below has written to it,
        // so every outcome of call, whether returned or thrown, is recorded in that span.
        try (Span initSpan = TaskTracer.newSpan(InitVariableEnum.getNamefromCode(initializer.category()))) {
            initSpan.info(CalcReportConstantsEnum.PARAM_CODE.loadKDString(), initializer::category);
            long start = System.currentTimeMillis();
            // Stays null when init throws, and that null is how the finally block tells a failed
            // init from a finished one; after a QuotaParamInitException the span shows the
            // fallback text even though an exclusion result is returned.
            QuotaInitParamResult initResult = null;
            try {
                initResult = initializer.init(initRequest);
                return new Tuple<>(initializer.category(), initResult);
            } catch (QuotaParamInitException e) {
                LOG.warn("[QUOTA] Initializer error Initializer={}, Tag={}, Elapsed={}",
                        initializer.getClass().getName(), initializer.category(), System.currentTimeMillis() - start, e);
                // The warning message of the exception is carried in the exclusion result, so the
                // failure still reaches the engine as data.
                return new Tuple<>(initializer.category(),
                        QuotaInitParamResult.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, e.getMessage())));
            } catch (RuntimeException ex) {
                // Exceptions other than QuotaParamInitException are not turned into a result: they
                // are logged and leave call, and the finally block still runs first.
                LOG.warn("[QUOTA] Initializer error _{}_{}", initializer.category(), initializer.getClass().getName(), ex);
                throw ex;
            } finally {
                // Copied into a final local because the lambda below cannot capture initResult,
                // which is reassigned.
                final QuotaInitParamResult finalInitResult = initResult;
                // Guarded on its own so that a failure while building the date range, serializing
                // the result or reading the sub-task id is only logged and never replaces the
                // returned tuple or the rethrown exception.
                try {
                    initSpan.debug(CalcReportConstantsEnum.INIT_DATE_RANGE.loadKDString(),
                            () -> (initRequest.getStartDate() + "-" + initRequest.getEndDate()));
                    // IgnoreErrorGetter keeps a getter that throws inside the init data from
                    // aborting the JSON serialization.
                    initSpan.debug(CalcReportConstantsEnum.INIT_RESULT.loadKDString(),
                            () -> (null != finalInitResult)
                                    ? JSON.toJSONString(finalInitResult.getInitData(), SerializerFeature.IgnoreErrorGetter)
                                    : ResManager.loadKDString("初始化异常，返回结果为空。", "TieParamInitExecutor_0", "wtc-wtes-business", new Object[0]));
                    // Written at warn level on every call, successful or not, with the
                    // milliseconds elapsed since start.
                    LOG.warn("#QUOTA.INIT.FINALLY#[SubTaskId:{}] [Initializer {}] [Tag {}] [Elapsed {}] #QUOTA#",
                            initRequest.getRequest().getSubTaskId(), initializer.getClass().getName(),
                            initializer.category(), System.currentTimeMillis() - start);
                } catch (Exception e2) {
                    LOG.warn("[QUOTA] Initializer error _{}_{}_{}", initializer.category(),
                            initializer.getClass().getName(), finalInitResult, e2);
                }
            }
        }
    }
}
