/*
 * Stand-in for the HR base platform (kd.hr.hbp): in-process message queue. publish(app, queue,
 * message) hands the message, on the calling thread, to the consumer registered for (app, queue)
 * with an acker recording ack / deny / discard; a denied message is delivered again (resend =
 * true) up to "kd.mq.maxRedeliver" times (default 3). Messages published before a consumer is
 * registered wait and are delivered at register time.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;

public class HRProducerServiceHelper {

    private static final Map<String, HRMessageConsumer> CONSUMERS = new ConcurrentHashMap<>();
    private static final Map<String, List<Object[]>> WAITING = new ConcurrentHashMap<>();
    private static final Map<String, String> ACK_STATES = new ConcurrentHashMap<>();

    public static void register(String app, String queue, HRMessageConsumer consumer) {
        String key = app + "/" + queue;
        CONSUMERS.put(key, consumer);
        List<Object[]> waiting = WAITING.remove(key);
        if (waiting != null) {
            for (Object[] m : waiting) {
                deliver(consumer, m[0], (String) m[1]);
            }
        }
    }

    /** Publishes a message; returns its id. */
    public static String publish(String app, String queue, Object message) {
        String messageId = UUID.randomUUID().toString();
        String key = app + "/" + queue;
        HRMessageConsumer consumer = CONSUMERS.get(key);
        if (consumer == null) {
            WAITING.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(new Object[]{message, messageId});
        } else {
            deliver(consumer, message, messageId);
        }
        return messageId;
    }

    private static void deliver(HRMessageConsumer consumer, Object message, String messageId) {
        int maxRedeliver = Integer.getInteger("kd.mq.maxRedeliver", 3);
        boolean resend = false;
        for (int attempt = 0; attempt <= maxRedeliver; attempt++) {
            ACK_STATES.remove(messageId);
            consumer.consumeMessage(message, messageId, resend, new Acker());
            if (!"deny".equals(ACK_STATES.get(messageId))) {
                return;
            }
            resend = true;
        }
    }

    private static final class Acker implements MessageAcker {
        @Override
        public void ack(String messageId) {
            ACK_STATES.put(messageId, "ack");
        }

        @Override
        public void deny(String messageId) {
            ACK_STATES.put(messageId, "deny");
        }

        @Override
        public void discard(String messageId) {
            ACK_STATES.put(messageId, "discard");
        }
    }
}
