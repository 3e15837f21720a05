/*
 * Extension view of one calculation subject handed to plugins. It wraps the AttSubject; the
 * SDK view declares no members in this build, so nothing is read through it.
 */
package kd.wtc.wtes.business.ext.model.common;

import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;
import kd.wtc.wtbs.business.subject.AttSubject;

public class TieAttSubjectExtImpl implements TieAttSubjectExt {

    private final AttSubject attSubject;

    public TieAttSubjectExtImpl(AttSubject attSubject) {
        this.attSubject = attSubject;
    }

}
