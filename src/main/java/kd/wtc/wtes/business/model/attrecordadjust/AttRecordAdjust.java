/*
 * One attendance record revision (wtte_revisionhis row) to apply: whose file and item, the day
 * (for daily revisions) or range (for period revisions), the kind of adjustment (trim, move,
 * reset), the value and, for a move, the item it moves to. Period revisions also carry the id of
 * the period they fall in once it is known.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

/**
 * Built only through with(). Each Builder owns one instance made when the builder is created, so
 * build() returns that same object every time, and setter calls after build still change it. Only
 * perAttPeriodId can be changed outside the builder.
 */
public class AttRecordAdjust {

    /**
     * Compared with the employee id of a PerAttPeriod when AttRecordTrimData looks for the period
     * that holds this revision.
     */
    private long attPersonId;
    private long attfileId;
    private LocalDate calculateDate;
    /**
     * A primitive long, so it reads 0 when the builder never set it.
     */
    private long bemoveItemId;
    private String revisionType;
    private long itemId;
    private String itemName;
    private long adjustTrimId;
    private long adjustDetailId;
    /**
     * Matched with equals against the requested type in AttRecordTrimData. A null here never
     * matches any requested type.
     */
    private String trimType;
    private String itemUnit;
    /**
     * Left null when the builder's valueUpdate is never called.
     */
    private BigDecimal valueUpdate;
    private String datastatus;
    private Date createTime;
    private long modifier;
    private Date modifyTime;
    /**
     * For period revisions this date decides the period. AttRecordTrimData puts the revision in
     * the person's period whose begin and end dates include it. getAttRecordAdjust skips revisions
     * whose start date is null.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Kept as a String because it is filled from the period's id. It stays null when no loaded
     * period of the person contains the start date, and getPeriodAdjustRecordMap then leaves the
     * revision out.
     */
    private String perAttPeriodId;

    private AttRecordAdjust() {
    }

    public static Builder with() {
        return new Builder();
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public long getAttfileId() {
        return attfileId;
    }

    public LocalDate getCalculateDate() {
        return calculateDate;
    }

    public long getBemoveItemId() {
        return bemoveItemId;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public long getAdjustTrimId() {
        return adjustTrimId;
    }

    public long getAdjustDetailId() {
        return adjustDetailId;
    }

    public String getTrimType() {
        return trimType;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public BigDecimal getValueUpdate() {
        return valueUpdate;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public long getModifier() {
        return modifier;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public String getPerAttPeriodId() {
        return perAttPeriodId;
    }

    /**
     * Package-private, so only code in this package can set it after build. The AttRecordTrimData
     * constructor uses it to attach the period found for each period revision.
     */
    void setPerAttPeriodId(String perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public static class Builder {

        /**
         * Created with the builder, so one builder always yields one shared instance.
         */
        private final AttRecordAdjust adjust = new AttRecordAdjust();

        public Builder attPersonId(long attPersonId) {
            adjust.attPersonId = attPersonId;
            return this;
        }

        public Builder attfileId(long attfileId) {
            adjust.attfileId = attfileId;
            return this;
        }

        public Builder calculateDate(LocalDate calculateDate) {
            adjust.calculateDate = calculateDate;
            return this;
        }

        public Builder bemoveItemId(long bemoveItemId) {
            adjust.bemoveItemId = bemoveItemId;
            return this;
        }

        public Builder revisionType(String revisionType) {
            adjust.revisionType = revisionType;
            return this;
        }

        public Builder itemId(long itemId) {
            adjust.itemId = itemId;
            return this;
        }

        public Builder itemName(String itemName) {
            adjust.itemName = itemName;
            return this;
        }

        public Builder adjustTrimId(long adjustTrimId) {
            adjust.adjustTrimId = adjustTrimId;
            return this;
        }

        public Builder adjustDetailId(long adjustDetailId) {
            adjust.adjustDetailId = adjustDetailId;
            return this;
        }

        public Builder trimType(String trimType) {
            adjust.trimType = trimType;
            return this;
        }

        public Builder itemUnit(String itemUnit) {
            adjust.itemUnit = itemUnit;
            return this;
        }

        public Builder valueUpdate(BigDecimal valueUpdate) {
            adjust.valueUpdate = valueUpdate;
            return this;
        }

        public Builder datastatus(String datastatus) {
            adjust.datastatus = datastatus;
            return this;
        }

        public Builder createTime(Date createTime) {
            adjust.createTime = createTime;
            return this;
        }

        public Builder modifier(long modifier) {
            adjust.modifier = modifier;
            return this;
        }

        public Builder modifyTime(Date modifyTime) {
            adjust.modifyTime = modifyTime;
            return this;
        }

        public Builder startDate(LocalDate startDate) {
            adjust.startDate = startDate;
            return this;
        }

        public Builder endDate(LocalDate endDate) {
            adjust.endDate = endDate;
            return this;
        }

        /**
         * No copy is made: two calls to build() return the same object.
         */
        public AttRecordAdjust build() {
            return adjust;
        }
    }
}
