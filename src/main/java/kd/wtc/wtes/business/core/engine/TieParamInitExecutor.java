/*
 * Runs one parameter initializer as a Callable and pairs its category code with the
 * InitParamResult it produces. The whole call runs inside a trace span named after that category.
 * A TieParamInitException is turned into an exclusion result carrying a warning message, while any
 * other exception is logged and rethrown to the caller. The finally block always records the date
 * range, the result as JSON and the elapsed time.
 */
package kd.wtc.wtes.business.core.engine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Date;
import java.util.concurrent.Callable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.enums.InitVariableEnum;

/**
 * 定义初始化器执行及相关前置、后置操作
 */
@SuppressWarnings("rawtypes")
public class TieParamInitExecutor implements Callable<Tuple<String, InitParamResult>> {

    private final TieParamInitializer initializer;
    private final InitParamRequest initRequest;
    private static final Log LOG = WTCLogFactory.getLog(TieParamInitExecutor.class);

    public TieParamInitExecutor(TieParamInitializer initializer, InitParamRequest initRequest) {
        this.initializer = initializer;
        this.initRequest = initRequest;
    }

    @Override
    public Tuple<String, InitParamResult> call() {
        // The span is opened with try-with-resources, so it is closed after the finally block
        // below has written its debug entries.
        try (Span initSpan = TaskTracer.newSpan(InitVariableEnum.getNamefromCode(initializer.category()))) {
            initSpan.info(CalcReportConstantsEnum.PARAM_CODE.loadKDString(), initializer::category);
            Date start = new Date();
            // Stays null unless init returns normally, so the finally block can tell a missing
            // result apart from a real one.
            InitParamResult initResult = null;
            try {
                initResult = initializer.init(initRequest);
                return new Tuple<>(initializer.category(), initResult);
            } catch (TieParamInitException e) {
                long elapsed = System.currentTimeMillis() - start.getTime();
                // 参数初始化阶段日志
                LOG.warn(
                        "[TIE] Initializer error Initializer={}, Tag={}, Elapsed={}",
                        initializer.getClass().getName(), initializer.category(), elapsed, e);
                // Initializer failures of this type do not abort the caller; the category still
                // gets a result, marked as an exclusion with a warning.
                return new Tuple<>(initializer.category(), InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.WARNING, e.getMessage())));
            } catch (Exception ex) {
                LOG.warn("[TIE] Initializer error _{}_{}",
                        initializer.category(), initializer.getClass().getName(), ex);
                // Because call() declares no checked exceptions, only unchecked exceptions can
                // reach this rethrow.
                throw ex;
            } finally {
                // Copied into a final local because the lambda below can capture only effectively
                // final variables.
                final InitParamResult finalInitResult = initResult;
                // Tracing and logging failures are caught and logged so they never replace the
                // value being returned or the exception being thrown.
                try {
                    // 参数初始化阶段日志
                    initSpan.debug(CalcReportConstantsEnum.INIT_DATE_RANGE.loadKDString(), () -> (initRequest.getStartDate() + "-" + initRequest.getEndDate()));
                    initSpan.debug(CalcReportConstantsEnum.INIT_RESULT.loadKDString(),
                            () -> (null != finalInitResult)
                                    ? JSON.toJSONString(finalInitResult.getInitData(),
                                    SerializerFeature.IgnoreErrorGetter)
                                    : ResManager.loadKDString("初始化异常，返回结果为空。", "TieParamInitExecutor_0", "wtc-wtes-business", new Object[0]));
                    // Elapsed time is measured from start, so it includes the initializer call and
                    // the tracing work above.
                    long elapsed = System.currentTimeMillis() - start.getTime();
                    LOG.warn(
                            "#TIE.INIT.FINALLY#[SubTaskId:{}] [Initializer {}] [Tag {}] [Elapsed {}] #TIE#",
                            initRequest.getRequest().getSubTaskId(), initializer.getClass().getName(), initializer.category(),
                            elapsed);
                } catch (Exception e2) {
                    LOG.warn("[TIE] Initializer error _{}_{}_{}",
                            initializer.category(), initializer.getClass().getName(), finalInitResult, e2);
                }
            }
        }
    }
}
