/*
 * Describes a calculation task request on top of DisRequest: test and backtrack flags, the plan
 * id, creation data, zone and sub-task dispatch time. Nationality and creator have defaults, 0 or
 * null, for when they are not set.
 */
package kd.wtc.wtes.business.core;

import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.annotation.Nullable;

import kd.wtc.wtes.business.task.strategy.model.DisRequest;

/**
 * 请求核算任务.
 */
public interface TieRequest extends DisRequest {

    /**
     * 获取任务关联国籍.
     */
    default long getNationalityId() {
        // 0 means no nationality is linked.
        return 0L;
    }

    /**
     * 获取任务关联国籍.
     * 已废弃，建议使用 getNationalityId
     */
    @Nullable
    @Deprecated
    default String getNationalityNumber() {
        return null;
    }

    /**
     * 是否测试.
     */
    boolean isTest();

    /**
     * 获取任务创建时间.
     */
    LocalDateTime getCreateTime();

    /**
     * 获取任务创建人.
     */
    default long getCreateUserId() {
        // 0 means no creator is recorded.
        return 0L;
    }

    /**
     * 设置子任务的下发时间
     *
     * @param dispatchedTime
     */
    void setSubTaskDispatchedTime(LocalDateTime dispatchedTime);

    /**
     * 考勤方案ID
     */
    long getPlanId();

    @Override
    ZoneId getZoneId();

    /**
     * 是否补算.
     */
    boolean isBacktrack();
}
