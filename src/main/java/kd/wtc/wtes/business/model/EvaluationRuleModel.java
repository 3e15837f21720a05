/*
 * Names the rule that produced a data node: the rule record id and the entity it comes from
 * (for example "wtp_attendrule" or "wtp_mhsascription"). Stored with the calculation detail.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.util.Objects;

public final class EvaluationRuleModel implements Serializable {

    private static final long serialVersionUID = -6312745021349935513L;

    private static final EvaluationRuleModel EMPTY = new EvaluationRuleModel(0L, null);

    private final long id;

    private final String ruleSourceNumber;

    private EvaluationRuleModel(long id, String ruleSourceNumber) {
        this.id = id;
        this.ruleSourceNumber = ruleSourceNumber;
    }

    public static EvaluationRuleModel of(long id, String ruleSourceNumber) {
        return new EvaluationRuleModel(id, ruleSourceNumber);
    }

    /**
     * A rule with id 0 and no source, for nodes no rule is recorded for.
     */
    public static EvaluationRuleModel empty() {
        return EMPTY;
    }

    public long getId() {
        return id;
    }

    public String getRuleSourceNumber() {
        return ruleSourceNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EvaluationRuleModel)) {
            return false;
        }
        EvaluationRuleModel that = (EvaluationRuleModel) o;
        return id == that.id && Objects.equals(ruleSourceNumber, that.ruleSourceNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, ruleSourceNumber);
    }

    @Override
    public String toString() {
        return ruleSourceNumber + ":" + id;
    }
}
