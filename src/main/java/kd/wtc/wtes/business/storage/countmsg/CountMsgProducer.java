/*
 * Publishes a count-result object to the count message queue under the "wtc" app, logging and
 * swallowing any publish error.
 */
package kd.wtc.wtes.business.storage.countmsg;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

/**
 * <h1>统计结果消息</h1>
 */
public class CountMsgProducer {
    private static final Log LOG = LogFactory.getLog(CountMsgProducer.class);
    private static final String queueName = "wtc_countmsg_queue";

    public static void publish(Object param) {
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("CountMsgProducer publish message");
            }
            // A failed publish only logs a warning, so the caller cannot tell the message was
            // lost.
            HRProducerServiceHelper.publish("wtc", queueName, param);
        } catch (Exception exception) {
            LOG.warn("CountMsgProducer publish message error", exception);
        }
    }
}
