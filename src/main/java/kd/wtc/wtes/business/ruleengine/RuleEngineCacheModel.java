/*
 * Serializable value object holding an entity number, an id, a set of rule and configuration ids,
 * a mode, a card value and a period id. Equality and hashing cover all eighteen fields, so two
 * instances match only when every field matches, with nulls counted as equal. Getters and setters
 * are plain and do no validation. Because hashCode depends on mutable fields, an instance used as
 * a map or set key must not be changed after insertion, or later lookups will miss it.
 */
package kd.wtc.wtes.business.ruleengine;

import java.io.Serializable;
import java.util.Objects;

/**
 * @description 规则引擎缓存模型
 *
 **/
public class RuleEngineCacheModel implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize into this class.
     */
    private static final long serialVersionUID = -7466256378123050054L;

    /**
     * 实体编码
     */
    private String entityNumber;

    /**
     * 实体主键
     */
    private Long id;

    /**
     * 班次类别ID
     */
    private Long vpId;

    /**
     * 时间点ID
     */
    private Long tpId;

    /**
     * 弹性时间段ID
     */
    private Long otpId;

    /**
     * 例外规则ID
     */
    private Long exId;

    /**
     * 补贴规则ID
     */
    private Long adId;

    /**
     * 分段规则ID
     */
    private Long idpId;

    /**
     * 计薪策略ID
     */
    private Long attId;

    private Long qtId;

    /**
     * 公式规则ID
     */
    private Long fmId;

    /**
     * 休假规则ID
     */
    private Long qfId;

    /**
     * 智能排班档案id
     */
    private Long swShiftId;

    /**
     * 工作制ID
     */
    private Long wsId;

    /**
     * 时区ID
     */
    private Long timeZoneId;

    /**
     * 用户模式
     */
    private String mode;

    /**
     * 射频卡号
     */
    private String card;

    /**
     * 考勤期间ID
     */
    private Long periodId;


    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVpId() {
        return vpId;
    }

    public void setVpId(Long vpId) {
        this.vpId = vpId;
    }

    public Long getTpId() {
        return tpId;
    }

    public void setTpId(Long tpId) {
        this.tpId = tpId;
    }

    public Long getOtpId() {
        return otpId;
    }

    public void setOtpId(Long otpId) {
        this.otpId = otpId;
    }

    public Long getExId() {
        return exId;
    }

    public void setExId(Long exId) {
        this.exId = exId;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Long getIdpId() {
        return idpId;
    }

    public void setIdpId(Long idpId) {
        this.idpId = idpId;
    }

    public Long getAttId() {
        return attId;
    }

    public void setAttId(Long attId) {
        this.attId = attId;
    }

    public Long getQtId() {
        return qtId;
    }

    public void setQtId(Long qtId) {
        this.qtId = qtId;
    }

    public Long getFmId() {
        return fmId;
    }

    public void setFmId(Long fmId) {
        this.fmId = fmId;
    }

    public Long getQfId() {
        return qfId;
    }

    public void setQfId(Long qfId) {
        this.qfId = qfId;
    }

    public Long getSwShiftId() {
        return swShiftId;
    }

    public void setSwShiftId(Long swShiftId) {
        this.swShiftId = swShiftId;
    }

    public Long getWsId() {
        return wsId;
    }

    public void setWsId(Long wsId) {
        this.wsId = wsId;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(Long timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    @Override
    public boolean equals(Object object) {
        // Identity short-circuit returns at once when an instance is compared with itself,
        // skipping the eighteen field comparisons.
        if (this == object) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // RuleEngineCacheModel even with identical fields, which keeps equals symmetric.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        RuleEngineCacheModel that = (RuleEngineCacheModel) object;
        // Objects.equals treats two nulls as equal, so two instances with every field unset are
        // equal. Long ids compare by value, so 5L and 5L match even when boxed separately.
        return Objects.equals(entityNumber, that.entityNumber) && Objects.equals(id, that.id) && Objects.equals(vpId, that.vpId) && Objects.equals(tpId, that.tpId) && Objects.equals(otpId, that.otpId) && Objects.equals(exId, that.exId) && Objects.equals(adId, that.adId) && Objects.equals(idpId, that.idpId) && Objects.equals(attId, that.attId) && Objects.equals(qtId, that.qtId) && Objects.equals(fmId, that.fmId) && Objects.equals(qfId, that.qfId) && Objects.equals(swShiftId, that.swShiftId) && Objects.equals(wsId, that.wsId) && Objects.equals(timeZoneId, that.timeZoneId) && Objects.equals(mode, that.mode) && Objects.equals(card, that.card) && Objects.equals(periodId, that.periodId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals, so equal instances always share a hash; a
        // null field contributes 0 inside Objects.hash.
        return Objects.hash(entityNumber, id, vpId, tpId, otpId, exId, adId, idpId, attId, qtId, fmId, qfId, swShiftId, wsId, timeZoneId, mode, card, periodId);
    }
}
