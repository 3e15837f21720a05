/* Stand-in for the wtbs base module: JSON image of one attendance item value on a bucket. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AttitemJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long attitemId;
    private String number;
    private String dataType;
    private String itemType;
    private String unit;
    private BigDecimal day;
    private BigDecimal itemValue;
    private int seconds;
    private BigDecimal secondDecimal;
    private boolean originalItem;
    private boolean accumulation;
    private List<AttitemTrimJsonDto> attitemTrimJsonDtoList = new ArrayList<>();

    public AttitemJsonDto() {
    }

    public long getAttitemId() {
        return attitemId;
    }

    public void setAttitemId(long attitemId) {
        this.attitemId = attitemId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getDay() {
        return day;
    }

    public void setDay(BigDecimal day) {
        this.day = day;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public BigDecimal getSecondDecimal() {
        return secondDecimal;
    }

    public void setSecondDecimal(BigDecimal secondDecimal) {
        this.secondDecimal = secondDecimal;
    }

    public boolean isOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(boolean originalItem) {
        this.originalItem = originalItem;
    }

    public boolean isAccumulation() {
        return accumulation;
    }

    public void setAccumulation(boolean accumulation) {
        this.accumulation = accumulation;
    }

    public List<AttitemTrimJsonDto> getAttitemTrimJsonDtoList() {
        return attitemTrimJsonDtoList;
    }

    public void setAttitemTrimJsonDtoList(List<AttitemTrimJsonDto> attitemTrimJsonDtoList) {
        this.attitemTrimJsonDtoList = attitemTrimJsonDtoList;
    }

}
