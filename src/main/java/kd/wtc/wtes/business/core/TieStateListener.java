/*
 * Is told of every accepted state change of the runner it listens to.
 */
package kd.wtc.wtes.business.core;

public interface TieStateListener {

    void stateChanged(TieState oldState, TieState newState);
}
