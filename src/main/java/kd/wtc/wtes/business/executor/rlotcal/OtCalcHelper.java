/*
 * Helpers of the overtime calculation: whether a day has no time buckets to evaluate, and the
 * assembly of overtime plan versions (wtp_otplan) with their overtime rule versions
 * (wtp_overworkrule: calculation configs and compensation options) and time cut (wtp_timecut).
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.common.Fixtimeentity;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.model.rlotcal.TimeCutConfig;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * Holds only static helpers, and the private constructor keeps it from being created.
 */
public final class OtCalcHelper {

    private OtCalcHelper() {
    }

    /**
     * True when the day has no raw time buckets.
     */
    public static boolean checkEmpty(TieContextStd context) {
        return context.getRawTimeBuckets().isEmpty();
    }

    /**
     * One package per plan version of one plan. A plan set to the rule engine ("2") gets an empty
     * rule series; the rule engine picks its rule per day.
     */
    public static List<OtAttPackage> getPlanList(List<DynamicObject> planHisList, Map<Long, List<DynamicObject>> ruleHisMap,
                                                 Map<Long, List<DynamicObject>> timecutDyMap, LocalDate startDate, LocalDate endDate) {
        // The version ids of all plan rows are gathered first, so the rule-way lookup below runs
        // once for the whole list instead of once per plan.
        List<Long> versionIds = planHisList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // Maps each plan version id to its rule-setting way. A plan missing from the map gets a
        // null way, which is handled like direct setting, because only "2" is singled out below.
        Map<Long, String> ruleWayMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(versionIds);
        List<OtAttPackage> result = new ArrayList<>(planHisList.size());
        for (DynamicObject plan : planHisList) {
            long id = plan.getLong("id");
            String ruleWay = ruleWayMap.get(id);
            List<OtRulePackage> rules = new ArrayList<>();
            // Any way other than "2", null included, loads the history rows of the plan's own
            // overtime rule in the order ruleHisMap holds them. A rule id with no entry there
            // leaves the series empty.
            if (!"2".equals(ruleWay)) {
                Long ruleId = WTCDynamicObjectUtils.getBaseDataId(plan, "overworkrule");
                for (DynamicObject rule : ruleHisMap.getOrDefault(ruleId, Collections.emptyList())) {
                    rules.add(toRulePackage(rule));
                }
            }
            // Only the first history row of the plan's time cut is used. A missing or empty list
            // gives a null time cut, so later steps must allow for a package without one.
            Long timeCutId = WTCDynamicObjectUtils.getBaseDataId(plan, "timecut");
            List<DynamicObject> timeCutDys = timecutDyMap.get(timeCutId);
            TimeCut timeCut = timeCutDys == null || timeCutDys.isEmpty() ? null : toTimeCut(timeCutDys.get(0));
            // The package keeps the ruleWay as read, so evaluators can tell direct rules from
            // rule-engine rules. The scene number is always the overtime one (RuleEngineEnum.otp),
            // whatever the plan.
            result.add(new OtAttPackage(id, plan.getString("number"), TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan),
                    new TimeSeqAvailableBo<>(rules), ruleWay, timeCut, RuleEngineEnum.otp.getSceneNumber()));
        }
        return result;
    }

    /**
     * One rule package per overtime rule history row.
     */
    public static List<OtRulePackage> getRuleList(List<DynamicObject> ruleHisList) {
        // Collectors.toList keeps the input order, so the packages line up with ruleHisList row
        // for row.
        return ruleHisList.stream().map(OtCalcHelper::toRulePackage).collect(Collectors.toList());
    }

    private static AccessDto parse(String json) {
        // An empty string yields no access condition (null) rather than a deserialized AccessDto,
        // so null-valued conditions must be expected downstream.
        return HRStringUtils.isEmpty(json) ? null : SerializationUtils.fromJsonString(json, AccessDto.class);
    }

    private static Set<Long> ids(DynamicObject row, String key) {
        // Collects the base data ids of a multi-select collection into a set. Duplicate ids
        // collapse, and the rows' order is not kept.
        return row.getDynamicObjectCollection(key).stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toSet());
    }

    private static OtRulePackage toRulePackage(DynamicObject rule) {
        List<OtRuleCalConfig> configs = new ArrayList<>();
        // The rule row's id is shared by every config built from it. The entry id and the base
        // data id below are both taken from the entry row's id.
        long ruleId = rule.getLong("id");
        for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
            List<OtRuleCalCompenConfig> compens = new ArrayList<>();
            // Each compensation sub-row becomes one config: its compensation mode id plus the id
            // sets of its original and result items.
            for (DynamicObject compen : row.getDynamicObjectCollection("subentryentity")) {
                compens.add(new OtRuleCalCompenConfig(compen.getLong("otcompenmode.id"), ids(compen, "originalprj"),
                        ids(compen, "resultprj")));
            }
            String dateRange = row.getString("daterangecondition");
            String limitScope = row.getString("limitscope");
            // The limit scope and the date range are each stored twice, as the raw string and as
            // its parsed AccessDto.
            configs.add(OtRuleCalConfig.builder()
                    .setId(ruleId)
                    .setEntryId(row.getLong("id"))
                    .setBaseDataId(row.getLong("id"))
                    .setDataSources(row.getLong("datasources"))
                    .setOtType(row.getLong("ottype.id"))
                    .setIsempchoice(row.getBoolean("isempchoice"))
                    .setLimitscope(limitScope)
                    .setLimitConditionAccessDto(parse(limitScope))
                    .setDateRangeCondition(dateRange)
                    .setDateConditionAccessDto(parse(dateRange))
                    .setOtRuleCalCompenConfig(compens)
                    .build());
        }
        return new OtRulePackage(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule), configs);
    }

    private static LocalTime secondsOfDay(int seconds) {
        // floorMod wraps any second count into 0..86399 before it becomes a time of day. For
        // example, 90000 gives 3600 (01:00), and -3600 gives 82800 (23:00). Without it,
        // LocalTime.ofSecondOfDay would throw for values outside one day.
        return LocalTime.ofSecondOfDay(Math.floorMod(seconds, 86400));
    }

    private static TimeCut toTimeCut(DynamicObject dy) {
        List<TimeCutConfig> configs = new ArrayList<>();
        for (DynamicObject row : dy.getDynamicObjectCollection("entryentity")) {
            List<Fixtimeentity> fixTimes = new ArrayList<>();
            for (DynamicObject fix : row.getDynamicObjectCollection("fixtimeentity")) {
                // The begin and end times keep their own tag dates (stagdate, etagdate) as plain
                // strings next to the wrapped times.
                fixTimes.add(new Fixtimeentity(secondsOfDay(fix.getInt("begintime")), fix.getString("stagdate"),
                        secondsOfDay(fix.getInt("endtime")), fix.getString("etagdate")));
            }
            // A zero cut item id is stored as null.
            long cutItem = row.getLong("cutattitem.id");
            // The three date-range conditions (predaterange, daterange, afterdaterange) are parsed
            // the same way as the rule conditions, so an empty one becomes null.
            configs.add(new TimeCutConfig(fixTimes, parse(row.getString("predaterange")), parse(row.getString("daterange")),
                    parse(row.getString("afterdaterange")), row.getBoolean("iscutattitem"), cutItem == 0L ? null : cutItem));
        }
        return TimeCut.builder().setId(dy.getLong("id")).setNumber(dy.getString("number")).setTimeCutConfigs(configs).build();
    }
}
