/*
 * In-memory id service: a process-wide counter, so ids are unique for the life of the JVM without
 * any remote call.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.concurrent.atomic.AtomicLong;

public class TieIdServiceMemory implements TieIdService {

    private static final AtomicLong SEQ = new AtomicLong(0L);

    @Override
    public long nextId() {
        return SEQ.incrementAndGet();
    }
}
