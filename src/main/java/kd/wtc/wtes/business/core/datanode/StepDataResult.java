/*
 * What one executed step produced: the step's id, entry id and name, and its data nodes
 * (the live list of the step executor).
 */
package kd.wtc.wtes.business.core.datanode;

import java.util.List;

public class StepDataResult<T extends ITieDataNode<T>> {

    private final long id;

    private final long stepEntryId;

    private final String name;

    private final List<T> dataNodes;

    public StepDataResult(long id, long stepEntryId, String name, List<T> dataNodes) {
        this.id = id;
        this.stepEntryId = stepEntryId;
        this.name = name;
        this.dataNodes = dataNodes;
    }

    public long getId() {
        return id;
    }

    public long getStepEntryId() {
        return stepEntryId;
    }

    public String getName() {
        return name;
    }

    public List<T> getDataNodes() {
        return dataNodes;
    }
}
