/*
 * One approved manual quota addition (a row of "wtte_quotadetailadd"): its bill id, attendance
 * file, quota type, value, generation start and use dates, and whether departure conversion applies.
 */
package kd.wtc.wtes.business.quota.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A plain value holder; QuotaDetailAddData.of fills one per row and groups them by file bid and
 * quota type.
 */
public class QuotaDetailAddModel {

    private long id;

    private long attFileBoId;

    /**
     * A boxed Long that stays null until set; a null here would make QuotaDetailAddData's key end
     * in "null".
     */
    private Long qtTypeId;

    /**
     * QuotaDetailAddData.of stores zero in place of a null value, but this setter itself accepts
     * null.
     */
    private BigDecimal value;

    /**
     * The three dates are stored exactly as read and may be null.
     */
    private Date geneStartDate;

    private Date useStartDate;

    private Date useEndDate;

    /**
     * A primitive, so it reads false until set.
     */
    private boolean dpConvert;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public Date getGeneStartDate() {
        return geneStartDate;
    }

    public void setGeneStartDate(Date geneStartDate) {
        this.geneStartDate = geneStartDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public boolean isDpConvert() {
        return dpConvert;
    }

    public void setDpConvert(boolean dpConvert) {
        this.dpConvert = dpConvert;
    }
}
