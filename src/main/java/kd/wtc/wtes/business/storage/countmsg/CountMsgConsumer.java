/*
 * Handles queued count-result messages: the payload is cast to CountMsgObject and saved through
 * CountMsgService, and the message is acknowledged whether or not the save succeeds.
 */
package kd.wtc.wtes.business.storage.countmsg;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;

/**
 * <h1>统计结果消息</h1>
 */
public class CountMsgConsumer extends HRMessageConsumer {
    private static final Log LOG = LogFactory.getLog(CountMsgConsumer.class);

    @Override
    public void consumeMessage(Object object, String messageId, boolean retryFlag, MessageAcker messageAcker) {
        // The cast is outside the try, so a payload of another type throws before the finally
        // block and is not acknowledged.
        CountMsgObject countMsgObject = (CountMsgObject) object;
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("countMsg save start:versionId->{} messageId->{},subTaskId->{}", countMsgObject.getVersionId(), messageId, countMsgObject.getSubTaskId());
            }
            CountMsgService.getInstance().saveMsg(countMsgObject);
        } catch (Exception exp) {
            // Save failures are only logged, and the ack below stops the message from being
            // delivered again.
            LOG.warn("consumer except:", exp);
        } finally {
            //这里无需重新抛出异常，无需要MQ重新发送消息
            messageAcker.ack(messageId);
        }
    }
}
