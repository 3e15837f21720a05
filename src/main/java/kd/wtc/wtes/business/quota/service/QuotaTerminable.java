/*
 * Something in a quota run that can be asked to stop, possibly from another thread.
 */
package kd.wtc.wtes.business.quota.service;

public interface QuotaTerminable {

    void terminate();
}
