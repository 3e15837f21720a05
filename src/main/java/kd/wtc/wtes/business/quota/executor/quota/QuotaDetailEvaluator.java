/*
 * Evaluates a quota step by collecting the attendance item values the context has already computed
 * for the given data nodes and returning them, as a new list, in a successful result; the
 * one-argument form runs the same path over every data node in the context.
 */
package kd.wtc.wtes.business.quota.executor.quota;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;

public class QuotaDetailEvaluator implements QuotaEvaluatorStd {

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context,context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        Map<String,QuotaAttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(dataNodes);
        return QuotaDataResultStd.success(new ArrayList<>(attItemValueMap.values()));
    }
}
