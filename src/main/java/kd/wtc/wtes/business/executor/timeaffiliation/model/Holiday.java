/*
 * A holiday of a person's holiday calendar (init key HOLIDAY_MAP, by holiday id). A roster whose
 * holiday id is in the map falls on a holiday for the time ascription.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.model;

import java.io.Serializable;

public class Holiday implements Serializable {

    private static final long serialVersionUID = 5125740186470227393L;

    private final long id;

    private final String number;

    private final String name;

    public Holiday(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

}
