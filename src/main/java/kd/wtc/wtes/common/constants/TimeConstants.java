/*
 * Time unit conversion factors, as BigDecimal for exact duration arithmetic.
 */
package kd.wtc.wtes.common.constants;

import java.math.BigDecimal;

public final class TimeConstants {

    public static final BigDecimal SECOND_OF_ONE_MINUTE_DECIMAL = BigDecimal.valueOf(60);

    public static final BigDecimal SECOND_OF_ONE_HOUR_DECIMAL = BigDecimal.valueOf(3600);

    private TimeConstants() {
    }
}
