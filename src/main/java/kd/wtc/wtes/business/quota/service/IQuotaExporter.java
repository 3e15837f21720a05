/*
 * Export target of a quota engine run: told the request, the subjects (calculated and excluded)
 * and the loaded params, the end of every line and every state change; makes the line exporters
 * and gives the task detail results and the per-person last and error dates.
 */
package kd.wtc.wtes.business.quota.service;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaState;

public interface IQuotaExporter extends QuotaAlarm {

    void stateChanged(QuotaState oldState, QuotaState newState);

    void setQuotaRequest(QuotaRequest request);

    void setAttPersonRanges(List<AttPersonRange> attSubjects);

    default void setAttExcludeSubjects(List<AttPersonRange> attExcludeSubjects) {
    }

    void setInitParams(Map<String, Object> params);

    /**
     * Whether the init params must be loaded even when the line fails before its run.
     */
    default boolean loadInitParamsBeforeErrorOnLine() {
        return false;
    }

    void finishOneLine(AttPersonRange attSubject);

    void errorOneLine(AttPersonRange attSubject);

    IQuotaLineExporter newLineExporter(AttPersonRange attSubject);

    Map<Long, LocalDate> getLastQuotaDateMap();

    Map<Long, LocalDate> getErrorDateMap();

    List<WTCCalTaskDetailEntity> getResult();

    void updateSubErrorResult(Set<Long> personIds, String errorMsg);
}
