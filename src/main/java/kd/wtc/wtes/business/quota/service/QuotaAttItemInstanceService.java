/*
 * Turns a quota detail line into attendance item values for the quota calculation context. Both
 * builders look up the attendance item spec for the given item id, as of the context's chain date,
 * from the ATT_ITEM_SPEC init parameter. They copy the detail's ids, period and generation dates
 * into a QuotaAttItemInstance tagged as current-period generation, with the context's assign date
 * as its period attribution. The instance is then wrapped in a QuotaAttItemValue carrying the
 * matched rule and evaluation rules. The star variant records the generated value as a standard
 * item, while the out variant records the unused generated value as an exceeding item. The class
 * is stateless and used through its shared instance.
 */
package kd.wtc.wtes.business.quota.service;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.BuildStarAttItemParam;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QuotaAttItemInstanceService {

    private static final QuotaAttItemInstanceService INSTANCE = new QuotaAttItemInstanceService();

    private static final String WTP_QTGENCONFIG = "wtp_qtgenconfig";

    public static QuotaAttItemInstanceService getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the detail, item id, calculation rule, generation config and organisation end day from
     * param.
     */
    public QuotaAttItemValue buildStarAttItemInstance(BuildStarAttItemParam param, QuotaContextStd contextstd) {
        QTLineDetail detail = param.getDetail();

        String periodAttribtion = contextstd.getCircleRestVo().getAssignDate();
        AttItemSpecData attItemSpecData = contextstd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        Long attItemId = param.getAttItemId();
        // The spec is chosen for the chain date, so the same item id can resolve to different
        // specs on different dates.
        AttItemSpec starAttItemSpec = attItemSpecData.getByBidAndDate(attItemId, contextstd.getChainDate());

        QuotaAttItemInstance starQuotaAttItemInstance = new QuotaAttItemInstance(
                detail.getBid(),
                starAttItemSpec,
                detail.getGenValue(),
                AttitemUnitEnum.of(starAttItemSpec.getUnit()),
                QuotaAttItemType.STANDARD,
                QuotaDetailType.CUR_PERIOD_GEN,
                detail.getQtTypeId(),
                detail.getpCycleId(),
                detail.getPeriodNum(),
                periodAttribtion);
        starQuotaAttItemInstance.setGenEndDate(detail.getGenEndDate());
        starQuotaAttItemInstance.setGenStartDate(detail.getGenStartDate());
        starQuotaAttItemInstance.setOrgEndDay(param.getOrgEndLocal());
        starQuotaAttItemInstance.setAttFileBoId(detail.getAttFileBoId());

        // Carries the detail's cross-period start and end into the instance; only this star
        // builder sets them.
        starQuotaAttItemInstance.setChangeSatrt(detail.getCrossStartdate());
        starQuotaAttItemInstance.setChangeEnd(detail.getCrossEnddate());

        starQuotaAttItemInstance.setAttFileVId(detail.getAttFileVid());
        // Only business status "0" counts as in effect. Any other value, including null, marks the
        // item as having lost effect.
        QuotaAttItemStatus status = "0".equals(detail.getBusstatus()) ? QuotaAttItemStatus.EFFECT : QuotaAttItemStatus.LOSE_EFFECT;
        starQuotaAttItemInstance.setStatus(status);

        QuotaAttItemValue starAttItemValue = QuotaAttItemValue.builder().
                attItemInstance(starQuotaAttItemInstance).
                build();
        starAttItemValue.setMatchedRule(param.getQtCalRule());
        QTGenConfig genConfig = param.getGenConfig();
        // Records the generation config id and then its cycle set as evaluation rules, each tagged
        // with its entity name.
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getId(), WTP_QTGENCONFIG));
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getCycSet(),
                "wtbd_cycset"));
        return starAttItemValue;
    }


    /**
     * Unlike the star builder, this takes its inputs as separate arguments. It sets the
     * organisation end day to the context's chain date, sets no cross-period dates, and records
     * only the generation config as its evaluation rule.
     */
    public QuotaAttItemValue buildOutAttItemInstance(QTLineDetail detail, QTGenConfig genConfig, IEntity qtCalRule, QuotaContextStd contextstd, Long attItemId) {

        String periodAttribtion = contextstd.getCircleRestVo().getAssignDate();
        AttItemSpecData attItemSpecData = contextstd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, contextstd.getChainDate());

        QuotaAttItemInstance outQuotaAttItemInstance = new QuotaAttItemInstance(
                detail.getBid(),
                attItemSpec,
                detail.getNoUseGenValue(),
                AttitemUnitEnum.of(attItemSpec.getUnit()),
                QuotaAttItemType.EXCEEDING,
                QuotaDetailType.CUR_PERIOD_GEN,
                detail.getQtTypeId(),
                detail.getpCycleId(),
                detail.getPeriodNum(),
                periodAttribtion);

        outQuotaAttItemInstance.setGenEndDate(detail.getGenEndDate());
        outQuotaAttItemInstance.setGenStartDate(detail.getGenStartDate());
        // Same status rule as the star builder: only "0" is in effect.
        QuotaAttItemStatus status = "0".equals(detail.getBusstatus()) ? QuotaAttItemStatus.EFFECT : QuotaAttItemStatus.LOSE_EFFECT;
        outQuotaAttItemInstance.setStatus(status);
        outQuotaAttItemInstance.setOrgEndDay(contextstd.getChainDate());
        outQuotaAttItemInstance.setAttFileVId(detail.getAttFileVid());
        outQuotaAttItemInstance.setAttFileBoId(detail.getAttFileBoId());
        QuotaAttItemValue outAttItemValue = QuotaAttItemValue.builder().
                attItemInstance(outQuotaAttItemInstance).
                build();
        outAttItemValue.setMatchedRule(qtCalRule);
        outAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getId(), WTP_QTGENCONFIG));
        return outAttItemValue;
    }

}
