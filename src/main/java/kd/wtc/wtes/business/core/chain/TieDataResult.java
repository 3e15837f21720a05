/*
 * What a step unit returns: its status, the data objects to wrap into nodes, and its messages.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.List;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieStatus;

public interface TieDataResult {

    TieStatus getResultStatus();

    List<?> getData();

    List<TieMessage> getMessages();
}
