/*
 * Export target of one quota line (one person): receives its alarms, state changes and the end
 * of each chain, and keeps the last calculated date per attendance file.
 */
package kd.wtc.wtes.business.quota.service;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaState;

public interface IQuotaLineExporter extends QuotaAlarm {

    default void stateChanged(QuotaState oldState, QuotaState newState) {
    }

    default void errorOneChain(AttPersonRange attSubjectEntry) {
    }

    default void finishOneChain(AttPersonRange attSubjectEntry) {
    }

    Map<Long, LocalDate> getLastQuotaDateMap();
}
