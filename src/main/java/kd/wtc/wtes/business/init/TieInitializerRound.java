/*
 * Loads every rounding rule (wtbd_roundrule) as a RoundWrapper by rule id through RoundServiceImpl,
 * which memoizes them in TieInitializerCache while the rules are unchanged, under ROUND_SPEC.
 */
package kd.wtc.wtes.business.init;

import java.util.HashMap;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.service.IRoundService;
import kd.wtc.wtes.business.service.RoundServiceImpl;

/**
 * 舍入规则初始化
 */
public class TieInitializerRound implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        IRoundService roundService = WTCAppContextHelper.getBean(RoundServiceImpl.class);
        // A copy, so a run never shares the cached map with later runs.
        return InitParamResult.success(new HashMap<>(roundService.queryAllRoundRule()));
    }

    @Override
    public String category() {
        return "ROUND_SPEC";
    }
}
