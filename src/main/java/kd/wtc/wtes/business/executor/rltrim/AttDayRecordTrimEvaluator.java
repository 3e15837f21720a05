/*
 * The daily counterpart of AttPeriodRecordTrim: applies the person's day revisions of type "trim"
 * for the chain date (ATT_RECORD_TRIM) to the day's item values. Each revision adds its value to
 * the item's latest value through AttRecordTrimUtil; the adjusted value replaces the item in the
 * records and carries the before/after results of all revisions applied to it (wtte_daymovedetail).
 */
package kd.wtc.wtes.business.executor.rltrim;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 日明细考勤记录调整
 */
public class AttDayRecordTrimEvaluator implements TieEvaluatorStd {

    /**
     * Revisions whose trim type is not this value are skipped.
     */
    private static final String TRIM = "trim";

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // A non-null result from the validation ends the step at once and is returned as the
        // step's result, before any revision is read.
        TieDataResultStd invalid = AttRecordTrimUtil.vailte(context);
        if (invalid != null) {
            return invalid;
        }
        LocalDate chainDate = context.getChainDate();
        ShiftSpec shiftSpec = ContextUtil.getCurrentShiftTable(context).getShiftSpec(chainDate);
        // Item values produced so far in the chain, keyed by item bid; they are the starting point
        // for the first revision of each item.
        Map<Long, AttItemValue> values = context.getAllHandleResultAttItemValueMap(dataNodes);
        // Holds the latest adjusted value per item bid; insertion order makes the result list
        // items in the order their first revision was met.
        Map<Long, AttItemValue> trimmed = new LinkedHashMap<>();
        for (AttRecordAdjust adjust : ContextUtil.getAttRecordTrimtData(context).getAttRecordTrim().getAttDayRecordAdjustList()) {
            // Only revisions of this person, for the chain date and of trim type apply.
            if (adjust.getAttPersonId() != context.getAttPersonId() || !chainDate.equals(adjust.getCalculateDate())
                    || !TRIM.equals(adjust.getTrimType())) {
                continue;
            }
            AttItemSpec spec = ContextUtil.getAttItemSpecData(context).getByBidAndDate(adjust.getItemId(), chainDate);
            // A revision whose item has no definition valid on the chain date is ignored.
            if (spec == null) {
                continue;
            }
            // Once an item was adjusted in this loop, the next revision builds on that value, so
            // revisions stack: an item at 8 with revisions +1 and +2 ends at 11.
            AttItemValue cur = trimmed.containsKey(spec.getBid()) ? trimmed.get(spec.getBid()) : values.get(spec.getBid());
            boolean upNode = trimmed.containsKey(spec.getBid());
            BigDecimal before = null;
            if (cur != null) {
                AttItemInstance instance = cur.getAttItemInstance();
                // The base is the previous revision's after value, else the item value for unit
                // "time", else the second decimal; it stays null when the item has no value yet.
                before = upNode ? instance.getAttRecordTrimResult().getValueAfter()
                        : "time".equals(adjust.getItemUnit()) ? instance.getItemValue() : instance.getSecondDecimal();
            }
            AttItemValue next = AttRecordTrimUtil.builtAttitemValueWithParent(spec, adjust, before, cur, shiftSpec, true, upNode, null);
            List<AttRecordTrimResult> results = next.getAttItemInstance().getAttRecordTrimResultList();
            // The earlier revisions' results are added before this revision's own.
            if (upNode) {
                results.addAll(cur.getAttItemInstance().getAttRecordTrimResultList());
            }
            results.add(next.getAttItemInstance().getAttRecordTrimResult());
            trimmed.put(spec.getBid(), next);
        }
        // Only items that got a revision are in the result.
        return TieDataResultStd.success(new ArrayList<>(trimmed.values()));
    }
}
