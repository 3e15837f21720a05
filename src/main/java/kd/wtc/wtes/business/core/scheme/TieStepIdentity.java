/*
 * Identifies the step a calculation result came from: config id, business id, number, name, the
 * owning phase, the scheme entry id and the calculation-unit type.
 */
package kd.wtc.wtes.business.core.scheme;

import java.io.Serializable;

/**
 * Records which step produced a data node; the step executor stamps it on every node core it
 * builds, and DataPackage's default filters match on its number and on its phase identity's
 * number. All fields are final and set only through the constructors.
 */
public class TieStepIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final long boId;
    private final String number;
    private final String name;
    /**
     * Must not be null for nodes passed through DataPackage's phase filter, which reads its number
     * without checking.
     */
    private final TiePhaseIdentity phaseIdentity;
    private final long stepEntryId;
    private final String tieUnitType;

    public TieStepIdentity(long id, long boId, String number, String name, TiePhaseIdentity phaseIdentity,
        long stepEntryId, String tieUnitType) {
        this.id = id;
        this.boId = boId;
        this.number = number;
        this.name = name;
        this.phaseIdentity = phaseIdentity;
        this.stepEntryId = stepEntryId;
        this.tieUnitType = tieUnitType;
    }

    /**
     * Without a name; the number stands in for it.
     */
    public TieStepIdentity(long id, long boId, String number, TiePhaseIdentity phaseIdentity, long stepEntryId,
        String tieUnitType) {
        // The name is set to the number, so an identity built this way with number "S01" also
        // reports the name "S01".
        this(id, boId, number, number, phaseIdentity, stepEntryId, tieUnitType);
    }

    public long getId() {
        return id;
    }

    public long getBoId() {
        return boId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public TiePhaseIdentity getPhaseIdentity() {
        return phaseIdentity;
    }

    public long getStepEntryId() {
        return stepEntryId;
    }

    public String getTieUnitType() {
        return tieUnitType;
    }

    @Override
    public String toString() {
        // Nests the phase identity's own text, so the output also shows the phase number, index
        // and id.
        return "TieStepIdentity{number=" + number + ", id=" + id + ", phase=" + phaseIdentity + '}';
    }
}
