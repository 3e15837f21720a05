/* Stand-in for the wtbs base module: attendance bill kinds with their display names (toString gives the name). */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    EVECTIONBILL("出差单");

    private final String billName;

    BillTypeEnum(String billName) {
        this.billName = billName;
    }

    public String getBillName() {
        return ResManager.loadKDString(billName, "BillTypeEnum_" + name(), "wtc-wtbs-common");
    }

    @Override
    public String toString() {
        return getBillName();
    }
}
