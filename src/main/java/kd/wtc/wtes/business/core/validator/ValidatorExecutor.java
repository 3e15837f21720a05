/*
 * Runs the engine's validation at three levels: the loaded params once per run, each attendance
 * subject before its line runs, and each subject entry before its chain runs. A failing check
 * throws; a TieLineExcludedException from the line level excludes the subject.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;

public interface ValidatorExecutor {

    void validateParams(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams);

    void validateLine(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                      AttSubject attSubject, Map<String, Object> lineVariable);

    void validateTieChain(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                          AttSubject attSubject, Map<String, Object> lineVariable, AttSubject.AttSubjectEntry attSubjectEntry);
}
