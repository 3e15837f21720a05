/*
 * A punch-card pair record (init key PUNCH_CARD_PAIR): its id and number. The n-th pair of
 * required punches of a shift is the pair with the n-th number.
 */
package kd.wtc.wtes.business.model.base;

import java.io.Serializable;

public class PunchCardPair implements Serializable {

    private static final long serialVersionUID = 1780458011367426105L;

    private final long id;

    private final String number;

    public PunchCardPair(long id, String number) {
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
