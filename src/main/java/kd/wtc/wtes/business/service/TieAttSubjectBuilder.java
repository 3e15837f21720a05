/*
 * Splits the request's attendance file business IDs into calculable subjects and excluded
 * subjects. check() loads each file version's person range for the request dates and drops ranges
 * whose business ID was not requested. It admits a version only if it is legal, has ordered start
 * and end dates, was not flagged by the history cleanup, and is not held by another running task;
 * every other version becomes an exclusion. Admitted versions are grouped into one AttFileBo per
 * business ID, then into one AttSubject per employee. setTieRequest must be called before check,
 * and the getters return null until check has run.
 */
package kd.wtc.wtes.business.service;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.subject.AttSubject.AttFileBo;
import kd.wtc.wtbs.business.subject.AttSubject.AttFileVersion;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieRangeChecker;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.util.AttCalTaskUtils;
import kd.wtc.wtes.common.util.Assert;

/**
 * 核算人员和计算范围的控制
 */
public class TieAttSubjectBuilder implements TieRangeChecker {

    private static final Log LOG = LogFactory.getLog(TieAttSubjectBuilder.class);

    /**
     * Supplies IDs, dates, zone and task IDs to check, and its zone is stamped on every subject
     * and used for all date conversions.
     */
    private TieRequest tieRequest;

    // 人员范围不合法数据
    private String excludeMessage;

    // 核算主体
    private List<AttSubject> attSubjectList;

    // 排除信息
    private List<AttExcludeSubject> attExcludeSubjectList;

    /**
     * 每个档案的对应的范围
     */
    private Map<Long, List<AttPersonRange>> personRangeMap;

    public TieAttSubjectBuilder() {
    }

    /**
     * Rejects a null request up front so check does not fail later.
     */
    @Override
    public void setTieRequest(TieRequest tieRequest) {
        Assert.nonNull(tieRequest, "tieRequest");
        this.tieRequest = tieRequest;
    }

    @Override
    public void check() {
        // 人员档案id
        List<Long> attPersonIds = tieRequest.getEmployeeBoIds();
        List<Long> attFileBoIds = tieRequest.getAttFileBoids();
        // The range query can return ranges for business IDs that were not requested; this set
        // filters them out in the loop below.
        Set<Long> attFileBoIdSet = new HashSet<>(attFileBoIds);
        if (LOG.isDebugEnabled()) {
            LOG.debug("attFileBoIds {}",attFileBoIds);
        }
        try {
            // Request dates are converted to Date in the request zone; a missing date stays null
            // and is passed as null to the range query.
            Date startDate = null != tieRequest.getStartDate() ? WTCDateUtils.toDate(tieRequest.getStartDate(), tieRequest.getZoneId()) : null;
            Date endDate = null != tieRequest.getEndDate() ? WTCDateUtils.toDate(tieRequest.getEndDate(), tieRequest.getZoneId()) : null;
            // check only works when the request is a TieRequestStd; any other implementation fails
            // this cast.
            TieRequestStd request = (TieRequestStd) tieRequest;
            List<AttPersonRange> rangerList = AttCalTaskUtils.getAttPersonRangeNew(attFileBoIds,startDate,endDate, request);
            // Groups every returned range, including those later skipped as not requested, by
            // business ID for getPersonRangeMap.
            this.personRangeMap = rangerList.stream().collect(Collectors.groupingBy(AttPersonRange::getAttFileBaseBoId));
            if (LOG.isDebugEnabled()) {
                LOG.debug(ResManager.loadKDString("查询人员数据实际计算范围查询参数{},返回结果{}。", "TieAttSubjectBuilder_0", "wtc-wtes-business", new Object[0]),
                        JSONObject.toJSONString(attPersonIds), JSONObject.toJSONString(rangerList));
            }
            Map<Long, List<AttFileVersion>> boIdToAttFileVersionsMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            // Keyed by business ID with put, so when several versions of one business ID are
            // excluded only the last one is kept.
            Map<Long, AttFileVersion> excludeBoIdToAttFileVersionMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            // 建立档案版本id到人和计算范围的映射
            Map<Long, AttPersonRange> vidToPersonMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            // 清理历史数据，返回需排除的档案业务主键id和排除信息
            Map<Long, String> exBoIdMap = ClearAttHisDataService.getInstance().cleanHisData(tieRequest);
            // Business IDs already held by a running "wtte_tie" task, queried with this request's
            // task and subtask IDs.
            Set<Long> concurrencyExcludeBoIdSet = TaskConcurrencyCtrlHelper.getInstance()
                    .getRunningKeyList("wtte_tie", attFileBoIds, tieRequest.getTaskId(), tieRequest.getSubTaskId());
            for (AttPersonRange range : rangerList) {
                if (!attFileBoIdSet.contains(range.getAttFileBaseBoId())){
                    continue;
                }
                // Every requested version is recorded by version ID, admitted or not, so grouping
                // and exclusion can look its range up later.
                vidToPersonMap.put(range.getAttFileBaseId(), range);
                AttFileVersion attFileVersion = genAttFileVersion(range);
                // Equal start and end dates pass because of <= 0; a start after the end, a missing
                // date, an illegal range, a cleanup flag or a concurrency hit sends the version to
                // exclusions.
                if (range.getLegal() && null != range.getStartDate() && null != range.getEndDate() && range.getStartDate().compareTo(range.getEndDate()) <= 0
                        && !exBoIdMap.containsKey(range.getAttFileBaseBoId()) && this.concurrencyCtrl(concurrencyExcludeBoIdSet, range.getAttFileBaseBoId())){
                    List<AttFileVersion> attFileVersions = boIdToAttFileVersionsMap.computeIfAbsent(range.getAttFileBaseBoId(), k -> new ArrayList<>(10));
                    attFileVersions.add(attFileVersion);
                    continue;
                }
                // 不在正常计算范围的档案版本
                excludeBoIdToAttFileVersionMap.put(range.getAttFileBaseBoId(), attFileVersion);
            }

            // Grouping runs before exclusion because dealExcludeSubject uses the admitted map to
            // drop business IDs that still have at least one admitted version.
            Map<Long, List<AttFileBo>> attFileBoListMap = dealAttFileVersions(boIdToAttFileVersionsMap, vidToPersonMap);
            this.attSubjectList = dealAttFileBos(attFileBoListMap);
            this.attExcludeSubjectList = dealExcludeSubject(excludeBoIdToAttFileVersionMap, vidToPersonMap, boIdToAttFileVersionsMap, exBoIdMap, concurrencyExcludeBoIdSet);
            // Only an empty subject list sets excludeMessage; otherwise it is left as it was.
            if (this.attSubjectList.isEmpty()) {
                this.excludeMessage = ResManager.loadKDString("所有档案版本不在核算范围内。", "TieAttSubjectBuilder_1", "wtc-wtes-business", new Object[0]);
            }
        } catch (Exception exception) {
            // The failure is logged with the requested person IDs before it is rethrown unchanged,
            // and fields already assigned keep their values.
            LOG.warn(ResManager.loadKDString("查询人员数据实际计算范围查询参数{},返回结果异常{}。", "TieAttSubjectBuilder_2", "wtc-wtes-business", new Object[0]),
                    attPersonIds, exception);
            // 重新抛出异常，由调用方处理
            throw exception;
        }
    }

    /**
     * Returns true when the business ID is not held by a running task; an empty set short-circuits
     * to true.
     */
    private boolean concurrencyCtrl(Set<Long> concurrencyExcludeBoIdSet, Long attFileBaseBoId) {
        if(concurrencyExcludeBoIdSet.isEmpty()){
            return true;
        }
        return !concurrencyExcludeBoIdSet.contains(attFileBaseBoId);
    }

    /**
     * Builds at most one exclusion per business ID. The cleanup message, when not empty, overrides
     * the range's own message, and the concurrency text is used only when no message is left. For
     * example, a range message "x" plus a cleanup message gives the cleanup message, while no
     * messages plus a running task give the concurrency text.
     */
    private List<AttExcludeSubject> dealExcludeSubject(Map<Long, AttFileVersion> excludeBoIdToAttFileVersionMap,
                                                       Map<Long, AttPersonRange> vidToPersonMap,
                                                       Map<Long, List<AttFileVersion>> boIdToAttFileVersionsMap,
                                                       Map<Long, String> exBoIdMap, Set<Long> concurrencyExcludeBoIdSet) {
        Map<Long, AttExcludeSubject> boIdToAttExcludeSubjectMap = new HashMap<>(16);
        for(Map.Entry<Long, AttFileVersion> attFileVersionEntry : excludeBoIdToAttFileVersionMap.entrySet()){
            AttFileVersion attFileVersion = attFileVersionEntry.getValue();
            long attFileVid = attFileVersion.getAttFileVid();
            // The range is found in vidToPersonMap, which check filled for every requested
            // version.
            AttPersonRange attPersonRange = vidToPersonMap.get(attFileVid);
            // 档案已有正常计算的版本或已排除时跳过
            Long attFileBaseBoId = attPersonRange.getAttFileBaseBoId();
            if (boIdToAttFileVersionsMap.containsKey(attFileBaseBoId) || boIdToAttExcludeSubjectMap.containsKey(attFileBaseBoId)){
                continue;
            }
            String message = attPersonRange.getMessage();
            String exMessage = exBoIdMap.get(attFileBaseBoId);
            if (HRStringUtils.isNotEmpty(exMessage)){
                message = exMessage;
            }
            if (message == null && concurrencyExcludeBoIdSet.contains(attFileBaseBoId)){
                message = ResManager.loadKDString("该考勤档案正在被其他操作人核算，请稍后重试。", "TieAttSubjectBuilder_3", "wtc-wtes-business", new Object[0]);
            }
            AttExcludeSubject attExcludeSubject = genAttExcludeSubject(attPersonRange.getEmployeeId(), attFileVersionEntry.getKey(), message);
            boIdToAttExcludeSubjectMap.put(attFileVersionEntry.getKey(), attExcludeSubject);
        }
        // Order follows HashMap iteration, so the exclusion list has no fixed order.
        return new ArrayList<>(boIdToAttExcludeSubjectMap.values());
    }

    /**
     * One AttSubject per employee key, in map iteration order.
     */
    private List<AttSubject> dealAttFileBos(Map<Long, List<AttFileBo>> attFileBoListMap) {
        List<AttSubject> attSubjectList = new ArrayList<>(10);
        for(Map.Entry<Long, List<AttFileBo>> attFileBoListEntry : attFileBoListMap.entrySet()){
            List<AttFileBo> value = attFileBoListEntry.getValue();
            Long personId = attFileBoListEntry.getKey();
            AttSubject attSubject = genAttSubject(personId, value);
            attSubjectList.add(attSubject);
        }
        return attSubjectList;
    }

    /**
     * The returned map is keyed by employee ID, not business ID, so one employee's business IDs
     * end up in a single list.
     */
    private Map<Long, List<AttFileBo>> dealAttFileVersions(Map<Long, List<AttFileVersion>> boIdToAttFileVersionMap,
                                                           Map<Long, AttPersonRange> vidToPersonMap) {
        Map<Long, List<AttFileBo>> boIdToAttFileBosMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, List<AttFileVersion>> attFileVersionEntry : boIdToAttFileVersionMap.entrySet()) {
            List<AttFileVersion> attFileVersions = attFileVersionEntry.getValue();
            Long boId = attFileVersionEntry.getKey();
            AttFileBo attFileBo = genAttFileBo(boId, attFileVersions);
            // Empty version lists are skipped after the AttFileBo is built, so no subject receives
            // an empty file.
            if (WTCCollections.isEmpty(attFileVersions)){
                continue;
            }
            // The first version's range decides the employee for the whole business ID; a version
            // with no recorded range is skipped.
            AttPersonRange attPersonRange = vidToPersonMap.get(attFileVersions.get(0).getAttFileVid());
            if (null == attPersonRange){
                continue;
            }
            Long personId = attPersonRange.getEmployeeId();
            List<AttFileBo> attFileBos = boIdToAttFileBosMap.computeIfAbsent(personId, k -> new ArrayList<>(10));
            attFileBos.add(attFileBo);
        }
        return boIdToAttFileBosMap;
    }

    private AttExcludeSubject genAttExcludeSubject(Long personId, Long boId, String exMessage) {
        return new AttExcludeSubject(personId, boId, exMessage);
    }

    /**
     * Each subject carries the request zone so later date handling matches the conversions made
     * here.
     */
    private AttSubject genAttSubject(Long personId, List<AttFileBo> attFileBos) {
        AttSubject attSubject = new AttSubject(personId, attFileBos);
        attSubject.setZoneId(tieRequest.getZoneId());
        return attSubject;
    }

    private AttFileBo genAttFileBo(long attFileBoId, List<AttFileVersion> attFileVersions) {
        return new AttFileBo(attFileBoId, attFileVersions);
    }

    private AttFileVersion genAttFileVersion(AttPersonRange range) {
        // Range dates are turned back into LocalDate in the same request zone used to build the
        // query dates.
        LocalDate startDate = WTCDateUtils.toLocalDate(range.getStartDate(), tieRequest.getZoneId());
        LocalDate endDate = WTCDateUtils.toLocalDate(range.getEndDate(), tieRequest.getZoneId());
        // Keeps the legal flag and lock date of the range so subjects and exclusions both carry
        // them.
        AttFileVersion attFileVersion = new AttFileVersion(range.getAttFileBaseId(), startDate, endDate, range.getLegal(),range.getLockTo());
        attFileVersion.setEmployeeId(range.getEmployeeId());
        attFileVersion.setEmployeeFirstBsed(range.getEmployeeFirstBsed());
        attFileVersion.setEmployeeBsled(range.getEmployeeBsled());
        return attFileVersion;
    }

    @Override
    public String getExcludeMessage() {
        return excludeMessage;
    }

    @Override
    public List<AttSubject> getAttSubjects() {
        return attSubjectList;
    }

    @Override
    public List<AttExcludeSubject> getAttExcludeSubject() {
        return attExcludeSubjectList;
    }

    @Override
    public Map<Long, List<AttPersonRange>> getPersonRangeMap() {
        return personRangeMap;
    }

}
