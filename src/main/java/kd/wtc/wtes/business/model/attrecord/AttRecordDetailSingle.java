/*
 * One stored daily attendance record detail (wtte_attrecorddetail): the item and item version,
 * the day it belongs to, its value in item unit, seconds and long form, and the record header,
 * person and period it came from.
 */
package kd.wtc.wtes.business.model.attrecord;

import java.math.BigDecimal;
import java.util.Date;

public class AttRecordDetailSingle {

    private long attMainId;
    private long attPersonId;
    private Long perAttPeriodId;
    private long attItemId;
    private long attItemFid;
    private Date ownDate;
    private BigDecimal value;
    private BigDecimal valueSecond;
    private BigDecimal valueLong;
    private String valueString;
    private String dateType;

    public long getAttMainId() {
        return attMainId;
    }

    public void setAttMainId(long attMainId) {
        this.attMainId = attMainId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    /**
     * Takes the period id as read from a query row (any number, or null).
     */
    public void setPerAttPeriodId(Object perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId instanceof Number ? Long.valueOf(((Number) perAttPeriodId).longValue())
                : perAttPeriodId == null ? null : Long.valueOf(perAttPeriodId.toString());
    }

    public long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(long attItemId) {
        this.attItemId = attItemId;
    }

    public long getAttItemFid() {
        return attItemFid;
    }

    public void setAttItemFid(long attItemFid) {
        this.attItemFid = attItemFid;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValueSecond() {
        return valueSecond;
    }

    public void setValueSecond(BigDecimal valueSecond) {
        this.valueSecond = valueSecond;
    }

    public BigDecimal getValueLong() {
        return valueLong;
    }

    public void setValueLong(BigDecimal valueLong) {
        this.valueLong = valueLong;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }
}
