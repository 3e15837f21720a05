/*
 * Enum form of the bill tag bit set. Each constant names one combination of the business trip,
 * vacation and overtime bits together with a multilingual label. The transition methods take a
 * constant and a bit change and map the resulting code back to the constant that has it. These
 * constants carry no bill ids, only the combination.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

public enum BillTagEnum {
    /**
     * Resource key suffixes follow declaration order rather than the code, so OVERTIME has code 4
     * but suffix _3. Labels containing {0} are given BillTypeEnum.EVECTIONBILL as their argument.
     */
    NO_STATUS(new MultiLangEnumBridge("无单据", BillTagEnum.class.getSimpleName() + "_0", "wtc-wtes-business")
            , 0),

    ON_BUSINESS(new MultiLangEnumBridge("{0}", BillTagEnum.class.getSimpleName() + "_1", "wtc-wtes-business",new Object[]{BillTypeEnum.EVECTIONBILL})
            , 1),

    VACATION(new MultiLangEnumBridge("休假", BillTagEnum.class.getSimpleName() + "_2", "wtc-wtes-business")
            , 2),

    OVERTIME(new MultiLangEnumBridge("加班", BillTagEnum.class.getSimpleName() + "_3", "wtc-wtes-business")
            , 4),

    /**
     * Combined codes reuse the codes of earlier constants, which works because those constants
     * already exist when this one is built. BUSINESS_VACATION is 1|2 = 3.
     */
    BUSINESS_VACATION(new MultiLangEnumBridge("{0}+休假", BillTagEnum.class.getSimpleName() + "_4", "wtc-wtes-business",new Object[]{BillTypeEnum.EVECTIONBILL})
            , ON_BUSINESS.code | VACATION.code),

    BUSINESS_OVERTIME(new MultiLangEnumBridge("{0}+加班", BillTagEnum.class.getSimpleName() + "_5", "wtc-wtes-business",new Object[]{BillTypeEnum.EVECTIONBILL})
            , ON_BUSINESS.code | OVERTIME.code),

    VACATION_OVERTIME(new MultiLangEnumBridge("休假+加班", BillTagEnum.class.getSimpleName() + "_6", "wtc-wtes-business")
            , VACATION.code | OVERTIME.code),

    BUSINESS_VACATION_OVERTIME(new MultiLangEnumBridge("休假+{0}+加班", BillTagEnum.class.getSimpleName() + "_7", "wtc-wtes-business",new Object[]{BillTypeEnum.EVECTIONBILL})
            , ON_BUSINESS.code | VACATION.code | OVERTIME.code);

    public MultiLangEnumBridge name;

    public final int code;

    BillTagEnum(MultiLangEnumBridge name, int code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Returns true when every bit of the argument's code is set here, so hasStatus(NO_STATUS) is
     * always true.
     */
    boolean hasStatus(BillTagEnum billTag) {
        return (billTag.code & this.code) == billTag.code;
    }

    /**
     * Searches all constants in order. Because codes 0..7 are all taken, any OR of the three bits
     * finds its constant, and any other value falls back to NO_STATUS. For example,
     * BUSINESS_VACATION.addOverTimeStatus() gives 3|4 = 7, which is BUSINESS_VACATION_OVERTIME.
     */
    BillTagEnum of(int code) {
        BillTagEnum[] billTagEnums = BillTagEnum.values();
        for (BillTagEnum billTagEnum : billTagEnums) {
            if (billTagEnum.code == code) return billTagEnum;
        }
        return NO_STATUS;
    }

    BillTagEnum addStatus(BillTagEnum status) {
        return of(this.code | status.code);
    }

    /**
     * XORs the codes. For example, VACATION_OVERTIME.clearVacationStatus() gives 6^2 = 4, which is
     * OVERTIME.
     */
    BillTagEnum clearStatus(BillTagEnum status) {
        return of(this.code ^ status.code);
    }

    BillTagEnum addBusinessStatus() {
        return addStatus(ON_BUSINESS);
    }

    BillTagEnum addVacationStatus() {
        return addStatus(VACATION);
    }

    BillTagEnum addOverTimeStatus() {
        return addStatus(OVERTIME);
    }

    BillTagEnum clearBusinessStatus() {
        return clearStatus(ON_BUSINESS);
    }

    BillTagEnum clearVacationStatus() {
        return clearStatus(VACATION);
    }

    BillTagEnum clearOverTimeStatus() {
        return clearStatus(OVERTIME);
    }

    public BillTagEnum switchAttendanceBillTag(AbstractCardPoint cardPoint) {
        BillTagEnum billTag;
        // 27/28: overtime start/end, 31/32: vacation start/end, 33/34: business trip start/end
        switch (cardPoint.getPointType()) {
            case 27:
                billTag = this.addOverTimeStatus();
                break;
            case 28:
                billTag = this.clearOverTimeStatus();
                break;
            case 31:
                billTag = this.addVacationStatus();
                break;
            case 32:
                billTag = this.clearVacationStatus();
                break;
            case 33:
                billTag = this.addBusinessStatus();
                break;
            case 34:
                billTag = this.clearBusinessStatus();
                break;
            default:
                billTag = this;
        }
        return billTag;
    }

}
