/*
 * A message produced during a quota calculation: its text and its severity.
 */
package kd.wtc.wtes.business.quota.service;

import kd.wtc.wtes.business.quota.QuotaMsgLevel;

public interface QuotaMessage {

    String getMsg();

    QuotaMsgLevel getMsgLevel();
}
