/*
 * Helpers of the exception calculation: loading exception schemes with their rules and configs
 * from the history tables (wtp_exscheme plan key, wtp_exrule, wtp_exconfig) into ExAttPackage
 * versions, the chain-variable keys the rule-engine results are kept under, and building the
 * item values an exception step produces.
 */
package kd.wtc.wtes.business.executor.rlex;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;
import kd.wtc.wtes.business.model.rlex.ExRuleEntry;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.model.rlexenum.DurationUnitEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealTypeEnum;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * Turns history rows into time-sequenced models for the exception calculation and builds the item
 * values an exception step emits. Configs referenced by the rules' entryentity rows are loaded
 * once and grouped by bo id. That grouped map is then shared by getExSchemeHisList and
 * getExRuleHisList, which wrap each rule's and config's versions in a TimeSeqAvailableBo. Scheme
 * versions tied to the rule engine skip rule loading entirely. Every item built here records the
 * config it came from through an evaluation rule on WTP_EXCONFIG, so a result can be traced back
 * to its config row.
 */
public final class ExCalHelper {

    /**
     * Serves two purposes: it is the entity the config history is read from, and it is the source
     * recorded on the evaluation rule of produced items.
     */
    private static final String WTP_EXCONFIG = "wtp_exconfig";

    private ExCalHelper() {
    }

    /**
     * The history rows of the given bo ids valid in the range; ids of 0 are ignored.
     */
    public static DynamicObject[] getHisDyArr(String entityNumber, Set<Long> boIds, LocalDate startDate, LocalDate endDate) {
        // Only null ids are dropped before delegating; any other id, including 0, is passed on to
        // InitHelper as it stands.
        Set<Long> ids = boIds.stream().filter(Objects::nonNull).collect(Collectors.toSet());
        return InitHelper.getHisDyArr(entityNumber, ids, startDate, endDate);
    }

    /**
     * The history rows of the exception configs the rules use, by config bo id.
     */
    public static Map<Long, List<DynamicObject>> getExConfMap(LocalDate startDate, LocalDate endDate, DynamicObject[] exRuleHisArr) {
        // A set, so a config used by several rules or rows is loaded only once.
        Set<Long> configIds = new HashSet<>();
        for (DynamicObject rule : exRuleHisArr) {
            for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
                configIds.add(row.getLong("exconfig.id"));
            }
        }
        // Groups by boid so each config maps to all of its versions in the range; a config with no
        // version there has no key, and toRulePackage falls back to an empty list for it.
        return Arrays.stream(getHisDyArr(WTP_EXCONFIG, configIds, startDate, endDate))
                .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * One package per scheme version; a scheme set to the rule engine ("2") gets no rule of its
     * own.
     */
    public static List<ExAttPackage> getExSchemeHisList(List<DynamicObject> schemeHisList, Map<Long, List<DynamicObject>> ruleHisMap,
                                                        Map<Long, List<DynamicObject>> configHisMap) {
        // The association is looked up per scheme version (history row id), in one query for the
        // whole list.
        List<Long> versionIds = schemeHisList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        Map<Long, String> ruleWayMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(versionIds);
        List<ExAttPackage> result = new ArrayList<>(schemeHisList.size());
        for (DynamicObject scheme : schemeHisList) {
            // A version with no association entry reads as null and so counts as not using the
            // rule engine; only the value "2" switches rule loading off and leaves rule null.
            boolean ruleEngine = "2".equals(ruleWayMap.get(scheme.getLong("id")));
            TimeSeqAvailableBo<ExRulePackage> rule = null;
            if (!ruleEngine) {
                // A rule id with no loaded versions gives an empty TimeSeqAvailableBo rather than
                // null, so only rule-engine schemes carry a null rule.
                List<ExRulePackage> ruleVersions = ruleHisMap.getOrDefault(scheme.getLong("rule.id"), Collections.emptyList())
                        .stream().map(dy -> toRulePackage(dy, configHisMap)).collect(Collectors.toList());
                rule = new TimeSeqAvailableBo<>(ruleVersions);
            }
            // The process and item ids go through idOrNull, so an id of 0 reaches the package as
            // null.
            result.add(new ExAttPackage(TimeSeqEntityGenerateUtils.getTimeSeqEntity(scheme), ruleEngine, rule,
                    idOrNull(scheme.getLong("exprocess.id")), idOrNull(scheme.getLong("attitem.id"))));
        }
        return result;
    }

    /**
     * One rule package per exception rule history row, with its configs.
     */
    public static List<ExRulePackage> getExRuleHisList(List<DynamicObject> ruleHisList, Map<Long, List<DynamicObject>> configHisMap) {
        // Uses the same config map as getExSchemeHisList, so rules loaded either way see identical
        // config versions.
        return ruleHisList.stream().map(dy -> toRulePackage(dy, configHisMap)).collect(Collectors.toList());
    }

    /**
     * Maps 0 to null and keeps any other value, for example idOrNull(0) is null and idOrNull(7) is
     * 7.
     */
    private static Long idOrNull(long id) {
        return id == 0L ? null : id;
    }

    /**
     * Each entryentity row yields one config timeline, kept in row order; each supentryentity row
     * yields one pair of result item id and exception attribute id.
     */
    private static ExRulePackage toRulePackage(DynamicObject rule, Map<Long, List<DynamicObject>> configHisMap) {
        List<TimeSeqAvailableBo<ExConfig>> configList = new ArrayList<>();
        for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
            List<ExConfig> versions = configHisMap.getOrDefault(row.getLong("exconfig.id"), Collections.emptyList())
                    .stream().map(ExCalHelper::toConfig).collect(Collectors.toList());
            configList.add(new TimeSeqAvailableBo<>(versions));
        }
        List<ExRuleEntry> entries = new ArrayList<>();
        for (DynamicObject row : rule.getDynamicObjectCollection("supentryentity")) {
            entries.add(new ExRuleEntry(row.getLong("resattitem.id"), row.getLong("exattribute.id")));
        }
        return new ExRulePackage(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule), configList, entries);
    }

    /**
     * A null or empty string yields null instead of being handed to the JSON parser.
     */
    private static RuleConditionInfo parseCondition(String json) {
        return HRStringUtils.isEmpty(json) ? null : SerializationUtils.fromJsonString(json, RuleConditionInfo.class);
    }

    /**
     * Copies one config version with its entry rows; the deal type and the appoint unit are
     * resolved from their stored codes through the enums.
     */
    private static ExConfig toConfig(DynamicObject dy) {
        ExConfig config = new ExConfig(TimeSeqEntityGenerateUtils.getTimeSeqEntity(dy));
        config.setExTypeId(idOrNull(dy.getLong("extype.id")));
        config.setConditions(dy.getString("conditions"));
        config.setConditionInfo(parseCondition(dy.getString("limitcondition")));
        config.setPeriodFilter(dy.getString("periodfilter"));
        config.setAllPunchCard(dy.getBoolean("isallpunchcard"));
        config.setCustom(dy.getBoolean("iscustom"));
        config.setFlexAttendance(dy.getBoolean("isflexattendance"));
        List<ExConfigEntry> entries = new ArrayList<>();
        for (DynamicObject row : dy.getDynamicObjectCollection("entryentity")) {
            ExConfigEntry entry = new ExConfigEntry();
            entry.setPunchCard(row.getLong("punchcard.id"));
            entry.setOrigAttItem(idOrNull(row.getLong("origattitem.id")));
            entry.setDealType(ExDealTypeEnum.getByCode(row.getString("dealtype")));
            entry.setDealMethod(row.getString("dealmethod"));
            entry.setAre(row.getString("are"));
            entry.setCulValueSecond(row.getBigDecimal("culvalue"));
            entry.setLogic(row.getString("logic"));
            entry.setBre(row.getString("bre"));
            entry.setMaxValueSecond(row.getBigDecimal("maxvalue"));
            entry.setResultAttItems(row.getDynamicObjectCollection("resultattitems").stream()
                    .map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList()));
            entry.setRoundRule(idOrNull(row.getLong("roundrule.id")));
            entry.setAppointUnit(DurationUnitEnum.getByCode(row.getString("appointunit")));
            BigDecimal timeValue = row.getBigDecimal("timevalue");
            // A missing time value becomes zero, so later arithmetic on it needs no null check.
            entry.setTimeValue(timeValue == null ? BigDecimal.ZERO : timeValue);
            entry.setBackSetCondition(parseCondition(row.getString("backsetcondition")));
            entries.add(entry);
        }
        config.setEntryList(entries);
        return config;
    }

    /**
     * The chain-variable key under which a rule-engine result of the person is kept.
     */
    public static String getVariableKey(TieContextStd context, String key) {
        // Appends the person id, for example key "exRes" with person 1001 gives "exRes#1001", so
        // results of different persons kept in the same variables do not overwrite each other.
        return key + "#" + context.getAttPersonId();
    }

    /**
     * An exception item made from time buckets, matched to the config that produced it.
     */
    public static AttItemValue getAttItemValue(List<TieDataNodeStd> parentNodes, ExConfig config, AttItemInstance attItemInstance) {
        // The evaluation rule pairs the config id with WTP_EXCONFIG, and the buckets given become
        // the item's parents.
        return AttItemValue.builder()
                .parentDataNodes(parentNodes)
                .attItemInstance(attItemInstance)
                .matchedRule(config)
                .evaluationRule(EvaluationRuleModel.of(config.getId(), WTP_EXCONFIG))
                .build();
    }

    /**
     * A result item of a config row, derived from an exception item and keeping its config.
     */
    public static AttItemValue getAttItemValue(AttItemValueStd attItemValue, ExConfigEntry configEntry, AttItemInstance attItemInstance) {
        // The derived item takes over its parent's matched rule; only when that rule is an
        // ExConfig does it get a config evaluation rule, while null or any other type gives an
        // empty one.
        Object config = attItemValue.getMatchedRule();
        return AttItemValue.builder()
                .parentDataNodes(Collections.singletonList(attItemValue))
                .attItemInstance(attItemInstance)
                .matchedRule(config)
                .evaluationRule(config instanceof ExConfig ? EvaluationRuleModel.of(((ExConfig) config).getId(), WTP_EXCONFIG)
                        : EvaluationRuleModel.empty())
                .build();
    }

    /**
     * The exception item passed on unchanged, as a child of itself.
     */
    public static AttItemValue changeToAttItemValue(AttItemValueStd attItemValue) {
        // Passes a null config entry and the item's own instance, so the result has the original
        // item as its only parent and keeps its matched rule.
        return getAttItemValue(attItemValue, null, attItemValue.getAttItemInstance());
    }
}
