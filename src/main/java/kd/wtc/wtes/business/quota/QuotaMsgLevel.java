/*
 * Severity of a message or alarm raised during a quota calculation.
 */
package kd.wtc.wtes.business.quota;

public enum QuotaMsgLevel {

    INFO,

    WARNING,

    ERROR
}
