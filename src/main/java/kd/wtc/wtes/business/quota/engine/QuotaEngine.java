/*
 * Defines the contract of a quota calculation engine over data nodes of type T. Callers inject the
 * request, exporter, data package router factory, range checker, initializer groups, node wrapper,
 * id service, step executor factory and validator executor through the setters, then start the
 * engine as a Runnable. Progress and outcome are read through QuotaStateful, and the getters
 * expose what the run holds: init params, request, subjects, context and two date maps keyed by
 * Long ids.
 */
package kd.wtc.wtes.business.quota.engine;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import kd.bos.context.RequestContext;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactory;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaStateful;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;

/**
 * T is self-bounded, so the router factory, node wrapper and step executor factory handed to one
 * engine all work on the same concrete node type.
 */
public interface QuotaEngine<T extends IQuotaDataNode<T>> extends QuotaStateful,Runnable {

    /**
     * 设置汇算请求
     *
     * @param request {@link QuotaRequest}
     */
    void setRequest(QuotaRequest request);

    /**
     * 设置计算日志导出器
     *
     * @param exporter 导出器
     */
    void setExporter(IQuotaExporter exporter);

    /**
     * 设置数据包分包器
     *
     * @param dataPackageRouterFactory 数据包分包器
     */
    void setDataPackageRouterFactory(QuotaDataPackageRouterFactory<T> dataPackageRouterFactory);

    /**
     * 设置执行完成回调
     *
     * @param completedCallback 回调
     */
    void setCompletedCallback(@Nullable QuotaEngineCompletedCallback completedCallback);

    /**
     * 设置汇算范围检查器
     *
     * @param rangeChecker 范围检测器
     */
    void setRangeChecker(QuotaRangeChecker rangeChecker);

    /**
     * 设置初始化参数
     *
     * @param initialises 初始化参数列表
     */
    void setInitialises(@Nullable List<List<QuotaParamInitializer>> initialises);

    /**
     * 修改数据包包装器
     * @param dataNodeWrapper
     */
    void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper);

    /**
     * 修改id服务器
     */
    void setIdService(QuotaIdService idService);

    Map<String, Object> getInitParams();

    QuotaRequest getQuotaRequest();

    /**
     * Each AttPersonRange returned here is one unit of work; the serial engine builds and runs one
     * line per entry, in list order.
     */
    List<AttPersonRange> getAttSubjects();

    void setRequestContext(RequestContext copyOf);

    RequestContext getRequestContext();

    IQuotaExporter getExporter();

    /**
     * 设置额度引擎执行器工厂
     * @param stepExecutorUnitFactory
     */
    void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * Set like the other collaborators before run is started, since the interface gives no way to
     * read it back.
     */
    void setValidatorExecutor(QuotaValidatorExecutor validatorExecutor);

    Map<Long, LocalDate> getLastQuotaDateMap();

    Map<Long, LocalDate> getErrorDateMap();
}
