/*
 * Stand-in for the wtbs base module: one employee's calculation subject, i.e. its attendance files (AttFileBo),
 * each with the versions (AttFileVersion) in range. Iterating it yields one AttSubjectEntry per file version day,
 * in date order.
 */
package kd.wtc.wtbs.business.subject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class AttSubject implements Iterable<AttSubject.AttSubjectEntry> {
    private final long attPersonId;
    private final List<AttFileBo> attFileBos;
    private ZoneId zoneId = ZoneId.systemDefault();

    public AttSubject(Long attPersonId, List<AttFileBo> attFileBos) {
        this.attPersonId = attPersonId == null ? 0L : attPersonId;
        List<AttFileBo> list = new ArrayList<>(attFileBos == null ? Collections.<AttFileBo>emptyList() : attFileBos);
        list.sort(Comparator.comparing(AttFileBo::getStartDate, Comparator.nullsLast(Comparator.naturalOrder())));
        for (AttFileBo bo : list) {
            bo.attSubject = this;
        }
        this.attFileBos = list;
    }

    public long getAttPersonId() { return attPersonId; }
    public List<AttFileBo> getAttFileBos() { return attFileBos; }
    public ZoneId getZoneId() { return zoneId; }
    public void setZoneId(ZoneId zoneId) { this.zoneId = zoneId; }

    public LocalDate getStartDate() {
        LocalDate min = null;
        for (AttFileBo bo : attFileBos) {
            LocalDate d = bo.getStartDate();
            if (d != null && (min == null || d.isBefore(min))) {
                min = d;
            }
        }
        return min;
    }

    public LocalDate getEndDate() {
        LocalDate max = null;
        for (AttFileBo bo : attFileBos) {
            LocalDate d = bo.getEndDate();
            if (d != null && (max == null || d.isAfter(max))) {
                max = d;
            }
        }
        return max;
    }

    /** Business id of the file whose versions cover the date, or null. */
    public Long getAttFileBoId(LocalDate date) {
        for (AttFileBo bo : attFileBos) {
            if (bo.getVersion(date) != null) {
                return bo.getAttFileBoid();
            }
        }
        return null;
    }

    @Override
    public Iterator<AttSubjectEntry> iterator() {
        List<AttSubjectEntry> entries = new ArrayList<>(32);
        for (AttFileBo bo : attFileBos) {
            for (AttFileVersion version : bo.getAttFileVersions()) {
                if (version.getStartDate() == null || version.getEndDate() == null) {
                    continue;
                }
                for (LocalDate d = version.getStartDate(); !d.isAfter(version.getEndDate()); d = d.plusDays(1)) {
                    entries.add(new AttSubjectEntry(bo, version, d));
                }
            }
        }
        entries.sort(Comparator.comparing(AttSubjectEntry::getCurrentDate));
        final Iterator<AttSubjectEntry> it = entries.iterator();
        return new Iterator<AttSubjectEntry>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public AttSubjectEntry next() {
                if (!it.hasNext()) {
                    throw new NoSuchElementException();
                }
                return it.next();
            }
        };
    }

    @Override
    public String toString() {
        return "AttSubject{person=" + attPersonId + ", files=" + attFileBos + "}";
    }

    /** One attendance file (business id) of the subject with its versions in range. */
    public static class AttFileBo {
        private final long attFileBoid;
        private final List<AttFileVersion> attFileVersions;
        private AttSubject attSubject;

        public AttFileBo(long attFileBoid, List<AttFileVersion> attFileVersions) {
            this.attFileBoid = attFileBoid;
            List<AttFileVersion> list = new ArrayList<>(attFileVersions == null
                    ? Collections.<AttFileVersion>emptyList() : attFileVersions);
            list.sort(Comparator.comparing(AttFileVersion::getStartDate, Comparator.nullsLast(Comparator.naturalOrder())));
            this.attFileVersions = list;
        }

        public long getAttFileBoid() { return attFileBoid; }
        public List<AttFileVersion> getAttFileVersions() { return attFileVersions; }
        public AttSubject getAttSubject() { return attSubject; }

        public LocalDate getStartDate() {
            LocalDate min = null;
            for (AttFileVersion v : attFileVersions) {
                if (v.getStartDate() != null && (min == null || v.getStartDate().isBefore(min))) {
                    min = v.getStartDate();
                }
            }
            return min;
        }

        public LocalDate getEndDate() {
            LocalDate max = null;
            for (AttFileVersion v : attFileVersions) {
                if (v.getEndDate() != null && (max == null || v.getEndDate().isAfter(max))) {
                    max = v.getEndDate();
                }
            }
            return max;
        }

        /** Latest lock date of the file's versions. */
        public Date getLockTo() {
            Date max = null;
            for (AttFileVersion v : attFileVersions) {
                if (v.getLockTo() != null && (max == null || v.getLockTo().after(max))) {
                    max = v.getLockTo();
                }
            }
            return max;
        }

        public AttFileVersion getVersion(LocalDate date) {
            for (AttFileVersion v : attFileVersions) {
                if (v.getStartDate() != null && v.getEndDate() != null && !date.isBefore(v.getStartDate())
                        && !date.isAfter(v.getEndDate())) {
                    return v;
                }
            }
            return null;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || (o instanceof AttFileBo && ((AttFileBo) o).attFileBoid == attFileBoid);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(attFileBoid);
        }

        @Override
        public String toString() {
            return "AttFileBo{boid=" + attFileBoid + ", versions=" + attFileVersions + "}";
        }
    }

    /** One version of an attendance file, cut to the calculation range. */
    public static class AttFileVersion {
        private final long attFileVid;
        private final LocalDate startDate;
        private final LocalDate endDate;
        private final Boolean legal;
        private final Date lockTo;
        private Long employeeId;
        private Date employeeFirstBsed;
        private Date employeeBsled;

        public AttFileVersion(long attFileVid, LocalDate startDate, LocalDate endDate, Boolean legal, Date lockTo) {
            this.attFileVid = attFileVid;
            this.startDate = startDate;
            this.endDate = endDate;
            this.legal = legal;
            this.lockTo = lockTo;
        }

        public long getAttFileVid() { return attFileVid; }
        public LocalDate getStartDate() { return startDate; }
        public LocalDate getEndDate() { return endDate; }
        public Date getLockTo() { return lockTo; }
        public void setEmployeeId(Long employeeId) { this.employeeId = employeeId; }
        public void setEmployeeFirstBsed(Date employeeFirstBsed) { this.employeeFirstBsed = employeeFirstBsed; }
        public void setEmployeeBsled(Date employeeBsled) { this.employeeBsled = employeeBsled; }

        @Override
        public String toString() {
            return "AttFileVersion{vid=" + attFileVid + ", " + startDate + "~" + endDate + "}";
        }
    }

    /** One day of one file version of the subject: the unit a calculation chain works on. */
    public static class AttSubjectEntry {
        private final AttFileBo attFileBo;
        private final AttFileVersion attFileVersion;
        private final LocalDate currentDate;

        public AttSubjectEntry(AttFileBo attFileBo, AttFileVersion attFileVersion, LocalDate currentDate) {
            this.attFileBo = attFileBo;
            this.attFileVersion = attFileVersion;
            this.currentDate = currentDate;
        }

        public long getAttPersonId() {
            return attFileBo.getAttSubject() == null ? 0L : attFileBo.getAttSubject().getAttPersonId();
        }

        public long getAttFileBoid() { return attFileBo.getAttFileBoid(); }
        public long getAttFileVid() { return attFileVersion.getAttFileVid(); }
        public AttFileBo getAttFileBo() { return attFileBo; }
        public LocalDate getCurrentDate() { return currentDate; }
        public LocalDate getStartDate() { return attFileBo.getStartDate(); }
        public LocalDate getEndDate() { return attFileBo.getEndDate(); }

        @Override
        public String toString() {
            return "AttSubjectEntry{person=" + getAttPersonId() + ", boid=" + getAttFileBoid() + ", date="
                    + currentDate + "}";
        }
    }
}
