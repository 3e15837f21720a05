/*
 * A quota calculation step: evaluates the chain context of one attendance file, quota type and
 * cycle period and returns the produced quota item values. The step executor calls the
 * one-argument form; by default it evaluates over all data nodes produced so far.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.List;

public interface QuotaEvaluatorStd {

    default QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes);
}
