/*
 * Gathers everything known about one person's file for the current accounting: the file and
 * segment ids and dates, validity, quota results, the person's original file rows, and the
 * current, previous and next file rows. buildCurCalDate fills the accounting dates from a loaded
 * DynamicObject record, and getAllFileBoIdList flattens the held AttFileInfo rows into a list of
 * BO ids. The object is mutable and not serializable, and nothing ties startDate and endDate to
 * attFileStartDate and attFileEndDate. Those two pairs are set separately by callers.
 */
package kd.wtc.wtes.business.model.attcaltask;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 个人归档范围对象
 */
public class AttPersonRange {
    // 档案ID
    private Long attFileBaseId;
    // 档案BOID
    private Long attFileBaseBoId;
    // 档案段开始
    private Date startDate;
    // 档案段结束
    private Date endDate;
    // 核算段合法行
    private Boolean legal;
    // 档案行错误信息
    private String message;
    // start 计算结果相关
    private Map<Long, QuotaCycInfo> typeCircleMap;
    // 同一个周期内所有档案
    private Set<Long> attFileBoIdList;
    // 该人员所有原档案行
    private List<AttFileInfo> attFileInfoList;
    // 当前档案
    private AttFileInfo currentChainAttFileInfo;
    // 前一个档案
    private AttFileInfo preAttFileInfo;
    // 后一个档案
    private AttFileInfo nextAttFileInfo;
    // 本次核算考勤档案开始日期
    private Date attFileStartDate;
    // 本次核算考勤档案结束日期
    private Date attFileEndDate;
    // 已核算至日期
    private Date calculateTo;
    // 锁定日
    private Date lockTo;
    // 允许修改历史记录并重新核算的时间
    private Date reCalDate;
    // 员工首次参加考勤时间
    private Date employeeFirstBsed;
    // 员工参加考勤时间
    private Date employeeBsled;
    // 关联雇佣关系Id
    private Long employeeId;

    /**
     * Only legal gets a default (TRUE); every collection, reference and date field starts null, so
     * readers must null-check them.
     */
    public AttPersonRange(){
        legal = Boolean.TRUE;
    }

    public Long getAttFileBaseId() {
        return attFileBaseId;
    }

    public void setAttFileBaseId(Long attFileBaseId) {
        this.attFileBaseId = attFileBaseId;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Boolean getLegal() {
        return legal;
    }

    public void setLegal(Boolean legal) {
        this.legal = legal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<Long, QuotaCycInfo> getTypeCircleMap() {
        return typeCircleMap;
    }

    public void setTypeCircleMap(Map<Long, QuotaCycInfo> typeCircleMap) {
        this.typeCircleMap = typeCircleMap;
    }

    public Set<Long> getAttFileBoIdList() {
        return attFileBoIdList;
    }

    public void setAttFileBoIdList(Set<Long> attFileBoIdList) {
        this.attFileBoIdList = attFileBoIdList;
    }

    /**
     * Returns the held list itself, not a copy, so adding or removing rows through it changes what
     * getAllFileBoIdList later reports.
     */
    public List<AttFileInfo> getAttFileInfoList() {
        return attFileInfoList;
    }

    public void setAttFileInfoList(List<AttFileInfo> attFileInfoList) {
        this.attFileInfoList = attFileInfoList;
    }

    public AttFileInfo getCurrentChainAttFileInfo() {
        return currentChainAttFileInfo;
    }

    public void setCurrentChainAttFileInfo(AttFileInfo currentChainAttFileInfo) {
        this.currentChainAttFileInfo = currentChainAttFileInfo;
    }

    public AttFileInfo getPreAttFileInfo() {
        return preAttFileInfo;
    }

    public void setPreAttFileInfo(AttFileInfo preAttFileInfo) {
        this.preAttFileInfo = preAttFileInfo;
    }

    public AttFileInfo getNextAttFileInfo() {
        return nextAttFileInfo;
    }

    public void setNextAttFileInfo(AttFileInfo nextAttFileInfo) {
        this.nextAttFileInfo = nextAttFileInfo;
    }

    public Date getAttFileStartDate() {
        return attFileStartDate;
    }

    public void setAttFileStartDate(Date attFileStartDate) {
        this.attFileStartDate = attFileStartDate;
    }

    public Date getAttFileEndDate() {
        return attFileEndDate;
    }

    public void setAttFileEndDate(Date attFileEndDate) {
        this.attFileEndDate = attFileEndDate;
    }

    public Date getCalculateTo() {
        return calculateTo;
    }

    public void setCalculateTo(Date calculateTo) {
        this.calculateTo = calculateTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getReCalDate() {
        return reCalDate;
    }

    public void setReCalDate(Date reCalDate) {
        this.reCalDate = reCalDate;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Date getEmployeeFirstBsed() {
        return employeeFirstBsed;
    }

    public void setEmployeeFirstBsed(Date employeeFirstBsed) {
        this.employeeFirstBsed = employeeFirstBsed;
    }

    public Date getEmployeeBsled() {
        return employeeBsled;
    }

    public void setEmployeeBsled(Date employeeBsled) {
        this.employeeBsled = employeeBsled;
    }

    /**
     * Copies five dates from the record into the accounting fields. The plain keys fill the file
     * start and end, and the "wtteinfo."-prefixed keys read through a referenced property for
     * accounted-to, lock and recalculation dates. startDate, endDate and the employee dates are
     * not touched, and a null argument throws NullPointerException.
     */
    public void buildCurCalDate(DynamicObject dynamicObject){
        setAttFileStartDate(dynamicObject.getDate("startdate"));
        setAttFileEndDate(dynamicObject.getDate("enddate"));
        setCalculateTo(dynamicObject.getDate("wtteinfo.accountto"));
        setLockTo(dynamicObject.getDate("wtteinfo.lockto"));
        setReCalDate(dynamicObject.getDate("wtteinfo.allowreaccounttime"));
    }

    /**
     * Builds a new list on each call, in a fixed order: every row in attFileInfoList, then the
     * previous row, then the next row. Duplicates are kept and null BO ids are added as null. For
     * example, rows with BO ids 11 and 12 plus a previous row 10 give [11, 12, 10]. Neither
     * attFileBaseBoId nor attFileBoIdList is included.
     */
    public List<Long> getAllFileBoIdList(){
        // The expected size of 10 only sizes the initial capacity, so the list still grows past
        // it.
        List<Long> allFileBoIdList = Lists.newArrayListWithExpectedSize(10);
        // Skips the list when it is null or empty, so a range with only pre and next rows still
        // returns their ids.
        if(CollectionUtils.isNotEmpty(attFileInfoList)){
            attFileInfoList.forEach(attFileInfo->{
                allFileBoIdList.add(attFileInfo.getAttFileBaseBoId());
            });
        }

        if(preAttFileInfo != null){
            allFileBoIdList.add(preAttFileInfo.getAttFileBaseBoId());
        }

        if(nextAttFileInfo != null){
            allFileBoIdList.add(nextAttFileInfo.getAttFileBaseBoId());
        }

        return allFileBoIdList;
    }
}
