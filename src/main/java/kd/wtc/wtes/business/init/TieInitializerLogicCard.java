/*
 * Loads the effective multi-shot and single-shot logic cards of the run's persons and dates
 * (wtpm_multicard, wtpm_oncecard) into a LogicCardData under LOGIC_CARD. The cards are matched
 * against the files of ATT_FILE, so that key must come from an earlier group.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * 逻辑卡初始化
 */
public class TieInitializerLogicCard implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        return InitParamResult.success(new LogicCardData(initRequest));
    }

    @Override
    public String category() {
        return "LOGIC_CARD";
    }
}
