package kd.wtc.wtes.business.quota.engine;

import java.util.List;

import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactory;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

/**
 * description: 额度引擎配置
 */
public interface IQuotaEngineConfig {

    /**
     * 获取额度引擎执行日志导出器
     *
     * @return {@link IQuotaExporter}
     */
    IQuotaExporter getExporter();

    /**
     * 获取额度引擎数据分包器工厂
     *
     * @return {@link QuotaDataPackageRouterFactory}
     */
    QuotaDataPackageRouterFactory<QuotaDataNodeStd> getDataPackageRouterFactory();

    /**
     * 获取额度引擎汇算范围检查器
     *
     * @return {@link QuotaRangeChecker}
     */
    QuotaRangeChecker getRangeChecker();

    /**
     * 获取额度引擎回调列表
     *
     * @return {@link List<QuotaEngineCompletedCallback>}
     */
    List<QuotaEngineCompletedCallback> getCompletedCallbackList();

    /**
     * 获取额度引擎初始化器列表
     *
     * @return {@link List<List<QuotaParamInitializer>>}
     */
    List<List<QuotaParamInitializer>> getInitialises();

    /**
     * 获取额度引擎数据包包装器
     */
    QuotaDataNodeWrapper<QuotaDataNodeStd> getDataNodeWrapper();

    /**
     * 获取额度引擎id服务器
     */
    QuotaIdService getIdService();

    /**
     * 获取额度引擎执行器工厂
     *
     * @return {@link QuotaStepExecutorUnitFactory}
     */
    QuotaStepExecutorUnitFactory<QuotaDataNodeStd> getStepExecutorUnitFactory();
}
