/*
 * Declares the engine that runs the daily report (日报) for a batch of attendance subjects as a
 * Runnable that carries a state and can be terminated. Callers inject its collaborators through
 * the setters before starting it: the request, exporter, router factory, range checker,
 * initializers, data node wrapper, id service, step executor factory, validator, report DAO and
 * request context. The getters then expose what the run works with or produced, such as the init
 * parameters, subjects, last-report dates and error dates. TieEngineCallbackEvent reads these
 * getters when it is built.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.report.TieReportDao;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieStateful;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;

/**
 * 日报独立引擎
 **/
public interface TieEngine<T extends ITieDataNode<T>> extends TieStateful, TieTerminable, Runnable {

    /**
     * 设置请求
     *
     * @param request
     */
    void setRequest(TieRequest request);

    /**
     * 设置Exporter
     *
     * @param exporter
     */
    void setExporter(ITieExporter exporter);

    /**
     * The router factory shares the type parameter T with the data node wrapper and the step
     * executor factory, so every collaborator of one engine works on the same data node type.
     */
    void setDataPackageRouterFactory(DataPackageRouterFactory<T> dataPackageRouterFactory);

    /**
     * 设置日报完成之后的callback
     *
     * @param completedCallback
     */
    void setCompletedCallback(@Nullable TieEngineCompletedCallback completedCallback);

    /**
     * 设置范围查询service
     *
     * @param rangeChecker
     */
    void setRangeChecker(TieRangeChecker rangeChecker);

    /**
     * 设置自定义日报参数
     *
     * @param initialises
     */
    void setInitialises(@Nullable List<List<TieParamInitializer>> initialises);

    /**
     * 设置datanode wrapper
     *
     * @param dataNodeWrapper
     */
    void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper);

    /**
     * 设置id生成器
     *
     * @param idService
     */
    void setIdService(TieIdService idService);

    /**
     * 设置执行器
     *
     * @param stepExecutorUnitFactory
     */
    void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * 获取自定义日报参数
     *
     * @return
     */
    Map<String, Object> getInitParams();

    /**
     * 设置校验executor
     *
     * @param validatorExecutor
     */
    void setValidatorExecutor(ValidatorExecutor validatorExecutor);

    /**
     * 获取request
     *
     * @return
     */
    TieRequest getTieRequest();

    /**
     * 获取人员项目
     *
     * @return
     */
    List<AttSubject> getAttSubjects();

    /**
     * 获取上次日报日期
     *
     * @return
     */
    Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap();

    /**
     * 获取错误日期
     *
     * @return
     */
    Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap();

    /**
     * 设置TieReportDao
     *
     * @param reportDao
     */
    void setReportDao(TieReportDao reportDao);

    /**
     * 设置请求上下文
     *
     * @param requestContext
     */
    void setRequestContext(RequestContext requestContext);

    /**
     * 获取请求上下文
     */
    RequestContext getRequestContext();

    /**
     * TieEngineSerialized reads the exporter through this getter when it handles excluded lines,
     * and does so only when the exporter is a TieExporterStdImpl.
     */
    ITieExporter getExporter();

    /**
     * Returns the factory set through setDataPackageRouterFactory, typed to the engine's data node
     * type T.
     */
    DataPackageRouterFactory<T> getDataPackageRouterFactory();
}
