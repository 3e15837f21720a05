/*
 * Lists the quota item categories, each tied to a fixed code string; of() finds the constant whose
 * code equals the given string.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;

/**
 * 额度考勤项类别
 * 标准页面的类别维度，用于表示额度详情的的额度类别
 *
 */
public enum  QuotaAttItemType {

    /*标准额度*/
    STANDARD("LB-000"),
    /*时长类累计类别*/
    DURATION_ENJOYMENT("LB-001"),
    /*双向累计类别*/
    ENJOY_OVERDRAFT("LB-002"),
    /*可用额度*/
    AVAILABLE("LB-003"),
    /*超出额度*/
    EXCEEDING("LB-007"),
    /*已使用额度*/
    USING("LB-005"),
    /*已透支额度*/
    OVERDRAWN("LB-006"),
    /*失效额度*/
    EXPIRE("LB-008"),
    /*冻结额度*/
    FREEZE("LB-004"),
    /*透支额度*/
    OVERDRAW_AVAILABLE("LB-009"),
    /*标准累计类别*/
    OVERDRAW_STANDARD("LB-010"),
    /**结转失效项*/
    CARRYDOWN_EXPIRE("LB-011"),
    /**结转累计项*/
    CARRYDOWN_DURATION("LB-012"),
    /**转入转出中的额度*/
    IN_CONVERSION("LB-013"),
    /**离职结算中失效项*/
    QUIT_CONVERSION("LB-014"),
    /**初始化时失效额度转入的自定义增项*/
    QUIT_CODE("LB-015"),
    /**离职结算中部门转出转入的增项*/
    QUIT_DEPART("LB-016"),
    INVALID_VALUE_ITEM("LB-017"),
    INVALID_OD_VALUE_ITEM("LB-018"),
    QUIT_SETTLEMENT("LB-019"),
    CARRYDOWN_OD_EXPIRE("LB-020"),
    /** 同一额度明细下 实际离职结结转引起的自定义增项 面对周期类假期时 周期对应的有效失时段 **/
    FM_CD_INVALID_VALUE_ITEM("LB-021"),
    /** 同一额度明细下 部门转出再次转入引起的周期类假期 因看齐数据引起的增项 **/
    DEPART_EXPIRE_INVALID("LB-022");

    /**
     * Public and final, so callers read it directly. Every constant has its own code, so of() can
     * return the first match.
     */
    public final String code;

    QuotaAttItemType(String code) {
        this.code = code;
    }

    /**
     * Matches by code, not by position, so declaration order does not matter; FREEZE, for example,
     * holds LB-004 yet comes after EXPIRE. A null or unknown code matches nothing and throws
     * KDBizException; unlike QuotaAttItemStatus.of, there is no default.
     */
    public static QuotaAttItemType of(String code){
        for (QuotaAttItemType value : QuotaAttItemType.values()) {
            if(value.code.equals(code)){
                return value;
            }
        }
        throw new KDBizException("Argument:code can not be "+code);
    }

}
