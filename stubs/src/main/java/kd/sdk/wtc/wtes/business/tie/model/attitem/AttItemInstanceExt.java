/* Stand-in for the extension SDK (kd.sdk.wtc): one attendance item value (value, days, seconds) exchanged with daily plugins. */
package kd.sdk.wtc.wtes.business.tie.model.attitem;

import java.math.BigDecimal;

public class AttItemInstanceExt {
    private final AttItemSpecExt attItemSpecExt;
    private final BigDecimal itemValue;
    private final BigDecimal day;
    private final BigDecimal secondDecimal;

    public AttItemInstanceExt(AttItemSpecExt attItemSpecExt, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal) {
        this.attItemSpecExt = attItemSpecExt;
        this.itemValue = itemValue;
        this.day = day;
        this.secondDecimal = secondDecimal;
    }

    public AttItemSpecExt getAttItemSpecExt() {
        return attItemSpecExt;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public BigDecimal getDay() {
        return day;
    }

    public BigDecimal getSecondDecimal() {
        return secondDecimal;
    }

    @Override
    public String toString() {
        return "AttItemInstanceExt{bid=" + (attItemSpecExt == null ? null : attItemSpecExt.getBid())
                + ", itemValue=" + itemValue + ", day=" + day + ", second=" + secondDecimal + '}';
    }
}
