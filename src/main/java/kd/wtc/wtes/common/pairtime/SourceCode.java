/*
 * Where a time point of the pair-time split comes from, as a set of flags: an effective punch
 * card, a supposed (shift-required) punch-in or punch-out time, a shift time, a bill. Points that
 * share a time are merged, so one point can carry several flags.
 */
package kd.wtc.wtes.common.pairtime;

import java.io.Serializable;

public final class SourceCode implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final SourceCode NONE = new SourceCode(0);

    public static final SourceCode EFFECT_CARD = new SourceCode(1);

    public static final SourceCode CARD_SUPPOSED_IN = new SourceCode(1 << 1);

    public static final SourceCode CARD_SUPPOSED_OUT = new SourceCode(1 << 2);

    public static final SourceCode SHIFT = new SourceCode(1 << 3);

    public static final SourceCode BILL = new SourceCode(1 << 4);

    private final int code;

    private SourceCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * True when every flag of the argument is set here.
     */
    public boolean hasStatus(SourceCode status) {
        return (code & status.code) == status.code;
    }

    /**
     * The union of both flag sets.
     */
    public SourceCode addStatus(SourceCode status) {
        return (code | status.code) == code ? this : new SourceCode(code | status.code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SourceCode && ((SourceCode) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SourceCode[" + code + "]";
    }
}
