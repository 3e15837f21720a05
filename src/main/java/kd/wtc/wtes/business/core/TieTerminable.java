/*
 * Something that can be asked to stop, possibly from another thread.
 */
package kd.wtc.wtes.business.core;

public interface TieTerminable {

    void terminate();
}
