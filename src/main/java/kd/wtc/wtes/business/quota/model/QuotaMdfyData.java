/*
 * Pairs a BigDecimal change value with a list of ids. Both fields are package-private and
 * reachable directly in this package, and the setter keeps the caller's list, so later changes to
 * that list show here.
 */
package kd.wtc.wtes.business.quota.model;

import java.math.BigDecimal;
import java.util.List;

public class QuotaMdfyData {
    //修改量对应的例外ID
    List<Long> detailMdfyIds;
    //修改量值
    BigDecimal mdfyValue;

    public List<Long> getDetailMdfyIds() {
        return detailMdfyIds;
    }

    public void setDetailMdfyIds(List<Long> detailMdfyIds) {
        this.detailMdfyIds = detailMdfyIds;
    }

    public BigDecimal getMdfyValue() {
        return mdfyValue;
    }

    public void setMdfyValue(BigDecimal mdfyValue) {
        this.mdfyValue = mdfyValue;
    }
}
