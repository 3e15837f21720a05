/*
 * Merges a list of cut configurations into one cutting rule. The builder is filled by the setters,
 * and then build() walks every config once. It collects the cut attendance item ids and ORs the
 * pre and after cut flags. It keeps the earliest start among configs that have a pre-date
 * condition and the latest end among configs that have an after-date condition. Each time is
 * resolved against today's date through CalTimeCutHelper. The merged window is stored as
 * fixtimeentity, and the builder gives up its instance so it can be used only once.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Set;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.common.model.common.Fixtimeentity;
import kd.wtc.wtes.business.executor.common.CalTimeCutHelper;

/*
   假勤算法中间数据模型,切割配置规则
*/

public class TimeCut implements IEntity {

    private static final long serialVersionUID = -6804330637240676152L;

    /**
     * Source configs. Only build() reads them to derive the other fields.
     */
    private List<TimeCutConfig> timeCutConfigs;

    private long id;

    private String number;

    private Fixtimeentity fixtimeentity;

    public List<TimeCutConfig> getTimeCutConfigs() {
        return timeCutConfigs;
    }

    /**
     * True when at least one config with a pre-date condition is marked as a cut item. Only
     * build() sets it.
     */
    private boolean iscutattitemPre = false;

    private boolean iscutattitemAfter = false;

    /**
     * Ids gathered from every config whose cut item is non-null. Because it is a set, repeats
     * across configs are kept once.
     */
    private Set<Long> cutattitems = new NullableConcurrentHashSet();

    public Set<Long> getCutattitems() {
        return cutattitems;
    }

    public Fixtimeentity getFixtimeentity() {
        return fixtimeentity;
    }

    public boolean isIscutattitemPre() {
        return iscutattitemPre;
    }

    public boolean isIscutattitemAfter() {
        return iscutattitemAfter;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public String getNumber() {
        return this.number;
    }

    public static Builder builder() {
        return new Builder(new TimeCut());
    }

    /**
     * Writes straight into one TimeCut instance. Call the setters before build(), since build()
     * clears the reference and any later setter call fails on null.
     */
    public static class Builder {

        private TimeCut timeCut;

        public Builder(TimeCut timeCut) {
            this.timeCut = timeCut;
        }

        public TimeCut build() {
            LocalTime begintime = null;
            String stagdate = null;
            LocalTime endtime = null;
            String etagdate = null;

            // With no configs, the flags stay false, the id set stays empty and fixtimeentity
            // stays null.
            if (timeCut != null && timeCut.timeCutConfigs != null) {
                for (TimeCutConfig config : timeCut.timeCutConfigs) {

                    if (null != config.getCutattitem()) {
                        timeCut.cutattitems.add(config.getCutattitem());
                    }

                    if (config.getPreDateConditionAccessDto() != null) {
                        // Sticky OR: once one qualifying config sets the flag, later configs
                        // cannot clear it.
                        timeCut.iscutattitemPre = timeCut.iscutattitemPre || config.isIscutattitem();
                    }

                    if (config.getAfterDateConditionAccessDto() != null) {
                        timeCut.iscutattitemAfter = timeCut.iscutattitemAfter || config.isIscutattitem();
                    }

                    for (Fixtimeentity fixtimeentity : config.getFixtimeentitys()) {
                        // The earliest start wins. For example, with config starts of 08:00 and
                        // 07:30 under the same day tag, begintime ends as 07:30 together with that
                        // entry's stagdate. The first candidate is always taken because begintime
                        // starts null.
                        if (config.getPreDateConditionAccessDto() != null) {
                            // 取开始时间最早
                            LocalDateTime temp = CalTimeCutHelper.getLocalDateTime(fixtimeentity.getStagdate()
                                    , fixtimeentity.getBegintime(), LocalDate.now());
                            LocalDateTime currentDate = CalTimeCutHelper.getLocalDateTime(stagdate, begintime
                                    , LocalDate.now());
                            if (begintime == null
                                    || currentDate == null
                                    || temp.compareTo(currentDate) < 0) {
                                begintime = fixtimeentity.getBegintime();
                                stagdate = fixtimeentity.getStagdate();
                            }
                        }

                        if (config.getAfterDateConditionAccessDto() != null) {
                            // 取结束时间最晚
                            LocalDateTime temp = CalTimeCutHelper.getLocalDateTime(fixtimeentity.getEtagdate()
                                    , fixtimeentity.getEndtime(), LocalDate.now());
                            LocalDateTime currentDate = CalTimeCutHelper.getLocalDateTime(etagdate, endtime, LocalDate.now());
                            // The latest end wins, using the same first-candidate rule. For
                            // example, ends of 17:00 and 18:30 under the same day tag keep 18:30
                            // and its etagdate.
                            if (endtime == null
                                    || currentDate == null
                                    || temp.compareTo(currentDate) > 0) {
                                endtime = fixtimeentity.getEndtime();
                                etagdate = fixtimeentity.getEtagdate();
                            }
                        }
                    }
                }

                // Both ends are resolved against today so that the day tags are compared on one
                // base date.
                LocalDateTime startTime = CalTimeCutHelper.getLocalDateTime(stagdate, begintime, LocalDate.now());
                LocalDateTime endTime = CalTimeCutHelper.getLocalDateTime(etagdate, endtime, LocalDate.now());

                // When the merged start falls after the merged end, the window collapses to the
                // start on both sides. For example, a start of 18:00 and an end of 09:00 under the
                // same tag store 18:00 to 18:00. If either end is unresolved, the raw pair is
                // stored as is.
                if (startTime != null && endTime != null && startTime.compareTo(endTime) > 0) {
                    timeCut.fixtimeentity = new Fixtimeentity(begintime, stagdate, begintime, stagdate);
                } else {
                    timeCut.fixtimeentity = new Fixtimeentity(begintime, stagdate, endtime, etagdate);
                }


            }

            // Clearing the field makes a second build() return null and makes later setters throw.
            TimeCut temp = timeCut;
            timeCut = null;
            return temp;
        }


        public Builder setId(long id) {
            this.timeCut.id = id;
            return this;
        }

        public Builder setNumber(String number) {
            this.timeCut.number = number;
            return this;
        }


        public Builder setTimeCutConfigs(List<TimeCutConfig> timeCutConfigs) {
            this.timeCut.timeCutConfigs = timeCutConfigs;
            return this;
        }


    }

    @Override
    public String toString() {
        return "TimeCut{" + "timeCutConfigs=" + timeCutConfigs + ", id="
                + id + ", number='" + number + '\'' + ", fixtimeentity=" + fixtimeentity + ", iscutattitemPre="
                + iscutattitemPre + ", iscutattitemAfter=" + iscutattitemAfter + ", cutattitems=" + cutattitems + '}';
    }
}
