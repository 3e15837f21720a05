/*
 * Extension view of one calculation subject: the attendance person and the span covered by the
 * person's attendance files in the run.
 */
package kd.wtc.wtes.business.ext.model.common;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;
import kd.wtc.wtbs.business.subject.AttSubject;

public class TieAttSubjectExtImpl implements TieAttSubjectExt {

    private final AttSubject attSubject;

    public TieAttSubjectExtImpl(AttSubject attSubject) {
        this.attSubject = attSubject;
    }

    public long getAttPersonId() {
        return attSubject.getAttPersonId();
    }

    public LocalDate getStartDate() {
        return attSubject.getStartDate();
    }

    public LocalDate getEndDate() {
        return attSubject.getEndDate();
    }

    public List<Long> getAttFileBoIds() {
        return attSubject.getAttFileBos().stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
    }
}
