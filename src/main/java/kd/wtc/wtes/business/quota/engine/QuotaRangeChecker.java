/*
 * Works out, before a quota engine run, which attendance person ranges of the request are to be
 * calculated and which are excluded (and why).
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.List;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

public interface QuotaRangeChecker {

    void setQuotaRequest(QuotaRequest quotaRequest);

    /**
     * Runs the check; the getters are valid afterwards.
     */
    void check();

    List<AttPersonRange> getAttSubjects();

    List<AttPersonRange> getAttExcludeSubject();

    String getExcludeMessage();
}
