/*
 * Collects the ids of every formula config version reachable from a list of attendance file
 * schedule entries. It walks plan versions, then the rule versions each plan points to, then the
 * config versions each rule holds. Entries without an entity and plan versions without a rule are
 * skipped, and the resulting ids are neither deduplicated nor sorted.
 */
package kd.wtc.wtes.business.model.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;

/**
 * 计算公式实体工具类
 *
 */
public class FormulaEntityUtils {

    /**
     * Only the wrapped plan sequences are passed on, so an empty input list yields an empty id
     * list.
     */
    public static List<Long> getConfigIdListFromPlanSeqBoMap(List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFileModelList) {
        List<TimeSeqBo<FormulaPlanPackage>> planPackages = new ArrayList<>(10);
        for (AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>> entity : attFileModelList) {
            if (entity.getEntity() != null) {
                planPackages.add(entity.getEntity());
            }
        }
        return doGetConfigIdList(planPackages);
    }

    private static List<Long> doGetConfigIdList(List<TimeSeqBo<FormulaPlanPackage>> fpBos) {
        List<FormulaRulePackage> rulePackages = new ArrayList<>(10);
        for (TimeSeqBo<FormulaPlanPackage> fpBo : fpBos) {
            for (FormulaPlanPackage planPack : fpBo.getVersions()) {
                if (null != planPack.getRule()) {
                    rulePackages.addAll(planPack.getRule().getVersions());
                }
            }
        }

        List<FormulaConfigPackage> configPackages = new ArrayList<>(10);
        for (FormulaRulePackage rulePack : rulePackages) {
            for (TimeSeqBo<FormulaConfigPackage> configPack : rulePack.getConfigs()) {
                configPackages.addAll(configPack.getVersions());
            }
        }
        // A config version reached through several rule or plan versions contributes its id once
        // per path, so the list can hold repeats.
        return configPackages.stream().map(IEntity::getId).collect(Collectors.toList());
    }
}
