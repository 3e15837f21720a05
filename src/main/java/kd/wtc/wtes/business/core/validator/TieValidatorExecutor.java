/*
 * The daily engine's validators, run in order with fresh instances on every call: the effective
 * person init check on the params; the person init and attendance period checks on each subject;
 * and, on each entry, the effective person check plus the card matching check.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;

public class TieValidatorExecutor implements ValidatorExecutor {

    @Override
    public void validateParams(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams) {
        AbstractTieParamValidator validator = new EffectAttPersonInitValidator();
        validator.init(tieRequest, engineVariable, initParams);
        validator.validate();
    }

    @Override
    public void validateLine(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                             AttSubject attSubject, Map<String, Object> lineVariable) {
        List<AbstractTieLineValidator> validators = Arrays.asList(new AttPersonSingleValidator(), new AttPeriodTieLineValidator());
        for (AbstractTieLineValidator validator : validators) {
            validator.init(tieRequest, engineVariable, initParams, attSubject, lineVariable);
            validator.validate();
        }
    }

    @Override
    public void validateTieChain(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                                 AttSubject attSubject, Map<String, Object> lineVariable, AttSubject.AttSubjectEntry attSubjectEntry) {
        List<AbstractTieChainValidator> validators = new ArrayList<>(2);
        validators.add(new EffectAttPersonValidator());
        validators.add(new CardMatchValidator());
        for (AbstractTieChainValidator validator : validators) {
            validator.init(tieRequest, engineVariable, initParams, attSubject, lineVariable, attSubjectEntry);
            validator.validate();
        }
    }
}
