/*
 * Common contract of a distributed calculation request, shared by the daily (TIE) and the quota
 * requests: task, sub-task and shard identity, the subjects and their date range, the version,
 * dispatch time, priority and time zone. The attendance file BO ids are derived from the plain
 * subjects, so a request only has to carry the subjects themselves.
 */
package kd.wtc.wtes.business.task.strategy.model;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttPlainSubject;

public interface DisRequest {

    long getTaskId();

    long getSubTaskId();

    int getShardingIndex();

    List<Long> getEmployeeBoIds();

    List<AttPlainSubject> getAttPlainSubjects();

    /**
     * Distinct attendance file BO ids of the plain subjects, in subject order; empty when the
     * request carries no subjects.
     */
    default List<Long> getAttFileBoids() {
        List<AttPlainSubject> subjects = getAttPlainSubjects();
        if (subjects == null) {
            return Collections.emptyList();
        }
        return subjects.stream().map(AttPlainSubject::getAttFileBoid).distinct().collect(Collectors.toList());
    }

    LocalDate getStartDate();

    LocalDate getEndDate();

    String getVersion();

    LocalDateTime getSubTaskDispatchedTime();

    /**
     * Priority of the task in the priority pools; 0 when the request type does not rank its tasks.
     */
    default int getTaskPriority() {
        return 0;
    }

    ZoneId getZoneId();
}
