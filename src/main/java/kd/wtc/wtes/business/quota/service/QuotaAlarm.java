/*
 * Receives alarms (leveled messages) raised by quota engines, lines and chains. The default methods
 * turn a QuotaMessage or an error code with arguments into the plain level-and-text form.
 */
package kd.wtc.wtes.business.quota.service;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.common.util.ErrorCodeUtils;

public interface QuotaAlarm {

    void alarm(QuotaMsgLevel msgLevel, String msg);

    default void alarm(QuotaMessage message) {
        alarm(message.getMsgLevel(), message.getMsg());
    }

    default void alarm(QuotaMsgLevel msgLevel, ErrorCode errorCode, Object... args) {
        alarm(msgLevel, ErrorCodeUtils.getMessage(errorCode, args));
    }
}
