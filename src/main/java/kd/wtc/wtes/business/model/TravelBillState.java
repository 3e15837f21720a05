/*
 * Where the time buckets of a day stand while the day is split, as stamped on each bucket for
 * trip bills: the first bucket gets START, later ones MIDDLE, and the bucket closed by the last
 * point is re-stamped END.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtes.business.std.datanode.TimeBucket;

public class TravelBillState {

    public static final String START = "1";

    public static final String MIDDLE = "2";

    public static final String END = "3";

    private String state = START;

    public String getState() {
        return state;
    }

    public void checkBillState(TimeBucket.Builder builder, boolean last) {
        if (builder != null) {
            state = MIDDLE;
            if (last) {
                builder.travelBillState(END);
            }
        }
    }
}
