/* Stand-in for the extension SDK (kd.sdk.wtc): one attendance-period item value exchanged with period plugins. */
package kd.sdk.wtc.wtes.business.tie.model.attitem;

import java.math.BigDecimal;

public class PeriodAttItemInstanceExt {
    private final AttItemSpecExt attItemSpecExt;
    private final BigDecimal itemValue;

    public PeriodAttItemInstanceExt(AttItemSpecExt attItemSpecExt, BigDecimal itemValue) {
        this.attItemSpecExt = attItemSpecExt;
        this.itemValue = itemValue;
    }

    public AttItemSpecExt getAttItemSpecExt() {
        return attItemSpecExt;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    @Override
    public String toString() {
        return "PeriodAttItemInstanceExt{bid=" + (attItemSpecExt == null ? null : attItemSpecExt.getBid())
                + ", itemValue=" + itemValue + '}';
    }
}
