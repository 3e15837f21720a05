/* Stand-in for the wtbs base module: one condition of a rule condition (param, operator, value ...), as stored in condition JSON. */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;

public class ConditionDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uniqueCode;
    private String paramType;
    private String param;
    private String name;
    private String displayParam;
    private String displayValue;
    private String operators;
    private String valueType;
    private String target;
    private String index;
    private String retrievalWay;
    private String value;

    public String getUniqueCode() { return uniqueCode; }
    public void setUniqueCode(String uniqueCode) { this.uniqueCode = uniqueCode; }
    public String getParamType() { return paramType; }
    public void setParamType(String paramType) { this.paramType = paramType; }
    public String getParam() { return param; }
    public void setParam(String param) { this.param = param; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayParam() { return displayParam; }
    public void setDisplayParam(String displayParam) { this.displayParam = displayParam; }
    public String getDisplayValue() { return displayValue; }
    public void setDisplayValue(String displayValue) { this.displayValue = displayValue; }
    public String getOperators() { return operators; }
    public void setOperators(String operators) { this.operators = operators; }
    public String getValueType() { return valueType; }
    public void setValueType(String valueType) { this.valueType = valueType; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
    public String getIndex() { return index; }
    public void setIndex(String index) { this.index = index; }
    public String getRetrievalWay() { return retrievalWay; }
    public void setRetrievalWay(String retrievalWay) { this.retrievalWay = retrievalWay; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
