/*
 * Defines the quota-pool lookups the quota engine uses for existing line details: by file bid,
 * period and quota type, by detail logic key, and for tie-line details within a cycle set.
 * Implementations may narrow what the pool returns.
 */
package kd.wtc.wtes.business.quota.accessor;

import java.util.List;
import java.util.Set;

import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public interface QTPoolAccessor {

    List<QTLineDetail> getOldDetails(Long attFileBoId, int periodNum, Long qtTypeId);

    List<QTLineDetail> getLastCalLine(DetailLogicKey curDetailLogicKey, String source);

    Set<Long> getOldDBLineDetailIds(DetailLogicKey key);

    /**
     * The cycle-set id is a primitive long, so unlike the other ids it cannot be null.
     */
    QTTieLineDetail[] getOldQTTieLineDetails(Long attFileBoId, Long qtTypeId, long cycSetId, int periodNum);

    List<QTLineDetail> getBeforeCurPeriodNumQtPool(Long attFileBoId, int periodNum, Long qtTypeId);
}
