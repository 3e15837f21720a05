/* Stand-in for the wtbs base module: JSON image of one quota item value. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class QuotaAttitemJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long qtTypeId;
    private Integer periodNum;
    private long attitemId;
    private String number;
    private String dataType;
    private String itemType;
    private String itemValueStr;
    private BigDecimal itemValue;
    private boolean originalItem;
    private String unit;
    private Date genStartDate;
    private Date genEndDate;
    private Date useStartDate;
    private Date useEndDate;

    public QuotaAttitemJsonDto() {
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public QuotaAttitemJsonDto setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
        return this;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public QuotaAttitemJsonDto setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
        return this;
    }

    public long getAttitemId() {
        return attitemId;
    }

    public QuotaAttitemJsonDto setAttitemId(long attitemId) {
        this.attitemId = attitemId;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public QuotaAttitemJsonDto setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getDataType() {
        return dataType;
    }

    public QuotaAttitemJsonDto setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getItemType() {
        return itemType;
    }

    public QuotaAttitemJsonDto setItemType(String itemType) {
        this.itemType = itemType;
        return this;
    }

    public String getItemValueStr() {
        return itemValueStr;
    }

    public QuotaAttitemJsonDto setItemValueStr(String itemValueStr) {
        this.itemValueStr = itemValueStr;
        return this;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public QuotaAttitemJsonDto setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
        return this;
    }

    public boolean isOriginalItem() {
        return originalItem;
    }

    public QuotaAttitemJsonDto setOriginalItem(boolean originalItem) {
        this.originalItem = originalItem;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public QuotaAttitemJsonDto setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public QuotaAttitemJsonDto setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
        return this;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public QuotaAttitemJsonDto setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
        return this;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public QuotaAttitemJsonDto setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
        return this;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public QuotaAttitemJsonDto setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
        return this;
    }

}
