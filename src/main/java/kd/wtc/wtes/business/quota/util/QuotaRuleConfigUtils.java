/*
 * Resolves the quota rule version a quota scheme applies on a date. A plain scheme takes its rule
 * version valid on the date; a rule-engine scheme asks the quota rule engine for the person on
 * that date and takes the single quota rule it returns (the attendance file the scheme belongs to
 * is passed along). More than one rule from the engine is a configuration error.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;

public final class QuotaRuleConfigUtils {

    private QuotaRuleConfigUtils() {
    }

    /**
     * Null when the scheme has no rule version on the date or the engine matched no rule.
     */
    public static QTRule getRuleConfig(QuotaContextStd context, QTScheme qtScheme, LocalDate date) {
        if (qtScheme == null || date == null) {
            return null;
        }
        if (!qtScheme.isRuleEngine()) {
            return qtScheme.getQtRule() == null ? null : qtScheme.getQtRule().getVersionByDate(date);
        }
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.qt.getSceneNumber(), RuleEngineEnum.qt.getBizApp(),
                qtScheme.getId(), context.getAttPersonId(), date, context.getInitParams());
        List<PolicyResult> policyResults = RuleEngineService.callQtRuleEngine(ruleParam, context, date,
                getSchemeFileBoId(context, qtScheme, date));
        Set<Long> ruleIds = RuleEngineService.getRuleIdsByTag(policyResults, "wtp_qtrule");
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) context.getInitParam("RULE_ENGINE");
        if (ruleIds == null || ruleIds.isEmpty() || ruleEngineMetaData == null) {
            return null;
        }
        List<QTRule> rules = ruleIds.stream().map(id -> {
            @SuppressWarnings("unchecked")
            TimeSeqBo<QTRule> ruleBo = (TimeSeqBo<QTRule>) ruleEngineMetaData.getBizRuleById(id);
            return ruleBo == null ? null : ruleBo.getVersionByDate(date);
        }).filter(Objects::nonNull).collect(Collectors.toList());
        if (rules.isEmpty()) {
            return null;
        }
        if (rules.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("定额方案里的规则引擎只能配置一个规则返回。", "QuotaCycSetData_0", "wtc-wtes-business"));
        }
        return rules.get(0);
    }

    /**
     * The attendance file of the person whose version on the date uses this scheme; the file of
     * the current chain when none is found.
     */
    private static Long getSchemeFileBoId(QuotaContextStd context, QTScheme qtScheme, LocalDate date) {
        Object cabinet = context.getInitParam("ATT_FILE");
        if (cabinet instanceof AttFileCabinet) {
            List<TimeSeqBo<AttFileModel>> fileBos = ((AttFileCabinet) cabinet).getByAttPersonId(context.getAttPersonId());
            if (fileBos != null) {
                for (TimeSeqBo<AttFileModel> fileBo : fileBos) {
                    AttFileModel attFileModel = fileBo.getVersionByDate(date);
                    if (attFileModel != null && attFileModel.getAttQtPackage(date) == qtScheme) {
                        return attFileModel.getBid();
                    }
                }
            }
        }
        AttFileInfo attFileInfo = context.getAttSubjectEntry().getCurrentChainAttFileInfo();
        return attFileInfo == null ? null : attFileInfo.getAttFileBaseBoId();
    }
}
