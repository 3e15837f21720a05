/*
 * A daily accounting step: evaluates the chain context of one attendance subject on one chain date
 * and returns the produced time buckets or attendance item values. The step executor calls the
 * one-argument form; by default it evaluates over all data nodes produced so far.
 */
package kd.wtc.wtes.business.std.chain;

import java.util.List;

import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public interface TieEvaluatorStd {

    default TieDataResultStd doEvaluate(TieContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes);

    /**
     * Small constants shared by the exception evaluators.
     */
    interface ExConstant {
        int NUMBER_2 = 2;
    }
}
