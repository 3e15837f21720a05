/*
 * Keeps, for one employee or one assignment, three date-point lists selected by the type_ keys.
 * Each point records a value before and after its date. It answers two queries from them: the
 * value in force at an instant, and the points inside a range. The lists are filled through
 * setters after construction, and a list never set, or an unknown key, reads as empty, so queries
 * then return 0.0 or no change days. Both queries scan front to back and rely on ascending date
 * order, which nothing here enforces.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.sdk.hr.hrpi.common.enums.HRModelType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;

/**
 * <h2>员工日期记录器</h2>
 */
public class EmployeeDateRecorder {

    /**
     * Keys accepted by getTypeAgeInDate and computeChangeDay. judgeAndGetDPList maps each key to
     * one list, and any other string selects an empty list.
     */
    public static final String type_comSerCount = "comSerCalResult";
    public static final String type_socialWork = "socialWorkAgeCalResult";
    public static final String type_companyWork = "companyWorkAgeCalResult";


    /**
     * At most one of employeeId and assignmentId is nonzero; the Date constructor picks which one
     * from hrModelType.
     */
    private final long employeeId;
    private final long assignmentId;

    private final HRModelType hrModelType;

    /**
     * start and end are filled only by the deprecated LocalDate constructor, and startDate and
     * endDate only by the Date constructor; the other pair is always null.
     */
    @Deprecated
    private final LocalDate start;
    @Deprecated
    private final LocalDate end;

    private final Date startDate;
    private final Date endDate;

    /**
     * Package-private and null until set; the lists must be in ascending date order for the
     * lookups to give correct results.
     */
    List<DatePoint> comSerCountDPListAsc;
    List<DatePoint> socialWorkDPListAsc;
    List<DatePoint> companyWorkDPListAsc;

    @Deprecated
    public EmployeeDateRecorder(Long employeeId, LocalDate startDate, LocalDate endDate) {
        this.employeeId = employeeId;
        this.assignmentId = 0L;
        this.hrModelType = HRModelType.EMPLOYEE;
        this.start = startDate;
        this.end = endDate;
        this.startDate = null;
        this.endDate = null;
    }

    public EmployeeDateRecorder(Long paramId, Date startDate, Date endDate, HRModelType hrModelType){
        // Each conditional unboxes paramId only on its matching branch. A null paramId throws when
        // the model is EMPLOYEE or ASSIGNMENT, and any other model type leaves both ids at 0.
        this.employeeId = HRModelType.EMPLOYEE == hrModelType ? paramId : 0L;
        this.assignmentId = HRModelType.ASSIGNMENT == hrModelType ? paramId : 0L;
        this.hrModelType = hrModelType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.start = null;
        this.end = null;
    }

    /**
     * <h1>查询inDate在点上的比率
     * @param type 查询项ID
     * @param inDate 日期参数点
     * @return 返回日期参数点的比率
     * */
    public double  getTypeAgeInDate(String type, final Date inDate){
        // A null inDate short-circuits to 0.0 without touching the lists.
        if (inDate != null) {
            long time = inDate.getTime();
            List<DatePoint> datePointList = judgeAndGetDPList(type);
            // Stops at the first point not earlier than inDate. Example with points (100, before
            // 1, after 2) and (200, before 2, after 3): inDate 50 returns 1, inDate 150 returns 2
            // (before of point 200), and inDate 200 returns 3. inDate 250 runs past every point
            // and gets the last after, 3, while an empty list gives 0.0.
            for (DatePoint datePoint : datePointList) {
                if (datePoint.date.getTime() > time) {
                    return datePoint.before;
                } else if (datePoint.date.getTime() == time) {
                    return datePoint.after;
                }
            }
            // 查询inDate在最后一个点之后
            return WTCCollections.isNotEmpty(datePointList) ?
                    datePointList.get(datePointList.size() - 1).after :
                    0.0;
        }
        return 0.0;
    }

    /**
     * <h1>计算转折点</h1>
     * 计算一个区间内的转折点。<br/>
     * @param type 查询项ID
     * @param rangeStart 筛选范围开始点
     * @param rangeEnd 筛选范围结束点
     * @return List<QuotaChageDay> 转折点集合
     */
    public List<QuotaChageDay> computeChangeDay(final String type, final Date rangeStart, final Date rangeEnd){
        List<DatePoint> datePointList = judgeAndGetDPList(type);
        List<QuotaChageDay> res = new ArrayList<>(16);
        // Both bounds are dereferenced directly, so neither may be null.
        long start = rangeStart.getTime();
        long end = rangeEnd.getTime();
        for (DatePoint datePoint : datePointList) {
            long point = datePoint.date.getTime();
            // The window is open at the start and closed at the end. With start 100 and end 200, a
            // point at 200 is reported but one at 100 is not, so a point on the border between
            // consecutive ranges is counted once.
            if (point > start && point <= end) {
                QuotaChageDay tmp = new QuotaChageDay();
                tmp.setType(type);
                tmp.setChangeDate(datePoint.date);
                // The int cast drops any fraction toward zero, so 2.7 becomes 2, while the old
                // value keeps its double.
                tmp.setChangeValue((int) datePoint.after);
                tmp.setOldValue(datePoint.before);
                res.add(tmp);
            }
        }
        return res;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public HRModelType getHrModelType() {
        return hrModelType;
    }

    /**
     * <h2>判断是否为员工模式</h2>
     */
    public boolean isEmployeeModel() {
        return HRModelType.EMPLOYEE == hrModelType;
    }

    /**
     * <h2>判断是否为任职经历模式</h2>
     */
    public boolean isAssignmentModel() {
        return HRModelType.ASSIGNMENT == hrModelType;
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getEnd() {
        return end;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<DatePoint> getComSerCountDPListAsc() {
        return comSerCountDPListAsc;
    }

    public List<DatePoint> getSocialWorkDPListAsc() {
        return socialWorkDPListAsc;
    }

    public List<DatePoint> getCompanyWorkDPListAsc() {
        return companyWorkDPListAsc;
    }

    public void setComSerCountDPListAsc(List<DatePoint> comSerCountDPListAsc) {
        this.comSerCountDPListAsc = comSerCountDPListAsc;
    }

    public void setSocialWorkDPListAsc(List<DatePoint> socialWorkDPListAsc) {
        this.socialWorkDPListAsc = socialWorkDPListAsc;
    }

    public void setCompanyWorkDPListAsc(List<DatePoint> companyWorkDPListAsc) {
        this.companyWorkDPListAsc = companyWorkDPListAsc;
    }

    private List<DatePoint> judgeAndGetDPList(final String type){
        List<DatePoint> res = null;
        if (WTCStringUtils.equals(type, type_comSerCount)) {
            res = this.comSerCountDPListAsc;
        } else if (WTCStringUtils.equals(type, type_socialWork)) {
            res = this.socialWorkDPListAsc;
        } else if (WTCStringUtils.equals(type, type_companyWork)) {
            res = this.companyWorkDPListAsc;
        }
        // Returns the stored list itself when present; otherwise an immutable empty list, so
        // callers never get null.
        return res != null ? res : Collections.emptyList();
    }

    /**
     * Immutable point holding the value just before date and the value from date on.
     * getTypeAgeInDate uses before for instants earlier than date, and after for date itself.
     */
    public static class DatePoint {
        // 重要日期
        private final Date date;
        // 增加之前
        private final double before;
        // 增加之后
        private final double after;

        public DatePoint(final Date date, final double before, final double after) {
            this.date = date;
            this.before = before;
            this.after = after;
        }

        @Override
        public String toString() {
            return "DatePoint{" + "date=" + date + ", before=" + before + ", after=" + after + '}';
        }

        public Date getDate() {
            return date;
        }

        public double getBefore() {
            return before;
        }

        public double getAfter() {
            return after;
        }
    }

    @Override
    public String toString() {
        // Prints start and end but not startDate or endDate, so recorders built with the Date
        // constructor show null for both.
        return "EmployeeDateRecorder{" + "employeeId=" + employeeId + ", assignmentId=" + assignmentId
            + ", hrModelType=" + hrModelType + ", start=" + start + ", end=" + end + ", comSerCountDPListAsc=" + comSerCountDPListAsc
            + ", socialWorkDPListAsc=" + socialWorkDPListAsc + ", companyWorkDPListAsc=" + companyWorkDPListAsc + '}';
    }

}
