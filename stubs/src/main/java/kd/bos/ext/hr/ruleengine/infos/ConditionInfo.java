/* Stand-in for the host platform's HR rule-engine extension (kd.bos): one condition row of a rule condition (JSON bean). */
package kd.bos.ext.hr.ruleengine.infos;

import java.io.Serializable;

public class ConditionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String index;
    private String name;
    private String param;
    private String displayParam;
    private String paramType;
    private String operators;
    private String value;
    private String displayValue;
    private String valueType;
    private String target;
    private String retrievalWay;
    private String uniqueCode;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(String displayParam) {
        this.displayParam = displayParam;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getRetrievalWay() {
        return retrievalWay;
    }

    public void setRetrievalWay(String retrievalWay) {
        this.retrievalWay = retrievalWay;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    @Override
    public String toString() {
        return "ConditionInfo{" + index + ": " + param + " " + operators + " " + value + "}";
    }
}
