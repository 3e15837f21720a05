/*
 * Holds the id of a quota line detail together with the ids of the items its values are written
 * back to. The constructor copies those ids from a QTLineDetail, and the getters expose them one
 * by one. pourAllReferId gathers the write-back ids into a caller's set so they can be handled
 * together.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Set;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @Description: 记录detail的反写项
 */
public class QTLineDetailItemRefer {
    /**
     * The detail's own id; pourAllReferId leaves it out and adds only the write-back item ids.
     */
    private long id;

    private long genValueId;
    private long ownValueId;
    private long ownOdValueId;
    private long noUseGenValueId;
    private long pastValueId;

    private long balanceId;

    private long carryDownedValueId;
    private long departValueItemId;
    private long settlementValueId;

    private long usableValueId;
    private long freezeValueId;
    private long usedValueId;

    private long invalidValueId;

    private long canBeOdValueId;
    private long useOdValueId;

    /**
     * Reads each id through the line's getters once, at construction, so later changes to the line
     * are not seen here. A null line throws NullPointerException on the first getter call.
     */
    public QTLineDetailItemRefer(QTLineDetail line){
        this.id = line.getId();
        this.genValueId = line.getGenValueId();
        this.ownValueId = line.getOwnValueId();
        this.ownOdValueId = line.getOwnOdValueId();
        this.noUseGenValueId = line.getNoUseGenValueId();
        this.balanceId = line.getBalanceId();
        this.usableValueId = line.getUsableValueId();
        this.freezeValueId = line.getFreezeValueId();
        this.usedValueId = line.getUsedValueId();
        this.invalidValueId = line.getInvalidValueId();
        this.canBeOdValueId = line.getCanBeOdValueId();
        this.useOdValueId = line.getUseOdValueId();
    }

    /**
     * Adds fifteen ids, each boxed to Long. The set absorbs duplicates: two fields that both hold
     * 7 give one entry, and an id already in the set stays there once. The caller owns the set,
     * which must accept additions.
     */
    public void pourAllReferId(Set<Long> coll){
        // 需要取到所有反写id
        coll.add(this.genValueId);
        coll.add(this.ownValueId);
        coll.add(this.ownOdValueId);
        coll.add(this.noUseGenValueId);
        coll.add(this.pastValueId);
        coll.add(this.balanceId);
        coll.add(this.carryDownedValueId);
        coll.add(this.departValueItemId);
        coll.add(this.settlementValueId);
        coll.add(this.usableValueId);
        coll.add(this.freezeValueId);
        coll.add(this.usedValueId);
        coll.add(this.invalidValueId);
        coll.add(this.canBeOdValueId);
        coll.add(this.useOdValueId);
    }

    public long getId() {
        return id;
    }

    public long getGenValueId() {
        return genValueId;
    }

    public long getOwnValueId() {
        return ownValueId;
    }

    public long getOwnOdValueId() {
        return ownOdValueId;
    }

    public long getNoUseGenValueId() {
        return noUseGenValueId;
    }

    public long getPastValueId() {
        return pastValueId;
    }

    public long getBalanceId() {
        return balanceId;
    }

    public long getCarryDownedValueId() {
        return carryDownedValueId;
    }

    public long getDepartValueItemId() {
        return departValueItemId;
    }

    public long getSettlementValueId() {
        return settlementValueId;
    }

    public long getUsableValueId() {
        return usableValueId;
    }

    public long getFreezeValueId() {
        return freezeValueId;
    }

    public long getUsedValueId() {
        return usedValueId;
    }

    public long getInvalidValueId() {
        return invalidValueId;
    }

    public long getCanBeOdValueId() {
        return canBeOdValueId;
    }

    public long getUseOdValueId() {
        return useOdValueId;
    }
}
