/*
 * The retrieval dimension matched for one person on one date (the clipped cycle end) under a
 * dimension key of file, quota type and cycle. Equal when key, person and date are equal.
 */
package kd.wtc.wtes.business.model.quotacal.retrieval;

import java.time.LocalDate;
import java.util.Objects;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;

/**
 * Key, person and date are mutable yet take part in equals and hashCode. Changing any of them
 * while the object is in a HashSet, or is a HashMap key, makes it unreachable there.
 */
public class QuotaRetrievalDimensionResult {

    private String dimensionKey;

    private long attPersonId;

    private LocalDate rosterDate;

    /**
     * Left out of equals and hashCode. Two results with the same key, person and date but
     * different dimensions count as equal, so a set keeps only the first one added.
     */
    private RetrievalRuleMatchDimension retrievalDimension;

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(LocalDate rosterDate) {
        this.rosterDate = rosterDate;
    }

    public RetrievalRuleMatchDimension getRetrievalDimension() {
        return retrievalDimension;
    }

    public void setRetrievalDimension(RetrievalRuleMatchDimension retrievalDimension) {
        this.retrievalDimension = retrievalDimension;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means an instance of a subclass is never
        // equal to an instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        QuotaRetrievalDimensionResult that = (QuotaRetrievalDimensionResult) o;
        return attPersonId == that.attPersonId && Objects.equals(dimensionKey, that.dimensionKey)
                && Objects.equals(rosterDate, that.rosterDate);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal objects always get equal
        // hash codes.
        return Objects.hash(dimensionKey, attPersonId, rosterDate);
    }
}
