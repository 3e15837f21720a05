/*
 * Result of a quota evaluator: SUCCESS with the produced data (quota item values, wrapped into
 * data nodes by the step), or EXCLUSION with the messages saying why the step produced nothing.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.quota.chain.QuotaDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.service.QuotaMessage;

public class QuotaDataResultStd implements QuotaDataResult {

    private final TieStatus resultStatus;

    private final List<? extends QuotaDataNode> data;

    private final List<QuotaMessage> messages;

    private QuotaDataResultStd(TieStatus resultStatus, List<? extends QuotaDataNode> data, List<QuotaMessage> messages) {
        this.resultStatus = resultStatus;
        this.data = data;
        this.messages = messages;
    }

    public static QuotaDataResultStd success(List<? extends QuotaDataNode> data) {
        return new QuotaDataResultStd(TieStatus.SUCCESS, data == null ? Collections.emptyList() : data,
                Collections.emptyList());
    }

    public static QuotaDataResultStd exclusion(QuotaMessage... messages) {
        return new QuotaDataResultStd(TieStatus.EXCLUSION, Collections.emptyList(), Arrays.asList(messages));
    }

    @Override
    public TieStatus getResultStatus() {
        return resultStatus;
    }

    @Override
    public List<? extends QuotaDataNode> getData() {
        return data;
    }

    @Override
    public List<QuotaMessage> getMessages() {
        return messages;
    }
}
