/*
 * A message produced during a calculation: its text and its severity.
 */
package kd.wtc.wtes.business.core;

public interface TieMessage {

    String getMsg();

    TieMsgLevel getMsgLevel();
}
