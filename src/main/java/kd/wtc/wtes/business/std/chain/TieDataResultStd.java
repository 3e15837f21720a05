/*
 * Result of a daily evaluator: SUCCESS with the produced data (time buckets or attendance item
 * values, wrapped into data nodes by the step), or EXCLUSION with the messages saying why the step
 * produced nothing.
 */
package kd.wtc.wtes.business.std.chain;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TieDataResult;
import kd.wtc.wtes.business.std.datanode.TieDataNode;

public class TieDataResultStd implements TieDataResult {

    private final TieStatus resultStatus;

    private final List<? extends TieDataNode> data;

    private final List<TieMessage> messages;

    private TieDataResultStd(TieStatus resultStatus, List<? extends TieDataNode> data, List<TieMessage> messages) {
        this.resultStatus = resultStatus;
        this.data = data;
        this.messages = messages;
    }

    public static TieDataResultStd success(List<? extends TieDataNode> data) {
        return new TieDataResultStd(TieStatus.SUCCESS, data == null ? Collections.emptyList() : data,
                Collections.emptyList());
    }

    public static TieDataResultStd exclusion(TieMessage... messages) {
        return new TieDataResultStd(TieStatus.EXCLUSION, Collections.emptyList(), Arrays.asList(messages));
    }

    @Override
    public TieStatus getResultStatus() {
        return resultStatus;
    }

    @Override
    public List<? extends TieDataNode> getData() {
        return data;
    }

    @Override
    public List<TieMessage> getMessages() {
        return messages;
    }
}
