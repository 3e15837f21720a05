/*
 * Supplies the default engine configuration, resolving each collaborator by looking up a bean in
 * the application context on every getter call. Nothing is cached in fields, so repeated calls
 * repeat the lookups. Two getters are driven by project parameters: a list of callback bean names,
 * and a list of lists of initializer bean names. Each name is resolved to a bean of the required
 * interface. getCallbackExecutor builds on getCompletedCallbackList by wrapping the resolved
 * callbacks in an EngineCallbackExecutor.
 */
package kd.wtc.wtes.business.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.report.TieReportDao;
import kd.wtc.wtbs.business.report.TieReportDaoImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieIdServiceMemory;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactoryDefault;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.core.engine.TieEngine;
import kd.wtc.wtes.business.core.engine.TieEngineCompletedCallback;
import kd.wtc.wtes.business.core.engine.TieEngineSerialized;
import kd.wtc.wtes.business.core.engine.TieRangeChecker;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.validator.TieValidatorExecutor;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;
import kd.wtc.wtes.business.drouter.TieDataPackageRouterFactoryStd;
import kd.wtc.wtes.business.exporter.TieExporterStdImpl;
import kd.wtc.wtes.business.service.TieAttSubjectBuilder;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeWrapperStd;
import kd.wtc.wtes.business.std.engine.EngineCallbackExecutor;

/**
 * TIE引擎配置信息
 *
 */
public class TieEngineConfigs {

    /**
     * One shared instance; the inner class has no fields, so sharing it carries no state between
     * callers.
     */
    public static final TieEngineConfig DEFAULT = new TieEngineConfigInner();

    private static class TieEngineConfigInner implements TieEngineConfig {

        @Override
        public ITieExporter getExporter() {
            return WTCAppContextHelper.getBean(TieExporterStdImpl.class);
        }

        @Override
        public DataPackageRouterFactory<TieDataNodeStd> getDataPackageRouterFactory() {
            return WTCAppContextHelper.getBean(TieDataPackageRouterFactoryStd.class);
        }

        @Override
        public TieRangeChecker getRangeChecker() {
            // The range checker role is filled by the TieAttSubjectBuilder bean.
            return WTCAppContextHelper.getBean(TieAttSubjectBuilder.class);
        }

        @Override
        public List<TieEngineCompletedCallback> getCompletedCallbackList() {
            Object callbackInitialises = WTCAppContextHelper.getProjectParams().get("tie.init.callBackList");
            // A missing parameter means no callbacks: an empty list is returned rather than null,
            // so callers can iterate without a null check.
            if (callbackInitialises == null) {
                return Collections.emptyList();
            }
            // Unchecked cast; a parameter value that is not a List makes this throw
            // ClassCastException.
            List<String> initializerList = (List<String>) callbackInitialises;
            // Configured order is kept, so bean names [a, b] resolve to the callbacks for a then
            // b.
            return initializerList.stream().map(
                    initializerBeanName -> (WTCAppContextHelper.getBean(initializerBeanName, TieEngineCompletedCallback.class))
            ).collect(Collectors.toList());
        }

        @Override
        public List<List<TieParamInitializer>> getInitialises() {
            Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.initialises");
            // With no configured groups the engine receives an empty outer list, not null.
            if (initialises == null) {
                return Collections.emptyList();
            }
            List<List<String>> initializerList = (List<List<String>>) initialises;
            // 16 is only an initial capacity; the list grows if more groups are configured.
            List<List<TieParamInitializer>> initialisesLists = new ArrayList<>(16);
            // Each inner list of names becomes one inner list of beans, keeping group order and
            // order within a group; for example [[a, b], [c]] yields [[A, B], [C]].
            initializerList.forEach(list -> {
                List<TieParamInitializer> workStepList = list.stream()
                        .map(initializerBeanName -> (WTCAppContextHelper.getBean(initializerBeanName, TieParamInitializer.class)))
                        .collect(Collectors.toList());
                initialisesLists.add(workStepList);
            });
            return initialisesLists;
        }

        @Override
        public TieDataNodeWrapper<TieDataNodeStd> getDataNodeWrapper() {
            return WTCAppContextHelper.getBean(TieDataNodeWrapperStd.class);
        }

        @Override
        public TieIdService getIdService() {
            return WTCAppContextHelper.getBean(TieIdServiceMemory.class);
        }

        @Override
        public TieStepExecutorUnitFactory<TieDataNodeStd> getStepExecutorUnitFactory() {
            return WTCAppContextHelper.getBean(TieStepExecutorUnitFactoryDefault.class);
        }

        @Override
        public TieReportDao getReportDao() {
            return WTCAppContextHelper.getBean(TieReportDaoImpl.class);
        }

        @Override
        public TieEngine<TieDataNodeStd> getEngine() {
            return WTCAppContextHelper.getBean(TieEngineSerialized.class);
        }

        @Override
        public ValidatorExecutor getValidatorExecutor() {
            return WTCAppContextHelper.getBean(TieValidatorExecutor.class);
        }

        @Override
        public TieEngineCompletedCallback getCallbackExecutor() {
            // A new executor is created on every call, and the callback parameter is re-read each
            // time.
            return new EngineCallbackExecutor(getCompletedCallbackList());
        }
    }
}
