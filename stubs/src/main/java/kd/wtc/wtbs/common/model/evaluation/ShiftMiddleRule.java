/* Stand-in for the wtbs base module: the middle point that splits a shift day (seconds of day and the day it refers to). */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;

public class ShiftMiddleRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private int middlepoint;
    private kd.wtc.wtbs.common.model.shift.RefDateType middleRefDate;

    public ShiftMiddleRule() {
    }

    public int getMiddlepoint() {
        return middlepoint;
    }

    public kd.wtc.wtbs.common.model.shift.RefDateType getMiddleRefDate() {
        return middleRefDate;
    }

}
