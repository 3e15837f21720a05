/*
 * Supplies the default engine configuration as one shared instance. Each getter resolves its
 * component from WTCAppContextHelper at call time: the standard exporter, router factory, range
 * builder, node wrapper, in-memory id service and default step executor factory by class, and the
 * completion callbacks and initializers by bean names read from project params. This class caches
 * nothing, so every call repeats the lookup.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactoryDefault;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactory;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactoryStd;
import kd.wtc.wtes.business.quota.exporter.QuotaExporterStdImpl;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaIdServiceMemory;
import kd.wtc.wtes.business.quota.service.QuotaRangerBuilder;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeWrapperStd;

/**
 * description: 额度引擎配置实现
 */
public class QuotaEngineConfigImpl {

    /**
     * The only instance, since the implementing class is private and nested.
     */
    public static final IQuotaEngineConfig DEFAULT = new QuotaEngineConfigInner();

    private static class QuotaEngineConfigInner implements IQuotaEngineConfig {

        @Override
        public IQuotaExporter getExporter() {
            return WTCAppContextHelper.getBean(QuotaExporterStdImpl.class);
        }

        @Override
        public QuotaDataPackageRouterFactory<QuotaDataNodeStd> getDataPackageRouterFactory() {
            return WTCAppContextHelper.getBean(QuotaDataPackageRouterFactoryStd.class);
        }

        @Override
        public QuotaRangeChecker getRangeChecker() {
            // QuotaRangerBuilder is returned as the range checker; this compiles only because it
            // is a QuotaRangeChecker.
            return WTCAppContextHelper.getBean(QuotaRangerBuilder.class);
        }

        @Override
        public List<QuotaEngineCompletedCallback> getCompletedCallbackList() {
            // The param holds bean names; when it is absent an empty immutable list is returned,
            // otherwise each name is resolved to a QuotaEngineCompletedCallback in list order.
            final Object initialises = WTCAppContextHelper.getProjectParams().get("quota.init.callBackList");
            if (initialises == null) {

                return Collections.emptyList();
            }
            // Unchecked cast: a value that is not a List fails here with ClassCastException, while
            // a non-String element fails only when the stream reads it.
            List<String> initializerList = (List<String>) initialises;
            return initializerList.stream().map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName,
                    QuotaEngineCompletedCallback.class)).collect(Collectors.toList());
        }

        @Override
        public List<List<QuotaParamInitializer>> getInitialises() {
            // The param holds a list of name lists; each inner list becomes one group of
            // initializers with both orders kept, e.g. [["a","b"],["c"]] yields two groups holding
            // two and one initializer.
            final Object initialises = WTCAppContextHelper.getProjectParams().get("quota.init.initialises");
            if (initialises == null) {

                return Collections.emptyList();
            }
            List<List<String>> initializerList = (List<List<String>>) initialises;
            // 16 is only the starting capacity; the list grows with the number of groups.
            List<List<QuotaParamInitializer>> initialisesLists = new ArrayList<>(16);
            initializerList.forEach(list -> initialisesLists.add(list.stream()
                    .map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName,
                            QuotaParamInitializer.class)).collect(Collectors.toList())));
            return initialisesLists;
        }

        @Override
        public QuotaDataNodeWrapper<QuotaDataNodeStd> getDataNodeWrapper() {
            return WTCAppContextHelper.getBean(QuotaDataNodeWrapperStd.class);
        }

        @Override
        public QuotaIdService getIdService() {
            return WTCAppContextHelper.getBean(QuotaIdServiceMemory.class);
        }

        @Override
        public QuotaStepExecutorUnitFactory<QuotaDataNodeStd> getStepExecutorUnitFactory() {
            return WTCAppContextHelper.getBean(QuotaStepExecutorUnitFactoryDefault.class);
        }
    }

}
