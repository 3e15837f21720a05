/*
 * A supplementary mapping of an exception rule: the result item and the exception attribute
 * (type) its values are recorded under.
 */
package kd.wtc.wtes.business.model.rlex;

import java.io.Serializable;

public class ExRuleEntry implements Serializable {

    private static final long serialVersionUID = -7744902134526810731L;

    private final Long resAttItem;

    private final Long exAttribute;

    public ExRuleEntry(Long resAttItem, Long exAttribute) {
        this.resAttItem = resAttItem;
        this.exAttribute = exAttribute;
    }

    public Long getResAttItem() {
        return resAttItem;
    }

    public Long getExAttribute() {
        return exAttribute;
    }
}
