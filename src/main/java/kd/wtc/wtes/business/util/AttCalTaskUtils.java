/*
 * Splits a requested attendance calculation window into per-version date ranges for each
 * attendance file and marks the files or versions that cannot be calculated, each with a reason.
 * getAttPersonRangeNew first records discarded files and then loads the versions of the remaining
 * files, optionally filtered by permission through getAuthAttPersonRange and getTieRangeAttFileDy.
 * For each file it derives a real start and end with genRealCalRange from the file's
 * calculated-to, lock and allowed-recalculation dates. It then either rejects the file, using
 * genErrMsg and its two helpers to word the reason, or clips every version to that window.
 * getAttPersonRangeForBill is a simpler path that clips the versions of selected persons to the
 * given dates with no such checks.
 */
package kd.wtc.wtes.business.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.archctrl.ArchiveControlSupport;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * Holds only static methods, and the only state they share is the logger, so calls need no
 * particular order beyond what each method does internally.
 */
public class AttCalTaskUtils {

    private static final Log LOG = LogFactory.getLog(AttCalTaskUtils.class);

    /**
     * 根据档案的核算、锁定及允许重算日期，对可计算范围进行拆解，生成拆解后的AttPersonRange
     *
     * @param attFileBoIds 补算或重算的人员
     * @param request      接口请求参数
     */
    public static List<AttPersonRange> getAttPersonRangeNew(List<Long> attFileBoIds, Date startDate, Date endDate, TieRequestStd request) {
        // ##1.先记录已废弃的档案
        List<AttPersonRange> result = Lists.newArrayListWithExpectedSize(attFileBoIds.size());
        // Discarded files are reported first and always go into the result as not calculable,
        // before any permission or date checks run on the remaining files.
        List<AttPersonRange> discardAttFileRanges = discardAttFile(attFileBoIds, endDate);
        if (WTCCollections.isNotEmpty(discardAttFileRanges)) {
            result.addAll(discardAttFileRanges);
        }

        // With a permission check, only versions the user may see, plus versions that share an
        // attendance period with such a version, are loaded; without it, every version up to
        // endDate is loaded.
        List<DynamicObject> attFileDyList;
        if (request.isCheckAuth()) {
            attFileDyList = getAuthAttPersonRange(attFileBoIds, endDate);
        } else {
            attFileDyList = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(attFileBoIds, endDate);
        }

        // Each bo id maps to all of its loaded versions, in query order; the first version of each
        // list later acts as the representative of the whole file.
        Map<Long, List<DynamicObject>> boId2VersionMap = attFileDyList.stream().collect(Collectors.groupingBy(e -> e.getLong("boid")));

        // Bo ids with no visible version are queried again without a permission check, so that
        // existing but hidden files get a no-permission message. Bo ids found by neither query add
        // nothing to the result.
        if (request.isCheckAuth()) {
            // 校验权限时，无权限的档案标记为不可计算
            List<Long> notContainsBoIds = attFileBoIds.stream().filter(boId -> !boId2VersionMap.containsKey(boId)).collect(Collectors.toList());
            if (LOG.isDebugEnabled()) {
                LOG.debug("AttCalTaskUtils.getAttPersonRangeNew notContainsBoIds:{}", JSONObject.toJSONString(notContainsBoIds));
            }
            if (!notContainsBoIds.isEmpty()) {
                List<DynamicObject> haveAuthList = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(notContainsBoIds, endDate);
                if (WTCCollections.isNotEmpty(haveAuthList)) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("AttCalTaskUtils.getAttPersonRangeNew haveAuthList.size:{}", haveAuthList.size());
                    }
                    for (DynamicObject dy : haveAuthList) {
                        AttPersonRange range = getAttPersonRange(dy, Boolean.FALSE, ValiteKDStringUtil.noAttFileAuth());
                        result.add(range);
                    }
                }
            }
        }

        // If no file passed the load, only the discarded and no-permission entries are returned.
        if (WTCCollections.isEmpty(boId2VersionMap)) {
            return result;
        }

        for (Map.Entry<Long, List<DynamicObject>> attFileBoEntry : boId2VersionMap.entrySet()) {
            // File-level fields (startdate, enddate and the wtteinfo dates) are read from the
            // first version only; the per-version bounds bsed and bsled are read later for each
            // version.
            DynamicObject dynamicObject = attFileBoEntry.getValue().get(0);
            Date attFileStartDate = dynamicObject.getDate("startdate");
            Date attFileEndDate = dynamicObject.getDate("enddate");

            Object info = dynamicObject.get("wtteinfo");
            Date calculateTo = null;
            Date reCalDate = null;
            Date lockTo = null;
            // When the file has no wtteinfo, the calculated-to, lock and allowed-recalculation
            // dates all stay null and only the task and file dates bound the window.
            if (!HRObjectUtils.isEmpty(info)) {
                reCalDate = dynamicObject.getDate("wtteinfo.allowreaccounttime");
                lockTo = dynamicObject.getDate("wtteinfo.lockto");
                calculateTo = dynamicObject.getDate("wtteinfo.accountto");
            }
            // A bill recalculation overrides the stored calculated-to date with the task start, so
            // genRealCalRange starts no later than that day. The lock is kept only when archive
            // control for "acvabill" is enabled.
            if (request.isBillCal()) {
                /**
                 * 如果是账单补算，则核算至日期取开始日期
                 * 未开启归档控制时，不校验锁定日期
                 */
                calculateTo = startDate;
                if (!ArchiveControlSupport.getInstance().isEnableCtrl("acvabill")) {
                    lockTo = null;
                }
            }
            // Backtracking ignores the lock entirely, so it can never raise the real start.
            if (request.isBacktrack()) {
                /**
                 * 追溯核算时，不需要锁定日期的校验
                 */
                lockTo = null;
            }
            // With no task start and none of the three file dates, genRealCalRange would have no
            // lower bound except the file start, so the file is rejected with the
            // allowed-recalculation message instead.
            if (startDate == null && calculateTo == null && reCalDate == null && lockTo == null) {
                AttPersonRange range = getAttPersonRange(dynamicObject, Boolean.FALSE, ValiteKDStringUtil.allowReAccountTimeErr());
                result.add(range);
                continue;
            }
            // item1 is the latest of the applicable lower bounds and item2 is the earlier of the
            // file end and the task end; see genRealCalRange for a worked trace.
            Tuples.Tuple2<Date, Date> dateDateTuple = genRealCalRange(calculateTo, reCalDate, lockTo, startDate, endDate, attFileStartDate, attFileEndDate);
            Date realStartDate = dateDateTuple.item1;
            Date realEndDate = dateDateTuple.item2;

            // Both limits are read from the platform parameters on every loop pass and default to
            // 3 and 50. The span limit applies only to large batches: with 60 bo ids and the
            // default 50, any file whose real end falls after the date getCustomMouth derives from
            // the real start and 3 is rejected. A batch of 50 or fewer is never rejected by this
            // check.
            final int MAX_RANGE = WTCAppContextHelper.getWTCParamWithProjectCompat().getIntValue("kd.wtc.wtes.tie.subject.maxRange", 3);
            final int MAX_ATT_FILE_BO_NUM = WTCAppContextHelper.getWTCParamWithProjectCompat().getIntValue("kd.wtc.wtes.tie.subject.maxAttFileBoNum", 50);
            if (attFileBoIds.size() > MAX_ATT_FILE_BO_NUM && WTCDateUtils.getCustomMouth(realStartDate, MAX_RANGE).before(realEndDate)) {

                AttPersonRange range = getAttPersonRange(dynamicObject, Boolean.FALSE, ValiteKDStringUtil.attRangeOverErr(WTCDateUtils.date2Str(realStartDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(realEndDate, "yyyy-MM-dd")));
                result.add(range);
                continue;
            }

            // An empty window means calculation is impossible; genErrMsg explains which bound
            // caused it, and when it cannot tell, a generic data-error message carries both dates.
            if (realStartDate.after(realEndDate)) {
                StringBuilder errMsg = genErrMsg(calculateTo, reCalDate, lockTo, startDate, endDate, attFileStartDate, attFileEndDate, dateDateTuple);
                if (HRStringUtils.isEmpty(errMsg.toString())) {
                    errMsg.append(ResManager.loadKDString("数据异常，致使推算核算开始日{0}晚于推算核算结束日{1}，请联系系统管理员处理。", "AttCalTaskUtils_error_09", "wtc-wtes-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(realStartDate),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(realEndDate)));
                }
                AttPersonRange range = getAttPersonRange(dynamicObject, Boolean.FALSE, errMsg.toString());
                result.add(range);
                continue;
            }

            // From here on, every version of a valid file is checked against the one shared window
            // computed from the first version.
            List<DynamicObject> fileBoEntryValue = attFileBoEntry.getValue();

            // 计算范围取交集
            for (DynamicObject dy : fileBoEntryValue) {
                Date attFileEffect = dy.getDate("bsed");
                Date attFileEnd = dy.getDate("bsled");
                if (LOG.isDebugEnabled()) {
                    LOG.debug("attFileEffect:{}, attFileEnd:{}, realStartDate:{}, realEndDate:{}", WTCDateUtils.date2Str(attFileEffect, "yyyy-MM-dd HH:mm:ss"), WTCDateUtils.date2Str(attFileEnd, "yyyy-MM-dd HH:mm:ss"), WTCDateUtils.date2Str(realStartDate, "yyyy-MM-dd HH:mm:ss"), WTCDateUtils.date2Str(realEndDate, "yyyy-MM-dd HH:mm:ss"));
                }
                // Comparisons are inclusive, so a version that touches the window on a single day
                // is still kept; only versions lying wholly before or after the window are marked
                // as not needing calculation.
                if (attFileEffect.getTime() > realEndDate.getTime() || attFileEnd.getTime() < realStartDate.getTime()) {
                    AttPersonRange range = getAttPersonRange(dy, Boolean.FALSE, ValiteKDStringUtil.notNeedCal());
                    result.add(range);
                    continue;
                }
                Date attFileVersionStartDate, attFileVersionEndDate;
                // The version is clipped to the overlap. For example, a version covering days 5 to
                // 20 and a window of days 10 to 31 yields days 10 to 20.
                if (attFileEffect.after(realStartDate)) {
                    attFileVersionStartDate = attFileEffect;
                } else {
                    attFileVersionStartDate = realStartDate;
                }
                if (attFileEnd.after(realEndDate)) {
                    attFileVersionEndDate = realEndDate;
                } else {
                    attFileVersionEndDate = attFileEnd;
                }

                AttPersonRange range = new AttPersonRange();
                range.setEmployeeId(dy.getLong("employee.id"));
                range.setAttFileBaseId(dy.getLong("id"));
                range.setAttFileBaseBoId(dy.getLong("boid"));
                range.setLegal(Boolean.TRUE);
                range.setStartDate(attFileVersionStartDate);
                range.setEndDate(attFileVersionEndDate);
                // The current calculation date is built from the file's representative version,
                // not from the clipped version dy, so every range of one file shares it.
                range.buildCurCalDate(dynamicObject);
                result.add(range);
            }
        }
        return result;
    }

    // 非法人员范围信息
    private static AttPersonRange getAttPersonRange(DynamicObject dynamicObject, Boolean legal, String message) {
        AttPersonRange range = new AttPersonRange();
        range.setAttFileBaseId(dynamicObject.getLong("id"));
        range.setEmployeeId(dynamicObject.getLong("employee.id"));
        range.setAttFileBaseBoId(dynamicObject.getLong("boid"));
        range.setStartDate(dynamicObject.getDate("bsed"));
        range.setEndDate(dynamicObject.getDate("bsled"));
        range.buildCurCalDate(dynamicObject);
        range.setLegal(legal);
        range.setMessage(message);
        return range;
    }

    /**
     * 获取有权限的档案，以及与有权限档案处于同一考勤期间的档案
     */
    private static List<DynamicObject> getAuthAttPersonRange(List<Long> attFileBoIds, Date endDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttCalTaskUtils.getAuthAttPersonRange,endDate={}", endDate);
        }
        // 1.获取人员档案
        List<DynamicObject> allAttFileDyList = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(attFileBoIds, endDate);
        // An empty or null query result is returned unchanged, which also keeps the min and max
        // lookups below from running on an empty stream.
        if (CollectionUtils.isEmpty(allAttFileDyList)) {
            return allAttFileDyList;
        }
        Set<Long> mayNeedTieFileIdSet = allAttFileDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // 2.筛选有权限的档案
        // 获取考勤期间中间表详细信息
        Date minDate = allAttFileDyList.stream().map(dy -> dy.getDate("bsed")).distinct().sorted().findFirst().get();
        Date maxDate = allAttFileDyList.stream().map(dy -> dy.getDate("bsled")).max(Comparator.comparing(Date::getTime)).get();
        PerAttPeriodQueryServiceImpl instance = PerAttPeriodQueryServiceImpl.getInstance();
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(new HashSet<>(attFileBoIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);

        if (LOG.isDebugEnabled()) {
            LOG.debug("AttCalTaskUtils.getAuthAttPersonRange getPerAttPeriodReport minDate={}, maxDate={}", minDate, maxDate);
        }

        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setAttFileBoIdSet(new HashSet<>(attFileBoIds));
        queryParam.setStartDate(minDate);
        queryParam.setEndDate(maxDate);
        // Returns the period records of the requested bo ids that fall between minDate and
        // maxDate; each record carries a bo id, a file id, a period id and the period's begin and
        // end dates.
        List<PerAttPeriod> perAttPeriodReportList = instance.queryPerAttPeriodEntity(queryParam);

        Set<Long> tieRangeAttFileDy = getTieRangeAttFileDy(allAttFileDyList, perAttPeriodReportList);
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttCalTaskUtils.getAuthAttPersonRange getPerAttPeriodReport tieRangeAttFileDy:{},mayNeedTieFileIdSet;{}", tieRangeAttFileDy.toString(), mayNeedTieFileIdSet);
        }
        // 求两个集合的交集
        mayNeedTieFileIdSet.retainAll(tieRangeAttFileDy);
        return allAttFileDyList.stream().filter(dy -> mayNeedTieFileIdSet.contains(dy.getLong("id"))).collect(Collectors.toList());
    }

    /**
     * Returns the version ids to calculate. Versions are grouped by bo id and period, the
     * permission rule is applied once to every candidate id, and then a whole group is released
     * when any member passes. Versions without any period are released only on their own
     * permission.
     */
    private static Set<Long> getTieRangeAttFileDy(List<DynamicObject> allAttFileDyList, List<PerAttPeriod> perAttPeriodReportList) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttCalTaskUtils.getTieRangeAttFileDy,perAttPeriodReportList={} ", JSON.toJSONString(perAttPeriodReportList));
        }
        // 先对中间表进行分组
        Map<Long, List<PerAttPeriod>> map = perAttPeriodReportList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));

        // 记录各个档案对应的在中间表里找到的考勤期间，以及档案对应一个期内共享了哪些档案列表，格式为: <fileBoId,<attPeriodId,< fileIdSet >>>
        Map<Long, Map<Long, Set<Long>>> attPeriodToFileIdListMap = Maps.newHashMapWithExpectedSize(16);
        // 对中间表每个记录生成一一对应的档案版本id，存入列表，用于查询有权限的档案
        List<Object> fileIds = new ArrayList<>();
        // 记录在中间表没有配置的档案版本id
        List<Long> withoutPeriodIdList = new ArrayList<>();
        for (DynamicObject fileVersionDy : allAttFileDyList) {
            long fileBoId = fileVersionDy.getLong("boid");
            long fileId = fileVersionDy.getLong("id");
            Date bsed = fileVersionDy.getDate("bsed");
            Date bsled = fileVersionDy.getDate("bsled");

            // The inner map is created even for versions that end up with no period, so the
            // release loop below simply finds it empty.
            Map<Long, Set<Long>> longSetMap = attPeriodToFileIdListMap.computeIfAbsent(fileBoId, k -> new HashMap<>());
            List<PerAttPeriod> list = map.get(fileBoId);

            // 没匹配到，该档案没有考勤期间，也要参与拆解范围，所以也要存入到该集合中
            if (CollectionUtils.isEmpty(list)) {
                fileIds.add(fileId);
                withoutPeriodIdList.add(fileId);
                continue;
            }

            for (PerAttPeriod report : list) {
                // A record matches when it names this exact version or when both of its dates are
                // set and overlap the version's bsed to bsled range; one version can match several
                // periods, so fileIds may repeat an id, which does not change the IN filter.
                boolean hasIntersection = (report.getPerAttBeginDate() != null && report.getPerAttEndDate() != null) && WTCDateUtils.hasIntersectionLCRC(report.getPerAttBeginDate(), report.getPerAttEndDate(), bsed, bsled);
                // 档案id相同，或档案日期范围与考勤期间有交集时视为命中
                if (report.getFileId() == fileId || hasIntersection) {
                    // 命中，则把对应档案的考勤期间id、该档案对应的档案信息汇总好
                    Long attPeriodId = report.getAttPeriodId();
                    // Period ids are keys within one bo id, so the same period reached from two
                    // files forms two separate groups.
                    Set<Long> set = longSetMap.get(attPeriodId);
                    if (CollectionUtils.isEmpty(set)) {
                        set = new HashSet<>();
                        longSetMap.put(attPeriodId, set);
                    }
                    set.add(fileId);
                    fileIds.add(fileId);
                }

            }
        }

        // 查询fileIds中有权限的档案
        AttFileQueryParam param = new AttFileQueryParam();
        param.setProperties(AttFileQueryParam.attCalProperties);
        param.setAuthCheck(Boolean.FALSE);
        // The permission rule is added to the filter by hand, which is why the query itself runs
        // with authCheck set to FALSE.
        QFilter filter = new QFilter("id", "in", fileIds);
        filter.and(WTCAttFileService.getPermRuleQFilter());
        param.setqFilter(filter);
        List<DynamicObject> dynamicObjectList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);

        // 查询出档案fileIds中，有权限的档案列表，
        Set<Long> hasAuthFileIdSet = dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        // 计算出需要推算的fileId，如果某期内的档案有一个档案有权限，则该期内全部档案放出来
        Set<Long> needTieFileIdSet = Sets.newHashSetWithExpectedSize(10);
        // For example, if period P of one file holds versions A and B and only B passes the
        // permission rule, both A and B are released; the break stops the scan once the group is
        // released.
        for (Map.Entry<Long, Map<Long, Set<Long>>> mapEntry : attPeriodToFileIdListMap.entrySet()) {
            for (Map.Entry<Long, Set<Long>> entry : mapEntry.getValue().entrySet()) {
                Set<Long> value = entry.getValue();
                for (Long fileId : value) {
                    if (hasAuthFileIdSet.contains(fileId)) {
                        needTieFileIdSet.addAll(value);
                        break;
                    }
                }
            }
        }

        // 没配置考勤期间的档案，如果有权限，则加入需要推算的档案
        if (!CollectionUtils.isEmpty(withoutPeriodIdList)) {
            for (Long fileId : withoutPeriodIdList) {
                if (hasAuthFileIdSet.contains(fileId)) {
                    needTieFileIdSet.add(fileId);
                }
            }
        }
        return needTieFileIdSet;
    }

    /**
     * 生成可计算范围时找不到合适可计算区间时的提示信息
     *
     * @param calculateTo    推算to日期
     * @param reCalDate      可重算日期
     * @param lockTo         锁定日期
     * @param startDate      考勤任务开始日期
     * @param endDate        考勤任务结束日期
     * @param attFileStartDate 档案开始日期
     * @param attFileEndDate   档案结束日期
     * @param dateDateTuple  实际计算的开始与结束日期
     * @return 提示信息
     */
    private static StringBuilder genErrMsg(Date calculateTo, Date reCalDate, Date lockTo, Date startDate, Date endDate, Date attFileStartDate, Date attFileEndDate, Tuples.Tuple2<Date, Date> dateDateTuple) {
        Date realStartDate = dateDateTuple.item1;
        Date realEndDate = dateDateTuple.item2;
        if (LOG.isDebugEnabled()) {
            LOG.debug("realStartDate={},realEndDate={},calculateTo={}, reCalDate={},lockTo={},startDate={},endDate={}", WTCInteDateUtil.formatDateBySysTzAndUserFmt(realStartDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(realEndDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculateTo), WTCInteDateUtil.formatDateBySysTzAndUserFmt(reCalDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate));

        }
        // When the real end equals the task end, the window is empty because the start was pushed
        // past it. This branch is tested first, so it wins when the task end and the file end are
        // the same day.
        if (realEndDate.equals(endDate)) { // 无法核算原因只能是计算的起始日期之前
            return geneEndDateErrMsg(calculateTo, reCalDate, lockTo, startDate, realStartDate, attFileStartDate);
        }
        // When the file end cut the window short, the message has to explain why the start falls
        // after the file end.
        if (realEndDate.equals(attFileEndDate)) {
            return geneAttFileEndDateErrMsg(calculateTo, reCalDate, lockTo, startDate, endDate, realStartDate, attFileStartDate, attFileEndDate);
        }
        return new StringBuilder();
    }

    /**
     * Checks the possible sources of the real start in a fixed order (task start, calculated-to
     * plus one day, lock plus one day, allowed-recalculation date), and the first match picks the
     * message. If none matches, the builder stays empty.
     */
    private static StringBuilder geneAttFileEndDateErrMsg(Date calculateTo, Date reCalDate, Date lockTo, Date startDate, Date endDate, Date realStartDate, Date attFileStartDate, Date attFileEndDate) {
        StringBuilder errMsg = new StringBuilder();
        Date calculateToAddOne = WTCDateUtils.addDays(calculateTo, 1);
        Date lockToAddOne = WTCDateUtils.addDays(lockTo, 1);
        // A start equal to the task start means the requested start itself lies after the file
        // end.
        if (realStartDate.equals(startDate)) {
            errMsg.append(ResManager.loadKDString("档案结束日期为{0}，在此之后的日期无法核算，请核算档案结束之前的日期。", "AttCalTaskUtils_error_06", "wtc-wtes-business",
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)));
            return errMsg;
        }
        // A start equal to the day after calculated-to gets a different message depending on
        // whether the task gave a start date.
        if (realStartDate.equals(calculateToAddOne)) {
            if (startDate == null) {
                errMsg.append(ResManager.loadKDString("未指定核算开始日期，且核算结束日期{0}晚于档案结束日期{1}，请指定核算开始日期。", "AttCalTaskUtils_error_05", "wtc-wtes-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)));
                return errMsg;
            }
            errMsg.append(ResManager.loadKDString("档案结束日期为{0}，在此之后的日期无法核算，请核算档案结束之前的日期。", "AttCalTaskUtils_error_06", "wtc-wtes-business",
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)));
            return errMsg;
        }
        // The start came from the lock, so every day from the file start to the file end is
        // locked.
        if (realStartDate.equals(lockToAddOne)) {
            errMsg.append(ResManager.loadKDString("档案开始日期{0}至档案结束日期{1}已全部被锁定，请先解锁再重算。", "AttCalTaskUtils_error_07", "wtc-wtes-business",
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileStartDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)));
            return errMsg;
        }

        if (realStartDate.equals(reCalDate)) {
            errMsg.append(ResManager.loadKDString("档案最早允许重算日期{0}晚于档案结束日期{1}，请调整档案最早允许重算日期。", "AttCalTaskUtils_error_08", "wtc-wtes-business",
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(reCalDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)));
            return errMsg;
        }
        return errMsg;
    }

    // 实际结束日期为任务结束日期时的提示信息
    private static StringBuilder geneEndDateErrMsg(Date calculateTo, Date reCalDate, Date lockTo, Date startDate, Date realStartDate, Date attFileStartDate) {
        StringBuilder errMsg = new StringBuilder();
        Date calculateToAddOne = WTCDateUtils.addDays(calculateTo, 1);
        Date lockToAddOne = WTCDateUtils.addDays(lockTo, 1);
        if ((startDate == null) && realStartDate.equals(calculateToAddOne)) {
            errMsg.append(ResManager.loadKDString("未指定核算开始日期，已核算的日期无法核算，该档案已核算至{0}，请指定核算开始日期。", "AttCalTaskUtils_error_01", "wtc-wtes-business",
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculateTo)));
            return errMsg;
        }
        if (realStartDate.equals(lockToAddOne)) {
            errMsg.append(ResManager.loadKDString("已锁定至{0}，在此之前的日期无法核算，请从锁定日期之后进行考勤核算。", "AttCalTaskUtils_error_02", "wtc-wtes-business",
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo)));
            return errMsg;
        }
        if (realStartDate.equals(reCalDate)) {
            errMsg.append(ResManager.loadKDString("档案最早允许重算日期为{0}，在此之前的日期无法核算，请从档案最早允许重算日期或之后开始进行考勤核算。", "AttCalTaskUtils_error_03",
                    "wtc-wtes-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(reCalDate)));
            return errMsg;
        }
        if (realStartDate.equals(attFileStartDate)) {
            errMsg.append(ResManager.loadKDString("档案开始日期为{0}，在此之前的日期无法核算，请从档案开始日期或之后开始进行考勤核算。", "AttCalTaskUtils_error_04",
                    "wtc-wtes-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileStartDate)));
            return errMsg;
        }
        return errMsg;
    }

    // 生成实际的计算开始日期与终止日期
    private static Tuples.Tuple2<Date, Date> genRealCalRange(Date calculateTo, Date reCalDate, Date lockTo, Date startDate, Date endDate, Date attFileStartDate, Date attFileEndDate) {
        // Zero stands for the epoch, so when no start and no calculated-to are given, only the
        // later maximums set the start.
        long maxStart = 0L;
        if (startDate != null) {
            maxStart = startDate.getTime();
            if (calculateTo != null) {
                maxStart = Math.min(maxStart, WTCDateUtils.addDays(calculateTo, 1).getTime());
            } else {
                if (attFileStartDate != null) {
                    maxStart = Math.min(maxStart, attFileStartDate.getTime());
                }
            }
        } else {
            if (calculateTo != null) {
                maxStart = WTCDateUtils.addDays(calculateTo, 1).getTime();
            }
        }

        if (lockTo != null) {
            maxStart = Math.max(WTCDateUtils.addDays(lockTo, 1).getTime(), maxStart);
        }
        if (attFileStartDate != null) {
            maxStart = Math.max(attFileStartDate.getTime(), maxStart);
        }
        if (reCalDate != null) {
            maxStart = Math.max(reCalDate.getTime(), maxStart);
        }
        Date realStartDate = new Date(maxStart);
        // The end never passes the file end or the task end; both must be non-null here, unlike
        // the start inputs.
        long maxEnd = Math.min(attFileEndDate.getTime(), endDate.getTime());
        Date realEndDate = new Date(maxEnd);
        return new Tuples.Tuple2<>(realStartDate, realEndDate);
    }

    /**
     * 取用户选中的人员对应的考勤档案，生成计算范围
     *
     * @param personIds 人员ids
     * @param startDate 核算开始日期
     * @param endDate 核算结束日期
     * @param request 接口请求参数
     */
    public static List<AttPersonRange> getAttPersonRangeForBill(List<Long> personIds, Date startDate, Date endDate,
        TieRequestStd request) {
        // ##1.取用户选中的人员对应的考勤档案
        List<AttPersonRange> result = new ArrayList<>(CollectionUtils.isEmpty(personIds) ? 16 : personIds.size());
        List<DynamicObject> list = WTCAttFileService.queryAttFilesWithOutAuthCheck(personIds, startDate, endDate);
        for (DynamicObject dy : list) {
            AttPersonRange range = new AttPersonRange();
            long personId = dy.getLong("employee.id");
            range.setEmployeeId(personId);
            range.setAttFileBaseId(dy.getLong("id"));
            range.setAttFileBaseBoId(dy.getLong("boid"));
            Date attFileEffect = dy.getDate("bsed");
            Date attFileEnd = dy.getDate("bsled");

            // The window is the overlap of the version and the task. For example, version days 1
            // to 31 and task days 10 to 40 give days 10 to 31.
            long start = Math.max(attFileEffect.getTime(), startDate.getTime());
            long end = Math.min(attFileEnd.getTime(), endDate.getTime());

            range.setStartDate(new Date(start));
            range.setEndDate(new Date(end));
            Date fileEndDate = dy.getDate("enddate");
            // The file's own end date cuts the window again: a file ending before the clipped
            // start is skipped with a warning, and one ending inside the window becomes the new
            // end.
            if (fileEndDate.compareTo(range.getStartDate()) < 0) {
                LOG.warn("fileEndDate [{}] is before startDate [{}]", fileEndDate, range.getStartDate());
                continue;
            } else if (fileEndDate.compareTo(range.getEndDate()) < 0) {
                range.setEndDate(fileEndDate);
            }
            // Catches versions that do not overlap the task window at all, where the clipped start
            // lands after the clipped end.
            if (range.getStartDate().compareTo(range.getEndDate()) > 0) {
                LOG.warn("realStartDate [{}] is after realEndDate [{}]", range.getStartDate(), range.getEndDate());
                continue;
            }
            result.add(range);
        }
        return result;
    }

    /**
     * 拆解人员时，将已废弃的档案标记为不可计算
     *
     * @param attFileBoIds 档案ids
     * @param endDate 拆解结束日期
     */
    private static List<AttPersonRange> discardAttFile(List<Long> attFileBoIds, Date endDate) {
        List<DynamicObject> discardAttFiles = WTCAttFileService.queryDiscardAttFilesByAttFileBoIds(attFileBoIds, endDate);
        if (WTCCollections.isNotEmpty(discardAttFiles)) {
            Map<Long, List<DynamicObject>> attFile = discardAttFiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
            List<AttPersonRange> result = Lists.newArrayListWithExpectedSize(attFileBoIds.size());
            for (Map.Entry<Long, List<DynamicObject>> entry : attFile.entrySet()) {
                DynamicObject dynamicObject = entry.getValue().get(0);
                AttPersonRange range = getAttPersonRange(dynamicObject, Boolean.FALSE, ValiteKDStringUtil.discardAttFile());
                result.add(range);
            }
            return result;
        }
        // The empty list is immutable, which works because the only caller just checks it and
        // copies its contents.
        return Collections.emptyList();
    }

}
