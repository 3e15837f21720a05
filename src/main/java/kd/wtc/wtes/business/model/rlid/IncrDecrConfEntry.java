/*
 * One row of an increase/decrease config (wtp_incdecconf entry): the item it changes and how,
 * the trigger, the day and shift type it applies on, the serial limits, the limit conditions
 * (LimitEntry, joined by the relate expression) and the results it writes (ResultEntry).
 */
package kd.wtc.wtes.business.model.rlid;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Mutable row filled by setters; the ids and regularTime are primitive longs that read 0 when
 * unset, while the strings, decimals and both condition lists read null.
 */
public class IncrDecrConfEntry implements Serializable {

    private static final long serialVersionUID = 3081624513906602137L;

    private String serialLimit;
    private String serialPeriod;
    private long curAttItemId;
    private long bAttItemId;
    private String indecrRel;
    private BigDecimal indecrValue;
    private String dayType;
    private String shiftType;
    private long regularTime;
    private String logicType;
    private String logicStr;
    /**
     * Works together with each LimitEntry's limitNo: changing a limit's number without changing
     * the expression leaves the expression naming the old number.
     */
    private String relateExpress;
    /**
     * The six trigger fields are set one by one with no check between them; triggerItem and
     * triggerItemId read false and 0 when unset.
     */
    private boolean triggerItem;
    private String triggerComp;
    private BigDecimal triggerVal;
    private long triggerItemId;
    private String triggerSign;
    private BigDecimal triggerResult;
    /**
     * Unlike the list fields of the other models here, limitEntry and resultEntry have no empty
     * default, so getLimitEntry and getResultEntry return null until set and callers have to allow
     * for that.
     */
    private List<LimitEntry> limitEntry;
    private List<ResultEntry> resultEntry;

    public void setSerialLimit(String serialLimit) {
        this.serialLimit = serialLimit;
    }

    public void setSerialPeriod(String serialPeriod) {
        this.serialPeriod = serialPeriod;
    }

    public void setCurAttItemId(long curAttItemId) {
        this.curAttItemId = curAttItemId;
    }

    public void setbAttItemId(long bAttItemId) {
        this.bAttItemId = bAttItemId;
    }

    public void setIndecrRel(String indecrRel) {
        this.indecrRel = indecrRel;
    }

    public void setIndecrValue(BigDecimal indecrValue) {
        this.indecrValue = indecrValue;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public void setRegularTime(long regularTime) {
        this.regularTime = regularTime;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public void setLogicStr(String logicStr) {
        this.logicStr = logicStr;
    }

    public String getRelateExpress() {
        return relateExpress;
    }

    public void setRelateExpress(String relateExpress) {
        this.relateExpress = relateExpress;
    }

    public void setTriggerItem(boolean triggerItem) {
        this.triggerItem = triggerItem;
    }

    public void setTriggerComp(String triggerComp) {
        this.triggerComp = triggerComp;
    }

    public void setTriggerVal(BigDecimal triggerVal) {
        this.triggerVal = triggerVal;
    }

    public void setTriggerItemId(long triggerItemId) {
        this.triggerItemId = triggerItemId;
    }

    public void setTriggerSign(String triggerSign) {
        this.triggerSign = triggerSign;
    }

    public void setTriggerResult(BigDecimal triggerResult) {
        this.triggerResult = triggerResult;
    }

    public List<LimitEntry> getLimitEntry() {
        return limitEntry;
    }

    public void setLimitEntry(List<LimitEntry> limitEntry) {
        this.limitEntry = limitEntry;
    }

    public List<ResultEntry> getResultEntry() {
        return resultEntry;
    }

    /**
     * Stores the list as given; passing null keeps the getter returning null.
     */
    public void setResultEntry(List<ResultEntry> resultEntry) {
        this.resultEntry = resultEntry;
    }

    /**
     * A limit condition: the items whose value is tested, the comparison and value, the number by
     * which the relate expression names it and the condition text with "attValue" as placeholder.
     */
    public static class LimitEntry implements Serializable {

        /**
         * A row is Serializable and carries a list of these, so each element must be Serializable
         * too, or serializing a row with a non-empty limit list would fail.
         */
        private static final long serialVersionUID = -4416203771350217750L;

        /**
         * Null until set; the list given to setAttItems is stored as is, not copied.
         */
        private List<Long> attItems;
        private String condRel;
        private BigDecimal condValue;
        private String limitNo;
        /**
         * Stored as the given text; nothing in this class fills in the placeholder.
         */
        private String parser;

        public List<Long> getAttItems() {
            return attItems;
        }

        public void setAttItems(List<Long> attItems) {
            this.attItems = attItems;
        }

        public void setCondRel(String condRel) {
            this.condRel = condRel;
        }

        public void setCondValue(BigDecimal condValue) {
            this.condValue = condValue;
        }

        public String getLimitNo() {
            return limitNo;
        }

        public void setLimitNo(String limitNo) {
            this.limitNo = limitNo;
        }

        public String getParser() {
            return parser;
        }

        public void setParser(String parser) {
            this.parser = parser;
        }
    }

    /**
     * A result: the item written, the relation (add, subtract, set) and the value.
     */
    public static class ResultEntry implements Serializable {

        /**
         * Needed for the same reason as in LimitEntry: the row's result list is serialized with
         * the row.
         */
        private static final long serialVersionUID = 3363025581830612254L;

        /**
         * Boxed, so a result with no item set reads null here rather than 0.
         */
        private Long resultItemId;
        private String resultRel;
        private BigDecimal resultValue;

        public Long getResultItemId() {
            return resultItemId;
        }

        public void setResultItemId(Long resultItemId) {
            this.resultItemId = resultItemId;
        }

        public String getResultRel() {
            return resultRel;
        }

        public void setResultRel(String resultRel) {
            this.resultRel = resultRel;
        }

        public BigDecimal getResultValue() {
            return resultValue;
        }

        public void setResultValue(BigDecimal resultValue) {
            this.resultValue = resultValue;
        }
    }
}
