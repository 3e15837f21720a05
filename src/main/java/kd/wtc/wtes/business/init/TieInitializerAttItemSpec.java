/*
 * Loads the versions of every attendance item (wtbd_attitem rows that are not the current-version
 * row) as AttItemSpec time sequences by item bid: AttItemSpecData under ATT_ITEM_SPEC. All versions
 * are kept, since quota carry-over and period summaries look up items outside the run's dates.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.attitem.DataType;

/**
 * 考勤项目初始化
 */
public class TieInitializerAttItemSpec implements TieParamInitializer {

    private static final String ATT_ITEM = "wtbd_attitem";

    @Override
    public InitParamResult init(InitParam initRequest) {
        DynamicObject[] itemDys = new HRBaseServiceHelper(ATT_ITEM).loadDynamicObjectArray(
                new QFilter[]{new QFilter("iscurrentversion", "=", Boolean.FALSE)});
        Map<Long, List<AttItemSpec>> versionMap = new HashMap<>(16);
        for (DynamicObject itemDy : itemDys) {
            AttItemSpec spec = toAttItemSpec(itemDy);
            versionMap.computeIfAbsent(spec.getBid(), key -> new ArrayList<>(4)).add(spec);
        }
        Map<Long, TimeSeqBo<AttItemSpec>> attItemSpecMap = new HashMap<>(versionMap.size());
        versionMap.forEach((bid, versions) -> attItemSpecMap.put(bid, TimeSeqBo.ofMultiTimeSeq(versions)));
        return InitParamResult.success(new AttItemSpecData(attItemSpecMap));
    }

    /**
     * A row without boid is an item of its own (bid = id). Besides the version fields it reads name,
     * datatype (1 duration, 0 times; duration when empty), itemtype, unit, dataaccuracy,
     * precisiontail, transfertype, lasttermitem, lastyearitem, iscombo, comboitems (multi-select of
     * items), issalaryitem, isoriginalitem, ispersistence, isaccumulation and accumulationset
     * (with its dimension and cycset).
     */
    private AttItemSpec toAttItemSpec(DynamicObject itemDy) {
        long id = itemDy.getLong("id");
        long boId = itemDy.getLong("boid");
        TimeSeqInfoImpl timeSeqInfo = TimeSeqInfoImpl.with().bid(boId == 0L ? id : boId).id(id)
                .number(itemDy.getString("number"))
                .bsed(WTCDateUtils.toLocalDate(itemDy.getDate("bsed")))
                .blsed(WTCDateUtils.toLocalDate(itemDy.getDate("bsled"))).build();
        DataType dataType = DataType.of(itemDy.getString("datatype"));
        List<Long> comboItemBids = new ArrayList<>(4);
        for (DynamicObject comboDy : itemDy.getDynamicObjectCollection("comboitems")) {
            comboItemBids.add(comboDy.getLong("fbasedataid_id"));
        }
        long accumulationSet = itemDy.getLong("accumulationset.id");
        long cycSet = itemDy.getLong("accumulationset.cycset.id");
        return AttItemSpec.withTimeSeq(timeSeqInfo)
                .name(itemDy.getString("name"))
                .dataType(dataType == null ? DataType.DURATION : dataType)
                .itemType(itemDy.getString("itemtype"))
                .unit(itemDy.getString("unit"))
                .dataAccuracy(itemDy.getInt("dataaccuracy"))
                .precisionTail(itemDy.getString("precisiontail"))
                .transferType(itemDy.getString("transfertype"))
                .lastTermItemBid(itemDy.getLong("lasttermitem.id"))
                .lastYearItemBid(itemDy.getLong("lastyearitem.id"))
                .combo(itemDy.getBoolean("iscombo"))
                .comboItemBids(comboItemBids)
                .salaryItem(itemDy.getBoolean("issalaryitem"))
                .originalItem(itemDy.getBoolean("isoriginalitem"))
                .persistence(itemDy.getBoolean("ispersistence"))
                .isAccumulation(itemDy.getBoolean("isaccumulation"))
                .accumulationSet(accumulationSet == 0L ? null : accumulationSet)
                .dimension(itemDy.getString("accumulationset.dimension"))
                .cycSet(cycSet == 0L ? null : cycSet)
                .build();
    }

    @Override
    public String category() {
        return "ATT_ITEM_SPEC";
    }
}
