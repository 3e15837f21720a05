/*
 * Base of the entry-level validators, run before each chain: on top of the line's context it gets
 * the subject entry (person, file and current date) about to be calculated.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;

public abstract class AbstractTieChainValidator extends AbstractTieLineValidator {

    private AttSubject.AttSubjectEntry attSubjectEntry;

    public void init(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                     AttSubject attSubject, Map<String, Object> lineVariable, AttSubject.AttSubjectEntry attSubjectEntry) {
        init(tieRequest, engineVariable, initParams, attSubject, lineVariable);
        this.attSubjectEntry = attSubjectEntry;
    }

    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return attSubjectEntry;
    }
}
