/*
 * How a time bucket relates to the punches of its pair: before or after the on- and off-duty
 * punches, inside the duty, or around a missing punch. Each relation gives the card exception
 * type of the bucket.
 */
package kd.wtc.wtes.business.model.rlra;

public enum TimeBucketPunchCardRelationEnum {

    BEFORE_ON_DUTY("1"),
    IN_DUTY("2"),
    AFTER_OFF_DUTY("3"),
    BEFORE_ON_DUTY_ABSENT("4"),
    AFTER_ON_DUTY_ABSENT("5"),
    BEFORE_OFF_DUTY_ABSENT("6"),
    AFTER_OFF_DUTY_ABSENT("7"),
    NON_CARD_ABSENT("8");

    public final String code;

    TimeBucketPunchCardRelationEnum(String code) {
        this.code = code;
    }

    public CardExceptionTypeEnum genCardExceptionType() {
        switch (this) {
            case BEFORE_ON_DUTY:
            case IN_DUTY:
            case AFTER_OFF_DUTY:
                return CardExceptionTypeEnum.NORMAL;
            // named after the punch that exists: only an on-duty punch means the off-duty one is missing
            case BEFORE_ON_DUTY_ABSENT:
            case AFTER_ON_DUTY_ABSENT:
                return CardExceptionTypeEnum.OUT_ABSENT;
            case BEFORE_OFF_DUTY_ABSENT:
            case AFTER_OFF_DUTY_ABSENT:
                return CardExceptionTypeEnum.IN_ABSENT;
            case NON_CARD_ABSENT:
                return CardExceptionTypeEnum.ABSENT;
            default:
                return CardExceptionTypeEnum.UNKNOWN;
        }
    }
}
