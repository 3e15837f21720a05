/*
 * Keeps track of the quota items a quota line detail stops referring to when it is regenerated in
 * a run, so that the run-time cache can delete them when it flushes. A regenerated detail remembers
 * its item references and drops its derived values (everything but the generated value and what
 * bills took); at flush the remembered and the deduction item ids are poured into the delete set
 * before the new items are written back onto the detail.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public final class QuotaDetailClearUtils {

    /**
     * Item ids a regenerated detail referred to before, per detail object.
     */
    private static final Map<QTLineDetail, Set<Long>> OLD_REFER_IDS = Collections.synchronizedMap(new WeakHashMap<>(64));

    private QuotaDetailClearUtils() {
    }

    /**
     * Adds the item id the getter reads from the detail to the set, unless it is 0.
     */
    public static void addOldReferId(Set<Long> needDelQuotaDetailId, Function<QTLineDetail, Long> idGetter, QTLineDetail qtLineDetail) {
        Long id = idGetter.apply(qtLineDetail);
        if (id != null && id != 0L) {
            needDelQuotaDetailId.add(id);
        }
    }

    /**
     * Moves the item ids remembered for the detail into the set and forgets them.
     */
    public static void pourAllOldReferId(QTLineDetail qtLineDetail, Set<Long> needDelQuotaDetailId) {
        Set<Long> oldIds = OLD_REFER_IDS.remove(qtLineDetail);
        if (oldIds != null) {
            needDelQuotaDetailId.addAll(oldIds);
        }
    }

    /**
     * Queues the items of what bills took from the detail (used, frozen, overdrawn, invalid) for
     * deletion and clears the references; the items of this run refill them.
     */
    public static void pourDeductItem(QTLineDetail qtLineDetail, Set<Long> needDelQuotaDetailId) {
        addOldReferId(needDelQuotaDetailId, QTLineDetail::getUsedValueId, qtLineDetail);
        addOldReferId(needDelQuotaDetailId, QTLineDetail::getFreezeValueId, qtLineDetail);
        addOldReferId(needDelQuotaDetailId, QTLineDetail::getUseOdValueId, qtLineDetail);
        addOldReferId(needDelQuotaDetailId, QTLineDetail::getInvalidValueId, qtLineDetail);
        qtLineDetail.setUsedValueId(0L);
        qtLineDetail.setFreezeValueId(0L);
        qtLineDetail.setUseOdValueId(0L);
        qtLineDetail.setInvalidValueId(0L);
    }

    /**
     * Remembers the items the detail refers to and clears those references together with every
     * derived value, keeping the generated value and the deducted values; the steps of the run
     * compute them again.
     */
    public static void rememberOldReferAndClearNoGenValue(QTLineDetail qtLineDetail) {
        Set<Long> oldIds = new HashSet<>(16);
        addOldReferId(oldIds, QTLineDetail::getGenValueId, qtLineDetail);
        addOldReferId(oldIds, QTLineDetail::getOwnValueId, qtLineDetail);
        addOldReferId(oldIds, QTLineDetail::getOwnOdValueId, qtLineDetail);
        addOldReferId(oldIds, QTLineDetail::getNoUseGenValueId, qtLineDetail);
        addOldReferId(oldIds, QTLineDetail::getBalanceId, qtLineDetail);
        addOldReferId(oldIds, QTLineDetail::getUsableValueId, qtLineDetail);
        addOldReferId(oldIds, QTLineDetail::getCanBeOdValueId, qtLineDetail);
        addOldReferId(oldIds, QTLineDetail::getFmCdInvalidValueId, qtLineDetail);
        if (!oldIds.isEmpty()) {
            OLD_REFER_IDS.computeIfAbsent(qtLineDetail, key -> new HashSet<>(16)).addAll(oldIds);
        }
        qtLineDetail.setGenValueId(0L);
        qtLineDetail.setOwnValueId(0L);
        qtLineDetail.setOwnOdValueId(0L);
        qtLineDetail.setNoUseGenValueId(0L);
        qtLineDetail.setBalanceId(0L);
        qtLineDetail.setUsableValueId(0L);
        qtLineDetail.setCanBeOdValueId(0L);
        qtLineDetail.setFmCdInvalidValueId(0L);

        qtLineDetail.setOwnValue(BigDecimal.ZERO);
        qtLineDetail.setOwnOdValue(BigDecimal.ZERO);
        qtLineDetail.setNoUseGenValue(BigDecimal.ZERO);
        qtLineDetail.setUsableValue(BigDecimal.ZERO);
        qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
        qtLineDetail.setBalance(BigDecimal.ZERO);
        qtLineDetail.setBalanceUseOdValue(BigDecimal.ZERO);
        qtLineDetail.setPastValue(BigDecimal.ZERO);
        qtLineDetail.setCarryDownedValue(BigDecimal.ZERO);
        qtLineDetail.setSettlementValue(BigDecimal.ZERO);
        qtLineDetail.setDepartValue(BigDecimal.ZERO);
        qtLineDetail.setCdCanBeOdValue(BigDecimal.ZERO);
        qtLineDetail.setCanBeodInvlidvalue(BigDecimal.ZERO);
        qtLineDetail.setFmCdInvalidValue(BigDecimal.ZERO);
    }
}
