/*
 * Builds the shared record-detail holder that quota calculation needs. For the requested quota
 * types it collects the cycle settings, cycle-date settings and attendance items used by the
 * global QT rules and by every rule reachable from each attendance file's quota schemes. It then
 * loads those settings, matches cycles to persons, and loads the cached attendance record details
 * for those items. Unless bill loading is switched off, it also builds one logic key per
 * successful cycle segment and loads the bill deal records for those keys, grouped by attendance
 * file BO id. It reads the ATT_FILE and RULE_ENGINE init params, so the initializers that store
 * them must run first.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.bill.VaBillService;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaCycSetData;
import kd.wtc.wtes.business.quota.model.QuotaQualityTypeEnums;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;

public class TieInitCycleSetForQuota implements QuotaParamInitializer {

    private static final Log LOG = LogFactory.getLog(TieInitCycleSetForQuota.class);

    /**
     * Defaults to true. When false, the holder gets only the cycle map and the record detail
     * table, with no bill deal map and no index map.
     */
    private boolean loadBill = true;
    public void setLoadBill(boolean loadBill) {
        this.loadBill = loadBill;
    }

    /**
     * Joining with ",entryentity." prefixes every entry field after the first, which carries its
     * own prefix. The result reads
     * "entryentity.entrystartdate,entryentity.entryvatimeday,…,entryentity.entryvacationtype".
     */
    private final static String ENTRY_PROP = String.join(",entryentity.",
            "entryentity.entrystartdate", "entryvatimeday", "entryvatimehour", "entrystartmethod",
            "entryenddate", "owndate", "entryvacationtype");

    private final static String VABILL_PROPERTIES =
            String.join(",",
                    "parentid", "employee",
                    "billno", "attfile",
                    "attfilebasef7",
                    ENTRY_PROP);

    /**
     * Bound to the leave-application entity that queryBillApplies reads.
     */
    private final HRBaseServiceHelper vaBaseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {

        // In deduct-chain account mode, an empty holder is returned at once and nothing is loaded.
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.success(new AttRecordDetailHolder());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieInitCycleSetForQuota_init_version＿{}", initRequest.getRequest().getVersion());
        }

        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initRequest.getInitParams().get("RULE_ENGINE");

        // Dynamic and regular quota type ids are merged into one list. It filters every rule
        // below, so a type listed in neither list adds no cycles or items.
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)) {
            qtTypeIds.addAll(dyQtTypeIds);
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)) {
            qtTypeIds.addAll(regQtTypeIds);
        }

        // With no attendance file cabinet or no time-sequence map, the method returns null instead
        // of a result object.
        if (attFileCabinet == null) {
            return null;
        }
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        if (attFileTimeSeqBoMap == null) {
            return null;
        }

        // Sets are used so that ids shared by the global rules and many files are queried only
        // once.
        Set<Long> cycleSet = new HashSet<>(16);
        Set<Long> cycDateSet = new HashSet<>(16);
        Set<Long> attItems = new HashSet<>(16);

        // Keeps only the time-sequenced values of the business rule map, expands each into all its
        // versions, and keeps the versions that are QT rules.
        List<QTRule> rules = ruleEngineMetaData.getBusinessRuleMap()
                .values()
                .stream()
                .filter(obj -> obj instanceof TimeSeqAvailableBo)
                .map(obj -> ((TimeSeqAvailableBo<?>) obj).getVersions())
                .flatMap(Collection::stream)
                .filter(obj -> obj instanceof QTRule)
                .map(obj -> (QTRule) obj)
                .collect(Collectors.toList());

        buildCycSetParam(cycleSet, cycDateSet, attItems, rules, qtTypeIds);

        // Walks each file's versions, then their non-null quota packages, then every scheme
        // version in each package, and feeds each scheme's QT rule versions into the same three
        // sets. Schemes without a rule are skipped.
        for (List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()) {
            value.forEach(timeSeqBo -> timeSeqBo.getVersions()
                    .stream()
                    .filter(Objects::nonNull)
                    .forEach(attFileModel -> attFileModel.getAttQtPackageList().stream()
                            .filter(Objects::nonNull)
                            .map(AttFileScheduleEntity::getEntity)
                            .filter(Objects::nonNull)
                            .map(TimeSeqBo::getVersions)
                            .filter(Objects::nonNull)
                            .flatMap(Collection::stream)
                            .forEach(qtScheme -> {
                                TimeSeqAvailableBo<QTRule> rule = qtScheme.getQtRule();
                                if (rule == null) {
                                    return;
                                }
                                final List<QTRule> qtRules = rule.getVersions();
                                buildCycSetParam(cycleSet, cycDateSet, attItems, qtRules, qtTypeIds);
                            })));

        }

        /*查询周期设置*/
        final DynamicObject[] cycleArr = new HRBaseServiceHelper("wtbd_cycset").loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", cycleSet)});
        // Indexes the loaded cycle settings by id so QuotaCycSetData can look them up. The
        // cycle-date settings below are indexed the same way.
        final Map<Long, DynamicObject> cycleMap = new HashMap<>(cycleArr.length);
        for (final DynamicObject dynamicObject : cycleArr) {
            cycleMap.put(dynamicObject.getLong("id"), dynamicObject);
        }
        /*查询周期设置周期日设置*/
        final DynamicObject[] cycleDateArr = new HRBaseServiceHelper("wtbd_cycdateset").loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", cycDateSet)});
        final Map<Long, DynamicObject> cycleDateMap = new HashMap<>(cycleDateArr.length);
        for (final DynamicObject dynamicObject : cycleDateArr) {
            cycleDateMap.put(dynamicObject.getLong("id"), dynamicObject);
        }
        //周期与考勤人员的匹配集合
        QuotaCycSetData quotaCycSetData = QuotaCycSetData.of(initRequest, cycleMap, cycleDateMap);

        // The keys are composite strings. Later code reads the person id and quota type id back
        // out of them through QuotaCycSetData.getPersonId and getQtTypeId.
        Map<String, QuotaCycInfo> cycSetData = quotaCycSetData.getCycSetDataNew();
        AttRecordDetailHolder detailHolder = new AttRecordDetailHolder();
        detailHolder.setCycSetMap(cycSetData);
        /*查询服务响应周期段内的所有缓存记录明细*/
        TieInitializerAttRecordDetailForQuota initAttRecord = TieInitializerAttRecordDetailForQuota.of(attItems, detailHolder, initRequest);
        // The cycle map must already be on the holder before this step, because the record-detail
        // initializer receives the same holder and the collected attendance items.
        detailHolder.setAttRecordDetailTable(initAttRecord.doInit());

        // Bill deals are loaded only when cycle data exists and loading has not been turned off.
        if (cycSetData != null && loadBill) {
            List<DetailLogicKey> detailLogicKeys = new ArrayList<>(cycSetData.size());
            Map<String, DetailLogicKey> indexMap = new HashMap<>(cycSetData.size());
            // Maps each file base BO id to its end date and its employee id, including the
            // subject's previous file. If two entries share an id, the later one wins.
            Map<Long, Date> attSubjectEndDateMap = Maps.newHashMapWithExpectedSize(initRequest.getAttSubjects().size());
            Map<Long, Long> fileBoWithPersonIdMap = Maps.newHashMapWithExpectedSize(16);
            for (AttPersonRange range : initRequest.getAttSubjects()) {
                range.getAttFileInfoList().forEach(attFileInfo -> {
                    attSubjectEndDateMap.put(attFileInfo.getAttFileBaseBoId(), attFileInfo.getEndDate());
                    fileBoWithPersonIdMap.put(attFileInfo.getAttFileBaseBoId(), attFileInfo.getEmployeeId());
                });
                if (range.getPreAttFileInfo() != null) {
                    attSubjectEndDateMap.put(range.getPreAttFileInfo().getAttFileBaseBoId(), range.getPreAttFileInfo().getEndDate());
                    fileBoWithPersonIdMap.put(range.getPreAttFileInfo().getAttFileBaseBoId(), range.getPreAttFileInfo().getEmployeeId());
                }
            }
            for (Map.Entry<String, QuotaCycInfo> entry : cycSetData.entrySet()) {
                QuotaCycInfo quotaCycInfo = entry.getValue();
                // Cycle matches that failed get no logic keys and so no bill deals.
                if (!quotaCycInfo.isSuccessFlag()) {
                    continue;
                }
                Date attSubjectEndDate = attSubjectEndDateMap.get(QuotaCycSetData.getPersonId(entry.getKey()));
                for (CircleRestVo restVo : quotaCycInfo.getRestVos()) {
                    // The file is looked up on the earlier of the subject's end date and the
                    // segment's end date. A subject ending on day 10 in a segment ending on day 20
                    // is looked up on day 10. If the subject ends on day 25, the lookup uses day
                    // 20.
                    AttFileModel attFileModel =
                            attFileCabinet.getByAttPersonIdAndDate(
                                    fileBoWithPersonIdMap.get(QuotaCycSetData.getPersonId(entry.getKey())),
                                    attSubjectEndDate.before(restVo.getEndDate()) ?
                                            WTCDateUtils.toLocalDate(attSubjectEndDate) : WTCDateUtils.toLocalDate(restVo.getEndDate()));
                    // Segments with no attendance file on that date are skipped.
                    if (null != attFileModel) {
                        // One key per file bid, quota type, cycle setting and segment index.
                        // indexMap lets a key be found again by its index string, and a repeated
                        // index string keeps the last key.
                        DetailLogicKey detailLogicKey = new DetailLogicKey(attFileModel.getBid(), QuotaCycSetData.getQtTypeId(entry.getKey()), restVo.getCycSetId(), restVo.getIndex());
                        detailLogicKeys.add(detailLogicKey);
                        indexMap.put(detailLogicKey.getIndexKey(), detailLogicKey);
                    }
                }
            }

            // All bill deal records are fetched in one call for the whole key list.
            Map<DetailLogicKey, List<QTBillDeal>> detailLogicKeyListMap = QTDealRecordDBService.loadBillInfo(detailLogicKeys);

            // Regroups the deal records by attendance file BO id, so each file gets only its own
            // keys and deal lists.
            Map<Long, Map<DetailLogicKey, List<QTBillDeal>>> boDetailLKListMap = new NullableConcurrentHashMap<>(16);
            for (Map.Entry<DetailLogicKey, List<QTBillDeal>> entry : detailLogicKeyListMap.entrySet()) {
                DetailLogicKey logicKey = entry.getKey();
                final Map<DetailLogicKey, List<QTBillDeal>> detailMap = boDetailLKListMap.computeIfAbsent(logicKey.getAttFileBoId(), key -> new HashMap<>(16));
                detailMap.put(logicKey, entry.getValue());
            }
            detailHolder.setDetailLogicKeyListMap(boDetailLKListMap);
            detailHolder.setIndexMap(indexMap);
        }

        return QuotaInitParamResult.success(detailHolder);
    }

    /**
     * Adds to the three sets, in place, everything used by the rule versions that generate a
     * requested quota type. A calculation rule's use, over-limit and carry-over qualifications add
     * attendance items only when at least one of its generation configs matched a requested type.
     */
    private void buildCycSetParam(Set<Long> cycleSet, Set<Long> cycDateSet, Set<Long> attItems, List<QTRule> qtRules, List<Long> qtTypeIds) {
        for (final QTRule version : qtRules) {
            for (final QTCalRule qtRule : version.getQtRules()) {
                if (null == qtRule.getGenConfig()) {
                    continue;
                }
                //标志当前假期类型是否计算额度
                boolean calculateItem = false;
                for (final QTGenConfig qtGenConfig : qtRule.getGenConfig().getVersions()) {
                    final QTType qtType = qtGenConfig.getQtType();
                    if (!qtTypeIds.contains(qtType.getId())) {
                        continue;
                    }
                    // 已过滤本次涉及的假期类型
                    calculateItem = true;
                    // 设置周期
                    cycleSet.add(qtGenConfig.getCycSet());
                    // 设置周期日设置
                    cycDateSet.add(qtGenConfig.getCycDateSet());
                    // The cycle setting and cycle-date setting are already recorded here, so a
                    // config without entries still takes part in cycle loading. It only adds no
                    // attendance items.
                    if (CollectionUtils.isEmpty(qtGenConfig.getQtGenConfigEntries())) {
                        continue;
                    }
                    // 设置考勤项目
                    attItems.addAll(qtGenConfig.getQtGenConfigEntries().stream().map(QTGenConfigEntry::getAttItem).collect(Collectors.toSet()));
                    //设置考勤资格中的考勤项目
                    attItems.addAll(getGenEntryQlfAttItem(qtGenConfig));

                }
                //假期使用资格（限假资格）
                if (null != qtRule.getUseQualification() && calculateItem) {
                    for (QTQualification qualification : qtRule.getUseQualification().getVersions()) {
                        // A zero item id is dropped before it is added to the set.
                        attItems.addAll(getAttItems(qualification).stream().filter(info -> 0 != info).collect(Collectors.toSet()));
                    }
                }
                //假期超限资格
                if (null != qtRule.getOverQualification() && calculateItem) {
                    for (QTQualification qualification : qtRule.getOverQualification().getVersions()) {
                        attItems.addAll(getAttItems(qualification).stream().filter(info -> 0 != info).collect(Collectors.toSet()));
                    }
                }
                //结转资格
                if (null != qtRule.getCarryQualification() && calculateItem) {
                    for (QTQualification qualification : qtRule.getCarryQualification().getVersions()) {
                        attItems.addAll(getAttItems(qualification).stream().filter(info -> 0 != info).collect(Collectors.toSet()));
                    }
                }
            }
        }
    }

    /**
     * Gathers the distinct qualifications attached to the config's entries, skipping entries
     * without one, and merges the attendance items of all their versions. Zero ids are not
     * filtered out here.
     */
    private Set<Long> getGenEntryQlfAttItem(QTGenConfig qtGenConfig) {
        Set<Long> attItems = new HashSet<>();

        Set<TimeSeqAvailableBo<QTQualification>> sets = qtGenConfig.getQtGenConfigEntries().stream().map(QTGenConfigEntry::getQtQualification).collect(Collectors.toSet());
        List<QTQualification> qtQualifications = new ArrayList<>();
        sets.stream().filter(qtqualification -> null != qtqualification).forEach(qtqualification->qtQualifications.addAll(qtqualification.getVersions()));
        for (QTQualification qtQualification : qtQualifications) {
            attItems.addAll(getAttItems(qtQualification));
        }

        return attItems;
    }

    /**
     * Only limit-project qualifications add items. Each condition's param is parsed as an
     * attendance item id. A param that does not parse, null included, is logged and skipped, so
     * one bad condition never drops the others.
     */
    private Set<Long> getAttItems(QTQualification qualification) {
        final String qualityType = qualification.getQualityType();
        Set<Long> attitems = Sets.newHashSet();
        if(QuotaQualityTypeEnums.LIMIT_PROJECT.getCode().equals(qualityType)) {
            RuleConditionInfo ruleConditionInfo = qualification.getRuleConditionInfo();
            if (ruleConditionInfo == null) {
                return attitems;
            }
            List<ConditionInfo> conditionInfos = ruleConditionInfo.getConditionList();
            conditionInfos.forEach(conditionInfo -> {
                String param = conditionInfo.getParam();
                // 取条件中的考勤项目id
                try {
                    attitems.add(Long.valueOf(param));
                } catch (Exception ex) {
                    LOG.warn("{} String to Log  error ", param);
                }
            });
        }
        return attitems;
    }

    @Override
    public String category() {
        // The category key under which this initializer's holder is published.
        return "QT_ATT_RECORD_DETAIL";
    }


    /**
     * Loads the leave applications with the given ids that are in an auditing status, and turns
     * each one into a BillApply. A null or empty id list returns an empty list with no query.
     */
    public List<BillApply> queryBillApplies(List<Long> billIds) {
        List<BillApply> billApplies = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(billIds)) {
            QFilter idFilter = new QFilter("id", "in", billIds.toArray());
            QFilter statusFilter = new QFilter("billstatus", "in", WTCBillConstans.AUDITING_STATUS);
            // Queries the entry and header fields plus the disposable flag, which
            // generateBillApply reads from each row.
            final DynamicObject[] billApplyDyns = vaBaseServiceHelper.query(VABILL_PROPERTIES + "," + "isdisposable", new QFilter[]{idFilter, statusFilter});

            Arrays.stream(billApplyDyns).forEach(billDyn -> billApplies.add(VaBillService.getInstance().generateBillApply(billDyn)));
        }
        return billApplies;
    }


}
