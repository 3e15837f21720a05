/*
 * Scope of a calculation variable: shared by the whole engine run, by one line (one attendance
 * subject, all its dates), or by one chain (one subject on one date).
 */
package kd.wtc.wtes.business.core;

public enum VScope {

    ENGINE,

    LINE,

    CHAIN
}
