/*
 * One single condition of an AccessDto: the parameter it reads (param, its type and display
 * name), the operator and the compared value, the retrieval way and the index by which the
 * condition expression refers to it.
 */
package kd.wtc.wtes.business.model.access;

import java.io.Serializable;

/**
 * A mutable bean whose fields are all Strings kept as they were set, null until a setter runs.
 * Nothing here parses, trims or checks them, so turning value into a number or id, or matching
 * operators, falls to the code that reads the condition. The same class serves both the conditions
 * of AccessDto and the result entries of Result.
 */
public class ConditionDto implements Serializable {

    private static final long serialVersionUID = -2215839907046165384L;

    private String uniqueCode;
    private String paramType;
    private String param;
    private String param1;
    private String name;
    private String displayParam;
    private String displayValue;
    private String operators;
    private String valueType;
    private String target;
    /**
     * Kept as text, so the condition expression can only refer to it by its string form, for
     * example the "2" in "1 and (2 or 3)". The class does not check that indexes are unique or
     * that they match the expression.
     */
    private String index;
    private String retrievalWay;
    /**
     * Compared by the operators in an AccessDto condition. In a Result entry it holds what the
     * rule hands back.
     */
    private String value;

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(String displayParam) {
        this.displayParam = displayParam;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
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

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getRetrievalWay() {
        return retrievalWay;
    }

    public void setRetrievalWay(String retrievalWay) {
        this.retrievalWay = retrievalWay;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Prints only index, param, operators and value, so logs built from AccessDto.toString leave
     * the other fields out.
     */
    @Override
    public String toString() {
        return "ConditionDto{index=" + index + ", param=" + param + ", operators=" + operators + ", value=" + value + '}';
    }
}
