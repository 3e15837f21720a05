/*
 * Builds the time-sequenced incr/decr model in three batched layers: plan versions, the rule
 * versions they reference and the config versions those rules reference, all loaded for the same
 * date window. Each layer loads its history rows with one query and groups them by boid into one
 * multi-version sequence per business object. While grouping, it collects the ids of the next
 * layer down, loads that layer with one query, and only then converts its own rows using the
 * finished lower-layer map. Plans therefore depend on rules and rules on configs, so each lower
 * map must be complete before the rows above it are converted. getBaseSecond is a separate helper
 * that shares no state with this chain.
 */
package kd.wtc.wtes.business.model.util;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.rlid.IncrDecrConf;
import kd.wtc.wtes.business.model.rlid.IncrDecrConfEntry;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.Strings;

/**
 * <p>时序实体处理类（加扣相关时序实体构建）
 *
 */
public final class IncrDecrEntityUtils {

    // region 加扣计划

    /**
     * 构建加扣计划信息， 加扣计划的 加扣规则 作为多版本存在, 本方法一次拉取一批计划相关的 加扣规则 版本
     * @param planIds 加扣计划ids
     * @param startDate 开始
     * @param endDate 结束
     * @return map：key-计划id value-加扣计划版本
     */
    public static Map<Long, TimeSeqBo<IncrDecrPlan>> getIncrDecrPlanTimeSeqBo(Set<Long> planIds, LocalDate startDate,
                                                                            LocalDate endDate) {
        // Result keys come from the boid of the loaded rows, so a requested id with no loaded row
        // gets no entry.
        Map<Long, TimeSeqBo<IncrDecrPlan>> result = new HashMap<>(planIds.size());
        HRBaseServiceHelper planHisServiceHelper = new HRBaseServiceHelper("wtp_incdecplan");
        // One query fetches every history version of the requested plans within the window, using
        // the condition built by getQueryCondition.
        DynamicObject[] hisPlanArray = planHisServiceHelper.loadDynamicObjectArray(
                TimeSeqEntityGenerateUtils.getQueryCondition(planIds, startDate, endDate));

        Map<Long, List<DynamicObject>> hisPlanCluster = new HashMap<>(planIds.size());
        Set<Long> ruleIds = new HashSet<>();
        List<Long> planVersionIds = new ArrayList<>(hisPlanArray.length);
        // A single pass groups versions by boid and also gathers version ids and referenced rule
        // ids, so the rule engine and the rule layer can each be queried once for the whole batch.
        for (DynamicObject hisPlan : hisPlanArray) {
            long fid = hisPlan.getLong("boid");
            planVersionIds.add(hisPlan.getLong("id"));
            // getOrDefault followed by put keeps all rows of one boid in load order inside a
            // single list.
            List<DynamicObject> list = hisPlanCluster.getOrDefault(fid, new LinkedList<>());
            list.add(hisPlan);
            hisPlanCluster.put(fid, list);
            collectRuleIds(hisPlan, ruleIds);
        }
        // 获取设置规则方式
        Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(planVersionIds);
        // 依赖的加扣规则展期
        Map<Long, TimeSeqAvailableBo<IncrDecrRule>> ruleBoMap =
                getIncrDecrRuleTimeSeqBo(ruleIds, startDate, endDate);
        // ruleSetMap is keyed by plan version id, matching the id each row carries, while the
        // result is keyed by boid.
        for (Map.Entry<Long, List<DynamicObject>> entry : hisPlanCluster.entrySet()) {
            List<IncrDecrPlan> hisSeqList = entry.getValue().stream()
                    .map(hisPlan -> generateIncrDecrPlan(hisPlan, ruleBoMap, ruleSetMap))
                    .collect(Collectors.toList());
            // All versions of one plan boid are combined into a single sequence.
            result.put(entry.getKey(), TimeSeqBo.ofMultiTimeSeq(hisSeqList));
        }
        return result;
    }

    /**
     * Rule ids are taken from every loaded plan version, so a rule referenced only by an older
     * version in the window is still loaded.
     */
    private static void collectRuleIds(DynamicObject plan, Set<Long> ruleIds) {
        DynamicObject RuleDy = plan.getDynamicObject("incdecrulef7");
        if (null != RuleDy) {
            ruleIds.add((Long) RuleDy.getPkValue());
        }
    }

    /**
     * Builds one plan version from its row; the rule way is looked up by this version's id and is
     * null when the rule engine returned nothing for it.
     */
    private static IncrDecrPlan generateIncrDecrPlan(DynamicObject plan,
                                                   Map<Long, TimeSeqAvailableBo<IncrDecrRule>> ruleBoMap,
                                                   Map<Long, String> ruleSetMap) {
        long id = plan.getLong("id");
        String number = plan.getString("number");
        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan);
        IncrDecrPlan.Builder builder = IncrDecrPlan.withTimeSeq(id, number, timeSeqEntity);

        String ruleWay = ruleSetMap.get(id);
        builder.setSetRuleWay(ruleWay);

        DynamicObject RuleDy = plan.getDynamicObject("incdecrulef7");
        // A rule sequence is attached only when a rule reference exists and the rule way is not
        // "2", compared ignoring case. If the rule had no version in the window it is missing from
        // ruleBoMap, and null is then handed to the builder.
        if (null != RuleDy && !HRStringUtils.equalsIgnoreCase("2", ruleWay)) {
            long ruleId = (Long) RuleDy.getPkValue();
            TimeSeqAvailableBo<IncrDecrRule> incrDecrRuleBo = ruleBoMap.get(ruleId);
            builder.addIncrDecrRuleBo(incrDecrRuleBo);
        }
        return builder.build();
    }

    // endregion

    // region 规则

    /**
     * 构建加扣规则信息， 加扣规则下的 加扣配置 作为多版本存在, 本方法一次拉取一批规则相关的 加扣配置 版本
     * @param ruleIds 加扣规则ids
     * @param startDate 开始
     * @param endDate 结束
     * @return map：key-规则id value-生效日期可用的规则信息
     */
    public static Map<Long, TimeSeqAvailableBo<IncrDecrRule>> getIncrDecrRuleTimeSeqBo(Set<Long> ruleIds, LocalDate startDate,
                                                                                        LocalDate endDate) {
        // Result keys are rule boids, and the values are TimeSeqAvailableBo rather than the plain
        // TimeSeqBo used for plans and configs.
        Map<Long, TimeSeqAvailableBo<IncrDecrRule>> result = new HashMap<>(ruleIds.size());
        HRBaseServiceHelper rulesHisServiceHelper = new HRBaseServiceHelper("wtp_incdecrules");
        DynamicObject[] hisRuleArray = rulesHisServiceHelper.loadDynamicObjectArray(
                TimeSeqEntityGenerateUtils.getQueryCondition(ruleIds, startDate, endDate));

        Set<Long> confIds = new HashSet<>();
        Map<Long, List<DynamicObject>> hisRuleCluster = new HashMap<>(ruleIds.size());
        // Grouping and config-id collection share one pass, so the configs of all rule versions
        // are loaded in one batch before any rule is built.
        for (DynamicObject hisRule : hisRuleArray) {
            long fid = hisRule.getLong("boid");
            List<DynamicObject> list = hisRuleCluster.getOrDefault(fid, new LinkedList<>());
            list.add(hisRule);
            hisRuleCluster.put(fid, list);
            collectConfIds(hisRule, confIds);
        }

        Map<Long, TimeSeqBo<IncrDecrConf>> confBoMap =
                getIncrDecrConfTimeSeqBo(confIds, startDate, endDate);
        for (Map.Entry<Long, List<DynamicObject>> entry : hisRuleCluster.entrySet()) {
            List<IncrDecrRule> hisSeqList = entry.getValue().stream()
                    .map(hisRule -> generateIncrDecrRule(hisRule, confBoMap))
                    .collect(Collectors.toList());
            // The versions of one rule boid are combined into a single available sequence.
            result.put(entry.getKey(), TimeSeqAvailableBo.ofMultiTimeSeq(hisSeqList));
        }

        return result;
    }

    /**
     * Both day detail entries and period entries reference configs. Every row of a non-empty
     * collection must have its config set, because getPkValue is called on it directly.
     */
    private static void collectConfIds(DynamicObject rule, Set<Long> confIds) {
        // 收集 加扣配置id到 集合中，对应的 加扣配置 是多版本方式存在的
        DynamicObjectCollection dayEntries = rule.getDynamicObjectCollection("daydetailentry");
        if (WTCCollections.isNotEmpty(dayEntries)) {
            for (DynamicObject entry : dayEntries) {
                confIds.add((Long)entry.getDynamicObject("dayincdecconfig")
                                       .getPkValue());
            }
        }
        DynamicObjectCollection periodEntries = rule.getDynamicObjectCollection("periodentry");
        if (WTCCollections.isNotEmpty(periodEntries)) {
            for (DynamicObject entry : periodEntries) {
                confIds.add((Long)entry.getDynamicObject("periodincdecconfig")
                                       .getPkValue());
            }
        }
    }

    /**
     * Day detail configs are added before period configs, so the builder receives them in that
     * order.
     */
    private static IncrDecrRule generateIncrDecrRule(DynamicObject rule,
                                                     Map<Long, TimeSeqBo<IncrDecrConf>> confBoMap) {
        long id = rule.getLong("id");
        String number = rule.getString("number");
        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule);
        IncrDecrRule.Builder builder = IncrDecrRule.withTimeSeq(id, number, timeSeqEntity);
        addIncdecConfig(rule, confBoMap, builder, "daydetailentry", "dayincdecconfig");
        addIncdecConfig(rule, confBoMap, builder, "periodentry", "periodincdecconfig");
        return builder.build();
    }

    private static void addIncdecConfig(
        DynamicObject rule,
        Map<Long, TimeSeqBo<IncrDecrConf>> confBoMap,
        IncrDecrRule.Builder builder,
        String entryKey,
        String incdecConfigKey) {
        DynamicObjectCollection entries = rule.getDynamicObjectCollection(entryKey);
        if (WTCCollections.isNotEmpty(entries)) {
            for (DynamicObject entry : entries) {
                // The config id is read through the dotted id path. Configs absent from confBoMap,
                // such as ones with no version in the window, are skipped.
                long confId = entry.getLong(incdecConfigKey + "." + "id");
                TimeSeqBo<IncrDecrConf> incrDecrConfBo = confBoMap.get(confId);
                if (null != incrDecrConfBo) {
                    builder.addTuple(incrDecrConfBo);
                }
            }
        }
    }

    // endregion

    // region 加扣配置

    private static Map<Long, TimeSeqBo<IncrDecrConf>> getIncrDecrConfTimeSeqBo(Set<Long> confIds,
                                                                               LocalDate startDate,
                                                                               LocalDate endDate) {
        // Follows the same load-and-group pattern as plans and rules, but configs reference no
        // lower layer, so rows are converted directly.
        Map<Long, TimeSeqBo<IncrDecrConf>> result = new HashMap<>(confIds.size());
        HRBaseServiceHelper confHisServiceHelper = new HRBaseServiceHelper("wtp_incdecconf");
        DynamicObject[] hisConfArray = confHisServiceHelper.loadDynamicObjectArray(
                TimeSeqEntityGenerateUtils.getQueryCondition(confIds, startDate, endDate));

        Map<Long, List<DynamicObject>> hisConfCluster = new HashMap<>(confIds.size());
        for (DynamicObject hisConf : hisConfArray) {
            long fid = hisConf.getLong("boid");
            List<DynamicObject> list = hisConfCluster.getOrDefault(fid, new LinkedList<>());
            list.add(hisConf);
            hisConfCluster.put(fid, list);
        }

        for (Map.Entry<Long, List<DynamicObject>> entry : hisConfCluster.entrySet()) {
            List<IncrDecrConf> hisSeqList = entry.getValue().stream()
                    .map(IncrDecrEntityUtils::generateIncrDecrConf)
                    .collect(Collectors.toList());
            result.put(entry.getKey(), TimeSeqBo.ofMultiTimeSeq(hisSeqList));
        }
        return result;
    }

    /**
     * Copies the config header fields, then each entry row with its limit and result sub-entries,
     * into one IncrDecrConf version. Missing curattitem or battitem references become 0.
     */
    private static IncrDecrConf generateIncrDecrConf(DynamicObject conf) {
        long id = conf.getLong("id");
        String number = conf.getString("number");
        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(conf);

        IncrDecrConf.Builder builder = IncrDecrConf.withTimeSeq(id, number, timeSeqEntity);
        builder.suitType(conf.getString("suittype"));
        builder.condition(conf.getString("conditionjson"));
        String triggerMode = conf.getString("triggertype");
        builder.triggerMode(triggerMode);
            DynamicObjectCollection entryDys = conf.getDynamicObjectCollection("entryentity");
        List<IncrDecrConfEntry> entryList = new ArrayList<>(entryDys.size());
        // entryentity must be non-null because its size is read directly; each row becomes one
        // IncrDecrConfEntry, in row order.
        for (DynamicObject entryDy : entryDys) {
            IncrDecrConfEntry entry = new IncrDecrConfEntry();

            entry.setSerialLimit(entryDy.getString("seriallimit"));

            entry.setSerialPeriod(entryDy.getString("serialperiod"));

            entry.setCurAttItemId(null != entryDy.getDynamicObject("curattitem") ?
                    (Long) entryDy.getDynamicObject("curattitem").getPkValue() : 0);

            entry.setbAttItemId(null != entryDy.getDynamicObject("battitem") ?
                    (Long) entryDy.getDynamicObject("battitem").getPkValue() : 0);

            entry.setIndecrRel(entryDy.getString("indecrrel"));
            entry.setIndecrValue(entryDy.getBigDecimal("indecrvalue"));

            entry.setDayType(entryDy.getString("daytype"));
            entry.setShiftType(entryDy.getString("shifttype"));
            entry.setRegularTime(entryDy.getLong("regulartime"));
            entry.setLogicType(entryDy.getString("logictype"));

            entry.setLogicStr(entryDy.getString("logicstr"));
            // 将逻辑表达式转换为可计算的条件
            entry.setRelateExpress(parseToCulCondition(entryDy.getString("logicstr")));
            entry.setTriggerItem(entryDy.getBoolean("istriggeritem"));
            entry.setTriggerComp(entryDy.getString("triggercomp"));
            entry.setTriggerVal(entryDy.getBigDecimal("triggerval"));
            entry.setTriggerItemId(entryDy.getLong("triggeritem.id"));
            entry.setTriggerSign(entryDy.getString("triggersign"));
            entry.setTriggerResult(entryDy.getBigDecimal("triggerresult"));

            DynamicObjectCollection limitDys = entryDy.getDynamicObjectCollection("condsubentryentity");
            List<IncrDecrConfEntry.LimitEntry> limitList = new ArrayList<>(limitDys.size());
            for (DynamicObject limitDy : limitDys) {
                IncrDecrConfEntry.LimitEntry limitEntry = new IncrDecrConfEntry.LimitEntry();
                // Each condattitem row contributes its fbasedataid id, collected in row order.
                List<Long> attItems = limitDy.getDynamicObjectCollection("condattitem")
                                             .stream()
                                             .map(dy -> dy.getLong("fbasedataid.id"))
                                             .collect(Collectors.toList());
                limitEntry.setAttItems(attItems);
                limitEntry.setCondRel(limitDy.getString("condrel"));
                limitEntry.setCondValue(limitDy.getBigDecimal("condvalue"));
                limitEntry.setLimitNo(limitDy.getString("limitno"));

                // The parser text exists only when condrel is non-empty and is otherwise the empty
                // string. For condrel ">" and condvalue 2.5, the appends produce "( attValue >
                // 2.5000000000 )", with the value scaled to 10 places using HALF_UP.
                StringBuilder sbr = new StringBuilder();
                if (Strings.isNotEmpty(limitDy.getString("condrel"))) {
                    sbr.append('(');
                }
                if (Strings.isNotEmpty(limitDy.getString("condrel"))) {
                    sbr.append(' ').append("attValue");
                    sbr.append(' ').append(limitDy.getString("condrel"));
                    // condvalue must be set whenever condrel is, because setScale is called on it
                    // directly.
                    sbr.append(' ').append(limitDy.getBigDecimal("condvalue")
                                                  .setScale(10, RoundingMode.HALF_UP));
                }
                if (Strings.isNotEmpty(limitDy.getString("condrel"))) {
                    sbr.append(" )");
                }
                limitEntry.setParser(sbr.toString());
                limitList.add(limitEntry);
            }
            entry.setLimitEntry(limitList);

            // Result sub-entries are copied as item id, value and relation, with no derived text.
            DynamicObjectCollection resultDys = entryDy.getDynamicObjectCollection("resultsubentryentity");
            List<IncrDecrConfEntry.ResultEntry> resultList = new ArrayList<>(resultDys.size());
            for (DynamicObject resultDy : resultDys) {
                IncrDecrConfEntry.ResultEntry resultEntry = new IncrDecrConfEntry.ResultEntry();
                resultEntry.setResultItemId(resultDy.getLong("resultitem.id"));
                resultEntry.setResultValue(resultDy.getBigDecimal("resultvalue"));
                resultEntry.setResultRel(resultDy.getString("resultrel"));
                resultList.add(resultEntry);
            }
            entry.setResultEntry(resultList);

            entryList.add(entry);
        }
        builder.entry(entryList);
        return builder.build();
    }

    /**
     * Rewrites full-width parentheses, and the localized connective words loaded through
     * ResManager, into or and and. The word replacements use replaceAll, so the loaded text is
     * treated as a regular expression.
     */
    private static String parseToCulCondition(String condition) {
        return condition.replace('（', '(')
                        .replace('）', ')')
                        .replaceAll(ResManager.loadKDString("或者", "IncrDecrEntityUtils_0", "wtc-wtes-business"), "or")
                        .replaceAll(ResManager.loadKDString("并且", "IncrDecrEntityUtils_1", "wtc-wtes-business"), "and");
    }

    /**
     * Maps a weekday string from "1" to "7" to the number of seconds since the start of day "1":
     * each step adds 86400, so "3" gives 48 * 3600 = 172800. Any other value returns -1, and a
     * null argument throws because a switch on a String dereferences it.
     */
    public static int getBaseSecond(String weekDay) {
        switch (weekDay) {
            case "1":
                return 0;
            case "2":
                return 24 * 3600;
            case "3":
                return 48 * 3600;
            case "4":
                return 72 * 3600;
            case "5":
                return 96 * 3600;
            case "6":
                return 120 * 3600;
            case "7":
                return 144 * 3600;
            default:
                return -1;
        }
    }

    // endregion

    private IncrDecrEntityUtils() {
    }
}
