/*
 * Declares the collaborators an engine run is assembled from: the engine itself plus exporter,
 * data package router factory, range checker, parameter initializers, id service, data node
 * wrapper, step executor unit factory, validator executor, completion callback and report DAO.
 * TieEngineServiceSupport.buildTieEngine calls each getter once per build and passes the result to
 * the matching engine setter.
 */
package kd.wtc.wtes.business.engine;

import java.util.List;

import kd.wtc.wtbs.business.report.TieReportDao;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.core.engine.TieEngine;
import kd.wtc.wtes.business.core.engine.TieEngineCompletedCallback;
import kd.wtc.wtes.business.core.engine.TieRangeChecker;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * TIE引擎配置信息
 * 
 */
public interface TieEngineConfig {

    ITieExporter getExporter();

    DataPackageRouterFactory<TieDataNodeStd> getDataPackageRouterFactory();

    TieRangeChecker getRangeChecker();

    List<TieEngineCompletedCallback> getCompletedCallbackList();

    /**
     * Nested list: each inner list is one group of initializers, and the outer list keeps the
     * groups in order.
     */
    List<List<TieParamInitializer>> getInitialises();

    TieDataNodeWrapper<TieDataNodeStd> getDataNodeWrapper();

    TieIdService getIdService();

    TieStepExecutorUnitFactory<TieDataNodeStd> getStepExecutorUnitFactory();

    TieReportDao getReportDao();

    TieEngine<TieDataNodeStd> getEngine();

    ValidatorExecutor getValidatorExecutor();

    /**
     * This is the single callback handed to the engine; getCompletedCallbackList is not passed to
     * the engine directly by the builder.
     */
    TieEngineCompletedCallback getCallbackExecutor();

}
