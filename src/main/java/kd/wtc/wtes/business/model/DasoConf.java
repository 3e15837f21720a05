/*
 * One version of a data-source condition (wtbd_dasoconf): the condition JSON text and the
 * AccessDto parsed from it. A text of ":" or an empty text means no condition; a text that cannot
 * be parsed gives an empty AccessDto. Built through withTimeSeq(..).coditionStr(..).build().
 */
package kd.wtc.wtes.business.model;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.access.AccessDto;

public class DasoConf extends AbstractTimeSeqVersion {

    private static final Log LOG = LogFactory.getLog(DasoConf.class);

    private final String coditionStr;

    private transient AccessDto condition;

    protected DasoConf(Builder<?, ?> builder) {
        super(builder);
        this.coditionStr = builder.coditionStr;
    }

    public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    public String getCoditionStr() {
        return coditionStr;
    }

    /**
     * The parsed condition, made on first use. Null when there is no condition text.
     */
    public AccessDto getCondition() {
        if (condition == null && coditionStr != null && !coditionStr.trim().isEmpty() && !":".equals(coditionStr)) {
            try {
                condition = SerializationUtils.fromJsonString(coditionStr, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("DasoConf condition parse error, id:{}", getId(), e);
                condition = new AccessDto();
            }
        }
        return condition;
    }

    public abstract static class Builder<E extends DasoConf, B extends Builder<E, B>> extends AbstractTimeSeqVersion.Builder<E, B> {

        private String coditionStr;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        public B coditionStr(String coditionStr) {
            this.coditionStr = coditionStr;
            return self();
        }
    }

    private static final class BuilderImpl extends Builder<DasoConf, BuilderImpl> {

        BuilderImpl(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        protected DasoConf building() {
            return new DasoConf(this);
        }
    }
}
