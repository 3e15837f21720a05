/* Stand-in for the wtp module (kd.wtc.wtp): supplies the value of one formula variable from the invocation's parameter map. */
package kd.wtc.wtp.business.formula.adapt.provider;

import java.util.Map;

public abstract class DataProvider {
    public abstract <T> T getDataCustom(Map<String, Object> paramMap);
}
