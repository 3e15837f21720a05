/*
 * Result of the attendance-config evaluation for one date: whether it is a should-attend day,
 * and the should-attend days and seconds.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.math.BigDecimal;

public class AttendConfigResp {

    private final boolean ifAttendDay;

    private final BigDecimal attendDay;

    private final BigDecimal attendHour;

    public AttendConfigResp(boolean ifAttendDay, BigDecimal attendDay, BigDecimal attendHour) {
        this.ifAttendDay = ifAttendDay;
        this.attendDay = attendDay;
        this.attendHour = attendHour;
    }

    public boolean isIfAttendDay() {
        return ifAttendDay;
    }

    public BigDecimal getAttendDay() {
        return attendDay;
    }

    public BigDecimal getAttendHour() {
        return attendHour;
    }
}
