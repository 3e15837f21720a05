/*
 * What an employee already confirmed for one stored exception record: the record id, the
 * confirmation operation and the item value confirmed. Loaded before a recalculation so the new
 * exception records can keep the confirmation.
 */
package kd.wtc.wtes.business.model;

import java.math.BigDecimal;

import kd.wtc.wtbs.wtte.common.enums.ExConfirmOperateTypeEnum;

public class ExConfirmInfo {

    private long id;

    private ExConfirmOperateTypeEnum exConfirmOperateTypeEnum;

    private BigDecimal attItemValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ExConfirmOperateTypeEnum getExConfirmOperateTypeEnum() {
        return exConfirmOperateTypeEnum;
    }

    public void setExConfirmOperateTypeEnum(ExConfirmOperateTypeEnum exConfirmOperateTypeEnum) {
        this.exConfirmOperateTypeEnum = exConfirmOperateTypeEnum;
    }

    public BigDecimal getAttItemValue() {
        return attItemValue;
    }

    public void setAttItemValue(BigDecimal attItemValue) {
        this.attItemValue = attItemValue;
    }
}
