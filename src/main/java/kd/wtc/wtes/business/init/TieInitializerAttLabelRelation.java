/*
 * Loads the label relations of attendance items: each row of the plain entity wtbd_attitemlabel
 * (label = a time pair's label, i.e. its punch-card tag code or else its shift time-bucket property
 * code; attitem = the attendance item, by its business id) adds the item to its label. Kept as
 * AttItemLabelConfigData under ATT_LABEL_RELATION, where AttendItemUtils maps time pairs to items.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigData;

/**
 * 考勤项目标签关系初始化
 */
public class TieInitializerAttLabelRelation implements TieParamInitializer {

    private static final String ATT_ITEM_LABEL = "wtbd_attitemlabel";

    @Override
    public InitParamResult init(InitParam initRequest) {
        DynamicObject[] rows = new HRBaseServiceHelper(ATT_ITEM_LABEL).loadDynamicObjectArray(new QFilter[0]);
        Map<String, List<Long>> labelAttItemMap = new HashMap<>(16);
        for (DynamicObject row : rows) {
            List<Long> bids = labelAttItemMap.computeIfAbsent(row.getString("label"), key -> new ArrayList<>(4));
            long bid = row.getLong("attitem.id");
            if (!bids.contains(bid)) {
                bids.add(bid);
            }
        }
        return InitParamResult.success(new AttItemLabelConfigData(labelAttItemMap));
    }

    @Override
    public String category() {
        return "ATT_LABEL_RELATION";
    }
}
