/* Stand-in for the HR base platform (kd.hr.hbp): base of queue consumers (register with HRProducerServiceHelper.register). */
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public abstract class HRMessageConsumer {

    public abstract void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
