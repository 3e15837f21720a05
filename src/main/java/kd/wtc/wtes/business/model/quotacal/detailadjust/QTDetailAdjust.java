/*
 * An approved modification of a quota detail: its id, creation time and how (add or reduce, by
 * QTMdfyMethodEnum code) and by how much the detail value changes.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.math.BigDecimal;
import java.util.Date;

public class QTDetailAdjust extends QTAdjustDetailInfo {

    private long id;

    private Date createTime;

    private String mdfyMethod;

    private BigDecimal mdfyValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getMdfyMethod() {
        return mdfyMethod;
    }

    public void setMdfyMethod(String mdfyMethod) {
        this.mdfyMethod = mdfyMethod;
    }

    public BigDecimal getMdfyValue() {
        return mdfyValue;
    }

    public void setMdfyValue(BigDecimal mdfyValue) {
        this.mdfyValue = mdfyValue;
    }
}
