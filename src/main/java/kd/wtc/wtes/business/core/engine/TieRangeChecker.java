/*
 * Works out, before an engine run, which attendance subjects of the request are to be calculated
 * and which are excluded (and why), together with each person's calculable ranges.
 */
package kd.wtc.wtes.business.core.engine;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;

public interface TieRangeChecker {

    void setTieRequest(TieRequest tieRequest);

    /**
     * Runs the check; the getters are valid afterwards.
     */
    void check();

    List<AttSubject> getAttSubjects();

    List<AttExcludeSubject> getAttExcludeSubject();

    String getExcludeMessage();

    Map<Long, List<AttPersonRange>> getPersonRangeMap();
}
