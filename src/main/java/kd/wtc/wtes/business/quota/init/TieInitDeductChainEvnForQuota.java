/*
 * Builds the deduction-chain environment that quota calculation consumes for a batch of attendance
 * files over a date range. When the account mode is a deduction chain, it collects the leave bills
 * in range with the statuses queried below, plus bills that existing deal records still point at
 * but that have left the in-audit statuses and so must have quota handed back. It then
 * recalculates them, groups them by attendance file and prunes them. It also loads the deduct
 * rules, the existing deal records and the quota lines these need. All of this is packed into one
 * DeductEnv; other account modes get an empty DeductEnv.
 */
package kd.wtc.wtes.business.quota.init;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.model.DeductEnv;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.trading.DateRange;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTDeductService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class TieInitDeductChainEvnForQuota implements QuotaParamInitializer {

    private static final Log LOG = LogFactory.getLog(TieInitDeductChainEvnForQuota.class);

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // Only the deduction-chain account mode needs the environment; any other mode succeeds at
        // once with a bare DeductEnv so later steps still get a non-null object.
        if (!QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.success(new DeductEnv());
        }
        return doInit(initRequest);
    }

    /**
     * Order matters throughout: the bill id set must be complete before recalculation and deal
     * loading, and the bill map must be pruned before deduct rules and quota lines are derived
     * from it.
     */
    private QuotaInitParamResult doInit(QuotaInitParamRequest initRequest) {
        LocalDate allSubjectMinStartDate = initRequest.getStartDate();
        LocalDate allSubjectMaxEndDate = initRequest.getEndDate();
        ZoneId zoneId = initRequest.getRequest().getZoneId();
        Date startDate = WTCDateUtils.toDate(allSubjectMinStartDate, zoneId);
        Date endDate = WTCDateUtils.toDate(allSubjectMaxEndDate, zoneId);
        // Rows from this query also feed the submit-date override and the widened calculation
        // range below, so it is kept as an array rather than reduced to ids.
        DynamicObject[] billApplies = initBillAndAuditBill(initRequest, startDate, endDate);
        // 通过核算范围内的业务单据初始idSet
        Set<Long> billIds = new HashSet<>();
        if (billApplies != null && billApplies.length > 0) {
            billIds = Arrays.stream(billApplies).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        }
        // 通过处理明细，找出日期范围内牵扯到的单据Id
        Set<Long> billIdByDecDeal = getBillIdByDecDeal(initRequest, startDate, endDate);
        // Ids already found by the bill query are dropped, so only bills known solely through deal
        // records are checked for a quota return.
        billIdByDecDeal.removeAll(billIds);
        // 处理信息中存在、但单据已删除或不在审核中状态的单据，需要回退额度
        Set<Long> needReturnQutaBillIds = getNeedReturnQutaBillIds(billIdByDecDeal);
        if (WTCCollections.isNotEmpty(needReturnQutaBillIds)) {
            billIds.addAll(needReturnQutaBillIds);
        }
        // 计算封装过程计算时间
        DateRange dateRange = genCalDate(initRequest, billApplies, startDate, endDate);
        VaBillCalService vaBillCalService = WTCAppContextHelper.getBean(VaBillCalService.class);
        List<BillApply> calBillList = vaBillCalService.getDailyVaRes(billIds);
        if (billApplies != null && billApplies.length > 0) {
            // Maps bill id to submit date, skipping rows without one; on a duplicate id the first
            // date wins. A recalculated bill absent from this map, such as one added only for a
            // quota return, keeps its own apply time.
            Map<Long, Date> auditDateMap = Arrays.stream(billApplies)
                    .filter(dy -> dy.getDate("submitdate") != null)
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDate("submitdate"), (v1, v2) -> v1));
            for (BillApply bill : calBillList) {
                Date auditDate = auditDateMap.get(bill.getId());
                if (auditDate != null) {
                    bill.setApplyTime(auditDate);
                }
            }
        }
        // 计算单据id
        Set<Long> calBillIds = calBillList.stream().map(BillApply::getId).collect(Collectors.toSet());
        // 分摊处理信息封装
        Map<Long, List<QTBillDeal>> fileBo2BillDealMap = initQTBillDeal(billIds);
        // 有处理信息但未参与计算的单据，通过处理信息直接转化为billapply
        List<BillApply> deleteBills = fileBo2BillDealMap.values().stream().flatMap(Collection::stream)
                .filter(qtBillDeal -> !calBillIds.contains(qtBillDeal.getBillId()))
                .map(this::qtBillDealCovertToBillApply).collect(Collectors.toList());
        calBillList.addAll(deleteBills);

        Map<Long, String> failAttFileMap = WTCCollections.modifiableEmptyMap();
        // 按考勤档案分组单据
        Map<Long, List<BillApply>> fileBo2billMap = new NullableConcurrentHashMap<>(16);
        // Grouped into a concurrent map copy because the exclude steps below add, clear and remove
        // entries in place.
        fileBo2billMap.putAll(calBillList.stream().collect(Collectors.groupingBy(BillApply::getAttFileBoId)));
        // 去除日期范围外的单据、非法考勤档案的单据及重复单据
        excludeOutRangeBill(fileBo2billMap, failAttFileMap, initRequest.getAttSubjects(), dateRange);
        excludeExtraBill(fileBo2billMap, initRequest.getAttSubjects());
        excludeRepeatBill(fileBo2billMap);
        // 初始化扣减规则
        Map<Long, QTDeductRule> deductRuleMap = initDeductRule(fileBo2billMap);

        // 历史核算结果检测
        Set<Long> billIdExistRepeatBD = detectedRepeatBillDeal(fileBo2BillDealMap);

        // 初始化额度明细
        // 获取分配记录中的所有额度行，避免，该用的额度行没用
        Map<Long, List<QTLineDetail>> fileBo2Line = initQTLine(fileBo2billMap, deductRuleMap, fileBo2BillDealMap, initRequest);

        // repair detectedRepeatBillDeal
        Map<Long, List<QTBillDeal>> useToRepairLineBDMap = WTCCollections.modifiableEmptyMap();
        if (WTCCollections.isNotEmpty(billIdExistRepeatBD)) {
            LOG.warn("TieInitDeductChainEvnForQuota detected exist repeat BillDeal, billIdSet:{}", billIdExistRepeatBD);
            // Collects the quota line ids touched by the repeated bills' deals; a zero line id
            // carries no line and is skipped.
            Set<Long> needRepairLineIds = fileBo2BillDealMap.values().stream().flatMap(Collection::stream)
                    .filter(ele -> billIdExistRepeatBD.contains(ele.getBillId()))
                    .flatMap(ele -> ele.getEntryDealList().stream())
                    .flatMap(ele -> ele.getDetailList().stream())
                    .map(QTBillEntryDealDetail::getQtSummaryDetailId)
                    .filter(ele -> ele != 0L)
                    .collect(Collectors.toSet());
            // Loads every deal that uses those lines, including deals of other bills, and files
            // them by attendance file so the repair step can see all consumers of each line.
            Map<Long, QTBillDeal> billDealMap = QTDealRecordDBService.loadBillDealByLineId(needRepairLineIds);
            for (QTBillDeal billDeal : billDealMap.values()) {
                useToRepairLineBDMap.computeIfAbsent(billDeal.getAttFileBoId(), key -> WTCCollections.modifiableEmptyList()).add(billDeal);
            }
        }
        // Built from the loaded lines, so it must run after initQTLine.
        Map<Long, Long> itemVid2ItemBoIdMap = initItemVid2BoIdMap(fileBo2Line);
        // 封装环境
        DeductEnv deductEnv = new DeductEnv();
        deductEnv.setItemVid2ItemBoIdMap(itemVid2ItemBoIdMap);
        deductEnv.setFailAttFileBoMap(failAttFileMap);
        deductEnv.setFileBo2BillMap(fileBo2billMap);
        deductEnv.setDeductRuleMap(deductRuleMap);
        deductEnv.setFileBo2BillDealMap(fileBo2BillDealMap);
        deductEnv.setBillSetExistRepeatBillDeal(billIdExistRepeatBD);
        deductEnv.setUseToRepairLineBDMap(useToRepairLineBDMap);
        deductEnv.setFileBo2LineMap(fileBo2Line);
        // Called after every setter, so it reads the fully populated environment.
        deductEnv.initLineUseDateRange();
        return QuotaInitParamResult.success(deductEnv);
    }

    /**
     * 查询已删除，或状态不在审核中的业务单据Id
     */
    private Set<Long> getNeedReturnQutaBillIds(Set<Long> billIdByDecDeal) {
        QFilter filter = new QFilter("id", "in", billIdByDecDeal);
        filter.and("billstatus",
                "in", WTCBillConstans.AUDIT_IN_WAY_STATUS);
        HRBaseServiceHelper vaBillDao = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject[] billArr = vaBillDao.query("id", filter.toArray());
        if (null == billArr || billArr.length == 0) {
            return billIdByDecDeal;
        }
        Set<Long> exitBillIdSet = Arrays.stream(billArr)
                .map(dyn -> dyn.getLong("id"))
                .collect(Collectors.toSet());
        billIdByDecDeal.removeAll(exitBillIdSet);
        return billIdByDecDeal;
    }

    /**
     * Finds the bill ids of deal detail rows whose own start and end dates intersect the request
     * range, for any attendance file in the request, whether legal or not. An empty immutable set
     * is returned when nothing matches.
     */
    private Set<Long> getBillIdByDecDeal(QuotaInitParamRequest initRequest, Date startDate, Date endDate) {
        Set<Long> boIdSet = initRequest.getAttSubjects().stream()
                .flatMap(ele -> ele.getAttFileInfoList().stream())
                .map(AttFileInfo::getAttFileBaseBoId)
                .collect(Collectors.toSet());
        DateRange dateRange = DateRange.range(startDate, endDate);
        QFilter dateQFilter = dateRange.getFilterIntersectionLCRC("startdate", "enddate");
        QFilter attFileQFilter = new QFilter("pid.attfileboid", "in", boIdSet);
        DynamicObject[] bedDynArr = QTDealRecordDBService.bedDao.queryOriginalArray("pid.billid",
                new QFilter[]{dateQFilter, attFileQFilter});
        if (null == bedDynArr || bedDynArr.length == 0) {
            return Collections.emptySet();
        }
        return Arrays.stream(bedDynArr)
                .map(dyn -> dyn.getLong("pid.billid"))
                .collect(Collectors.toSet());
    }

    /**
     * Returns each bill id that appears in more than one deal across all files. The first sighting
     * fills billIdSet, and every later sighting adds the id to the result. For example, deals for
     * bills 5, 6 and 5 yield the set containing only 5.
     */
    private Set<Long> detectedRepeatBillDeal(Map<Long, List<QTBillDeal>> fileBo2BillDealMap) {
        Set<Long> repeatBillID = new HashSet<>(16);
        Set<Long> billIdSet = new HashSet<>(fileBo2BillDealMap.size());
        for (List<QTBillDeal> sameBoBD : fileBo2BillDealMap.values()) {
            for (QTBillDeal billDeal : sameBoBD) {
                if (!billIdSet.add(billDeal.getBillId())) {
                    repeatBillID.add(billDeal.getBillId());
                }
            }
        }
        return repeatBillID;
    }

    /**
     * Maps every attendance item version id used by the loaded lines to that item's business
     * object id. If no lines were loaded, the query runs with an empty id set.
     */
    private Map<Long, Long> initItemVid2BoIdMap(Map<Long, List<QTLineDetail>> fileBo2Line) {
        // 已经使用的项目加载出来
        Set<Long> itemVidSet = fileBo2Line.values().stream().flatMap(Collection::stream)
                .map(QTLineDetail::getUsableValueAttItemVid)
                .collect(Collectors.toSet());
        HRBaseServiceHelper itemDao = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] itemArr = itemDao.query("id,boid", new QFilter("id", "in", itemVidSet).toArray());
        Map<Long, Long> res = new HashMap<>(itemArr.length);
        for (DynamicObject item : itemArr) {
            res.put(item.getLong("id"), item.getLong("boid"));
        }
        return res;
    }

    /**
     * 同一考勤档案下，一个单据id只保留一次
     */
    private void excludeRepeatBill(Map<Long, List<BillApply>> fileBo2billMap) {
        Set<Long> billIdSet = new HashSet<>(16);
        for (Map.Entry<Long, List<BillApply>> entry : fileBo2billMap.entrySet()) {
            entry.getValue().removeIf(next -> !billIdSet.add(next.getId()));
            billIdSet.clear();
        }
    }

    /**
     * Rules are derived from the bills left after pruning, so bills removed earlier contribute no
     * rule.
     */
    private Map<Long, QTDeductRule> initDeductRule(Map<Long, List<BillApply>> fileBo2billMap) {
        List<BillApply> allBills = fileBo2billMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        return QTDeductService.initDeductRule(allBills);
    }

    private Map<Long, List<QTBillDeal>> initQTBillDeal(Set<Long> billIds) {
        // An empty id set skips the load and yields an empty but modifiable map.
        if (WTCCollections.isEmpty(billIds)) {
            return new NullableConcurrentHashMap<>(6);
        }
        // Loads the deal record for each bill id; null values are skipped while grouping by
        // attendance file.
        Map<Long, QTBillDeal> allBDChain = QTDealRecordDBService.loadBDByBillId(billIds, true);
        Map<Long, List<QTBillDeal>> res = new NullableConcurrentHashMap<>(billIds.size());
        for (QTBillDeal bdChain : allBDChain.values()) {
            if (bdChain != null) {
                long attFileBoId = bdChain.getAttFileBoId();
                res.computeIfAbsent(attFileBoId, key -> new ArrayList<>(16)).add(bdChain);
            }
        }
        // Within each file, a deal with an already-seen deal id is removed, keeping the first; the
        // set is reset per file, so the same deal could still be listed under two files.
        Set<Long> bdIdSet = new HashSet<>(16);
        for (List<QTBillDeal> samBoBD : res.values()) {
            samBoBD.removeIf(bd -> !bdIdSet.add(bd.getId()));
            bdIdSet.clear();
        }
        return res;
    }

    /**
     * Loads the quota lines a later deduction may touch: usable lines of the relevant quota types
     * that overlap an extended date window for legal files, plus every line already referenced by
     * a deal. The result is keyed by attendance file with duplicates removed.
     */
    private Map<Long, List<QTLineDetail>> initQTLine(Map<Long, List<BillApply>> fileBo2billMap,
                                                     Map<Long, QTDeductRule> deductRuleMap,
                                                     Map<Long, List<QTBillDeal>> fileBo2BillDealMap,
                                                     QuotaInitParamRequest initRequest) {
        Set<Long> allNeedQueryQTTypeId = new HashSet<>(16);
        // The quota types come from each deduct rule's order, plus the regular and dynamic types
        // the request lists, so lines are loaded even for types that no bill's rule names.
        allNeedQueryQTTypeId.addAll(deductRuleMap.values().stream().flatMap(ele -> ele.getDeductOrder().stream()).map(QTType::getId).collect(Collectors.toSet()));
        allNeedQueryQTTypeId.addAll(initRequest.getRequest().getRegQtTypeIds());
        allNeedQueryQTTypeId.addAll(initRequest.getRequest().getDyQtTypeIds());
        Set<Long> allBillDealUsedQTLineIdSet = fileBo2BillDealMap.values().stream().flatMap(Collection::stream)
                .flatMap(ele -> ele.getEntryDealList().stream())
                .flatMap(ele -> ele.getDetailList().stream())
                .map(QTBillEntryDealDetail::getQtSummaryDetailId)
                .filter(ele -> ele != 0L)
                .collect(Collectors.toSet());
        // 根据所有单据分录的时间，扩展额度行使用时间范围
        Date initMinStartDate = WTCDateUtils.toDate(initRequest.getStartDate());
        Date initMaxEndDate = WTCDateUtils.toDate(initRequest.getEndDate());
        // The window starts at the request range and stretches to cover every remaining bill
        // entry. For example, a request of 1–31 March with an entry from 27 February to 2 March
        // gives a window of 27 February to 31 March.
        for (List<BillApply> sameBoBills : fileBo2billMap.values()) {
            for (BillApply bill : sameBoBills) {
                for (BillApplyEntry billEntry : bill.getEntryEntities()) {
                    if (billEntry.getStartDate().before(initMinStartDate)) {
                        initMinStartDate = billEntry.getStartDate();
                    }
                    if (billEntry.getEndDate().after(initMaxEndDate)) {
                        initMaxEndDate = billEntry.getEndDate();
                    }
                }
            }
        }
        Set<Long> allNeedQueryFileBoId = initRequest.getAttSubjects().stream()
                .flatMap(ele -> ele.getAttFileInfoList().stream())
                .filter(ele -> ele.getLegal() != null && ele.getLegal())
                .map(AttFileInfo::getAttFileBaseBoId).collect(Collectors.toSet());
        // 过滤掉已经失效的额度行
        QFilter andCondition = QTLineDetailDBService.newCanUseBusStatusLineFilter();
        QFilter dateFilter = DateRange.range(initMinStartDate, initMaxEndDate).
                getFilterIntersectionLCRC("usestartdate", "useenddate");
        andCondition.and(dateFilter);
        //加载额度行，同时加上已经使用的行
        QFilter extraLineFilter = new QFilter("id", "in", allBillDealUsedQTLineIdSet);
        List<QTLineDetail> allNeedUsedLine = QTLineDetailDBService.loadLineBatch(allNeedQueryFileBoId, allNeedQueryQTTypeId, andCondition, extraLineFilter);
        Set<Long> deWeightSet = new HashSet<>(16);
        Map<Long, List<QTLineDetail>> res = new HashMap<>(allNeedQueryFileBoId.size());
        for (QTLineDetail line : allNeedUsedLine) {
            // Lines are deduplicated by bid, and the first one seen wins, which stops a line
            // returned by both conditions from being counted twice.
            if (deWeightSet.add(line.getBid())) {
                List<QTLineDetail> details = res.computeIfAbsent(line.getAttFileBoId(), key -> new ArrayList<>(4));
                details.add(line);
            }
        }
        return res;
    }

    /**
     * For each subject file, this trims the bills of legal files to those lying wholly inside the
     * calculation range and empties the bill list of files that are not legal. A file's bill span
     * runs from its earliest entry start to its latest entry end, compared by day from the start
     * of the begin day to the end of the end day.
     */
    private void excludeOutRangeBill(Map<Long, List<BillApply>> fileBo2billMap, Map<Long, String> failAttFileMap,
                                     List<AttPersonRange> attSubjects, DateRange dateRange) {
        for (AttPersonRange subject : attSubjects) {
            for (AttFileInfo fileBoRepresent : subject.getAttFileInfoList()) {
                // skip failed att files
                Long fileBoId = fileBoRepresent.getAttFileBaseBoId();
                // Files already present in failAttFileMap are left untouched.
                if (failAttFileMap.containsKey(fileBoId)) {
                    continue;
                }
                Date subjectStartDate = fileBoRepresent.getStartDate();
                Date subjectEndDate = fileBoRepresent.getEndDate();
                List<BillApply> sameBoBills = fileBo2billMap.get(fileBoId);
                // A subject file with no bills gets an empty modifiable list so later steps find a
                // key for it instead of null.
                if (sameBoBills == null) {
                    LOG.warn("TieInitDeductChainEvnForQuota detected fileBo:{} in attSubjects, but not occur on fileBo2billMap and fileBoRepresent. " +
                            "now give it empty value.", fileBoId);
                    fileBo2billMap.put(fileBoId, WTCCollections.modifiableEmptyList());
                    continue;
                }
                // filter for outside date range
                if (fileBoRepresent.getLegal() != null && fileBoRepresent.getLegal()) {
                    Iterator<BillApply> iterator = sameBoBills.iterator();
                    List<BillApply> currentBoRemoveBills = WTCCollections.modifiableEmptyList();
                    while (iterator.hasNext()) {
                        BillApply bill = iterator.next();
                        Date billMinStart = null;
                        Date billMaxEnd = null;
                        // Each bill's span is the earliest start and the latest end over all of
                        // its entries.
                        for (BillApplyEntry billEntry : bill.getEntryEntities()) {
                            if (billMinStart == null || billEntry.getStartDate().before(billMinStart)) {
                                billMinStart = billEntry.getStartDate();
                            }
                            if (billMaxEnd == null || billEntry.getEndDate().after(billMaxEnd)) {
                                billMaxEnd = billEntry.getEndDate();
                            }
                        }
                        // A bill is kept only if both ends of its span fall within the range; a
                        // bill with no entries leaves both bounds null and is removed. For
                        // example, with a range of 1–31 March, a bill running from 30 March to 2
                        // April is removed.
                        if (billMinStart != null && billMaxEnd != null &&
                                WTCDateUtils.betweenDay(WTCDateUtils.getZeroDate(billMinStart),
                                        WTCDateUtils.getZeroDate(dateRange.getBegin()),
                                        WTCDateUtils.getDayLastDate(dateRange.getEnd()))
                                && WTCDateUtils.betweenDay(WTCDateUtils.getZeroDate(billMaxEnd),
                                WTCDateUtils.getZeroDate(dateRange.getBegin()),
                                WTCDateUtils.getDayLastDate(dateRange.getEnd()))) {
                            continue;
                        }
                        currentBoRemoveBills.add(bill);
                        iterator.remove();
                    }
                    if (WTCCollections.isNotEmpty(currentBoRemoveBills)) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("TieInitDeductChainEvnForQuota remove bills for subject[boId={}, " +
                                            "subjectStartDate={}, subjectEndDate={}], removeBills={}", fileBoId,
                                    subjectStartDate, subjectEndDate, currentBoRemoveBills);
                        }
                        // The removed bills are collected only for the debug log and are discarded
                        // once it has been written.
                        currentBoRemoveBills.clear();
                    }
                    continue;
                }
                // subject not legal
                LOG.warn("TieInitDeductChainEvnForQuota remove bills for subject[boId={}, legal={}, " +
                                "subjectStartDate={}, subjectEndDate={}], removeBillIds={}", fileBoId,
                        fileBoRepresent.getLegal(), subjectStartDate, subjectEndDate,
                        sameBoBills.stream().map(BillApply::getId).collect(Collectors.toList()));
                // A file that is not legal keeps its key but loses all of its bills;
                // excludeExtraBill later removes the key itself.
                sameBoBills.clear();
            }
        }
    }

    /**
     * Removes every file key that is not a legal subject file, whether it came from a recalculated
     * or placeholder bill of a file outside the request or from a file that is present but not
     * legal.
     */
    private void excludeExtraBill(Map<Long, List<BillApply>> fileBo2billMap, List<AttPersonRange> attSubjects) {
        Set<Long> allLegalFileBo = attSubjects.stream()
                .flatMap(ele -> ele.getAttFileInfoList().stream())
                .filter(ele -> ele.getLegal() != null && ele.getLegal())
                .map(AttFileInfo::getAttFileBaseBoId).collect(Collectors.toSet());
        Set<Long> occurFileBo = new HashSet<>(fileBo2billMap.keySet());
        occurFileBo.removeAll(allLegalFileBo);
        if (!occurFileBo.isEmpty()) {
            LOG.warn("TieInitDeductChainEvnForQuota remove bills that occur in fileBo2billMap, but it's fileBo not in attSubjects or in attSubjects " +
                    "but not legal. fileBoList:{}", occurFileBo);
            for (Long fileBo : occurFileBo) {
                fileBo2billMap.remove(fileBo);
            }
        }
    }

    /**
     * Queries the leave bills of any request attendance file whose start and end dates intersect
     * the range and whose status is F or C. The extra fields, isdisposable, ischange and
     * submitdate, are added to the standard bill properties.
     */
    private DynamicObject[] initBillAndAuditBill(QuotaInitParamRequest initRequest, Date startDate, Date endDate) {
        Set<Long> boIdSet = initRequest.getAttSubjects().stream()
                .flatMap(ele -> ele.getAttFileInfoList().stream())
                .map(AttFileInfo::getAttFileBaseBoId)
                .collect(Collectors.toSet());
        DateRange dateRange = DateRange.range(startDate, endDate);
        Set<String> billStatus = Sets.newHashSet("F", "C");
        QFilter filter = new QFilter("attfile",
                "in", boIdSet);
        filter.and(dateRange.getFilterIntersectionLCRC("startdate", "enddate"));
        filter.and("billstatus", "in", billStatus);
        HRBaseServiceHelper vaBillDao = new HRBaseServiceHelper("wtabm_vaapply");
        return vaBillDao.query(VaApplyConstants.VABILL_PROPERTIES + "," + "isdisposable"
                + "," + "ischange" + "," + "submitdate", filter.toArray());
    }

    /**
     * When no single bill is being computed and the query returned bills, the range widens to the
     * earliest bill start and latest bill end. Each bound that actually moves is padded by two
     * more days. For example, a query range of 1–31 March with a bill starting on 27 February
     * becomes 25 February to 31 March, and an untouched end stays at 31 March.
     */
    private DateRange genCalDate(QuotaInitParamRequest initRequest, DynamicObject[] billApplies,
                                 Date initMinStartDate, Date initMaxEndDate) {
        long billId = initRequest.getRequest().getComputingBillId();
        if (billId == 0L && billApplies != null && billApplies.length != 0) {
            // 初始为查询日期范围
            Date minStartDate = initMinStartDate;
            Date maxEndDate = initMaxEndDate;
            // 遍历所有单据，获取最小开始时间跟最大结束时间
            for (DynamicObject billApply : billApplies) {
                Date startDate = billApply.getDate("startdate");
                if (startDate != null && startDate.before(minStartDate)) {
                    minStartDate = startDate;
                }
                Date endDate = billApply.getDate("enddate");
                if (endDate != null && endDate.after(maxEndDate)) {
                    maxEndDate = endDate;
                }
            }
            if (minStartDate.before(initMinStartDate)) {
                minStartDate = WTCDateUtils.addDays(minStartDate, -2);
            }
            if (maxEndDate.after(initMaxEndDate)) {
                maxEndDate = WTCDateUtils.addDays(maxEndDate, 2);
            }
            DateRange dateRange = DateRange.range(minStartDate, maxEndDate);
            return dateRange;
        }
        DateRange dateRange = DateRange.range(initMinStartDate, initMaxEndDate);
        return dateRange;
    }

    /**
     * Builds a placeholder bill from a deal record, carrying only its identity and entry dates.
     * The bill's version id is also set to the attendance file's business object id.
     */
    private BillApply qtBillDealCovertToBillApply(QTBillDeal qtBillDeal) {
        BillApply billApply = new BillApply();
        billApply.setBillNo(qtBillDeal.getBillNumber());
        billApply.setId(qtBillDeal.getBillId());
        billApply.setAttFileBoId(qtBillDeal.getAttFileBoId());
        billApply.setAttFileVId(qtBillDeal.getAttFileBoId());
        billApply.setParentId(qtBillDeal.getParentBillId());
        List<QTBillEntryDeal> entryDealList = qtBillDeal.getEntryDealList();
        // A deal with no entry deals yields a bill whose entry list is left unset.
        if (WTCCollections.isEmpty(entryDealList)) {
            return billApply;
        }
        List<BillApplyEntry> billApplyEntrys = Lists.newArrayListWithCapacity(entryDealList.size());
        for (QTBillEntryDeal qtBillEntryDeal : entryDealList) {
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            billApplyEntry.setEndDate(qtBillEntryDeal.getEndDate());
            billApplyEntry.setStartDate(qtBillEntryDeal.getStartDate());
            billApplyEntry.setEntryId(qtBillEntryDeal.getBillEntryId());
            billApplyEntry.setDeductionRuleId(qtBillEntryDeal.getDeductRuleId());
            // The entries carry zero day and hour amounts, are marked non-quota and not
            // disposable, and have an empty split list, so the placeholder adds no new usage and
            // only carries dates, entry ids and rule ids for reversing the existing deduction.
            billApplyEntry.setVaTimeDay(BigDecimal.ZERO);
            billApplyEntry.setVaTimeHour(BigDecimal.ZERO);
            billApplyEntry.setDisposable(false);
            billApplyEntry.setNonQuota(true);
            billApplyEntry.setSplitList(Lists.newArrayList());
            billApplyEntrys.add(billApplyEntry);
        }
        billApply.setEntryEntities(billApplyEntrys);
        return billApply;
    }

    @Override
    public String category() {
        // This key identifies the initializer and its DeductEnv among the quota parameter
        // initializers.
        return "QT_DEDUCT_CHAIN_EVN";
    }
}
