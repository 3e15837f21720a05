/*
 * What one executed phase produced: the phase's id and name, and one StepDataResult per
 * executed step, in execution order. The step list is live while the phase runs.
 */
package kd.wtc.wtes.business.core.datanode;

import java.util.ArrayList;
import java.util.List;

public class PhaseDataResult<T extends ITieDataNode<T>> {

    private final long id;

    private final String name;

    private final List<StepDataResult<T>> stepDataResults = new ArrayList<>(8);

    public PhaseDataResult(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<StepDataResult<T>> getStepDataResults() {
        return stepDataResults;
    }

    public void addStepDataResult(StepDataResult<T> stepDataResult) {
        stepDataResults.add(stepDataResult);
    }
}
