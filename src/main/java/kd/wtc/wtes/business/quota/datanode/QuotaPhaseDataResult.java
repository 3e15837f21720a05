/*
 * What one executed quota phase produced: the phase's id, number and name, and one step result
 * per executed step, in execution order. The step list is live while the phase runs.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.ArrayList;
import java.util.List;

public class QuotaPhaseDataResult<T extends IQuotaDataNode<T>> {

    private final long id;

    private final String number;

    private final String name;

    private final List<QuotaStepDataResult<T>> stepDataResults = new ArrayList<>(8);

    public QuotaPhaseDataResult(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<QuotaStepDataResult<T>> getStepDataResults() {
        return stepDataResults;
    }

    public void addStepDataResult(QuotaStepDataResult<T> stepDataResult) {
        stepDataResults.add(stepDataResult);
    }
}
