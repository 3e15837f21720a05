/* Stand-in for the wtbs base module: one band of a rounding rule: values between the limits become the target (or stay as they are). */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;

public class Round implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal lowerLimitValue;
    private boolean containLower;
    private BigDecimal upperLimitValue;
    private boolean containUpper;
    private boolean originValue;
    private BigDecimal targetValue;
    private boolean circulate;

    public Round() {
    }

    public BigDecimal getLowerLimitValue() {
        return lowerLimitValue;
    }

    public void setLowerLimitValue(BigDecimal lowerLimitValue) {
        this.lowerLimitValue = lowerLimitValue;
    }

    public boolean isContainLower() {
        return containLower;
    }

    public void setContainLower(boolean containLower) {
        this.containLower = containLower;
    }

    public BigDecimal getUpperLimitValue() {
        return upperLimitValue;
    }

    public void setUpperLimitValue(BigDecimal upperLimitValue) {
        this.upperLimitValue = upperLimitValue;
    }

    public boolean isContainUpper() {
        return containUpper;
    }

    public void setContainUpper(boolean containUpper) {
        this.containUpper = containUpper;
    }

    public boolean isOriginValue() {
        return originValue;
    }

    public void setOriginValue(boolean originValue) {
        this.originValue = originValue;
    }

    public BigDecimal getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(BigDecimal targetValue) {
        this.targetValue = targetValue;
    }

    public boolean isCirculate() {
        return circulate;
    }

    public void setCirculate(boolean circulate) {
        this.circulate = circulate;
    }

}
