/*
 * Defines card exception categories, each pairing a multilingual label with a string code from "1"
 * to "5".
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum CardExceptionTypeEnum {
    /**
     * Each code is one above its resource key suffix, so NORMAL has code "1" and suffix _0. The
     * codes are strings, so compare them with equals rather than as numbers.
     */
    NORMAL(new MultiLangEnumBridge("正常打卡", CardExceptionTypeEnum.class.getSimpleName() + "_0", "wtc-wtes-business")
            , "1"),
    IN_ABSENT(new MultiLangEnumBridge("缺上班卡", CardExceptionTypeEnum.class.getSimpleName() + "_1", "wtc-wtes-business")
            , "2"),
    OUT_ABSENT(new MultiLangEnumBridge("缺下班卡", CardExceptionTypeEnum.class.getSimpleName() + "_2", "wtc-wtes-business")
            , "3"),
    ABSENT(new MultiLangEnumBridge("缺上下班卡", CardExceptionTypeEnum.class.getSimpleName() + "_3", "wtc-wtes-business")
            , "4"),
    UNKNOWN(new MultiLangEnumBridge("未知", CardExceptionTypeEnum.class.getSimpleName() + "_4", "wtc-wtes-business")
            , "5");
    public MultiLangEnumBridge name;

    public final String code;

    CardExceptionTypeEnum(MultiLangEnumBridge name, String code) {
        this.name = name;
        this.code = code;
    }
}
