/*
 * Named in "tie.init.callBackList": once a daily run has succeeded (its "wtte_tie" task details are
 * saved by then), publishes the run's version, task, sub-task and date range as a CountMsgObject,
 * so CountMsgConsumer rebuilds the count-message records that CountMsgRecordSaveServiceImplNew
 * cleared for the recalculated scope.
 */
package kd.wtc.wtes.business.storage.countmsg;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.engine.TieEngineCompletedCallback;

public class CountMsgEngineCompletedCallback implements TieEngineCompletedCallback {

    @Override
    public void completedCallback(TieEngineCallbackEvent callbackEvent) {
        if (callbackEvent.getState() != TieState.SUCCESS) {
            return;
        }
        TieRequest request = callbackEvent.getRequest();
        CountMsgProducer.publish(new CountMsgObject(request.getVersion(), request.getTaskId(), request.getSubTaskId(),
                WTCDateUtils.toDate(request.getStartDate(), request.getZoneId()),
                WTCDateUtils.toDate(request.getEndDate(), request.getZoneId())));
    }
}
