/*
 * Order quota details are offset in: by use start date or by use end date.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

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
}
