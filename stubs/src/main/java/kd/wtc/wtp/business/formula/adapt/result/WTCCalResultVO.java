/* Stand-in for the wtp module (kd.wtc.wtp): one formula result: the code it yields and its value. */
package kd.wtc.wtp.business.formula.adapt.result;

public class WTCCalResultVO {
    private String uniqueCode;
    private Object calResultValue;

    public String getUniqueCode() {
        return uniqueCode;
    }

    public Object getCalResultValue() {
        return calResultValue;
    }

    public WTCCalResultVO() {
    }

    public WTCCalResultVO(String uniqueCode, Object calResultValue) {
        this.uniqueCode = uniqueCode;
        this.calResultValue = calResultValue;
    }
}
