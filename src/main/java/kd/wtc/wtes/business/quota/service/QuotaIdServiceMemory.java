/*
 * In-memory quota id service: a process-wide counter, so ids are unique for the life of the JVM
 * without any remote call.
 */
package kd.wtc.wtes.business.quota.service;

import java.util.concurrent.atomic.AtomicLong;

public class QuotaIdServiceMemory implements QuotaIdService {

    private static final AtomicLong SEQ = new AtomicLong(0L);

    @Override
    public long nextId() {
        return SEQ.incrementAndGet();
    }
}
