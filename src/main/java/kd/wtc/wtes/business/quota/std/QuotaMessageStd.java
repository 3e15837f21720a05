/*
 * Standard QuotaMessage: a text with its level, as raised by initializers and evaluators.
 */
package kd.wtc.wtes.business.quota.std;

import java.io.Serializable;

import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.service.QuotaMessage;

/**
 * Both fields are final and set once by the constructor, with no null checks.
 */
public class QuotaMessageStd implements QuotaMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private final QuotaMsgLevel msgLevel;

    private final String msg;

    public QuotaMessageStd(QuotaMsgLevel msgLevel, String msg) {
        this.msgLevel = msgLevel;
        this.msg = msg;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public QuotaMsgLevel getMsgLevel() {
        return msgLevel;
    }

    @Override
    public String toString() {
        // Level first, for example level L and text "x" give "L: x"; a null level prints as
        // "null".
        return msgLevel + ": " + msg;
    }
}
