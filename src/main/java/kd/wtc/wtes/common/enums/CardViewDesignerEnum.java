/*
 * Time source of an overtime or travel rule, keyed by the source's id: punch cards only, work
 * bills only, both together, either of them, or either mixed with work bills.
 */
package kd.wtc.wtes.common.enums;

public enum CardViewDesignerEnum {

    CARDPOINT(1L),

    WORKBILL(2L),

    WORKMIXEDCARD(3L),

    WORKUNIONOFF(4L),

    WORKUNIONOFFMIXEDWORK(5L);

    private final long id;

    CardViewDesignerEnum(long id) {
        this.id = id;
    }

    /**
     * The source with the given id, or null for null or an unknown id.
     */
    public static CardViewDesignerEnum from(Long id) {
        if (id == null) {
            return null;
        }
        for (CardViewDesignerEnum value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
