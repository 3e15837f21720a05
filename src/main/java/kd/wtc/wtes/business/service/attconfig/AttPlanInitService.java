/*
 * Builds time-sequenced attendance plans and rules for a date window from their stored versions,
 * so callers get every version per business ID together with what each version references.
 * buildPlan and buildRule are the entry points. They first run a chain of queries into a
 * DataPrepare holder: plans, then the rules those plans name, then rule entries, attendance
 * configs and custom durations. Only then do they convert the rows bottom-up: custom durations and
 * configs first, then rule entries, rules and plans, because each layer looks up the one below it
 * by business ID. Every query uses the same startDate and endDate, so a referenced item with no
 * version in that window is absent from the lookup maps. No field changes after class load.
 */
package kd.wtc.wtes.business.service.attconfig;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.attconfig.AttCustomDuration;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

public class AttPlanInitService {
    private static final Log LOG = LogFactory.getLog(AttPlanInitService.class);

    /**
     * The only instance; the constructor is private, so getInstance is the way to obtain it, and
     * the class keeps no per-call state in fields.
     */
    private static final AttPlanInitService INS = new AttPlanInitService();
    /**
     * Each helper is bound to one entity by name and serves every query on that entity: plans,
     * rules, custom durations and attendance configs.
     */
    private static final HRBaseServiceHelper PLAN_HELPER
            = new HRBaseServiceHelper("wtp_attendplan");
    private static final HRBaseServiceHelper RULE_HELPER
            = new HRBaseServiceHelper("wtp_attendrule");
    private static final HRBaseServiceHelper CUSTOM_DURATION_HELPER
            = new HRBaseServiceHelper("wtp_attcustime");
    private static final HRBaseServiceHelper ATTEND_CONFIG_HELPER
            = new HRBaseServiceHelper("wtp_attendconfig");
    /**
     * Plan columns; boid groups versions of the same plan, and attdencerule is the referenced rule
     * read by getAttRuleBoIdSetByAttPlan and buildPlan.
     */
    private static final String PLAN_FIELDS
            = "id,name,boid,number,bsled,bsed,setruleway,attdencerule";
    /**
     * Rule columns include the attendruleentity entries, their attcustimes sub-collection with
     * fbasedataid_id, and the daterangecondition and limitscopecondition strings. One rule query
     * therefore carries everything queryRuleVidAndRuleCal, getAttCusBoIdSetByAttPlan and
     * getRuleVidAndAttRuleCalMap read later, with no separate entry load.
     */
    private static final String RULE_FIELDS
            = "id,name,boid,number,bsled,bsed,attitem1010,attitem1020,attendruleentity," +
            WTCStringUtils.joinOnDot("attendruleentity", "attcustimes") + "," +
            WTCStringUtils.joinOnDot("attendruleentity", "attcustimes", "fbasedataid_id")
            + "," + "attendconfigrule" + "," +
            WTCStringUtils.joinOnDot("attendruleentity", "daterangecondition")
            + "," + "attendancedayrule" + "," + "attendancetimerule"
            + "," + "iscontainovertime" + "," + "ismultiallow" + "," +
            WTCStringUtils.joinOnDot("attendruleentity", "limitscopecondition");

    /**
     * Custom duration columns cover the two entry collections that
     * customDurationHisVersionDys2TimeBo turns into tuples, plus the attitem reference whose
     * number and id are copied onto each AttCustomDuration.
     */
    private static final String CUSTOM_DURATION_FIELDS
            = "id,name,boid,number,bsled,bsed," +
            "attcustimeattentity.attitemcus,attcustimeattentity.calcmethod," +
            "condentity.existatt,condentity.nocountatt,attitem";


    public static AttPlanInitService getInstance() {
        return INS;
    }

    private AttPlanInitService() {
    }

    /**
     * 查询时间序列版考勤方案版本
     *
     * @param planBoIds 考勤方案业务ID集合
     * @param startDate 生效区间开始
     * @param endDate   生效区间结束
     * @return 考勤方案实体数组（动态对象）
     */
    private DynamicObject[] queryAttendancePlanHisVersions(Collection<Long> planBoIds,
                                                           LocalDate startDate, LocalDate endDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("queryAttendancePlanHisVersions.params:{},{},{}", planBoIds, startDate, endDate);
        }
        // All four version queries build their filter through this same helper from business IDs
        // and the window, so plans, rules, configs and custom durations are cut to the same dates.
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(
                planBoIds, startDate, endDate);
        return PLAN_HELPER.query(PLAN_FIELDS, qFilters);
    }

    /**
     * 查询时间序列版考勤规则版本
     *
     * @param ruleBoIds 考勤规则业务ID集合
     * @param startDate 生效区间开始
     * @param endDate   生效区间结束
     * @return 考勤规则动态对象
     */
    public DynamicObject[] queryAttendanceRuleHisVersions(Collection<Long> ruleBoIds,
                                                          LocalDate startDate, LocalDate endDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("queryAttendanceRuleHisVersions.params:{},{},{}", ruleBoIds, startDate, endDate);
        }
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(ruleBoIds, startDate, endDate);
        return RULE_HELPER.query(RULE_FIELDS, qFilters);
    }

    /**
     * 按考勤规则数据库主键ID归集其考勤规则分录
     *
     * @param attRuleDys 一些考勤规则动态对象
     * @return 考勤规则数据库主键ID与分录动态对象列表的映射，入参为null时返回空映射
     */
    public Map<Long, List<DynamicObject>> queryRuleVidAndRuleCal(DynamicObject[] attRuleDys) {
        if (attRuleDys == null) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> result =
                new HashMap<>(attRuleDys.length);
        for (DynamicObject attRuleDy : attRuleDys) {
            // Entries come from the rule version already loaded with RULE_FIELDS, so no further
            // query runs here.
            DynamicObjectCollection dynamicObjectCollection = attRuleDy.getDynamicObjectCollection("attendruleentity");
            List<DynamicObject> attRuleCalDyList = Lists.newArrayListWithExpectedSize(dynamicObjectCollection.size());
            // Copying into a new list gives callers a plain List detached from the
            // DynamicObjectCollection.
            attRuleCalDyList.addAll(dynamicObjectCollection);
            // Keyed by the version primary key, not boid, because each version has its own
            // entries; getAttRuleTimeBoMap later looks them up by the same id. A repeated id
            // overwrites the earlier list.
            result.put(attRuleDy.getLong("id"), attRuleCalDyList);
        }
        return result;
    }


    /**
     * 查询上下班配置的考勤版本
     *
     * @param attendConfigBoIds 上下班配置的业务id
     * @param startDate         生效区间起始
     * @param endDate           生效区间结束
     * @return 上下班配置动态对象
     */
    public DynamicObject[] queryAttendConfigHisVersions(Set<Long> attendConfigBoIds,
                                                        LocalDate startDate, LocalDate endDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("queryAttendConfigHisVersions.params:{},{},{}", attendConfigBoIds, startDate, endDate);
        }
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(attendConfigBoIds, startDate, endDate);
        // Unlike the other queries, no field list is passed here, and
        // attendConfigHisVersionDys2TimeBo later reads shiftconditionjson_tag from these objects.
        return ATTEND_CONFIG_HELPER.loadDynamicObjectArray(qFilters);
    }

    /**
     * 查询自定义时段版本
     *
     * @param cusDurationBoIds 自定义时段的业务id
     * @param startDate        生效区间起始
     * @param endDate          生效区间结束
     * @return 自定义时段版本动态对象
     */
    public DynamicObject[] queryCustomDurationHisVersions(Collection<Long> cusDurationBoIds,
                                                          LocalDate startDate, LocalDate endDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("queryCustomDurationHisVersions.params:{},{},{}", cusDurationBoIds, startDate, endDate);
        }
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(cusDurationBoIds, startDate, endDate);
        return CUSTOM_DURATION_HELPER.query(CUSTOM_DURATION_FIELDS, qFilters);
    }

    /**
     * 查询所有考勤方案版本包含的考勤规则业务ID
     *
     * @param attPlanDys 考勤方案时间序列版动态对象
     * @return 考勤规则业务ID集合
     */
    public Set<Long> getAttRuleBoIdSetByAttPlan(DynamicObject[] attPlanDys) {
        // Collecting into a set drops duplicates, so several plan versions pointing at the same
        // rule yield one ID.
        return Arrays.stream(attPlanDys).map(dyo -> dyo.getLong("attdencerule.id")).collect(Collectors.toSet());
    }

    /**
     * 查询所有上下班配置的业务ID
     *
     * @param ruleCalDys 引用上下班配置的动态对象集合
     * @return 上下班配置业务ID集合
     */
    public Set<Long> getAttendConfigDysBoId(List<DynamicObject> ruleCalDys) {
        // Reads attendconfigrule.id from each object; queryRuleDataPrepare passes the rule version
        // headers here, which carry attendconfigrule through RULE_FIELDS.
        return ruleCalDys.stream().map(dyo -> dyo.getLong("attendconfigrule.id")).collect(Collectors.toSet());
    }

    /**
     * 获取考勤规则分录引用的自定义时段业务ID
     *
     * @param attRuleCalDys 考勤规则分录动态对象
     * @return 自定义时段业务ID集合
     */
    public Set<Long> getAttCusBoIdSetByAttPlan(List<DynamicObject> attRuleCalDys) {
        // Flattens every attcustimes row of every entry and collects fbasedataid_id, so a custom
        // duration shared by many entries is queried once. Example: entries referencing {5, 7} and
        // {7} give {5, 7}.
        return attRuleCalDys.stream().flatMap(dyo -> dyo.getDynamicObjectCollection("attcustimes").stream())
                .map(dyo -> dyo.getLong("fbasedataid_id")).collect(Collectors.toSet());
    }

    /**
     * 上下班配置动态对象转成<业务ID,上下班配置时间轴生效区间BO>
     *
     * @param attendConfigDys 上下班配置动态对象
     * @return 上下班配置业务ID到版本的映射
     */
    public Map<Long, TimeSeqBo<AttendConfig>> getAttendConfigTimeBoMap(DynamicObject[] attendConfigDys) {
        // groupingBy puts all versions with the same boid into one list, so each business ID maps
        // to one time sequence; a group produced this way is never empty.
        Map<Long, List<DynamicObject>> groupMap
                = Arrays.stream(attendConfigDys).collect(Collectors.groupingBy(dyo -> dyo.getLong("boid")));
        Map<Long, TimeSeqBo<AttendConfig>> resultMap = Maps.newHashMapWithExpectedSize(groupMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            List<DynamicObject> cusDurationHisVersionDys = entry.getValue();
            resultMap.put(entry.getKey(), attendConfigHisVersionDys2TimeBo(cusDurationHisVersionDys));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("getAttendConfigTimeBoMap.result:{}", resultMap.keySet());
        }
        return resultMap;
    }

    /**
     * 自定义时段动态对象转成<业务ID,自定义时段时间轴生效区间BO>
     *
     * @param cusDurationDys 自定义时段动态对象
     * @return 自定义时段业务ID到版本的映射
     */
    public Map<Long, TimeSeqBo<AttCustomDuration>> getAttCustomDurationTimeBoMap(DynamicObject[] cusDurationDys) {
        // Same grouping as for configs: one sequence per custom duration business ID, holding all
        // its versions in the window.
        Map<Long, List<DynamicObject>> groupMap
                = Arrays.stream(cusDurationDys).collect(Collectors.groupingBy(dyo -> dyo.getLong("boid")));
        Map<Long, TimeSeqBo<AttCustomDuration>> resultMap = Maps.newHashMapWithExpectedSize(groupMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            List<DynamicObject> cusDurationHisVersionDys = entry.getValue();
            resultMap.put(entry.getKey(), customDurationHisVersionDys2TimeBo(cusDurationHisVersionDys));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("getAttCustomDurationTimeBoMap.result:{}", resultMap.keySet());
        }
        return resultMap;
    }

    /**
     * Turns each rule version's raw entries into AttRuleCal objects and keeps the rule version id
     * as key. Custom durations are resolved by business ID through cusDurationTimeBoMap; the two
     * condition strings are passed on as JSON text and are not parsed here.
     */
    private Map<Long, List<AttRuleCal>> getRuleVidAndAttRuleCalMap(Map<Long, List<DynamicObject>> rulePkIdAndRuleCalDy,
                                                                   Map<Long, TimeSeqBo<AttCustomDuration>> cusDurationTimeBoMap,
                                                                   Map<Long, TimeSeqBo<AttendConfig>> attendConfigTimeBoMap) {
        // No rule versions means nothing to convert; getAttRuleTimeBoMap then finds no list for
        // any version and uses an empty one.
        if (CollectionUtils.isEmpty(rulePkIdAndRuleCalDy)) {
            return Collections.emptyMap();
        }
        Map<Long, List<AttRuleCal>> result =
                Maps.newHashMapWithExpectedSize(rulePkIdAndRuleCalDy.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : rulePkIdAndRuleCalDy.entrySet()) {
            List<DynamicObject> ruleCalCollect = entry.getValue();
            List<AttRuleCal> attRuleCalList = new ArrayList<>(ruleCalCollect.size());
            // A version whose entry list is empty still gets a key in the result, mapped to an
            // empty list.
            if (!CollectionUtils.isEmpty(ruleCalCollect)) {
                for (DynamicObject ruleCalDy : ruleCalCollect) {
                    List<TimeSeqBo<AttCustomDuration>> attCustomDurations =
                            getAttCusByRuleCalDy(ruleCalDy, cusDurationTimeBoMap);
                    String condition = ruleCalDy.getString("daterangecondition");
                    String limitCondition = ruleCalDy.getString("limitscopecondition");
                    AttRuleCal attRuleCal = AttRuleCal.create()
                            .setAttCustomDurations(attCustomDurations)
                            .setConditionJson(condition)
                            .setLimitConditionJson(limitCondition).build();
                    attRuleCalList.add(attRuleCal);
                }
            }
            result.put(entry.getKey(), attRuleCalList);
        }
        return result;
    }

    /**
     * Looks up each attcustimes reference in the custom duration map and skips IDs with no entry,
     * which is the case when that duration has no version in the queried window. Example:
     * references 11 and 12 with only 11 loaded give a one-element list.
     */
    private List<TimeSeqBo<AttCustomDuration>> getAttCusByRuleCalDy(
            DynamicObject ruleCalDy,
            Map<Long, TimeSeqBo<AttCustomDuration>> cusDurationTimeBoMap) {
        List<TimeSeqBo<AttCustomDuration>> attCustomDurations = Lists.newArrayListWithExpectedSize(10);
        DynamicObjectCollection attCustomCollect = ruleCalDy.getDynamicObjectCollection("attcustimes");
        for (DynamicObject customDy : attCustomCollect) {
            long id = customDy.getLong("fbasedataid_id");
            TimeSeqBo<AttCustomDuration> attCustomDurationTimeSeqBo = cusDurationTimeBoMap.get(id);
            if (attCustomDurationTimeSeqBo != null) {
                attCustomDurations.add(attCustomDurationTimeSeqBo);
            }
        }
        return attCustomDurations;
    }


    /**
     * Builds one sequence per rule business ID from its versions. Each version is linked to its
     * attendance config sequence and to the AttRuleCal list built for that version's id.
     */
    private Map<Long, TimeSeqBo<AttRule>> getAttRuleTimeBoMap(DynamicObject[] attRuleDys,
                                                              Map<Long, List<AttRuleCal>> attRuleCalMap,
                                                              Map<Long, TimeSeqBo<AttendConfig>> attendConfigTimeBoMap) {
        Map<Long, List<DynamicObject>> groupMap
                = Arrays.stream(attRuleDys).collect(Collectors.groupingBy(dyo -> dyo.getLong("boid")));
        Map<Long, TimeSeqBo<AttRule>> resultMap = Maps.newHashMapWithExpectedSize(groupMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            List<DynamicObject> attRuleHisVersionDys = entry.getValue();
            List<AttRule> attRuleHisVersionTimeBos = Lists.newArrayListWithExpectedSize(attRuleHisVersionDys.size());
            for (DynamicObject attRuleHisVersionDy : attRuleHisVersionDys) {
                // The config is looked up by business ID, so the rule holds the config's whole
                // version sequence; if the config had no version in the window, the lookup yields
                // null and the rule is built with a null config sequence.
                Long attendConfigBoId = WTCDynamicObjectUtils.getBaseDataId(attRuleHisVersionDy, "attendconfigrule");
                TimeSeqBo<AttendConfig> attendConfigTimeSeqBo = attendConfigTimeBoMap.get(attendConfigBoId);
                // The should-attend day and hour rules are kept only as base data IDs; nothing
                // here loads them.
                Long attendDay = WTCDynamicObjectUtils.getBaseDataId(attRuleHisVersionDy, "attendancedayrule");
                Long attendHour = WTCDynamicObjectUtils.getBaseDataId(attRuleHisVersionDy, "attendancetimerule");
                Long id = attRuleHisVersionDy.getLong("id");
                TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(attRuleHisVersionDy);
                // attRuleCalMap is keyed by version id, matching queryRuleVidAndRuleCal; a version
                // absent from it gets an empty list rather than null.
                List<AttRuleCal> attendConfigList = attRuleCalMap.get(id);
                attendConfigList = attendConfigList == null ? Collections.emptyList() : attendConfigList;
                attRuleHisVersionTimeBos.add(AttRule.create().setTimeSeqEntity(timeSeqEntity).setAttendConfigs(attendConfigList)
                        .setAttendConfigTimeSeqBo(attendConfigTimeSeqBo)
                        .setShouldAttendDay(attendDay)
                        .setShouldAttendHour(attendHour)
                        .setContainOverTime(attRuleHisVersionDy.getBoolean("iscontainovertime"))
                        .setMultiAllow(attRuleHisVersionDy.getBoolean("ismultiallow"))
                        .setId(id)
                        .build());
            }
            // All versions of one rule, in the order the query returned them, are wrapped in a
            // single TimeSeqAvailableBo under its business ID.
            resultMap.put(entry.getKey(), new TimeSeqAvailableBo<>(attRuleHisVersionTimeBos));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("getAttRuleTimeBoMap.result:{}", resultMap.keySet());
        }
        return resultMap;
    }

    /**
     * Builds one sequence per plan business ID and attaches the rule sequence each version
     * references, unless the version's rule setting way excludes it.
     */
    private Map<Long, TimeSeqBo<AttPlan>> getAttPlanTimeBoMap(DynamicObject[] attPlanDys,
                                                              Map<Long, TimeSeqBo<AttRule>> attRuleTimeBoMap) {
        Map<Long, List<DynamicObject>> groupMap
                = Arrays.stream(attPlanDys).collect(Collectors.groupingBy(dyo -> dyo.getLong("boid")));
        // Version ids, not boids, go to the rule engine lookup. The set-rule-way value used below
        // comes from that result, not from the setruleway column loaded with the plan.
        List<Long> planVersionIds = Arrays.stream(attPlanDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        Map<Long, String> ruleSetMap
                = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(planVersionIds);
        if (LOG.isDebugEnabled()) {
            LOG.debug("getAttPlanTimeBoMap.params:{},result:{}", planVersionIds, ruleSetMap);
        }
        Map<Long, TimeSeqBo<AttPlan>> resultMap = Maps.newHashMapWithExpectedSize(groupMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            List<DynamicObject> attPlanHisVersionDys = entry.getValue();
            List<AttPlan> attPlanHisVersionTimeBos = Lists.newArrayListWithExpectedSize(attPlanHisVersionDys.size());
            for (DynamicObject attPlanHisVersionDy : attPlanHisVersionDys) {
                TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(attPlanHisVersionDy);
                // A version missing from ruleSetMap gets null here, which is not "2", so its rule
                // is still attached.
                String setRuleWay = ruleSetMap.get(timeSeqEntity.getId());
                // The rule is looked up by business ID, so the plan gets the rule's whole version
                // sequence; a rule with no version in the window yields null.
                Long ruleBoId = WTCDynamicObjectUtils.getBaseDataId(attPlanHisVersionDy, "attdencerule");
                // 规则设置方式为"2"时不关联考勤规则
                TimeSeqBo<AttRule> attRuleTime = "2".equals(setRuleWay) ? null : attRuleTimeBoMap.get(ruleBoId);
                attPlanHisVersionTimeBos.add(AttPlan.create().setTimeSeqEntity(timeSeqEntity).setSutRuleWay(setRuleWay)
                        .setAttRule(attRuleTime)
                        .build());
            }
            resultMap.put(entry.getKey(), new TimeSeqAvailableBo<>(attPlanHisVersionTimeBos));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("getAttPlanTimeBoMap.result:{}", resultMap.keySet());
        }
        return resultMap;
    }

    /**
     * Turns one group of config versions into a sequence, keeping only each version's time info
     * and shift condition tag.
     */
    private TimeSeqAvailableBo<AttendConfig> attendConfigHisVersionDys2TimeBo(List<DynamicObject>
                                                                                      attendConfigHisVersionDys) {
        // Empty input still yields an empty sequence rather than null.
        if (CollectionUtils.isEmpty(attendConfigHisVersionDys)) {
            return new TimeSeqAvailableBo<>(Collections.emptyList());
        }
        List<AttendConfig> attendConfigHisVersionTimeBo = Lists.newArrayListWithExpectedSize(attendConfigHisVersionDys.size());
        for (DynamicObject configDy : attendConfigHisVersionDys) {
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(configDy);
            AttendConfig config = AttendConfig.create()
                    .setShiftConditionJsonTag(configDy.getString("shiftconditionjson_tag"))
                    .setTimeSeqInfo(timeSeqEntity).build();
            attendConfigHisVersionTimeBo.add(config);
        }
        return new TimeSeqAvailableBo<>(attendConfigHisVersionTimeBo);
    }

    /**
     * Turns one custom duration's versions into a sequence. Each attcustimeattentity row becomes
     * an (attitemcus id, calcmethod) tuple and each condentity row an (existatt id, nocountatt id)
     * tuple, in row order.
     */
    private TimeSeqAvailableBo<AttCustomDuration> customDurationHisVersionDys2TimeBo(List<DynamicObject>
                                                                                             cusDurationHisVersionDys) {
        // There is no empty check here; input coming through getAttCustomDurationTimeBoMap is a
        // grouping result and so never empty.
        List<AttCustomDuration> cusDurationHisVersionTimeBos = Lists.newArrayListWithExpectedSize(cusDurationHisVersionDys.size());
        for (DynamicObject cusDurationHisVersionDy : cusDurationHisVersionDys) {
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(cusDurationHisVersionDy);
            List<Tuple<Long, String>> durationEntryList = cusDurationHisVersionDy.getDynamicObjectCollection("attcustimeattentity")
                    .stream().map(dy -> Tuple.create(dy.getLong("attitemcus.id"), dy.getString("calcmethod")))
                    .collect(Collectors.toList());
            List<Tuple<Long, Long>> condEntryList = cusDurationHisVersionDy.getDynamicObjectCollection("condentity")
                    .stream().map(dy -> Tuple.create(dy.getLong("existatt.id"), dy.getLong("nocountatt.id")))
                    .collect(Collectors.toList());
            // Number and id are both read through the attitem reference loaded with
            // CUSTOM_DURATION_FIELDS.
            String attItemNumber = cusDurationHisVersionDy.getString("attitem.number");
            Long attItemId = cusDurationHisVersionDy.getLong("attitem.id");
            cusDurationHisVersionTimeBos.add(AttCustomDuration.create().setTimeSeqInfo(timeSeqEntity)
                    .setDurationEntryList(durationEntryList)
                    .setCondEntryList(condEntryList)
                    .setAttItemNumber(attItemNumber)
                    .setAttItemBid(attItemId).build());
        }
        return new TimeSeqAvailableBo<>(cusDurationHisVersionTimeBos);
    }

    /**
     * Builds plans for the given plan business IDs over startDate to endDate. Plan versions are
     * loaded, the rule business IDs they reference are gathered, and rule sequences are built
     * through buildRule before being attached to each plan version. Example: P1 with two versions
     * on rule R1 and P2 on rule R2 give ruleBoId {R1, R2} and a result keyed by P1 and P2.
     */
    public Map<Long, TimeSeqBo<AttPlan>> buildPlan(Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        DataPrepare dataQuery = queryPlanDataPrepare(fileEntryIds, startDate, endDate);
        // A set, so plan versions sharing a rule add it once; the plan version count is only a
        // size hint.
        Set<Long> ruleBoId = Sets.newHashSetWithExpectedSize(dataQuery.getAttPlanDys().length);

        for (DynamicObject attPlan : dataQuery.getAttPlanDys()) {
            ruleBoId.add(WTCDynamicObjectUtils.getBaseDataId(attPlan, "attdencerule"));
        }
        // buildRule runs its own rule-side queries for these IDs; from the prepared data, only the
        // plan rows are used after this point.
        Map<Long, TimeSeqBo<AttRule>> attRuleTimeBoMap = buildRule(ruleBoId, startDate, endDate);

        return getAttPlanTimeBoMap(dataQuery.getAttPlanDys(), attRuleTimeBoMap);
    }

    /**
     * Builds rule sequences for the given rule business IDs. Custom durations and configs must be
     * converted first, because the entry and rule steps only look them up in the finished maps.
     */
    public Map<Long, TimeSeqBo<AttRule>> buildRule(Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        DataPrepare dataQuery = queryRuleDataPrepare(fileEntryIds, startDate, endDate);
        Map<Long, TimeSeqBo<AttCustomDuration>> attCustomDurationTimeBoMap
                = getAttCustomDurationTimeBoMap(dataQuery.getAttCustomDurations());
        Map<Long, TimeSeqBo<AttendConfig>> attConfigTimeBoMap = getAttendConfigTimeBoMap(dataQuery.getAttendConfigDys());
        // Configs are handed to this step too, but each AttRuleCal is built only from custom
        // durations and condition strings.
        Map<Long, List<AttRuleCal>> ruleVidAndRuleCalHis = getRuleVidAndAttRuleCalMap(dataQuery.getRulePkIdAndRuleCalDy(),
                attCustomDurationTimeBoMap, attConfigTimeBoMap);
        return getAttRuleTimeBoMap(dataQuery.getAttRuleDys(), ruleVidAndRuleCalHis, attConfigTimeBoMap);
    }

    /**
     * Loads plan versions, prepares rule data for every rule they reference, then stores the plan
     * rows in the same holder; attPlanDys is set only on this path.
     */
    private DataPrepare queryPlanDataPrepare(Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        DynamicObject[] attPlanDys = queryAttendancePlanHisVersions(fileEntryIds, startDate, endDate);
        Set<Long> attRuleBoIds = getAttRuleBoIdSetByAttPlan(attPlanDys);
        DataPrepare dataPrepare = queryRuleDataPrepare(attRuleBoIds, startDate, endDate);
        dataPrepare.setAttPlanDys(attPlanDys);
        return dataPrepare;
    }

    /**
     * Runs the dependent queries in order, all over the same window: rule versions, their entries,
     * then the configs named on the rule headers and the custom durations named in the entries. On
     * this path, attPlanDys in the holder stays null.
     */
    private DataPrepare queryRuleDataPrepare(Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        DynamicObject[] attRuleDys = queryAttendanceRuleHisVersions(fileEntryIds, startDate, endDate);
        Map<Long, List<DynamicObject>> rulePkIdAndRuleCalDy = queryRuleVidAndRuleCal(attRuleDys);
        // Entries of all rule versions are flattened into one list, so custom duration IDs are
        // gathered for a single query.
        List<DynamicObject> ruleCalDys = new ArrayList<>(10);
        for (List<DynamicObject> value : rulePkIdAndRuleCalDy.values()) {
            ruleCalDys.addAll(value);
        }
        // Config IDs come from the rule version headers, not from the entries.
        Set<Long> attendConfigBoIdSet = getAttendConfigDysBoId(Arrays.asList(attRuleDys));
        DynamicObject[] attendConfigDys = queryAttendConfigHisVersions(attendConfigBoIdSet, startDate, endDate);
        Set<Long> attCusBoIds = getAttCusBoIdSetByAttPlan(ruleCalDys);
        DynamicObject[] attCustomDurations = queryCustomDurationHisVersions(attCusBoIds, startDate, endDate);
        DataPrepare dataPrepare = new DataPrepare();
        dataPrepare.setAttRuleDys(attRuleDys);
        dataPrepare.setRulePkIdAndRuleCalDy(rulePkIdAndRuleCalDy);
        dataPrepare.setAttendConfigDys(attendConfigDys);
        dataPrepare.setAttCustomDurations(attCustomDurations);
        return dataPrepare;
    }

    /**
     * Carries the raw query results from the prepare step to the conversion step; a new one is
     * created on each call.
     */
    private static class DataPrepare {
        private DynamicObject[] attPlanDys;
        private DynamicObject[] attRuleDys;
        private Map<Long, List<DynamicObject>> rulePkIdAndRuleCalDy;
        private DynamicObject[] attendConfigDys;
        private DynamicObject[] attCustomDurations;

        public DynamicObject[] getAttPlanDys() {
            return attPlanDys;
        }

        public void setAttPlanDys(DynamicObject[] attPlanDys) {
            this.attPlanDys = attPlanDys;
        }

        public DynamicObject[] getAttRuleDys() {
            return attRuleDys;
        }

        public void setAttRuleDys(DynamicObject[] attRuleDys) {
            this.attRuleDys = attRuleDys;
        }

        public Map<Long, List<DynamicObject>> getRulePkIdAndRuleCalDy() {
            return rulePkIdAndRuleCalDy;
        }

        public void setRulePkIdAndRuleCalDy(Map<Long, List<DynamicObject>> rulePkIdAndRuleCalDy) {
            this.rulePkIdAndRuleCalDy = rulePkIdAndRuleCalDy;
        }

        public DynamicObject[] getAttendConfigDys() {
            return attendConfigDys;
        }

        public void setAttendConfigDys(DynamicObject[] attendConfigDys) {
            this.attendConfigDys = attendConfigDys;
        }

        public DynamicObject[] getAttCustomDurations() {
            return attCustomDurations;
        }

        public void setAttCustomDurations(DynamicObject[] attCustomDurations) {
            this.attCustomDurations = attCustomDurations;
        }
    }


}
