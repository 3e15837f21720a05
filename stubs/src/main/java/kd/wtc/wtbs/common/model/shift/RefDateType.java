/* Stand-in for the wtbs base module: which day a shift time refers to. */
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    NEXTDAY
}
