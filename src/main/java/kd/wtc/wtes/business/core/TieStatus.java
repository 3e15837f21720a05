/*
 * Outcome of one chain, phase or step: it succeeded, the subject was excluded (skipped with no
 * result), it failed, or the outcome is not known yet.
 */
package kd.wtc.wtes.business.core;

public enum TieStatus {

    SUCCESS,

    EXCLUSION,

    ERROR,

    UNKNOWN
}
