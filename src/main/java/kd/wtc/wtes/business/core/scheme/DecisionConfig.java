/*
 * One configured decision of a scheme: the pointer (next, continue, break, terminate, error) the
 * chain follows when the phase or step it belongs to ends excluded.
 */
package kd.wtc.wtes.business.core.scheme;

import java.io.Serializable;

import kd.wtc.wtes.business.core.chain.TiePointer;

public class DecisionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final TiePointer tp;

    public DecisionConfig(TiePointer tp) {
        this.tp = tp;
    }

    public TiePointer getTp() {
        return tp;
    }
}
