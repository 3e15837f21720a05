package kd.wtc.wtes.business.quota.chain;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 定额计算方案执行者，用于控制{@link QuotaPhaseExecutor}的执行（就是控制定额计算流程中定额阶段）
 * @param <T>
 */
public interface QuotaChainExecutor<T extends IQuotaDataNode<T>> extends QuotaExecutor<T> {

    /**
     * 创建数据包
     * @return 数据包
     */
    QuotaDataPackage<T> makeDataPackage();

    /**
     * 获取执行者列表
     * @return 执行者列表
     */
    List<QuotaPhaseExecutor<T>> getExecutedExecutors();

    /**
     * 定额流程的日期，这个代表的是本次定额流程所在的日期
     * @return 日期
     */
    LocalDate getChainDate();

    /**
     * 设置当前日期
     * @param chainDate 流程日期
     */
    void setChainDate(LocalDate chainDate);

    /**
     * 获取通知组件
     * @return 通知组件
     */
    QuotaAlarm getAlarm();

    /**
     * 设置导出组件
     * @param lineExporter 导出组件
     */
    void setLineExporter(IQuotaLineExporter lineExporter);

    /**
     * 获取引擎变量
     * @return 变量
     */
    Map<String, Object> getEngineVariable();

    /**
     * 设置引擎变量
     * @param engineVariable 引擎变量
     */
    void setEngineVariable(Map<String, Object> engineVariable);

    /**
     * 初始化一些参数
     * @param initParams 初始化参数
     */
    void setInitParams(Map<String, Object> initParams);

    /**
     * 获取初始化参数
     * @return 初始化参数
     */
    Map<String, Object> getInitParams();

    /**
     * 获取线程变量
     * @return 线程变量
     */
    Map<String, Object> getLineVariable();

    /**
     * 设置线程变量
     * @param lineVariable 线程变量
     */
    void setLineVariable(Map<String, Object> lineVariable);

    /**
     * 获取考勤档案
     * @return 考勤档案
     */
    AttPersonRange getAttSubjectEntry();

    /**
     * 设置考勤档案
     * @param attSubjectEntry 考勤档案
     */
    void setAttSubjectEntry(AttPersonRange attSubjectEntry);

    /**
     * 获取定额请求
     * @return 定额请求
     */
    QuotaRequest getQuotaRequest();

    /**
     * 设置定额请求
     * @param tieRequest 定额请求
     */
    void setQuotaRequest(QuotaRequest tieRequest);

    /**
     * 获取计算方案
     * @return 计算方案
     */
    TieScheme getQuotaScheme();

    /**
     * 设置计算方案
     * @param tieScheme 计算方案
     */
    void setQuotaScheme(TieScheme tieScheme);

    /**
     * 设置数据任意节点包装器
     * @param dataNodeWrapper 数据任意节点包装器
     */
    void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper);

    /**
     * 获取数据任意节点包装器
     * @return 数据任意节点包装器
     */
    QuotaDataNodeWrapper<T> getDataNodeWrapper();

    /**
     * 设置唯一ID生成器
     * @param idService 唯一ID生成器
     */
    void setIdService(QuotaIdService idService);

    /**
     * 获取唯一ID生成器
     * @return 唯一ID生成器
     */
    QuotaIdService getIdService();

    /**
     * 获取步骤执行单元工厂
     * @return 步骤执行单元工厂
     */
    QuotaStepExecutorUnitFactory<T> getStepExecutorUnitFactory();

    /**
     * 设置步骤执行单元工厂
     * @param stepExecutorUnitFactory 步骤执行单元工厂
     */
    void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * 获取方案标识
     * @return 方案标识
     */
    TieSchemeIdentity getSchemeIdentity();

    /**
     * 获取阶段结果
     * @return 阶段结果
     */
    List<QuotaPhaseDataResult<T>> getPhaseDataResults();

    /**
     * 获取定额类型id
     * @return 定额类型id
     */
    Long getQoutaTypeId();

    /**
     * 设置定额类型id
     */
    void setQoutaTypeId(Long quotaTypeId);

    /**
     * 设置休假信息
     * @param circleRestVo 休假信息
     */
    void setCircleRestVo(CircleRestVo circleRestVo);

    /**
     * 设置明细数据截止日期
     * @param storageTo 明细数据截止日期
     */
    void setStorageTo(Date storageTo);

    /**
     * 获取明细数据截止日期
     */
    Date getStorageTo();
    /**
     * 获取休假信息
     * @return 休假信息
     */
    CircleRestVo getCircleRestVo();

    /**
     * 获取额外维度
     * @return 额外维度
     */
    String getExtraDimensionKey();
    /**
     * 设置额外维度
     * @param extraDimension 额外维度
     */
    void setExtraDimensionKey(String extraDimension);
}
