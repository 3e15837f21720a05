/*
 * Receives alarms (leveled messages) raised by engines, lines and chains. The default methods
 * turn a TieMessage or an error code with arguments into the plain level-and-text form.
 */
package kd.wtc.wtes.business.core;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.common.util.ErrorCodeUtils;

public interface TieAlarm {

    void alarm(TieMsgLevel msgLevel, String msg);

    default void alarm(TieMessage message) {
        alarm(message.getMsgLevel(), message.getMsg());
    }

    default void alarm(TieMsgLevel msgLevel, ErrorCode errorCode, Object... args) {
        alarm(msgLevel, ErrorCodeUtils.getMessage(errorCode, args));
    }
}
