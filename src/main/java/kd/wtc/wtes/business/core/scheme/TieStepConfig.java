/*
 * Configuration of one step of a scheme phase: which evaluator bean runs it, its identity (id,
 * business id, number, name, entry id), the calculation-unit type and the dates it is valid on
 * (a null bound is open).
 */
package kd.wtc.wtes.business.core.scheme;

import java.io.Serializable;
import java.time.LocalDate;

public class TieStepConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final long bid;
    private final String number;
    private final String name;
    private final String evaluatorName;
    private final long stepEntryId;
    private final String tieUnitType;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public TieStepConfig(long id, long bid, String number, String name, String evaluatorName, long stepEntryId,
        String tieUnitType, LocalDate startDate, LocalDate endDate) {
        this.id = id;
        this.bid = bid;
        this.number = number;
        this.name = name;
        this.evaluatorName = evaluatorName;
        this.stepEntryId = stepEntryId;
        this.tieUnitType = tieUnitType;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getId() {
        return id;
    }

    public long getBid() {
        return bid;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getEvaluatorName() {
        return evaluatorName;
    }

    public long getStepEntryId() {
        return stepEntryId;
    }

    public String getTieUnitType() {
        return tieUnitType;
    }

    /**
     * True when date lies within [startDate, endDate], either bound being open when null.
     */
    public boolean isValidOn(LocalDate date) {
        return (startDate == null || !date.isBefore(startDate)) && (endDate == null || !date.isAfter(endDate));
    }
}
