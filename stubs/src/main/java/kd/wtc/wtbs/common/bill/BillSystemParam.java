/* Stand-in for the wtbs base module: the bill system parameters (only the supplement-card count mode is read). */
package kd.wtc.wtbs.common.bill;

public class BillSystemParam {

    private String supCountCalType;

    public String getSupCountCalType() {
        return supCountCalType;
    }

    public void setSupCountCalType(String supCountCalType) {
        this.supCountCalType = supCountCalType;
    }
}
