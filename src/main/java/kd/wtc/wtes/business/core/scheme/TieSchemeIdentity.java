/*
 * Identifies the scheme a calculation result came from: its version id, business id and number,
 * plus the scheme version sequence and name when known.
 */
package kd.wtc.wtes.business.core.scheme;

import java.io.Serializable;

public class TieSchemeIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final long boId;
    private final String number;
    private final long version;
    private final String name;

    public TieSchemeIdentity(long id, long boId, String number, long version, String name) {
        this.id = id;
        this.boId = boId;
        this.number = number;
        this.version = version;
        this.name = name;
    }

    public long getBoId() {
        return boId;
    }

    @Override
    public String toString() {
        return "TieSchemeIdentity{id=" + id + ", boId=" + boId + ", number=" + number + '}';
    }
}
