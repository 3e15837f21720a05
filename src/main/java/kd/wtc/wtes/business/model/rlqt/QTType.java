/*
 * Extends Entity, which holds the id and number, with a unit, a name and a QTGenTypeEnum value,
 * all of which can be changed after construction.
 */
package kd.wtc.wtes.business.model.rlqt;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;

public class QTType extends Entity {

    private static final long serialVersionUID = -549826997276446445L;

    private QTUnitEnum unit;
    private String name;

    private QTGenTypeEnum qTGenTypeEnum;

    public QTType(long id, String number) {
        super(id, number);
    }

    public QTUnitEnum getUnit() {
        return unit;
    }

    /**
     * Returns this so the unit can be set in a chained call. The other setters return nothing.
     */
    public QTType setUnit(QTUnitEnum unit) {
        this.unit = unit;
        return this;
    }

    public QTGenTypeEnum getqTGenTypeEnum() {
        return qTGenTypeEnum;
    }

    public void setqTGenTypeEnum(QTGenTypeEnum qTGenTypeEnum) {
        this.qTGenTypeEnum = qTGenTypeEnum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
