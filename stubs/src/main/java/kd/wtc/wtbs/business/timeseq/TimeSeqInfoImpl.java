/* Stand-in for the wtbs base module: immutable TimeSeqInfo, built through with()...build(). */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.time.LocalDate;

public class TimeSeqInfoImpl implements TimeSeqInfo, Serializable {

    private static final long serialVersionUID = 1L;

    private long bid;
    private long id;
    private String number;
    private LocalDate bsed;
    private LocalDate blsed;

    public TimeSeqInfoImpl() {
    }

    public TimeSeqInfoImpl(long bid, long id, String number, LocalDate bsed, LocalDate blsed) {
        this.bid = bid;
        this.id = id;
        this.number = number;
        this.bsed = bsed;
        this.blsed = blsed;
    }

    public static Builder with() {
        return new Builder();
    }

    @Override
    public long getBid() {
        return bid;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getVid() {
        return id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public LocalDate getBsed() {
        return bsed;
    }

    @Override
    public LocalDate getBlsed() {
        return blsed;
    }

    @Override
    public String toString() {
        return "TimeSeqInfo{bid=" + bid + ", id=" + id + ", number=" + number + ", bsed=" + bsed + ", blsed=" + blsed + '}';
    }

    public static class Builder {
        private final TimeSeqInfoImpl info = new TimeSeqInfoImpl();

        public Builder bid(long bid) {
            info.bid = bid;
            return this;
        }

        public Builder id(long id) {
            info.id = id;
            return this;
        }

        public Builder vid(long vid) {
            info.id = vid;
            return this;
        }

        public Builder number(String number) {
            info.number = number;
            return this;
        }

        public Builder bsed(LocalDate bsed) {
            info.bsed = bsed;
            return this;
        }

        public Builder blsed(LocalDate blsed) {
            info.blsed = blsed;
            return this;
        }

        public TimeSeqInfoImpl build() {
            return new TimeSeqInfoImpl(info.bid, info.id, info.number, info.bsed, info.blsed);
        }
    }
}
