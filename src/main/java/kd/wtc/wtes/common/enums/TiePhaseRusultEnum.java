/*
 * How a phase's results combine with those of earlier phases: OVERROAD replaces the earlier value
 * of the same item, ADDALL adds to it.
 */
package kd.wtc.wtes.common.enums;

public enum TiePhaseRusultEnum {

    OVERROAD,

    ADDALL
}
