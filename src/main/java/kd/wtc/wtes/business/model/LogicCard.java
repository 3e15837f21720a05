/*
 * Models one card point for an attendance person as it is allocated and processed further. It
 * holds the processed point time, the original expected time, time-zone data, on-card and
 * multi-card flags, a sequence number, an extension map and an assigned shift. Most fields are
 * fixed at construction. Only extAttribute and shiftId have setters, so later stages attach data
 * through those two.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * @description: 用于分配以及后续加工的数据模型
 **/
public class LogicCard {
    // 人员id
    private long attPersonId;
    // 加工过的卡点时间
    private LocalDateTime effectiveCardPoint;
    // 原始卡点时间
    private LocalDateTime cardPointSupposed;
    // 时区id
    private Long timeZoneId;
    // 默认为0
    private int timeDiff;

    // 扩展字段
    private Map<String, Object> extAttribute;

    // 是否在岗
    private Boolean isOnCard;
    // 是否允许追加
    private Boolean isMultiCard;
    // 原始卡点的seq
    private int seq;

    // 所属的班次Id
    private Long shiftId;

    /**
     * The long timeZoneId is boxed into the Long field, so cards built here always have a zone id,
     * while isOnCard and isMultiCard stay null and seq stays 0.
     */
    public LogicCard(long attPersonId, LocalDateTime effectiveCardPoint, LocalDateTime cardPointSupposed,
                     long timeZoneId, int timeDiff) {
        this.attPersonId = attPersonId;
        this.effectiveCardPoint = effectiveCardPoint;
        this.cardPointSupposed = cardPointSupposed;
        this.timeZoneId = timeZoneId;
        this.timeDiff = timeDiff;
    }

    public LogicCard(long attPersonId, LocalDateTime effectiveCardPoint, LocalDateTime cardPointSupposed,
                     long timeZoneId, int timeDiff, Boolean isOnCard, Boolean isMultiCard,int seq) {
        this.attPersonId = attPersonId;
        this.effectiveCardPoint = effectiveCardPoint;
        this.cardPointSupposed = cardPointSupposed;
        this.timeZoneId = timeZoneId;
        this.timeDiff = timeDiff;
        this.isOnCard = isOnCard;
        this.isMultiCard = isMultiCard;
        this.seq = seq;
    }

    /**
     * 没有时区的时候 且需要创建对象设置扩展字段的时候
     */
    public LogicCard(long attPersonId, LocalDateTime effectiveCardPoint, LocalDateTime cardPointSupposed) {
        this.attPersonId = attPersonId;
        this.effectiveCardPoint = effectiveCardPoint;
        this.cardPointSupposed = cardPointSupposed;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public LocalDateTime getEffectiveCardPoint() {
        return effectiveCardPoint;
    }

    public LocalDateTime getCardPointSupposed() {
        return cardPointSupposed;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }

    /**
     * Returns the boxed flag, which is null for cards from the first or third constructor; the
     * same holds for getMultiCard.
     */
    public Boolean getOnCard() {
        return isOnCard;
    }

    public Boolean getMultiCard() {
        return isMultiCard;
    }

    public int getSeq() {
        return seq;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    @Override
    public String toString() {
        // Leaves out timeZoneId, timeDiff, extAttribute and shiftId.
        return "LogicCard{" + "attPersonId=" + attPersonId + ", effectiveCardPoint=" + effectiveCardPoint
            + ", cardPointSupposed=" + cardPointSupposed + ", isOnCard=" + isOnCard + ", isMultiCard=" + isMultiCard
            + ", seq =" + seq + '}';
    }
}
