/*
 * Raised by a hook of a quota executor when the executor cannot run; the executor then ends as an
 * EXCLUSION and the message is raised as a warning.
 */
package kd.wtc.wtes.business.quota.chain;

public class QuotaExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

}
