/*
 * Hands out the ids of the data nodes a quota chain produces; ids only have to be unique within a
 * run.
 */
package kd.wtc.wtes.business.quota.service;

public interface QuotaIdService {

    long nextId();
}
