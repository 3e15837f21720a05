/*
 * Identifies the phase a calculation result came from: name, number, owning scheme, position in
 * the scheme, save flag, merge mode, config id and phase type. Data nodes carry it (through their
 * step identity) so routers and contexts can group and filter results by phase.
 */
package kd.wtc.wtes.business.core.scheme;

import java.io.Serializable;

import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;

public class TiePhaseIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String number;
    private final TieSchemeIdentity schemeIdentity;
    private final int index;
    private final boolean saveFlag;
    private final TiePhaseRusultEnum result;
    private final long id;
    private final long phaseTypeId;

    public TiePhaseIdentity(String name, String number, TieSchemeIdentity schemeIdentity, int index, boolean saveFlag,
        TiePhaseRusultEnum result, long id, long phaseTypeId) {
        this.name = name;
        this.number = number;
        this.schemeIdentity = schemeIdentity;
        this.index = index;
        this.saveFlag = saveFlag;
        this.result = result;
        this.id = id;
        this.phaseTypeId = phaseTypeId;
    }

    /**
     * Without a name or phase type; the number stands in for the name.
     */
    public TiePhaseIdentity(String number, TieSchemeIdentity schemeIdentity, int index, boolean saveFlag,
        TiePhaseRusultEnum result, long id) {
        this(number, number, schemeIdentity, index, saveFlag, result, id, 0L);
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public TieSchemeIdentity getSchemeIdentity() {
        return schemeIdentity;
    }

    public int getIndex() {
        return index;
    }

    public TiePhaseRusultEnum getResult() {
        return result;
    }

    public long getId() {
        return id;
    }

    public long getPhaseTypeId() {
        return phaseTypeId;
    }

    @Override
    public String toString() {
        return "TiePhaseIdentity{number=" + number + ", index=" + index + ", id=" + id + '}';
    }
}
