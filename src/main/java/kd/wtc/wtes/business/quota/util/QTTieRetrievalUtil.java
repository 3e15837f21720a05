/*
 * Gathers cross-table retrieval codes from quota rules, runs one batch data retrieval over
 * attendance files, quota types and quota cycles, and packages the hits as a QuotaRetrievalResult.
 * The constructor runs the steps in a fixed order: collect rules, register the unique codes per
 * quota type, build the retrieval dimensions, call the retrieval service, then map each dimension
 * key back to a result. The instance sets filled during registration are shared state that
 * dimension building later reads. The static getQTRetrievalResultOfDate serves a single person and
 * date when the batch result does not cover the rule. It does so with a fresh, empty instance
 * whose code set and dimension map it fills directly.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchService;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchType;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.quotacal.retrieval.QuotaRetrievalDimensionResult;
import kd.wtc.wtes.business.model.quotacal.retrieval.QuotaRetrievalResult;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaInspectrangEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

/**
 * Instance state is written once, by the constructor's registration and dimension-building steps,
 * and then only read. The no-arg constructor leaves everything empty so the static per-date path
 * can fill just qtItemUniqueCodes and matchDimensionsMap by hand.
 */
public class QTTieRetrievalUtil {

    private static final Log LOG = LogFactory.getLog(QTTieRetrievalUtil.class);

    /**
     * 处理考勤档案
     */
    private AttFileCabinet attFileCabinet;

    /**
     * 取数维度
     */
    private Map<String, List<RetrievalRuleMatchDimension>> matchDimensionsMap = new NullableConcurrentHashMap<>(16);

    /**
     * 取数唯一码
     */
    private Set<String> qtItemUniqueCodes = new NullableConcurrentHashSet<>();

    /**
     * 定额类型下的唯一码<定额类型ID，唯一码>
     */
    private Map<Long, Set<String>> qtItemUniqueCodeMap = new NullableConcurrentHashMap<Long, Set<String>>(16);

    /**
     * 定额类型ID，不按当前周期取数，按周期序号-1取数
     */
    private Set<Long> prePeriodTyples = new NullableConcurrentHashSet<>();

    /**
     * 定额生成规则ID
     */
    private Set<Long> qtItemUniqueGenCodeSet = new NullableConcurrentHashSet<>();

    /**
     * 定额筛选规则ID
     */
    private Set<Long> qtItemUniqueQualificationCodeSet = ConcurrentHashMap.newKeySet(16);

    /**
     * Package-private. The constructor replaces it with the ids of every collected quota rule and
     * hands it to the result, so getQTRetrievalResultOfDate can tell whether a rule was covered by
     * the batch run.
     */
    Set<Long> qtRuleIds = ConcurrentHashMap.newKeySet(16);


    //取数结果
    private QuotaRetrievalResult qtRetrievalResult = new QuotaRetrievalResult(null);

    /**
     * Leaves qtRetrievalResult as the empty QuotaRetrievalResult(null) and all code sets empty;
     * only the static per-date path uses this form.
     */
    public QTTieRetrievalUtil() {
    }

    /**
     * Runs the whole batch pipeline eagerly, so all retrieval cost is paid at construction and
     * getQTRetrievalResult only returns the stored outcome.
     */
    public QTTieRetrievalUtil(QuotaInitParamRequest initRequest) {
        LOG.info("QTTieRetrievalUtil.init begin");
        //获取考勤档案
        Map<String, Object> initParams = initRequest.getInitParams();
        // The init params must hold an AttFileCabinet under ATT_FILE; a missing entry takes the
        // early return below.
        this.attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        if (attFileCabinet == null) {
            // Returning here keeps the empty default result and an empty qtRuleIds, so every later
            // rule lookup falls through to the per-date path.
            return;
        }
        //考勤档案
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = this.attFileCabinet.getAttFileTimeSeqBoMap();
        if (attFileTimeSeqBoMap == null) {
            return;
        }
        // Dynamic and regular quota type ids are appended into one list without removing
        // duplicates, so a type present in both lists is visited twice by the loops below.
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)) {
            qtTypeIds.addAll(dyQtTypeIds);
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)) {
            qtTypeIds.addAll(regQtTypeIds);
        }
        // 定额规则
        Set<QTRule> qtRules = getQTRules(initParams, attFileTimeSeqBoMap);
        // Recorded before any retrieval happens, so even a run that retrieves nothing still
        // reports which rules it looked at.
        this.qtRuleIds = qtRules.stream().map(AbstractTimeSeqVersion::getId).collect(Collectors.toSet());
        //封装定额规则对应的定额生成规则，定额筛选规则，用于唯一码取数
        initAllItemUniqueCodes(qtRules, qtTypeIds);
        //批量取数
        Set<QuotaRetrievalDimensionResult> dimensionResults = quotaBatchRetrieval(initRequest, qtTypeIds, attFileTimeSeqBoMap);
        //存放定额生成规则的取数结果
        Map<String, Set<QuotaRetrievalDimensionResult>> quotaRetrievalResultsMap = Maps.newHashMapWithExpectedSize(4);
        // Stored under the same entry key that initQtRetrievalDimension puts on every dimension,
        // so results and dimensions line up by that key.
        quotaRetrievalResultsMap.put("wtp_qtgenconfig", dimensionResults);
        //取数结果类
        this.qtRetrievalResult = new QuotaRetrievalResult(quotaRetrievalResultsMap);
        this.qtRetrievalResult.setQtRuleIds(this.qtRuleIds);
    }

    /**
     * 获取规则引擎及考勤档案中所有的定额规则
     *
     * @return Set<QTRule>
     */
    private Set<QTRule> getQTRules(Map<String, Object> initParams, Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        // The HashSet drops rules that QTRule's own equality treats as the same, so a rule found
        // both in the engine and on a file is kept once.
        Set<QTRule> qtRuleSet = Sets.newHashSetWithExpectedSize(16);
        // Expects a RuleEngineMetaData under RULE_ENGINE. Every TimeSeqAvailableBo among its
        // business rules is flattened into its versions, and only the QTRule versions are kept.
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
        List<QTRule> rules = ruleEngineMetaData.getBusinessRuleMap()
                .values()
                .stream()
                .filter(obj -> obj instanceof TimeSeqAvailableBo)
                .map(obj -> ((TimeSeqAvailableBo<?>) obj).getVersions())
                .flatMap(Collection::stream)
                .filter(obj -> obj instanceof QTRule)
                .map(obj -> (QTRule) obj)
                .collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(rules)) {
            qtRuleSet.addAll(rules);
        }
        // Walks every attendance file version, then each quota package entity's scheme versions,
        // skipping null links at each level, and adds every version of each scheme's quota rule.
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
                                // The return inside the lambda skips only the current scheme; the
                                // stream moves on to the next one.
                                TimeSeqAvailableBo<QTRule> rule = qtScheme.getQtRule();
                                if (rule == null) {
                                    return;
                                }
                                List<QTRule> qtRules = rule.getVersions();
                                if (WTCCollections.isNotEmpty(qtRules)) {
                                    qtRuleSet.addAll(qtRules);
                                }
                            })));
        }
        return qtRuleSet;
    }

    /**
     * 初始化定额规则对应的定额生成规则，定额筛选规则，封装定额类型集合
     *
     * @param qtRules   定额规则
     * @param qtTypeIds 定额类型集合
     */
    private void initAllItemUniqueCodes(Set<QTRule> qtRules, List<Long> qtTypeIds) {
        // With no rules nothing is registered, so qtItemUniqueCodes stays empty and the batch
        // retrieval short-circuits.
        if (WTCCollections.isEmpty(qtRules)) {
            return;
        }
        Set<QTGenConfig> qtGenConfigs = Sets.newHashSetWithExpectedSize(16);
        Set<QTQualification> qTQualifications = Sets.newHashSetWithExpectedSize(16);
        // Maps a qualification bid to the quota type ids it serves, so codes found in that
        // qualification's condition can be filed under each of those types later.
        Map<Long, Set<Long>> qualificationMap = Maps.newHashMapWithExpectedSize(16);
        for (QTRule qtRule : qtRules) {
            List<QTCalRule> qtCalRules = qtRule.getQtRules();
            if (WTCCollections.isEmpty(qtCalRules)) {
                continue;
            }
            for (QTCalRule qtCalRule : qtCalRules) {
                TimeSeqAvailableBo<QTGenConfig> qtGenConfigTimeSeqAvailableBo = qtCalRule.getGenConfig();
                if (qtGenConfigTimeSeqAvailableBo == null) {
                    continue;
                }
                List<QTGenConfig> genConfigs = qtGenConfigTimeSeqAvailableBo.getVersions();
                // Becomes true only when at least one generation config of this calc rule belongs
                // to a requested quota type. Qualifications of a calc rule are registered only in
                // that case.
                boolean isCalculationRule = false;
                Set<Long> qtTypleIds = Sets.newHashSetWithExpectedSize(16);
                if (WTCCollections.isNotEmpty(genConfigs)) {
                    qtGenConfigs.addAll(genConfigs);
                    // Example: requested types [10, 20] and this calc rule's configs of types 10
                    // and 30 give qtTypleIds {10}, so this calc rule's qualifications get bound to
                    // type 10.
                    qtTypleIds = genConfigs.stream()
                            .filter(qtGenConfig -> qtTypeIds.contains(qtGenConfig.getQtType().getId()))
                            .map(qtGenConfig -> qtGenConfig.getQtType().getId())
                            .collect(Collectors.toSet());
                    if (WTCCollections.isNotEmpty(qtTypleIds)) {
                        isCalculationRule = true;
                    }
                }
                //初始化定额筛选范围
                TimeSeqAvailableBo<QTQualification> useQualificationTimeSeqAvailableBo = qtCalRule.getUseQualification();
                // The use, over and carry qualifications are handled alike: all their versions are
                // gathered, and their bid is bound to the matching quota types.
                if (useQualificationTimeSeqAvailableBo != null && isCalculationRule && WTCCollections.isNotEmpty(useQualificationTimeSeqAvailableBo.getVersions())) {
                    qTQualifications.addAll(useQualificationTimeSeqAvailableBo.getVersions());
                    // computeIfAbsent lets several calc rules that share one qualification bid
                    // merge their type ids into one set instead of overwriting each other.
                    Set<Long> qtTypleIdSet = qualificationMap.computeIfAbsent(useQualificationTimeSeqAvailableBo.getBid(),
                            value -> WTCCollections.modifiableEmptySet());
                    qtTypleIdSet.addAll(qtTypleIds);
                }
                TimeSeqAvailableBo<QTQualification> overQualificationTimeSeqAvailableBo = qtCalRule.getOverQualification();
                if (overQualificationTimeSeqAvailableBo != null && isCalculationRule && WTCCollections.isNotEmpty(overQualificationTimeSeqAvailableBo.getVersions())) {
                    qTQualifications.addAll(overQualificationTimeSeqAvailableBo.getVersions());
                    Set<Long> qtTypleIdSet = qualificationMap.computeIfAbsent(overQualificationTimeSeqAvailableBo.getBid(),
                            value -> WTCCollections.modifiableEmptySet());
                    qtTypleIdSet.addAll(qtTypleIds);
                }
                TimeSeqAvailableBo<QTQualification> carryQualificationTimeSeqAvailableBo = qtCalRule.getCarryQualification();
                if (carryQualificationTimeSeqAvailableBo != null && isCalculationRule && WTCCollections.isNotEmpty(carryQualificationTimeSeqAvailableBo.getVersions())) {
                    qTQualifications.addAll(carryQualificationTimeSeqAvailableBo.getVersions());
                    Set<Long> qtTypleIdSet = qualificationMap.computeIfAbsent(carryQualificationTimeSeqAvailableBo.getBid(),
                            value -> WTCCollections.modifiableEmptySet());
                    qtTypleIdSet.addAll(qtTypleIds);
                }
            }
        }


        // Drops generation configs of quota types that were not requested, so their replace
        // conditions never contribute codes.
        qtGenConfigs = qtGenConfigs.stream()
                .filter(qtGenConfig -> qtTypeIds.contains(qtGenConfig.getQtType().getId()))
                .collect(Collectors.toSet());
        // Keeps only qualifications whose quality type is "B"; the others contribute no codes
        // through the calc-rule path.
        qTQualifications = qTQualifications.stream()
                .filter(qualification -> "B".equals(qualification.getQualityType()))
                .collect(Collectors.toSet());
        // Generation configs are processed first, so the qualifications reached through their
        // entries are also bound into qualificationMap before the calc-rule qualifications are
        // scanned.
        this.initQtRuleAllItemUniqueCodes(qtGenConfigs, qTQualifications, qualificationMap);
    }


    /**
     * 初始化定额生成规则，定额筛选规则的取数唯一码
     *
     * @param qtGenConfigs   定额生成规则
     * @param qTQualifications 定额筛选规则
     * @param qualificationMap 定额筛选规则绑定的定额类型
     */
    private void initQtRuleAllItemUniqueCodes(Set<QTGenConfig> qtGenConfigs, Set<QTQualification> qTQualifications,
            Map<Long, Set<Long>> qualificationMap) {
        // For each requested generation config, each entry contributes codes from two places: its
        // own qualification and its replace condition.
        if (WTCCollections.isNotEmpty(qtGenConfigs)) {
            for (QTGenConfig genConfig : qtGenConfigs) {
                List<QTGenConfigEntry> qtGenConfigEntries = genConfig.getQtGenConfigEntries();
                if (WTCCollections.isEmpty(qtGenConfigEntries)) {
                    continue;
                }

                for (QTGenConfigEntry genConfigEntry : qtGenConfigEntries) {
                    // A qualification attached to an entry is bound to this config's quota type,
                    // and all its versions are scanned at once through qualificationAddQueCodes.
                    if (genConfigEntry.getQtQualification() != null) {
                        TimeSeqAvailableBo<QTQualification> qtQualificationTimeSeqAvailableBo = genConfigEntry.getQtQualification();
                        Set<Long> qtTyples = qualificationMap.computeIfAbsent(qtQualificationTimeSeqAvailableBo.getBid(),
                                value -> WTCCollections.modifiableEmptySet());
                        qtTyples.add(genConfig.getQtType().getId());
                        Set<QTQualification> qtQualifications = qtQualificationTimeSeqAvailableBo.getVersions()
                                .stream()
                                .collect(Collectors.toSet());
                        qualificationAddQueCodes(qtQualifications, qualificationMap);
                    }
                    // The replace condition is a JSON string parsed into an AccessDto; a blank or
                    // unparseable string yields no codes.
                    String condition = genConfigEntry.getReplaceCondition();
                    //条件中取数唯一码
                    Set<String> uniqueCodes = getConfigRetrievalItemCode(condition);
                    if (WTCCollections.isNotEmpty(uniqueCodes)) {
                        Set<String> uniqueToQtTypleCodes = this.qtItemUniqueCodeMap
                                .computeIfAbsent(genConfig.getQtType().getId(), value -> WTCCollections.modifiableEmptySet());
                        // Records the config bid as one that carries codes; isExistCodeInRule
                        // checks this set to decide whether a file's scheme needs retrieval.
                        qtItemUniqueGenCodeSet.add(genConfig.getBid());
                        uniqueToQtTypleCodes.addAll(uniqueCodes);
                        qtItemUniqueCodes.addAll(uniqueCodes);
                    }
                }
            }
        }
        // Scans the use, over and carry qualifications collected from the calc rules, using the
        // type bindings built in initAllItemUniqueCodes.
        qualificationAddQueCodes(qTQualifications, qualificationMap);

        LOG.info("QTTieRetrievalUtil.initOtRuleAllItemUniqueCodes,allOtCalItemUniqueCodes.size:{},", qtItemUniqueCodes.size());
    }

    /**
     * 封装定额筛选规则的取数唯一码
     *
     * @param qTQualifications 定额筛选规则
     * @param qualificationMap 定额筛选规则绑定的定额类型
     */
    private void qualificationAddQueCodes(Set<QTQualification> qTQualifications, Map<Long, Set<Long>> qualificationMap) {
        // A qualification contributes only when its condition filter holds at least one
        // config-retrieved code. Its bid must already be in qualificationMap, which both callers
        // ensure before calling.
        if (WTCCollections.isNotEmpty(qTQualifications)) {
            for (QTQualification qtQualification : qTQualifications) {
                String condition = qtQualification.getConditionFilter();
                Set<String> uniqueCodes = getConfigRetrievalItemCode(condition);
                if (WTCCollections.isNotEmpty(uniqueCodes)) {
                    Set<Long> qtTyples = qualificationMap.get(qtQualification.getBid());
                    String inspectRang = qtQualification.getInspectRang();
                    // A LAST_PERIOD inspect range marks all bound types, so
                    // buildQtRetrievalDimension also adds a dimension for the cycle before the
                    // first one computed.
                    if (QuotaInspectrangEnum.LAST_PERIOD == QuotaInspectrangEnum.of(inspectRang)) {
                        prePeriodTyples.addAll(qtTyples);
                    }
                    // Each code is filed under every bound type, so a qualification shared by
                    // types 10 and 20 makes its codes required for both.
                    for (Long qtTypleId : qtTyples) {
                        Set<String> uniqueToQtTypleCodes = this.qtItemUniqueCodeMap
                                .computeIfAbsent(qtTypleId, value -> WTCCollections.modifiableEmptySet());
                        uniqueToQtTypleCodes.addAll(uniqueCodes);
                    }
                    // Recorded so isExistCodeInRule and isExitCodeInGenConfigQualification can
                    // spot schemes whose qualifications need retrieved data.
                    qtItemUniqueQualificationCodeSet.add(qtQualification.getBid());
                    qtItemUniqueCodes.addAll(uniqueCodes);
                }
            }
        }
    }

    /**
     * 获取配置取数
     *
     * @param ruleCondition 规则条件
     * @return Set<String>
     */
    private Set<String> getConfigRetrievalItemCode(String ruleCondition) {
        // Parses the condition and then extracts codes; a parse failure degrades to an empty set
        // instead of an exception.
        AccessDto dateConditionAccessDto = getRuleConditionInfo(ruleCondition);
        return getConfigRetrievalItemCode(dateConditionAccessDto);
    }

    /**
     * 获取配置取数
     *
     * @param accessDto 规则条件
     * @return Set<String>
     */
    private Set<String> getConfigRetrievalItemCode(AccessDto accessDto) {
        // Always returns a new mutable set, which is empty when the dto is null or has no
        // conditions.
        Set<String> itemUniqueCodes = Sets.newHashSetWithExpectedSize(16);
        if (accessDto == null || WTCCollections.isEmpty(accessDto.getConditionList())) {
            return itemUniqueCodes;
        }
        for (ConditionDto conditionDto : accessDto.getConditionList()) {
            // 取数方式
            String retrievalWay = conditionDto.getRetrievalWay();
            // Only conditions whose retrieval way equals the CONFIG value contribute their unique
            // code; every other retrieval way is ignored.
            if (HRStringUtils.isNotEmpty(retrievalWay) && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {
                itemUniqueCodes.add(conditionDto.getUniqueCode());
            }
        }
        return itemUniqueCodes;
    }


    /**
     * After construction this is either the packaged batch result or the empty default set up by
     * the field initialiser.
     */
    public QuotaRetrievalResult getQTRetrievalResult() {
        return this.qtRetrievalResult;
    }




    /**
     * 跨表取数
     *
     * @param initRequest         请求参数
     * @param qtTypeIds           定额类型ID集合
     * @param attFileTimeSeqBoMap 档案
     * @return Set<QuotaRetrievalDimensionResult>
     */
    private Set<QuotaRetrievalDimensionResult> quotaBatchRetrieval(QuotaInitParamRequest initRequest, List<Long> qtTypeIds,
            Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        // No registered codes means there is nothing to fetch, so the service is never called.
        if (WTCCollections.isEmpty(this.qtItemUniqueCodes)) {
            return new HashSet<>(0);
        }
        //初始化组装取数维度
        buildQtRetrievalDimension(initRequest, qtTypeIds, attFileTimeSeqBoMap);
        //取数数据
        Map<String, RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap = this.beginRetrieval();

        //处理取数结果
        Set<QuotaRetrievalDimensionResult> qtRetrievalResults = handleQtRetrievalResult(retrievalRuleMatchDimensionMap,
                initRequest, qtTypeIds, attFileTimeSeqBoMap);
        return qtRetrievalResults;
    }


    /**
     * 构造取数维度
     *
     * @param initRequest         请求参数
     * @param qtTypeIds           定额类型集合
     * @param attFileTimeSeqBoMap 档案
     */
    private void buildQtRetrievalDimension(QuotaInitParamRequest initRequest, List<Long> qtTypeIds,
            Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        // Needs an AttRecordDetailHolder under QT_ATT_RECORD_DETAIL. Its cycle map is keyed by
        // file bid and quota type id joined with "_", so file 1001 and type 7 look up "1001_7".
        AttRecordDetailHolder holder = (AttRecordDetailHolder) initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            List<TimeSeqBo<AttFileModel>> attFileModels = entry.getValue();
            for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileModels) {
                Long fileBoid = attFileModelTimeSeqBo.getBid();
                for (Long quotaId : qtTypeIds) {
                    QuotaCycInfo quotaCycInfo = holderMap.get(fileBoid + "_" + quotaId);
                    Set<String> uniqueCodes = this.qtItemUniqueCodeMap.get(quotaId);
                    // Types with no registered codes or no cycle info for this file produce no
                    // dimensions.
                    if (WTCCollections.isEmpty(uniqueCodes) || quotaCycInfo == null) {
                        continue;
                    }
                    List<CircleRestVo> circleRestVos = quotaCycInfo.getRestVos();
                    // Tracks the smallest cycle index that produced a dimension for this file and
                    // type; the previous-cycle step below starts from it.
                    Integer firstIndex = null;
                    for (CircleRestVo circleRestVo : circleRestVos) {
                        Date endDate = circleRestVo.getEndDate();
                        Date startDate = circleRestVo.getStartDate();
                        // The task range comes from the request and is the same for every cycle;
                        // isCalculationRang uses it to drop cycles outside the task.
                        Date startTaskDate = WTCDateUtils.toDate(initRequest.getRequest().getStartDate());
                        Date endTaskDate = WTCDateUtils.toDate(initRequest.getRequest().getEndDate());
                        // Prefers the file version valid on the cycle end date. Otherwise it takes
                        // the version ending latest inside the cycle. Example: for a cycle from
                        // Jan 1 to Jan 31 and a version ending Jan 20, the lookup on Jan 31 fails
                        // and the Jan 20 version is used.
                        AttFileModel attFileModel = attFileModelTimeSeqBo.getVersionByDate(WTCDateUtils.toLocalDate(endDate));
                        if (attFileModel == null) {
                            List<AttFileModel> attFileModelList = attFileModelTimeSeqBo.getVersionsBetweenDate(WTCDateUtils.toLocalDate(startDate),
                                    WTCDateUtils.toLocalDate(endDate));
                            if (WTCCollections.isNotEmpty(attFileModelList)) {
                                attFileModelList.sort(Comparator.comparing(AttFileModel::getEndDate));
                                attFileModel = attFileModelList.get(attFileModelList.size() - 1);
                            }
                        }
                        if (attFileModel == null) {
                            continue;
                        }

                        // 不在计算任务范围
                        if (!isCalculationRang(circleRestVo, startTaskDate, endTaskDate, attFileModel)) {
                            continue;
                        }
                        //档案结束日期早于周期结束日期时，取档案结束日期
                        Date BoEndDate = attFileModel.getEndDateTime();
                        // Example: for a cycle ending Mar 31 and a file ending Mar 15, endDate
                        // becomes Mar 15, so the scheme, rule check and dimension own date all use
                        // Mar 15.
                        if (BoEndDate.compareTo(endDate) < 0) {
                            endDate = BoEndDate;
                        }

                        LocalDate endLocal = WTCDateUtils.toLocalDate(endDate);
                        //不存在方案的直接跳过
                        QTScheme qtScheme = attFileModel.getAttQtPackage(endLocal);
                        if (qtScheme == null) {
                            continue;
                        }
                        //判断档案上的定额规则中是否存在当前定额类型
                        if (!isExistCodeInRule(qtScheme, endLocal, quotaId)) {
                            continue;
                        }
                        // Example: cycles visited with indexes 3 and then 2 leave firstIndex at 2,
                        // so a previous-cycle lookup targets index 1.
                        if (firstIndex == null || firstIndex.compareTo(circleRestVo.getIndex()) > 0) {
                            firstIndex = circleRestVo.getIndex();
                        }
                        // Each accepted cycle adds one dimension, keyed by file bid, quota type,
                        // cycle set and cycle index.
                        initQtRetrievalDimension(quotaId, attFileModel, endDate, circleRestVo);

                    }
                    //检查范围为上一周期的定额类型，补充上一周期的取数维度
                    if (prePeriodTyples.contains(quotaId) && firstIndex != null) {
                        Integer lastIndex = firstIndex - 1;
                        List<CircleRestVo> lastCircleRestVos = circleRestVos.stream()
                                .filter(circleRestVo -> circleRestVo.getIndex().compareTo(lastIndex) == 0)
                                .collect(Collectors.toList());
                        if (WTCCollections.isEmpty(lastCircleRestVos)) {
                            // Here continue moves on to the next quota type, since this step runs
                            // after the cycle loop.
                            continue;
                        }
                        CircleRestVo circleRestVo = lastCircleRestVos.get(0);
                        AttFileModel attFileModel = attFileModelTimeSeqBo.getVersionByDate(WTCDateUtils.toLocalDate(circleRestVo.getEndDate()));
                        if (attFileModel == null) {
                            continue;
                        }
                        initQtRetrievalDimension(quotaId, attFileModel, circleRestVo.getEndDate(), circleRestVo);
                    }
                }
            }
        }

    }


    /**
     * 判断周期是否在计算任务范围内
     *
     * @param circleRestVo 周期休息对象
     * @param startTaskDate 开始日期
     * @param endTaskDate 结束日期
     * @param attFileModel 档案版本
     * @return boolean
     */
    private boolean isCalculationRang(CircleRestVo circleRestVo, Date startTaskDate, Date endTaskDate, AttFileModel attFileModel) {
        // Rejects a cycle in three cases: it starts after the task ends; it ends before the task
        // starts while the file outlives it; or it starts after the file ends. Example: with task
        // Feb 1 to Feb 28 and cycle Jan 1 to Jan 31, the cycle is kept only if the file ends by
        // Jan 31 and on or after Jan 1.
        Date endDate = circleRestVo.getEndDate();
        Date startDate = circleRestVo.getStartDate();
        //周期开始日期大于任务结束日期，不算
        if (startDate.compareTo(endTaskDate) > 0) {
            return false;
        }
        Date BoEndDate = attFileModel.getEndDateTime();
        //周期在任务开始前结束，且档案在周期结束后仍有效，不算
        if (endDate.compareTo(startTaskDate) < 0 && BoEndDate.compareTo(endDate) > 0) {
            return false;
        }
        //周期开始日期晚于档案结束日期，不算
        if (startDate.compareTo(BoEndDate) > 0) {
            return false;
        }
        return true;
    }


    /**
     * 判断定额类型ID是否存在考勤档案规则中
     *
     * @param qtScheme 定额方案
     * @param endLocal 日期
     * @param quotaId  定额类型ID
     * @return boolean
     */
    private boolean isExistCodeInRule(QTScheme qtScheme, LocalDate endLocal, Long quotaId) {
        //定额方案使用规则引擎时，不判断
        if (qtScheme.isRuleEngine()) {
            return true;
        }

        if (qtScheme.getQtRule() == null) {
            return false;
        }
        //取得当天的定额规则
        QTRule qtRule = qtScheme.getQtRule().getVersionByDate(endLocal);
        if (qtRule == null) {
            return false;
        }
        // These stay at 0 when no calc rule of the day's quota rule matches the quota type, and
        // the set lookups below then find nothing registered for them.
        Long genBid = 0L;
        Boolean isExitCodeIngenQualification = false;
        Long useQualificationBid = 0L;
        Long overQualificationBid = 0L;
        Long carryQualificationBid = 0L;
        List<QTCalRule> qtCalRules = qtRule.getQtRules();
        // If several calc rules match the same quota type, the bids of the last one win.
        for (QTCalRule qtCalRule : qtCalRules) {
            QTGenConfig genConfig = qtCalRule.getGenConfig() == null ? null : qtCalRule.getGenConfig().getVersionByDate(endLocal);
            if (genConfig != null && quotaId.equals(genConfig.getQtType().getId())) {
                genBid = genConfig.getBid();
                isExitCodeIngenQualification = isExitCodeInGenConfigQualification(genConfig, endLocal);
                if (qtCalRule.getUseQualification() != null) {
                    QTQualification useQualification = qtCalRule.getUseQualification().getVersionByDate(endLocal);
                    useQualificationBid = useQualification.getBid();
                }
                if (qtCalRule.getOverQualification() != null) {
                    QTQualification overQualification = qtCalRule.getOverQualification().getVersionByDate(endLocal);
                    overQualificationBid = overQualification.getBid();
                }
                if (qtCalRule.getCarryQualification() != null) {
                    QTQualification carryQualification = qtCalRule.getCarryQualification().getVersionByDate(endLocal);
                    carryQualificationBid = carryQualification.getBid();
                }
            }
        }
        // Returns true if any one of these needs retrieved data: the generation config itself, a
        // qualification on its entries, or the use, over or carry qualification.
        if (!qtItemUniqueGenCodeSet.contains(genBid) && !isExitCodeIngenQualification
                && !qtItemUniqueQualificationCodeSet.contains(useQualificationBid)
                && !qtItemUniqueQualificationCodeSet.contains(overQualificationBid)
                && !qtItemUniqueQualificationCodeSet.contains(carryQualificationBid)) {
            return false;
        }
        return true;
    }

    /**
     * 判断定额生成规则中的定额筛选规则中，是否存在跨表取数
     *
     * @param genConfig 定额生成规则
     * @param endLocal  日期
     * @return boolean
     */
    private boolean isExitCodeInGenConfigQualification(QTGenConfig genConfig, LocalDate endLocal) {
        // Checks only the entry qualification versions valid on the given date against the
        // registered qualification bids; entries without a qualification are skipped.
        if (genConfig.getQtGenConfigEntries() == null) {
            return false;
        }
        for (QTGenConfigEntry qtGenConfigEntry : genConfig.getQtGenConfigEntries()) {
            if (qtGenConfigEntry.getQtQualification() == null) {
                continue;
            }
            QTQualification genQualification = qtGenConfigEntry.getQtQualification().getVersionByDate(endLocal);
            if (genQualification != null && qtItemUniqueQualificationCodeSet.contains(genQualification.getBid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构造取数维度
     *
     * @param quotaId   定额类型ID
     * @param circleRestVo 周期休息对象
     * @param attFileModel 档案版本
     * @param endDate      结束日期
     */
    private void initQtRetrievalDimension(Long quotaId, AttFileModel attFileModel, Date endDate, CircleRestVo circleRestVo) {

        // Fills the identifiers the retrieval service matches on: file version id and bid,
        // employee, assignment, own date, entry type and cycle index.
        RetrievalRuleMatchDimension matchDimension = new RetrievalRuleMatchDimension();
        matchDimension.setAttFileId(attFileModel.getId());
        matchDimension.setAttFileBoId(attFileModel.getBid());
        matchDimension.setEmployeeBoId(attFileModel.getEmployeeId());
        matchDimension.setDepempBoId(attFileModel.getAssignment());
        // Own date is the earlier of the possibly clipped end date and the cycle end. Example: an
        // end date of Mar 15 in a cycle ending Mar 31 gives Mar 15.
        Date ownDate = endDate.before(circleRestVo.getEndDate()) ? endDate : circleRestVo.getEndDate();
        matchDimension.setOwnDate(ownDate);
        matchDimension.setType(RetrievalRuleMatchType.entry);
        matchDimension.setEntryKey("wtp_qtgenconfig");
        matchDimension.setIndex(circleRestVo.getIndex());
        // This key is rebuilt from the same four parts in handleQtRetrievalResult and in the
        // static path to look up the retrieved dimension, so the parts must stay in step.
        String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), quotaId, circleRestVo.getCycSetId(), circleRestVo.getIndex());
        matchDimension.setDimensionKey(dimensionKey);

        // All dimensions go into one list under the generation-config entry key, whatever the
        // quota type.
        List<RetrievalRuleMatchDimension> matchDimensions = this.matchDimensionsMap.computeIfAbsent("wtp_qtgenconfig",
                item -> new ArrayList<>(16));
        matchDimensions.add(matchDimension);
    }

    /**
     * 开始取数
     *
     * @return Map<String, RetrievalRuleMatchDimension>
     */
    private Map<String, RetrievalRuleMatchDimension> beginRetrieval() {
        try {
            // Merging into a HashSet drops dimensions that RetrievalRuleMatchDimension's own
            // equality treats as the same.
            Set<RetrievalRuleMatchDimension> allMatchDimension = Sets.newHashSetWithExpectedSize(16);
            Set<String> allItemUniqueCodes = Sets.newHashSetWithExpectedSize(16);
            this.matchDimensionsMap.values().forEach(allMatchDimension::addAll);
            allItemUniqueCodes.addAll(this.qtItemUniqueCodes);
            LOG.info("QTTieRetrievalUtil.beginRetrieval,allItemUniqueCodes.size:{},allMatchDimension.size:{}",
                    allItemUniqueCodes.size(),
                    allMatchDimension.size());
            // With no dimensions or no codes, the service is never created and an empty map comes
            // back.
            if (WTCCollections.isEmpty(allMatchDimension) || WTCCollections.isEmpty(allItemUniqueCodes)) {
                return Collections.emptyMap();
            }
            // The service takes every code together with every dimension in a single call, rather
            // than a separate call per quota type.
            RetrievalService<RetrievalRuleMatchDimension> retrievalService = (RetrievalService) new RetrievalRuleMatchService();
            retrievalService.addRetrievalUnicode(allItemUniqueCodes);
            retrievalService.addRetrievalDimension(Lists.newArrayList(allMatchDimension));
            retrievalService.retrievalData();
            // The returned map holds the same dimension objects handed to the service. On a
            // duplicate key the first object is kept.
            return allMatchDimension.stream()
                    .collect(Collectors.toMap(RetrievalRuleMatchDimension::getDimensionKey, Function.identity(), (o1, o2) -> o1));
        } catch (KDBizException exception) {
            throw new WtesBizException(exception.getMessage());
        } catch (Exception exception) {
            LOG.warn("QTTieRetrievalUtil.beginRetrieval exception", exception);
            String msg = ResManager.loadKDString("定额生成规则取数异常。", "QTTieRetrievalUtil_0", "wtc-wtes-business");
            throw new WtesBizException(msg);
        }
    }


    /**
     * 处理取数结果
     *
     * @param retrievalRuleMatchDimensionMap 取数结果
     * @param initRequest                    请求参数
     * @param qtTypeIds                      定额类型ID集合
     * @param attFileTimeSeqBoMap            档案
     * @return Set<QuotaRetrievalDimensionResult>
     */
    private Set<QuotaRetrievalDimensionResult> handleQtRetrievalResult(Map<String, RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap,
            QuotaInitParamRequest initRequest, List<Long> qtTypeIds, Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        // Returns an empty set when retrieval was skipped or produced no dimensions.
        Set<QuotaRetrievalDimensionResult> qtRetrievalResults = Sets.newHashSetWithExpectedSize(16);
        if (WTCCollections.isEmpty(retrievalRuleMatchDimensionMap)) {
            return qtRetrievalResults;
        }
        AttRecordDetailHolder holder = (AttRecordDetailHolder) initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            List<TimeSeqBo<AttFileModel>> attFileModels = entry.getValue();
            for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileModels) {
                Long fileBoid = attFileModelTimeSeqBo.getBid();
                for (Long quotaId : qtTypeIds) {
                    // Walks the same file, quota type and cycle combinations as
                    // buildQtRetrievalDimension but without its range and scheme filters. A cycle
                    // with no dimension is simply not found in the map.
                    QuotaCycInfo quotaCycInfo = holderMap.get(fileBoid + "_" + quotaId);
                    if (quotaCycInfo == null) {
                        continue;
                    }
                    List<CircleRestVo> circleRestVos = quotaCycInfo.getRestVos();
                    for (CircleRestVo circleRestVo : circleRestVos) {
                        Date endDate = circleRestVo.getEndDate();
                        Date startDate = circleRestVo.getStartDate();
                        // Uses the same version choice as buildQtRetrievalDimension, so the file
                        // bid in the key matches the one used when the dimension was built.
                        AttFileModel attFileModel = attFileModelTimeSeqBo.getVersionByDate(WTCDateUtils.toLocalDate(endDate));
                        if (attFileModel == null) {
                            List<AttFileModel> attFileModelList = attFileModelTimeSeqBo.getVersionsBetweenDate(WTCDateUtils.toLocalDate(startDate),
                                    WTCDateUtils.toLocalDate(endDate));
                            if (WTCCollections.isNotEmpty(attFileModelList)) {
                                attFileModelList.sort(Comparator.comparing(AttFileModel::getEndDate));
                                attFileModel = attFileModelList.get(attFileModelList.size() - 1);
                            }
                        }
                        if (attFileModel == null) {
                            continue;
                        }
                        String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), quotaId, circleRestVo.getCycSetId(),
                                circleRestVo.getIndex());
                        //封装取数结果
                        QuotaRetrievalDimensionResult dimensionResults = buildRetrievalDimensionResult(retrievalRuleMatchDimensionMap, dimensionKey);
                        if (dimensionResults != null) {
                            qtRetrievalResults.add(dimensionResults);
                        }
                    }
                }
            }
        }
        return qtRetrievalResults;
    }

    /**
     * 封装取数结果
     *
     * @param retrievalRuleMatchDimensionMap 取数结果
     * @param dimensionKey                   维度key
     * @return QuotaRetrievalDimensionResult
     */
    private QuotaRetrievalDimensionResult buildRetrievalDimensionResult(Map<String, RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap,
            String dimensionKey) {
        // Null means no dimension was built for this file, type and cycle.
        RetrievalRuleMatchDimension entryMatchDimensions = retrievalRuleMatchDimensionMap.get(dimensionKey);
        if (entryMatchDimensions == null) {
            return null;
        }
        QuotaRetrievalDimensionResult qtRetrievalDimensionResult = new QuotaRetrievalDimensionResult();
        qtRetrievalDimensionResult.setDimensionKey(dimensionKey);
        qtRetrievalDimensionResult.setAttPersonId(entryMatchDimensions.getEmployeeBoId());
        // The roster date is the dimension's own date, which is the clipped cycle end, so
        // getByPersonAndDate finds it by that date.
        qtRetrievalDimensionResult.setRosterDate(WTCDateUtils.toLocalDate(entryMatchDimensions.getOwnDate()));
        qtRetrievalDimensionResult.setRetrievalDimension(entryMatchDimensions);
        return qtRetrievalDimensionResult;
    }


    /**
     * A blank condition or a JSON parse failure returns an empty AccessDto.
     * getConfigRetrievalItemCode turns a null or empty condition list into no codes.
     */
    private AccessDto getRuleConditionInfo(String condition) {
        try {
            if (HRStringUtils.isEmpty(condition)) {
                return new AccessDto();
            }
            return SerializationUtils.fromJsonString(condition, AccessDto.class);
        } catch (Exception exception) {
            LOG.warn("QTTieRetrievalUtil.getRuleConditionInfo exception", exception);
            return new AccessDto();
        }
    }


    /**
     * Serves one person and date. It uses the batch result when the rule was covered by it;
     * otherwise it runs a one-dimension retrieval for the context's quota type and cycle. A null
     * ruleConfig returns an empty set.
     */
    public static Set<QuotaRetrievalDimensionResult> getQTRetrievalResultOfDate(QuotaContextStd context, QTRule ruleConfig, LocalDate chainDate) {
        // A QuotaMessageStd under QTRETRIEVEL means initialisation produced a message instead of a
        // result, so its text is raised as a business exception.
        if (context.getInitParam("QTRETRIEVEL") instanceof QuotaMessageStd)
            {
            QuotaMessageStd messageStd = (QuotaMessageStd) context.getInitParam("QTRETRIEVEL");
            // 初始化参数为提示信息时直接抛出
            throw new KDBizException(messageStd.getMsg());
        }
        QuotaRetrievalResult retrievalResult = (QuotaRetrievalResult) context.getInitParam("QTRETRIEVEL");
        Set<QuotaRetrievalDimensionResult> result = Sets.newHashSetWithExpectedSize(16);
        long attPersonId = context.getAttPersonId();
        if (ruleConfig != null) {
            boolean containsRuleId = false;
            if (retrievalResult != null) {
                // Uses the rule's version id from its time-sequence info, checked against the rule
                // ids the batch constructor recorded.
                long ruleId = ruleConfig.getTimeSeqInfo().getVid();
                containsRuleId = retrievalResult.containsQtRuleId(ruleId);
            }
            if (containsRuleId) {
                // Covered rules are answered from the precomputed batch result only, with no new
                // retrieval.
                result = retrievalResult.getByPersonAndDate(attPersonId, chainDate);
            } else {
                List<QTCalRule> qtCalRules = ruleConfig.getQtRules();
                if (WTCCollections.isNotEmpty(qtCalRules)) {
                    // Keeps the generation configs, valid on chainDate, that belong to the
                    // context's quota type; the next statement keeps the matching calc rules for
                    // the qualification scan.
                    List<QTGenConfig> qtGenConfigs = qtCalRules.stream()
                                    .filter(qtCalRule->qtCalRule.getGenConfig() != null && qtCalRule.getGenConfig().getVersionByDate(chainDate) != null
                                            && context.getQuotaTypeId().longValue() == qtCalRule.getGenConfig().getVersionByDate(chainDate).getQtType().getId())
                                    .map(qtCalRule -> qtCalRule.getGenConfig().getVersionByDate(chainDate))
                                    .collect(Collectors.toList());
                    List<QTCalRule> qtCalRuleList = qtCalRules
                            .stream()
                            .filter(qtCalRule -> qtCalRule.getGenConfig() != null && qtCalRule.getGenConfig().getVersionByDate(chainDate) != null
                                    && context.getQuotaTypeId().longValue() == qtCalRule.getGenConfig().getVersionByDate(chainDate).getQtType().getId())
                            .collect(Collectors.toList());
                    // A fresh empty instance gives this call its own code set and dimension map,
                    // separate from any batch run.
                    QTTieRetrievalUtil qtTieRetrievalUtil = new QTTieRetrievalUtil();
                    AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context, chainDate);
                    for (QTGenConfig qtGenConfig : qtGenConfigs) {
                        if (qtGenConfig.getQtGenConfigEntries() == null) {
                            continue;
                        }
                        for (QTGenConfigEntry qtGenConfigEntrie : qtGenConfig.getQtGenConfigEntries()) {
                            // Replace-condition codes are added for every entry. Codes from an
                            // entry's qualification valid on chainDate are added only when its
                            // quality type is "B".
                            qtTieRetrievalUtil.qtItemUniqueCodes.addAll(qtTieRetrievalUtil.getConfigRetrievalItemCode(qtGenConfigEntrie.getReplaceCondition()));
                            if (qtGenConfigEntrie.getQtQualification() != null
                                && qtGenConfigEntrie.getQtQualification().getVersionByDate(chainDate) != null) {
                                QTQualification genQTQualification = qtGenConfigEntrie.getQtQualification().getVersionByDate(chainDate);
                                if ("B".equals(genQTQualification.getQualityType())) {
                                    qtTieRetrievalUtil.qtItemUniqueCodes.addAll(qtTieRetrievalUtil.getConfigRetrievalItemCode(genQTQualification.getConditionFilter()));
                                }
                            }
                        }
                    }

                   // Adds the codes from the use, over and carry qualifications of the matching
                   // calc rules.
                   getQualificationItemCode(qtCalRuleList, chainDate, qtTieRetrievalUtil);
                    // Retrieval runs only when some code was found and the context has a file
                    // version on chainDate.
                    if (WTCCollections.isNotEmpty(qtTieRetrievalUtil.qtItemUniqueCodes) && attFileModel != null) {
                        //存放定额生成规则的取数结果
                        Set<QuotaRetrievalDimensionResult> qtRetrievalResults = Sets.newHashSetWithExpectedSize(16);
                        // Builds a single dimension whose own date is chainDate, capped at the
                        // context cycle's end date.
                        qtTieRetrievalUtil.initQtRetrievalDimension(context.getQuotaTypeId(), attFileModel, WTCDateUtils.toDate(chainDate), context.getCircleRestVo());
                        Map<String, RetrievalRuleMatchDimension> matchDimensionMap = qtTieRetrievalUtil.beginRetrieval();
                        // Rebuilt from the same parts as in initQtRetrievalDimension, so the
                        // lookup hits the dimension just retrieved.
                        String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), context.getQuotaTypeId(), context.getCircleRestVo().getCycSetId(), context.getCircleRestVo().getIndex());
                        QuotaRetrievalDimensionResult dimensionResults = qtTieRetrievalUtil.buildRetrievalDimensionResult(matchDimensionMap, dimensionKey);
                        if (dimensionResults != null) {
                            qtRetrievalResults.add(dimensionResults);
                        }
                        // When the context held no result, a new empty one is created to receive
                        // the retrieved dimensions before they are queried by person and date.
                        if (retrievalResult == null) {
                            retrievalResult = new QuotaRetrievalResult(null);
                        }
                        retrievalResult.addQTRetrievalResult(qtRetrievalResults);
                        result = retrievalResult.getByPersonAndDate(attPersonId, chainDate);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 收集定额计算规则中筛选规则的取数唯一码
     *
     * @param qtCalRuleList 定额计算规则
     * @param chainDate 日期
     * @param qtTieRetrievalUtil 工具类
     */
    private static void getQualificationItemCode(List<QTCalRule> qtCalRuleList, LocalDate chainDate, QTTieRetrievalUtil qtTieRetrievalUtil){
        // Each calc rule contributes codes from its use, over and carry qualifications; absent
        // ones are skipped inside the helper.
        for (QTCalRule qtCalRule : qtCalRuleList) {
            addQualificationItemUniqueCodes(qtCalRule.getUseQualification(), chainDate, qtTieRetrievalUtil);
            addQualificationItemUniqueCodes(qtCalRule.getOverQualification(), chainDate, qtTieRetrievalUtil);
            addQualificationItemUniqueCodes(qtCalRule.getCarryQualification(), chainDate, qtTieRetrievalUtil);
        }
    }


    /**
     * Only the version valid on chainDate is read, and only a quality type of "B" contributes its
     * condition filter codes.
     */
    private static void addQualificationItemUniqueCodes(TimeSeqAvailableBo<QTQualification> qtQualificationTimeSeqAvailableBo, LocalDate chainDate, QTTieRetrievalUtil qtTieRetrievalUtil) {
        if (qtQualificationTimeSeqAvailableBo != null && qtQualificationTimeSeqAvailableBo.getVersionByDate(chainDate) != null) {
            QTQualification qtQualification = qtQualificationTimeSeqAvailableBo.getVersionByDate(chainDate);
            if ("B".equals(qtQualification.getQualityType())) {
                qtTieRetrievalUtil.qtItemUniqueCodes.addAll(qtTieRetrievalUtil.getConfigRetrievalItemCode(qtQualification.getConditionFilter()));
            }
        }
    }
}
