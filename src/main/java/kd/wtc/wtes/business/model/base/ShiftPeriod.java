/*
 * A shift period record (init key SHIFT_PERIOD): its id and number. The number starts with the
 * prefix of its ShiftTypeEnum, and the n-th segment of a kind in a day is the period with the
 * n-th number of that kind.
 */
package kd.wtc.wtes.business.model.base;

import java.io.Serializable;

public class ShiftPeriod implements Serializable {

    private static final long serialVersionUID = -2994370361848104742L;

    private final long id;

    private final String number;

    public ShiftPeriod(long id, String number) {
        this.id = id;
        this.number = number;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
