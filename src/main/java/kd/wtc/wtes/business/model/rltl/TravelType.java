/*
 * A business-trip type: its id and number.
 */
package kd.wtc.wtes.business.model.rltl;

import java.io.Serializable;

/**
 * Immutable: both fields are final, and instances are made only through of, since the constructor
 * is private.
 */
public final class TravelType implements Serializable {

    private static final long serialVersionUID = -1939440718432207553L;

    private final long id;

    private final String number;

    private TravelType(long id, String number) {
        this.id = id;
        this.number = number;
    }

    /**
     * Each call returns a new instance. There is no equals override here, so two types with the
     * same id are different objects.
     */
    public static TravelType of(long id, String number) {
        return new TravelType(id, number);
    }

    public long getId() {
        return id;
    }
}
