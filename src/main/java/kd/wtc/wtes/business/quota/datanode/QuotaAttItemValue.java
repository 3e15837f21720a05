/*
 * A quota item value produced by an evaluator: one quota item instance with the nodes it was
 * derived from, the rules it was evaluated under (in the order they were applied) and the
 * calculation rule it matched. Built through builder(); clone gives an independent copy whose
 * item instance, parent list and rule list can be changed without touching the original.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public class QuotaAttItemValue implements QuotaDataNode, IQuotaAttItemValue, Cloneable {

    private QuotaAttItemInstance attItemInstance;

    private List<QuotaDataNodeStd> parentDataNodes = new ArrayList<>(2);

    private List<EvaluationRuleModel> evaluationRule = new ArrayList<>(2);

    private Object matchedRule;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public QuotaAttItemInstance getAttItemInstance() {
        return attItemInstance;
    }

    public void setAttItemInstance(QuotaAttItemInstance attItemInstance) {
        this.attItemInstance = attItemInstance;
    }

    @Override
    public List<QuotaAttItemInstance> getAttItemInstances() {
        return attItemInstance == null ? Collections.emptyList() : Collections.singletonList(attItemInstance);
    }

    @Override
    public List<QuotaDataNodeStd> parentDataNodes() {
        return parentDataNodes;
    }

    public void setParentDataNodes(Collection<? extends QuotaDataNodeStd> parentDataNodes) {
        this.parentDataNodes = parentDataNodes == null ? new ArrayList<>(2) : new ArrayList<>(parentDataNodes);
    }

    /**
     * The live rule list; callers may clear it before adding the rule of a new evaluation.
     */
    @Override
    public List<EvaluationRuleModel> getEvaluationRule() {
        return evaluationRule;
    }

    /**
     * Appends a rule to the ones the value was already evaluated under.
     */
    public void setEvaluationRule(EvaluationRuleModel evaluationRule) {
        if (evaluationRule != null) {
            this.evaluationRule.add(evaluationRule);
        }
    }

    /**
     * Drops the rules recorded so far and keeps only the given one.
     */
    public void resetEvaluationRule(EvaluationRuleModel evaluationRule) {
        this.evaluationRule.clear();
        setEvaluationRule(evaluationRule);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V getMatchedRule() {
        return (V) matchedRule;
    }

    public void setMatchedRule(Object matchedRule) {
        this.matchedRule = matchedRule;
    }

    @Override
    public QuotaAttItemValue clone() {
        try {
            QuotaAttItemValue copy = (QuotaAttItemValue) super.clone();
            copy.attItemInstance = attItemInstance == null ? null : attItemInstance.clone();
            copy.parentDataNodes = new ArrayList<>(parentDataNodes);
            copy.evaluationRule = new ArrayList<>(evaluationRule);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "QuotaAttItemValue{" + attItemInstance + "}";
    }

    public static class Builder {

        private final QuotaAttItemValue attItemValue = new QuotaAttItemValue();

        public Builder attItemInstance(QuotaAttItemInstance attItemInstance) {
            attItemValue.setAttItemInstance(attItemInstance);
            return this;
        }

        public Builder parentDataNodes(Collection<? extends QuotaDataNodeStd> parentDataNodes) {
            attItemValue.setParentDataNodes(parentDataNodes);
            return this;
        }

        public Builder appendParentDataNode(QuotaDataNodeStd parentDataNode) {
            if (parentDataNode != null) {
                attItemValue.parentDataNodes.add(parentDataNode);
            }
            return this;
        }

        public Builder evaluationRule(EvaluationRuleModel evaluationRule) {
            attItemValue.setEvaluationRule(evaluationRule);
            return this;
        }

        public Builder matchedRule(Object matchedRule) {
            attItemValue.setMatchedRule(matchedRule);
            return this;
        }

        public QuotaAttItemValue build() {
            return attItemValue;
        }
    }
}
