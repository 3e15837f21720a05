/*
 * A result of a quota component that may carry a message explaining it.
 */
package kd.wtc.wtes.business.quota.service;

public interface QuotaResult {

    QuotaMessage getMessage();

    default boolean hasMessage() {
        return getMessage() != null;
    }
}
