/*
 * One row of a business-trip rule: the trip type it applies to, the time source, the item that
 * receives trip time and its rounding, the date-range condition (JSON, parsed into an AccessDto on
 * first use) and the limit scope.
 */
package kd.wtc.wtes.business.model.rltl;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtes.business.model.access.AccessDto;

public class TravelEntry implements Serializable {

    private static final long serialVersionUID = 6020930216040532317L;

    private final long id;
    private final String number;
    private long oriAtt;
    private long roundAtt;
    private long roundWrapper;
    private String condition;
    private transient AccessDto dateConditionAccessDto;
    private long timeSource;
    private String limitScope;
    private TravelType travelType;

    private TravelEntry(long id, String number) {
        this.id = id;
        this.number = number;
    }

    public static TravelEntry of(long id, String number) {
        return new TravelEntry(id, number);
    }

    public long getOriAtt() {
        return oriAtt;
    }

    public TravelEntry setOriAtt(long oriAtt) {
        this.oriAtt = oriAtt;
        return this;
    }

    public TravelEntry setRoundAtt(long roundAtt) {
        this.roundAtt = roundAtt;
        return this;
    }

    public TravelEntry setRoundWrapper(long roundWrapper) {
        this.roundWrapper = roundWrapper;
        return this;
    }

    public String getCondition() {
        return condition;
    }

    public TravelEntry setCondition(String condition) {
        this.condition = condition;
        this.dateConditionAccessDto = null;
        return this;
    }

    /**
     * The date-range condition parsed from its JSON, or null without a condition.
     */
    public AccessDto getDateConditionAccessDto() {
        if (dateConditionAccessDto == null && HRStringUtils.isNotEmpty(condition)) {
            dateConditionAccessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
        }
        return dateConditionAccessDto;
    }

    public long getTimeSource() {
        return timeSource;
    }

    public TravelEntry setTimeSource(long timeSource) {
        this.timeSource = timeSource;
        return this;
    }

    public String getLimitScope() {
        return limitScope;
    }

    public TravelEntry setLimitScope(String limitScope) {
        this.limitScope = limitScope;
        return this;
    }

    public TravelType getTravelType() {
        return travelType;
    }

    public TravelEntry setTravelType(TravelType travelType) {
        this.travelType = travelType;
        return this;
    }
}
