/* Stand-in for the wtbs base module: base of the time-sequenced models (id, number, TimeSeqInfo) and their self-typed builder. */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;

import kd.wtc.wtbs.business.IEntity;

public abstract class AbstractTimeSeqVersion implements TimeSeqVersion, IEntity, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    protected long id;

    protected String number;

    private TimeSeqInfo timeSeqInfo;

    protected AbstractTimeSeqVersion() {
    }

    protected AbstractTimeSeqVersion(TimeSeqInfo timeSeqInfo) {
        this.timeSeqInfo = timeSeqInfo;
        if (timeSeqInfo != null) {
            this.id = timeSeqInfo.getId();
            this.number = timeSeqInfo.getNumber();
        }
    }

    protected AbstractTimeSeqVersion(long id, String number) {
        this.id = id;
        this.number = number;
    }

    protected AbstractTimeSeqVersion(Builder<?, ?> builder) {
        this(builder.timeSeqInfo);
        if (builder.timeSeqInfo == null) {
            this.id = builder.id;
            this.number = builder.number;
        }
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public boolean hasTimeSeqInfo() {
        return getTimeSeqInfo() != null;
    }

    /** Business-object id; a version without time-sequence info is its own business object. */
    @Override
    public long getBid() {
        TimeSeqInfo info = getTimeSeqInfo();
        return info != null ? info.getBid() : id;
    }

    /** Version id. */
    @Override
    public long getId() {
        if (id == 0L) {
            TimeSeqInfo info = getTimeSeqInfo();
            if (info != null) {
                return info.getId();
            }
        }
        return id;
    }

    public String getNumber() {
        if (number == null) {
            TimeSeqInfo info = getTimeSeqInfo();
            if (info != null) {
                return info.getNumber();
            }
        }
        return number;
    }

    /**
     * Self-typed builder: E is the model built, B the concrete builder returned by the setters.
     * build() runs check() and then building().
     */
    public abstract static class Builder<E extends AbstractTimeSeqVersion, B extends Builder<E, B>> {

        private TimeSeqInfo timeSeqInfo;
        private long id;
        private String number;

        protected Builder(E source) {
            this.timeSeqInfo = source.getTimeSeqInfo();
            this.id = source.getId();
            this.number = source.getNumber();
        }

        protected Builder(TimeSeqInfo timeSeqInfo) {
            this.timeSeqInfo = timeSeqInfo;
            if (timeSeqInfo != null) {
                this.id = timeSeqInfo.getId();
                this.number = timeSeqInfo.getNumber();
            }
        }

        protected Builder(long id, String number) {
            this.id = id;
            this.number = number;
        }

        protected abstract B self();

        protected abstract E building();

        /** Validation hook run by build() before building(); the base accepts any state. */
        protected void check() {
        }

        public E build() {
            check();
            return building();
        }
    }
}
