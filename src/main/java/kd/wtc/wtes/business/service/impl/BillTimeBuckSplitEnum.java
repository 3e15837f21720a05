/*
 * Maps, for each bill type used in time-bucket splitting, the field names that hold the employee,
 * start and end date, bill category, start and end method, and owning date.
 */
package kd.wtc.wtes.business.service.impl;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * @Description 定义单据时段切分中各项入参对应的字段
 **/
public enum BillTimeBuckSplitEnum {
    /**
     * The business-trip description is a message template whose {0} is filled with the trip bill
     * type; its fields are read from the bill header.
     */
    TL_BILL_PRAM(new MultiLangEnumBridge("{0}单入参", "BillTimeBuckSplitEnum_0", "wtc-wtes-business", new Object[]{BillTypeEnum.EVECTIONBILL}),
            "employee.id", "startdate", "enddate", "busitriptype.id", "startmethod", "endmethod", "owndate"),//出差单
    /**
     * Leave bills read their dates, leave type and methods from entry-level fields, hence the
     * entry prefix, while employee and owning date stay top level.
     */
    VA_BILL_PRAM(new MultiLangEnumBridge("休假单入参", "BillTimeBuckSplitEnum_1", "wtc-wtes-business"),
            "employee.id", "entrystartdate", "entryenddate", "entryvacationtype.id", "entrystartmethod", "entryendmethod", "owndate");

    public final MultiLangEnumBridge desc;

    public final String employeeBoId;

    public final String startDate;

    public final String endDate;

    public final String billType;

    public final String startUnitType;

    public final String endUnitType;

    public final String ownDate;

    /**
     * Values are stored as public final fields, so callers read the property paths directly
     * instead of through getters.
     */
    BillTimeBuckSplitEnum(MultiLangEnumBridge desc, String employeeBoId, String startDate, String endDate, String billType, String startUnitType, String endUnitType, String ownDate) {
        this.desc = desc;
        this.employeeBoId = employeeBoId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.billType = billType;
        this.startUnitType = startUnitType;
        this.endUnitType = endUnitType;
        this.ownDate = ownDate;
    }

}
