/* Stand-in for the wtp module (kd.wtc.wtp): a deduction rule: the order in which quota types are drawn on. */
package kd.wtc.wtp.business.cumulate.calculate.model;

import java.util.ArrayList;
import java.util.List;

public class QTDeductRule {
    private long id;
    private List<QTType> deductOrder = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<QTType> getDeductOrder() {
        return deductOrder;
    }
}
