/*
 * Qualification (limit condition) version of a quota rule: the condition text and its parsed form,
 * the period it inspects, what it checks and how it limits the value (fixed quantity or percent).
 */
package kd.wtc.wtes.business.model.rlqt;

import java.math.BigDecimal;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesException;

public class QTQualification extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    private String conditionFilter;

    private RuleConditionInfo ruleConditionInfo;

    private String inspectRang;

    private String limitMethod;

    private BigDecimal limitPercent;

    private BigDecimal limitQuatity;

    private String qualityType;

    public QTQualification(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getInspectRang() {
        return inspectRang;
    }

    public void setInspectRang(String inspectRang) {
        this.inspectRang = inspectRang;
    }

    public String getLimitMethod() {
        return limitMethod;
    }

    public void setLimitMethod(String limitMethod) {
        this.limitMethod = limitMethod;
    }

    public BigDecimal getLimitPercent() {
        return limitPercent;
    }

    public void setLimitPercent(BigDecimal limitPercent) {
        this.limitPercent = limitPercent;
    }

    public BigDecimal getLimitQuatity() {
        return limitQuatity;
    }

    public void setLimitQuatity(BigDecimal limitQuatity) {
        this.limitQuatity = limitQuatity;
    }

    public String getQualityType() {
        return qualityType;
    }

    public void setQualityType(String qualityType) {
        this.qualityType = qualityType;
    }

    public String getConditionFilter() {
        return conditionFilter;
    }

    public RuleConditionInfo getRuleConditionInfo() {
        return ruleConditionInfo;
    }

    /**
     * Keeps the condition JSON and parses it; empty text leaves no parsed condition, and text that
     * cannot be parsed fails as a parameter validation error.
     */
    public void setConditionStr(String conditionStr) {
        this.conditionFilter = conditionStr;
        this.ruleConditionInfo = null;
        if (conditionStr != null && !conditionStr.trim().isEmpty()) {
            try {
                this.ruleConditionInfo = (RuleConditionInfo) SerializationUtils.fromJsonString(conditionStr, RuleConditionInfo.class);
            } catch (Exception e) {
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), new Object[]{"JsonProcessingException"});
            }
        }
    }
}
