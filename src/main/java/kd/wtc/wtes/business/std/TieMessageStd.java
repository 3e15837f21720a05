/*
 * Standard TieMessage: a text with its level, as raised by initializers and evaluators.
 */
package kd.wtc.wtes.business.std;

import java.io.Serializable;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;

/**
 * A message is a level paired with its text. Both fields are final and only the constructor sets
 * them, so a message never changes after it is made. It also implements Serializable.
 */
public class TieMessageStd implements TieMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private final TieMsgLevel msgLevel;
    private final String msg;

    public TieMessageStd(TieMsgLevel msgLevel, String msg) {
        this.msgLevel = msgLevel;
        this.msg = msg;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public TieMsgLevel getMsgLevel() {
        return msgLevel;
    }

    @Override
    public String toString() {
        // Renders as "LEVEL: text" through the level's own toString. A null level or text prints
        // as "null".
        return msgLevel + ": " + msg;
    }
}
