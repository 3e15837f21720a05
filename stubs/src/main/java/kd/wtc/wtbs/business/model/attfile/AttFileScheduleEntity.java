/* Stand-in for the wtbs base module: one dated schedule entry of an attendance file (plan, mode, card, time zone ...); open bounds become MIN/MAX. */
package kd.wtc.wtbs.business.model.attfile;

import java.io.Serializable;
import java.time.LocalDate;

public class AttFileScheduleEntity<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long id;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final T entity;

    private AttFileScheduleEntity(Builder<T> builder) {
        this.id = builder.id;
        this.startDate = builder.startDate == null ? LocalDate.MIN : builder.startDate;
        this.endDate = builder.endDate == null ? LocalDate.MAX : builder.endDate;
        this.entity = builder.entity;
    }

    public static <T> Builder<T> with() {
        return new Builder<>();
    }

    public long getId() { return id; }
    public LocalDate getStartDate() { return startDate; }
    public LocalDate getEndDate() { return endDate; }
    public T getEntity() { return entity; }

    public boolean contains(LocalDate date) {
        return date != null && !date.isBefore(startDate) && !date.isAfter(endDate);
    }

    @Override
    public String toString() {
        return "AttFileScheduleEntity{id=" + id + ", " + startDate + "~" + endDate + ", entity=" + entity + "}";
    }

    public static class Builder<T> {
        private long id;
        private LocalDate startDate;
        private LocalDate endDate;
        private T entity;

        public Builder<T> id(long id) { this.id = id; return this; }
        public Builder<T> startDate(LocalDate startDate) { this.startDate = startDate; return this; }
        public Builder<T> endDate(LocalDate endDate) { this.endDate = endDate; return this; }
        public Builder<T> entity(T entity) { this.entity = entity; return this; }

        public AttFileScheduleEntity<T> build() {
            return new AttFileScheduleEntity<>(this);
        }
    }
}
