/*
 * Carries one batch entry of personal attendance periods into the period summary service, which
 * flattens the perAttPeriods of every request into a single list before looking up attendance
 * records. The remaining fields are deprecated holders with plain getters and setters, and nothing
 * here validates or copies what is stored.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;

/**
 * 期间汇总请求类
 */
public class AttPeriodSummaryRequest {

    /**
     * 人员考勤期间列表
     */
    private List<PerAttPeriod> perAttPeriods;


    /**
     * Primitive long, so it reads as 0 rather than null when it is never set.
     */
    @Deprecated
    private long attPersonId;

    /**
     * 所有考勤档案ID(boId)
     */
    @Deprecated
    private Set<Long> attFileBoId;

    /**
     * 休假假期ID
     */
    @Deprecated
    private List<String> attPeriodIds;
    /**
     * 每个假期明细对应的方案信息
     */
    @Deprecated
    private Map<String,SchemeWrapper> attPeriodIdToSchemeMap;


    /**
     * 假期id缓存
     * id ->period
     */
    @Deprecated
    private  Map<String,PerAttPeriod> perAttPeriodMap;

    /**
     * k->  attfileId
     * v->  所有假期明细
     */
    @Deprecated
    private  Map<Long,List<PerAttPeriod>> attFileToPeriodMap;


    @Deprecated
    public long getAttPersonId() {
        return attPersonId;
    }
    @Deprecated
    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }
    @Deprecated
    public Set<Long> getAttFileBoId() {
        return attFileBoId;
    }
    @Deprecated
    public void setAttFileBoId(Set<Long> attFileBoId) {
        this.attFileBoId = attFileBoId;
    }
    @Deprecated
    public List<String> getAttPeriodIds() {
        return attPeriodIds;
    }
    @Deprecated
    public void setAttPeriodIds(List<String> attPeriodIds) {
        this.attPeriodIds = attPeriodIds;
    }
    @Deprecated
    public Map<String, SchemeWrapper> getAttPeriodIdToSchemeMap() {
        return attPeriodIdToSchemeMap;
    }
    @Deprecated
    public void setAttPeriodIdToSchemeMap(Map<String, SchemeWrapper> attPeriodIdToSchemeMap) {
        this.attPeriodIdToSchemeMap = attPeriodIdToSchemeMap;
    }
    @Deprecated
    public Map<String, PerAttPeriod> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }
    @Deprecated
    public void setPerAttPeriodMap(
            Map<String, PerAttPeriod> perAttPeriodMap) {
        this.perAttPeriodMap = perAttPeriodMap;
    }
    /**
     * Keyed by attendance file id, with each value listing that file's periods.
     */
    @Deprecated
    public Map<Long, List<PerAttPeriod>> getAttFileToPeriodMap() {
        return attFileToPeriodMap;
    }
    @Deprecated
    public void setAttFileToPeriodMap(Map<Long, List<PerAttPeriod>> attFileToPeriodMap) {
        this.attFileToPeriodMap = attFileToPeriodMap;
    }

    /**
     * Read by AttPeriodSummaryService.perAttPeriodMap and by the implementation's saveAttTotal.
     * Both stream this list directly, so a request whose list is null throws NullPointerException
     * there, while an empty list simply adds nothing.
     */
    public List<PerAttPeriod> getPerAttPeriods() {
        return perAttPeriods;
    }
    /**
     * Keeps the caller's list reference as it is, so later changes to that list are seen by the
     * service.
     */
    public void setPerAttPeriods(List<PerAttPeriod> perAttPeriods) {
        this.perAttPeriods = perAttPeriods;
    }
}
