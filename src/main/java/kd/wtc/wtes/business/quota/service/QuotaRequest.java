/*
 * Describes a quota calculation or distribution task request. It extends DisRequest with test
 * mode, creation time and user, the quota types to process, plan and bill ids, calculation mode,
 * time zone and the distribution start date.
 */
package kd.wtc.wtes.business.quota.service;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.task.strategy.model.DisRequest;

/**
 * Only getCreateUserId has a default, returning 0, so implementers must supply every other value.
 * getZoneId overrides the DisRequest method, and its contract forbids null outside test mode.
 */
public interface QuotaRequest extends DisRequest {

    /**
     * <h2>是否测试模式</h2>
     * 测试模式不进行任何数据回写
     *
     * @return
     */
    boolean isTest();

    /** <h1>任务创建时间</h1> */
    java.time.LocalDateTime getCreateTime();

    /** <h1>任务创建人员（非测试，均需要）</h1> */
    default long getCreateUserId() { return 0L;}

    /**
     * <h1>指定执行的假期类型id</h1>
     * 不能为空
     */
    List<Long> getRegQtTypeIds();

    /**
     * <h1>已分配，但还未生成假期，需要考虑首次发放的假期类型id</h1>
     * 可以为空
     */
    List<Long> getDyQtTypeIds();

    /**
     * <h1>假期档案id</h1>
     * 可以为零
     */
    long getTiePlanId();

    /**
     * <h1>计算模式</h1>
     */
    String getAccountMode();

    /**
     * <h1>计算单据</h1>
     * 假期定调、假期维护
     * @return
     */
    long getComputingBillId();

    /**
     * <h1>获取时区</h1>
     * 非测试状态不能为null
     */
    @Override
    ZoneId getZoneId();

    /**
     * <h1>假期分发</h1>
     * 是否为假期分发任务
     * @return
     */
    boolean isDistributeTask();

    /**
     * <h1>获取开始时间</h1>
     * 假期分发的开始时间
     * @return
     */
    Date getDepartDate();
}
