/*
 * An attendance item value produced by an evaluator: one item instance with the nodes it was
 * derived from, the rule it was evaluated under and the configuration it matched. Built through
 * builder(); clone gives an independent copy sharing the parents and rules.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;

public class AttItemValue implements TieDataNode, Cloneable {

    private AttItemInstance attItemInstance;

    /**
     * Starts empty rather than null, and setParentDataNodes maps null back to an empty list, so
     * parentDataNodes() does not return null after construction or any setter call.
     */
    private List<TieDataNodeStd> parentDataNodes = Collections.emptyList();

    private EvaluationRuleModel evaluationRule;

    /**
     * Held as a plain Object, so no configuration type is enforced here.
     */
    private Object matchedRule;

    public static Builder builder() {
        return new Builder();
    }

    public AttItemInstance getAttItemInstance() {
        return attItemInstance;
    }

    public void setAttItemInstance(AttItemInstance attItemInstance) {
        this.attItemInstance = attItemInstance;
    }

    @Override
    public List<AttItemInstance> getAttItemInstances() {
        // Exposes the single instance as a list of zero or one elements, which is the shape the
        // TieDataNode contract asks for.
        return attItemInstance == null ? Collections.emptyList() : Collections.singletonList(attItemInstance);
    }

    @Override
    public List<TieDataNodeStd> parentDataNodes() {
        return parentDataNodes;
    }

    public void setParentDataNodes(List<TieDataNodeStd> parentDataNodes) {
        this.parentDataNodes = parentDataNodes == null ? Collections.emptyList() : parentDataNodes;
    }

    @Override
    public EvaluationRuleModel getEvaluationRule() {
        return evaluationRule;
    }

    public void setEvaluationRule(EvaluationRuleModel evaluationRule) {
        this.evaluationRule = evaluationRule;
    }

    @Override
    public Object getMatchedRule() {
        return matchedRule;
    }

    public void setMatchedRule(Object matchedRule) {
        this.matchedRule = matchedRule;
    }

    @Override
    public AttItemValue clone() {
        try {
            // super.clone gives a shallow copy. The parent list is then replaced by a fresh copy,
            // so adding parents to the copy leaves the original's list alone, while the instance,
            // the rules and the parent nodes themselves stay shared.
            AttItemValue copy = (AttItemValue) super.clone();
            copy.parentDataNodes = new ArrayList<>(parentDataNodes);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable. It is wrapped unchecked so that
            // clone needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "AttItemValue{" + attItemInstance + "}";
    }

    /**
     * Every setter writes straight into one AttItemValue, and build returns that same object each
     * time, so setters called after build still change the value already handed out.
     */
    public static class Builder {

        private final AttItemValue attItemValue = new AttItemValue();

        public Builder attItemInstance(AttItemInstance attItemInstance) {
            attItemValue.setAttItemInstance(attItemInstance);
            return this;
        }

        public Builder parentDataNodes(List<? extends TieDataNodeStd> parentDataNodes) {
            // Copies the caller's list, widening its element type to TieDataNodeStd, so later
            // changes to that list do not reach the value. Null becomes an empty list through the
            // setter.
            attItemValue.setParentDataNodes(parentDataNodes == null ? null : new ArrayList<>(parentDataNodes));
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

        public AttItemValue build() {
            return attItemValue;
        }
    }
}
