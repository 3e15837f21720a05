/*
 * Assembles an engine from a configuration and runs it. buildTieEngine takes the engine instance
 * from the config, stamps the request's dispatch time, wires in every collaborator through setters
 * and captures the current RequestContext. submitSync then runs the engine on the calling thread
 * and returns when run returns.
 */
package kd.wtc.wtes.business.engine;

import java.time.LocalDateTime;

import kd.bos.context.RequestContext;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieEngine;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * TIE引擎Service辅助支持
 *
 */
public final class TieEngineServiceSupport {

    /**
     * 在当前线程中运行
     */
    public static void submitSync(TieEngineConfig engineConfig, TieRequest request) {
        TieEngine<TieDataNodeStd> tieEngine = buildTieEngine(engineConfig, request);
        tieEngine.run();
    }

    private TieEngineServiceSupport() {
    }

    /**
     * 创建引擎处理
     */
    public static TieEngine<TieDataNodeStd> buildTieEngine(TieEngineConfig engineConfig, TieRequest request) {
        TieEngine<TieDataNodeStd> engine = engineConfig.getEngine();
        // The time is taken while the engine is being built, which in submitSync is immediately
        // before run.
        request.setSubTaskDispatchedTime(LocalDateTime.now());
        engine.setDataPackageRouterFactory(engineConfig.getDataPackageRouterFactory());
        engine.setRequest(request);

        ITieExporter exporter = engineConfig.getExporter();
        // The exporter receives the request before it is handed to the engine.
        exporter.setTieRequest(request);
        engine.setExporter(exporter);
        engine.setRangeChecker(engineConfig.getRangeChecker());
        engine.setInitialises(engineConfig.getInitialises());
        engine.setIdService(engineConfig.getIdService());
        engine.setDataNodeWrapper(engineConfig.getDataNodeWrapper());
        engine.setStepExecutorUnitFactory(engineConfig.getStepExecutorUnitFactory());
        engine.setValidatorExecutor(engineConfig.getValidatorExecutor());
        // The engine gets the composed callback executor, which wraps the configured callback
        // list.
        engine.setCompletedCallback(engineConfig.getCallbackExecutor());
        engine.setReportDao(engineConfig.getReportDao());

        // Stores the calling thread's RequestContext on the engine alongside the request.
        engine.setRequestContext(RequestContext.get());
        return engine;
    }

}
