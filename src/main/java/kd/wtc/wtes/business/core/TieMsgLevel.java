/*
 * Severity of a message or alarm raised during a calculation.
 */
package kd.wtc.wtes.business.core;

public enum TieMsgLevel {

    INFO,

    WARNING,

    ERROR
}
