/*
 * Loads the approved quota detail modifications (wtte_quotadetailmdfy, status C) of the request's
 * files and quota types into a QTDetailAdjustTable under QT_DETAIL_ADJUST: the modifications by
 * file bid, and the departure-conversion flags (dpconvert) by quota detail id and by rule key. In
 * deduct-chain account mode an empty table is returned at once.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;

/**
 * 假期明细调整
 */
public class TieInitQTDetailAdjustForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // The three maps are created and attached to the table first, so both the deduct-chain
        // return and the normal path give a table with non-null maps.
        QTDetailAdjustTable table = new QTDetailAdjustTable();
        Map<Long, List<QTDetailAdjust>> adjustMap = new HashMap<>(16);
        Map<Long, Boolean> convertById = new HashMap<>(16);
        Map<String, Boolean> convertByRule = new HashMap<>(16);
        table.setQtDetailAdjustMap(adjustMap);
        table.setDetailConvertById(convertById);
        table.setDetailConvertByRule(convertByRule);
        // In deduct-chain account mode no query runs and the table's maps stay empty.
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.success(table);
        }
        // The quota types to query are the regular ones followed by the dynamic ones; a null or
        // empty list of either kind is skipped.
        List<Long> qtTypes = new ArrayList<>(16);
        if (WTCCollections.isNotEmpty(initRequest.getRequest().getRegQtTypeIds())) {
            qtTypes.addAll(initRequest.getRequest().getRegQtTypeIds());
        }
        if (WTCCollections.isNotEmpty(initRequest.getRequest().getDyQtTypeIds())) {
            qtTypes.addAll(initRequest.getRequest().getDyQtTypeIds());
        }
        // A set, so a file bid that appears in several person ranges is queried only once.
        Set<Long> attFileBoIds = new HashSet<>(16);
        for (AttPersonRange attPersonRange : initRequest.getAttSubjects()) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        QFilter[] qFilters = {new QFilter("attfileid.boid", "in", attFileBoIds), new QFilter("qttypeid", "in", qtTypes),
                new QFilter("status", "=", "C")};
        DynamicObject[] adjustDys = new HRBaseServiceHelper("wtte_quotadetailmdfy").loadDynamicObjectArray(qFilters);
        for (DynamicObject adjustDy : adjustDys) {
            QTDetailAdjust adjust = buildQTDetailAdjust(adjustDy);
            // Modifications are grouped by file bid in load order, and the list for a bid is
            // created when its first row arrives.
            adjustMap.computeIfAbsent(adjust.getAttFileBoId(), key -> new ArrayList<>(4)).add(adjust);
            Object dpConvert = adjustDy.get("dpconvert");
            // Rows whose dpconvert field is null add nothing to either flag map, though they are
            // still in the modification map.
            if (dpConvert != null) {
                boolean convert = adjustDy.getBoolean("dpconvert");
                // A zero detail id is left out of the by-id map and recorded only under the rule
                // key.
                if (adjust.getQtDetailId() != 0L) {
                    convertById.put(adjust.getQtDetailId(), convert);
                }
                // Map.put replaces an earlier value, so when two rows share a rule key, or a
                // detail id above, the row loaded later decides the flag.
                convertByRule.put(ruleKey(adjust, adjustDy), convert);
            }
        }
        return QuotaInitParamResult.success(table);
    }

    private QTDetailAdjust buildQTDetailAdjust(DynamicObject adjustDy) {
        QTDetailAdjust adjust = new QTDetailAdjust();
        adjust.setId(adjustDy.getLong("id"));
        adjust.setAttFileBoId(adjustDy.getLong("attfileid.boid"));
        adjust.setCreateTime(adjustDy.getDate("createtime"));
        adjust.setQttype(adjustDy.getLong("qttypeid.id"));
        adjust.setPeriodCircle(adjustDy.getLong("periodcircleid.id"));
        adjust.setPeriodNum(adjustDy.getLong("periodnum"));
        adjust.setQtDetailId(adjustDy.getLong("qtdetailid.id"));
        adjust.setSource(adjustDy.getString("source"));
        adjust.setMdfyMethod(adjustDy.getString("mdfymethod"));
        adjust.setMdfyValue(adjustDy.getBigDecimal("mdfyvalue"));
        return adjust;
    }

    /**
     * Same layout as the generation step's rule key, including its date pattern.
     */
    private String ruleKey(QTDetailAdjust adjust, DynamicObject adjustDy) {
        // File bid, quota type, period circle and period number joined by underscores, e.g. file
        // 100, type 200, circle 300 and number 1 give "100_200_300_1"; when crossday is set, that
        // date in the yyyy.MM.dd pattern is appended after one more underscore.
        String key = adjust.getAttFileBoId() + "_" + adjust.getQttype() + "_" + adjust.getPeriodCircle() + "_" + adjust.getPeriodNum();
        return adjustDy.getDate("crossday") == null ? key : key + "_" + WTCDateUtils.date2Str(adjustDy.getDate("crossday"), "yyyy.MM.dd");
    }

    @Override
    public String category() {
        // The key under which the table is stored in the init parameters.
        return "QT_DETAIL_ADJUST";
    }
}
