/* Stand-in for the wtbs base module: attendance bill kinds with their display names (toString gives the name). */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    VACATIONBILL("休假单", "wtabm_vaapply"),
    OVERTIMEBILL("加班单", "wtom_overtimeapplybill"),
    EVECTIONBILL("出差单", "wtam_busitripbill"),
    SUPSIGNBILL("补签单", "wtpm_supsignpc");

    private final String billName;
    private final String entityNumber;

    BillTypeEnum(String billName, String entityNumber) {
        this.billName = billName;
        this.entityNumber = entityNumber;
    }

    public String getBillName() {
        return ResManager.loadKDString(billName, "BillTypeEnum_" + name(), "wtc-wtbs-common");
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    @Override
    public String toString() {
        return getBillName();
    }
}
