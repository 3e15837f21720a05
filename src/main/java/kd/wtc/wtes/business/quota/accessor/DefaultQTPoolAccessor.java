/*
 * Gives the quota engine unfiltered access to the quota pool: every lookup goes straight to the
 * wrapped QTPoolHolder, and the result comes back as the holder returned it. QTPoolAccessorFactory
 * returns this class for all cases that are not parental leave, and also when its inputs are
 * missing.
 */
package kd.wtc.wtes.business.quota.accessor;

import java.util.List;
import java.util.Set;

import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class DefaultQTPoolAccessor implements QTPoolAccessor {

    /**
     * Taken as given by the factory, which passes it through even when it is null.
     */
    private final QTPoolHolder qtPoolHolder;

    public DefaultQTPoolAccessor(QTPoolHolder qtPoolHolder) {
        this.qtPoolHolder = qtPoolHolder;
    }

    @Override
    public List<QTLineDetail> getOldDetails(Long attFileBoId, int periodNum, Long qtTypeId) {
        // Returns the holder's list itself; this class neither copies nor filters it.
        return qtPoolHolder.getQtPoolByFileBoId(attFileBoId, periodNum, qtTypeId);
    }

    @Override
    public List<QTLineDetail> getLastCalLine(DetailLogicKey curDetailLogicKey, String source) {
        return qtPoolHolder.getLastCalLine(curDetailLogicKey, source);
    }

    @Override
    public Set<Long> getOldDBLineDetailIds(DetailLogicKey key) {
        return qtPoolHolder.getOldDBLineDetailId(key);
    }

    @Override
    public QTTieLineDetail[] getOldQTTieLineDetails(Long attFileBoId, Long qtTypeId, long cycSetId, int periodNum) {
        return qtPoolHolder.getOldQTTieLineDetail(attFileBoId, qtTypeId, cycSetId, periodNum);
    }

    @Override
    public List<QTLineDetail> getBeforeCurPeriodNumQtPool(Long attFileBoId, int periodNum, Long qtTypeId) {
        return qtPoolHolder.getBeforeCurPeriodNumQtPool(attFileBoId, periodNum, qtTypeId);
    }
}
