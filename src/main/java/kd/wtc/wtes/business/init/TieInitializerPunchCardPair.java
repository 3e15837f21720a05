/*
 * Loads the punch-card pair records (plain entity wtbd_punchcardpair: id, number) under
 * PUNCH_CARD_PAIR. The n-th pair of required punches of a shift is the pair with the n-th number;
 * the pair splitter numbers time buckets by them and exception records refer to them.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.base.PunchCardPair;

/**
 * 打卡段初始化
 */
public class TieInitializerPunchCardPair implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtbd_punchcardpair").loadDynamicObjectArray(new QFilter[0]);
        List<PunchCardPair> pairs = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            pairs.add(new PunchCardPair(row.getLong("id"), row.getString("number")));
        }
        return InitParamResult.success(pairs);
    }

    @Override
    public String category() {
        return "PUNCH_CARD_PAIR";
    }
}
