/*
 * Loads the supplementary cards the count limits of supplementary-card rules are checked against
 * (AdCalcDataModel: per person and belong date, over the widest week, month and attendance-period
 * window around the run) under PUNCHCARD_DATA. Needs ATT_PERIOD from an earlier group.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.rlad.AdCalcDataModel;

/**
 * 补签卡数据初始化
 */
public class TieInitializerPunchCardData implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        AdCalcDataModel adCalcDataModel = new AdCalcDataModel();
        adCalcDataModel.initOriginalCard(initRequest);
        return InitParamResult.success(adCalcDataModel);
    }

    @Override
    public String category() {
        return "PUNCHCARD_DATA";
    }
}
