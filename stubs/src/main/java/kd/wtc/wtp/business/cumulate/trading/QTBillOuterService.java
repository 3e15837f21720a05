/* Stand-in for the wtp module (kd.wtc.wtp): moves bill deductions from a period's stored quota lines onto the lines recalculated for it. */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public final class QTBillOuterService {
    private QTBillOuterService() {
    }

    /**
     * Deal details on a stored line that matches a new line (matchMap: old bid to new bid) move to
     * the new line; details on stored lines that are gone are dropped. Each new line then carries
     * as used value what the deals take from it, beyond its usable value as overdraft. Stored lines
     * no longer present, and every stored line of a key in needDelDetailLK, are deleted.
     */
    public static void evacuation(List<QTBillDeal> billDeals, List<QTLineDetail> lines, Set<Long> oldDBLineDetailIds,
                                  Set<DetailLogicKey> needDelDetailLK, QTRuntime runtime, Map<Long, Long> matchMap) {
        Set<Long> currentBids = new HashSet<>();
        for (QTLineDetail line : lines) {
            currentBids.add(line.getBid());
        }
        Map<Long, BigDecimal> usedByLine = new HashMap<>();
        for (QTBillDeal deal : billDeals) {
            boolean changed = false;
            for (QTBillEntryDeal entryDeal : deal.getEntryDealList()) {
                Iterator<QTBillEntryDealDetail> it = entryDeal.getDetailList().iterator();
                while (it.hasNext()) {
                    QTBillEntryDealDetail detail = it.next();
                    long target = detail.getQtSummaryDetailId();
                    Long moved = matchMap.get(target);
                    if (moved != null) {
                        detail.setQtSummaryDetailId(moved);
                        target = moved;
                        changed = true;
                    } else if (!currentBids.contains(target)) {
                        it.remove();
                        changed = true;
                        continue;
                    }
                    usedByLine.merge(target, QTDeductService.nz(detail.getValue()), BigDecimal::add);
                }
            }
            if (changed) {
                runtime.putBillDeal(deal);
            }
        }
        for (QTLineDetail line : lines) {
            BigDecimal used = usedByLine.getOrDefault(line.getBid(), BigDecimal.ZERO);
            BigDecimal usable = QTDeductService.nz(line.getUsableValue()).add(QTDeductService.nz(line.getUsedValue()))
                    .subtract(QTDeductService.nz(line.getUseOdValue())).subtract(used);
            line.setUsedValue(used);
            if (usable.signum() < 0) {
                line.setUseOdValue(usable.negate());
                usable = BigDecimal.ZERO;
            } else {
                line.setUseOdValue(BigDecimal.ZERO);
            }
            line.setUsableValue(usable);
        }
        Set<Long> drop = new HashSet<>();
        for (Long oldBid : oldDBLineDetailIds) {
            if (!currentBids.contains(oldBid)) {
                drop.add(oldBid);
            }
        }
        if (needDelDetailLK != null && !needDelDetailLK.isEmpty()) {
            for (QTLineDetail pooled : runtime.getPoolLines()) {
                if (!currentBids.contains(pooled.getBid()) && needDelDetailLK.contains(new DetailLogicKey(pooled))) {
                    drop.add(pooled.getBid());
                }
            }
        }
        runtime.markDelete(drop);
        runtime.plusPoolAndMarkDirty(lines);
    }
}
