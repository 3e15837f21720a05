/*
 * Sets the contract for one subject's line exporter. It must report a per-file-BO date map. The
 * chain finish and error hooks, the state changes and the clearing of data after an error date for
 * a file BO id all default to doing nothing.
 */
package kd.wtc.wtes.business.core.exporter;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieAlarm;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.TieStateListener;

/**
 * tie明细的每次导出器
 *
 */
public interface ITieLineExporter extends TieAlarm, TieStateListener {

    @Override
    default void stateChanged(TieState oldState, TieState newState) {

    }

    default void errorOneChain(AttSubject.AttSubjectEntry attSubjectEntry) {

    }

    default void finishOneChain(AttSubject.AttSubjectEntry attSubjectEntry) {

    }

    Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap();

    default void clearAfterErrorDate(Long attFileBoId){

    }
}
