/*
 * Carries attendance settings as an immutable-looking time-sequence version: callers obtain a
 * Builder through create(), chain setters, then call build(). Setting the shift-condition JSON
 * also parses it into an AccessDto right away, so a malformed string fails while building, not
 * later when it is read. There are only getters on the built object, and the private constructor
 * forces all construction through the builder.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.math.BigDecimal;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * @Description 考勤设置相关信息
 */
public class AttendConfig extends AbstractTimeSeqVersion {
    private static final Log LOG = LogFactory.getLog(AttendConfig.class);
    private TimeSeqInfo timeSeqInfo;
    private String attendDays;
    private BigDecimal fixDaysSE;
    private String shiftConditionJsonTag;
    /**
     * Marked transient, so Java serialization drops it; a deserialized copy keeps
     * shiftConditionJsonTag but has a null accessDto.
     */
    private transient AccessDto accessDto;

    private AttendConfig() {
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return this.timeSeqInfo;
    }

    public String getAttendDays() {
        return this.attendDays;
    }

    public BigDecimal getFixDaysSE() {
        return this.fixDaysSE;
    }

    public String getShiftConditionJsonTag() {
        return this.shiftConditionJsonTag;
    }

    public AccessDto getAccessDto() {
        return this.accessDto;
    }

    /**
     * Each call wraps a new AttendConfig, so separate builders never share an instance.
     */
    public static AttendConfig.Builder create() {
        return new AttendConfig.Builder(new AttendConfig());
    }

    public static class Builder {
        private AttendConfig attendConfig;

        protected Builder(AttendConfig attendConfig) {
            this.attendConfig = attendConfig;
        }

        public AttendConfig.Builder setTimeSeqInfo(final TimeSeqInfo timeSeqInfo) {
            this.attendConfig.timeSeqInfo = timeSeqInfo;
            return this;
        }

        public AttendConfig.Builder setAttendDays(final String attendDays) {
            this.attendConfig.attendDays = attendDays;
            return this;
        }

        public AttendConfig.Builder setFixDaysSE(final BigDecimal fixDaysSE) {
            this.attendConfig.fixDaysSE = fixDaysSE;
            return this;
        }

        /**
         * Stores the raw string first, then parses it only when it is non-empty. A null or empty
         * tag leaves accessDto as it was, which is null on a fresh builder. A parse failure is
         * logged and rethrown as WtesException with the parameter-validation error code, after the
         * raw string has already been stored.
         */
        public AttendConfig.Builder setShiftConditionJsonTag(final String shiftConditionJsonTag) {
            this.attendConfig.shiftConditionJsonTag = shiftConditionJsonTag;
            if (HRStringUtils.isNotEmpty(shiftConditionJsonTag)) {
                try {
                    attendConfig.accessDto = SerializationUtils.fromJsonString(
                            shiftConditionJsonTag, AccessDto.class);
                } catch (Exception e) {
                    LOG.warn("JsonProcessingException:", e.getMessage());
                    throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), new Object[]{"JsonProcessingException"});
                }
            }
            return this;
        }

        /**
         * Hands the instance over and clears the builder's reference. Any later setter or build
         * call on the same builder then hits a null instance and throws NullPointerException, so
         * each builder yields exactly one object.
         */
        public AttendConfig build() {
            AttendConfig tmp = this.attendConfig;
            this.attendConfig = null;
            return tmp;
        }
    }
}
