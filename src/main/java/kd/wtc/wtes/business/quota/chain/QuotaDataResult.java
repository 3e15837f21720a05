/*
 * What a quota step unit returns: its status, the data objects to wrap into nodes, and its
 * messages.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.List;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.quota.service.QuotaMessage;

public interface QuotaDataResult {

    TieStatus getResultStatus();

    List<?> getData();

    List<QuotaMessage> getMessages();
}
