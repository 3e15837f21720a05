/*
 * Where a chain or phase goes after one of its executors has finished: NEXT keeps the executor's
 * result and moves on, CONTINUE drops it and moves on, BREAK stops with success, TERMINATE stops
 * as an exclusion and ERROR stops as an error.
 */
package kd.wtc.wtes.business.core.chain;

public enum TiePointer {
    NEXT,
    CONTINUE,
    BREAK,
    TERMINATE,
    ERROR
}
