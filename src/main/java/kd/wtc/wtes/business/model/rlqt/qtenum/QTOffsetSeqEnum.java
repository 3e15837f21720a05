/*
 * Order quota details are offset in: by use start date or by use end date.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTOffsetSeqEnum {

    // 按使用开始日
    OFFSET_USESTARTDATE("A"),
    // 按使用结束日
    OFFSET_USEENDDATE("B");

    public final String type;

    QTOffsetSeqEnum(String type) {
        this.type = type;
    }

    public String getCode() {
        return type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTOffsetSeqEnum getByType(String type) {
        for (QTOffsetSeqEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
