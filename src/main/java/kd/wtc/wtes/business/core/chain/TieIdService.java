/*
 * Hands out the ids of the data nodes a chain produces; ids only have to be unique within a run.
 */
package kd.wtc.wtes.business.core.chain;

public interface TieIdService {

    long nextId();
}
