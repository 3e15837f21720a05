/*
 * The work schedule (work calendar) an attendance file uses in one schedule interval, reduced to
 * its id; the calendar rows themselves are loaded by the work-schedule initializer.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;

public class WorkScheduleSimple implements Serializable {

    private static final long serialVersionUID = 2361720826213530017L;

    private final long id;

    public WorkScheduleSimple(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
