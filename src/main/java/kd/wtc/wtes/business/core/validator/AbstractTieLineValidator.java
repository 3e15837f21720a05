/*
 * Base of the subject-level validators: on top of the run's request, engine variables and init
 * params it gets the attendance subject of the line and the line's variables.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;

public abstract class AbstractTieLineValidator extends AbstractTieParamValidator {

    protected AttSubject attSubject;

    protected Map<String, Object> lineVariable;

    public void init(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                     AttSubject attSubject, Map<String, Object> lineVariable) {
        init(tieRequest, engineVariable, initParams);
        this.attSubject = attSubject;
        this.lineVariable = lineVariable;
    }
}
