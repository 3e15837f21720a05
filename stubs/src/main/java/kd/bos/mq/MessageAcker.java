/* Stand-in for the host platform (kd.bos): the consumer's answer for a delivered message. */
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);

    void discard(String messageId);
}
