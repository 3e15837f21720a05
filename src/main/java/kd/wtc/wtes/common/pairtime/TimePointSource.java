/*
 * The source of one time point, carried from the point to the start or end of the time bucket it
 * bounds, so evaluators can tell whether a bucket edge is a supposed punch time.
 */
package kd.wtc.wtes.common.pairtime;

import java.io.Serializable;

public class TimePointSource implements Serializable {

    private static final long serialVersionUID = 1L;

    private SourceCode sourceCode;

    public TimePointSource(SourceCode sourceCode) {
        this.sourceCode = sourceCode == null ? SourceCode.NONE : sourceCode;
    }

    public SourceCode getSourceCode() {
        return sourceCode;
    }

    /**
     * The source flags as a number string, as stored with the calculation result.
     */
    public String getNumber() {
        return String.valueOf(sourceCode.getCode());
    }

    public boolean isCardSupposedIn() {
        return sourceCode.hasStatus(SourceCode.CARD_SUPPOSED_IN);
    }

    public boolean isCardSupposedOut() {
        return sourceCode.hasStatus(SourceCode.CARD_SUPPOSED_OUT);
    }

    /**
     * Adds the flags of another source at the same time.
     */
    public void merge(TimePointSource other) {
        if (other != null) {
            this.sourceCode = this.sourceCode.addStatus(other.sourceCode);
        }
    }

    @Override
    public String toString() {
        return sourceCode.toString();
    }
}
