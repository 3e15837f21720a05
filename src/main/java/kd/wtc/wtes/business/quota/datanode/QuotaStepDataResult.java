/*
 * What one executed quota step produced: the step's id, entry id, number and name, and its data
 * nodes (the live list of the step executor).
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.List;

public class QuotaStepDataResult<T extends IQuotaDataNode<T>> {

    private final long id;

    private final long stepEntryId;

    private final String number;

    private final String name;

    private final List<T> dataNodes;

    public QuotaStepDataResult(long id, long stepEntryId, String number, String name, List<T> dataNodes) {
        this.id = id;
        this.stepEntryId = stepEntryId;
        this.number = number;
        this.name = name;
        this.dataNodes = dataNodes;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<T> getDataNodes() {
        return dataNodes;
    }
}
