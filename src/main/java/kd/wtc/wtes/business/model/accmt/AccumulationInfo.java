/*
 * Keeps daily accumulation records for cumulative attendance items, grouped by archive boId and
 * then by date, and returns the record for a given archive, date and item, creating it when it is
 * missing. getAccumulationEle looks in accumulationMap first. If nothing is stored, it builds a
 * fresh record on a cycle start, on an archive start or after the archive's storage end, seeding
 * it from imported period values; otherwise it clones the previous day's record.
 * updateAccumulation applies a changed value to the stored record, and updateNextData carries the
 * accumulated difference into the next day or copies the record forward. Every generated record is
 * written back into the shared accumulationMap, so later lookups for that day return the same
 * object.
 */
package kd.wtc.wtes.business.model.accmt;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * Lookups and updates change the maps held here, so every generated or updated record stays
 * visible to later calls on the same instance.
 */
public class AccumulationInfo {

    private static final Log LOG = LogFactory.getLog(AccumulationInfo.class);

    /**
     * key=考勤档案boId，value=考勤档案
     */
    private Map<Long,AttSubject.AttFileBo> attSubjectMap;


    /**
     * key=人员bo_id+考勤日期，value=list(具体考勤项目实体信息)
     * 人员bo_id -->考勤项目实体信息list（获取考勤日期）-->具体考勤项目实体信息
     */
    private Map<Long, Map<Date, List<AccumulationEle>>> accumulationMap;


    /**
     * key=人员bo_id，value=list(期间考勤项目单据)
     */
    private Map<Long, List<AccumulationPeriodInfo>> periodInfoMap;

    /**
     * key=期间设置id
     * 期间设置id -->期间信息list
     */
    private Map<Long, AccumulationCycInfo> circleMap;

    /**
     * key=考勤项目id,value=期间设置ID
     */
    private Map<Long, Long> attItemAndCycSetMap;


    /**
     * 考勤档案信息。
     */
    private AttFileCabinet attFileCabinet;

    /**
     * 考勤项目的数据缓存。
     */
    private AttItemSpecData attItemSpecData;

    /**
     * 时区
     */
    private ZoneId zoneId;

    /**
     * Storage state per archive boId, loaded by the full constructor and read only when the
     * previous day has no record.
     */
    private Map<Long, AttStateInfoBO> attStateInfoBoMap;

    /**
     * Leaves all state unset; the accumulation and period maps are created lazily on first access,
     * while the cabinet, item specs, zone and state info stay null.
     */
    public AccumulationInfo() {
    }

    /**
     * Keeps the caller's map by reference, so generated records land in it, unless it is empty, in
     * which case getAccumulationMap replaces it.
     */
    public AccumulationInfo(Map<Long, Map<Date, List<AccumulationEle>>> resMap) {
        this.accumulationMap = resMap;
    }

    public AccumulationInfo(Map<Long, Map<Date, List<AccumulationEle>>> accumulationMap, Map<Long,
            List<AccumulationPeriodInfo>> periodInfoMap, Map<Long,AccumulationCycInfo> circleMap,
            Map<Long,Long> attItemAndCycSetMap,InitParam initRequest){
        this.accumulationMap = accumulationMap;
        this.periodInfoMap = periodInfoMap;
        this.circleMap = circleMap;
        this.attItemAndCycSetMap = attItemAndCycSetMap;
        // The init params must hold an AttFileCabinet under ATT_FILE and an AttItemSpecData under
        // ATT_ITEM_SPEC, or these casts fail.
        this.attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        this.attItemSpecData = (AttItemSpecData) initRequest.getInitParams().get("ATT_ITEM_SPEC");
        this.zoneId = initRequest.getRequest().getZoneId();
        //考勤对象 key=考勤对象boId,value考勤对象
        this.attSubjectMap = ((InitParamRequest) initRequest).getAttSubjects( )
                .stream()
                .flatMap(attSub -> attSub.getAttFileBos().stream())
                .collect(Collectors.toMap(attSub->attSub.getAttFileBoid(),value->value,(v1,v2)->v1));
        // One query covers every archive boId known here; null results are dropped, and for
        // duplicate file boIds the first one wins.
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(attSubjectMap.keySet()));
        this.attStateInfoBoMap = attStateInfoBOS.stream().filter(Objects::nonNull).collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(),(oldValue, newValue) -> oldValue));
    }

    /**
     * 获取人员在指定日期该考勤项目的累计信息，取不到时按周期起始日、档案起始日或前一天的数据生成。
     * @param attFileBoId 考勤档案boId
     * @param date 日期
     * @param attItemId 考勤项目Id
     */
    public AccumulationEle getAccumulationEle(Long attFileBoId, Date date, Long attItemId) {
        // 1.通过人员id和日期获取本项目的AccumulationEle
        AccumulationEle accumulationEle = getAccumulationEleByPersonIdAndDate(attFileBoId, date, attItemId);

        // 2.若没有，根据项目起算日和个人起算日生成本项目的AccumulationEle
        if (null != accumulationEle){
            return accumulationEle;
        }

        // May return null when no creation rule applies and no previous-day record exists; a
        // generated record is stored, so a repeat call returns the same object.
        return genAccumulationEleSysOrPreDate(attFileBoId, date, attItemId);

    }

    /**
     * 通过人员id和日期获取本项目的AccumulationEle
     * @param attFileBoId
     * @param date
     * @param attItemId
     * @return
     */
    private AccumulationEle getAccumulationEleByPersonIdAndDate(Long attFileBoId, Date date, Long attItemId) {
        // Dates are matched by exact Date equality, so a key with a different time of day counts
        // as a miss.
        Map<Date, List<AccumulationEle>> dateListMap = getAccumulationMap().get(attFileBoId);
        if (WTCCollections.isEmpty(dateListMap)){
            return null;
        }
        List<AccumulationEle> list = dateListMap.get(date);
        if (WTCCollections.isEmpty(list)) {
            return null;
        }
        // If one day holds several records for the same item, the first one wins.
        for (AccumulationEle ele: list) {
            if (attItemId.equals(ele.getAttItemId())){
                return ele;
            }
        }
        return null;
    }

    //如果取不到，根据项目起算日和个人起算日生成，否则从前一天的数据复制。
    private AccumulationEle genAccumulationEleSysOrPreDate(Long attFileBoId, Date date, Long attItemId){
        // Converting in the instance's zone makes archive and item versions resolve by calendar
        // day.
        LocalDate owdDate = WTCDateUtils.toLocalDate(date, getZoneId());
        // 根据档案id获取personid
        AttSubject.AttFileBo attFileBo = getAttSubjectMap().get(attFileBoId);
        // The boId must be one of the archives collected in the constructor.
        long personId = attFileBo.getAttSubject().getAttPersonId();
        // 获取当天的档案版本
        AttFileModel fileModel = getAttFileCabinet().getByAttPersonIdAndDate(personId, owdDate);
        // 获取当天的项目版本
        AttItemSpec itemSpec = getAttItemSpecData().getByBidAndDate(attItemId, owdDate);
        if (null == itemSpec){
            throw new KDBizException(ResManager.loadKDString("在核算日期（{0}）当天未找到有效的累计考勤项目（id：{1}），请确认此考勤项目的最早生效日期。", "AccumulationInfo_0", "wtc-wtes-business", owdDate, attItemId));
        }
        // Throws when the item has no cycle setting, when the setting is missing or unsuccessful,
        // or when no cycle covers the date.
        CircleRestVo circleResVo = getCircleResVo(date, attItemId, itemSpec.getNumber());
        // A fresh record is created when the date equals the cycle start instant exactly or when
        // the archive version begins on this day; any other day in the cycle takes the else
        // branch.
        if (circleResVo.getStartDate().getTime() == date.getTime() || fileModel.getStartDate().isEqual(owdDate)){
            // 如果周期开始日期和own_date相同或者档案开始日期就在核算日期当天，则生成新的数据，并加上导入的基准值
            AccumulationEle ele = new AccumulationEle();
            // Every generated record gets its own new id, even for the same archive and item.
            ele.setId(IDService.get().genLongId());
            ele.setAttItemId(attItemId);
            //累计考勤页面显示的周期，按照日期断言，周期不包含时分秒，实际数据则可能包含时分秒
            ele.setAccmtStartDate(WTCDateUtils.getZeroDate(circleResVo.getStartDate()));
            ele.setAccmtEndDate(WTCDateUtils.getZeroDate(circleResVo.getEndDate()));
            ele.setOwnDate(date);
            // The actual start is the date itself, not the cycle start, so a record opened
            // mid-cycle by an archive start counts only from that day.
            ele.setAccmtActStartDate(date);
            ele.setAttFileId(fileModel.getId());
            ele.setAttFileBoId(fileModel.getBid());
            ele.setAttFileNumber(fileModel.getNumber());
            ele.setPeriodNum(circleResVo.getIndex());
            ele.setAccmtCycUnit(circleResVo.getCircleUnit());
            ele.setCysSetId(circleResVo.getCycSetId());
            ele.setPersonId(personId);
            ele.setAttItemName(itemSpec.getName());
            ele.setAttItemNumber(itemSpec.getNumber());
            ele.setAccmtDimension(itemSpec.getDimension());
            // 加上期间考勤项目中导入数据的基准值
            AccumulationPeriodInfo periodInfo = getSysImportAccumulationEleByPersonIdAndDate(attFileBoId,attItemId,date);
            if(periodInfo != null){
                ele.setRecordSumValue(periodInfo.getPeriodValue());
                ele.setPeriodValue(periodInfo.getPeriodValue());
            }

            // Registering the record lets later lookups, updateAccumulation and updateNextData
            // find it on this day.
            Map<Date, List<AccumulationEle>> dateListMap = getAccumulationMap().computeIfAbsent(attFileBoId, value -> Maps.newHashMapWithExpectedSize(16));
            List<AccumulationEle> eleLists = dateListMap.computeIfAbsent(date,value-> Lists.newArrayListWithExpectedSize(10));
            eleLists.add(ele);
            return ele;

        }else{
            // 如果周期开始日期 !=own_date，从前一天里取值
            AccumulationEle preAccumulation = getAccumulationEleByPersonIdAndDate(attFileBoId, WTCDateUtils.addDays(date,-1), attItemId);
            if (null == preAccumulation){
                //核算日期晚于档案的存储截止日期时，生成新的数据
                AttStateInfoBO attStateInfoBO = attStateInfoBoMap.get(attFileBoId);
                // The date must be strictly after the storage end; on the storage end itself this
                // branch is skipped and null is returned.
                if(attStateInfoBO != null && attStateInfoBO.getStorageTo() != null &&
                        date.getTime() > attStateInfoBO.getStorageTo().getTime()){
                    AccumulationEle ele = new AccumulationEle();
                    ele.setId(IDService.get().genLongId());
                    ele.setAttItemId(attItemId);
                    //累计考勤页面显示的周期，按照日期断言，周期不包含时分秒，实际数据则可能包含时分秒
                    ele.setAccmtStartDate(WTCDateUtils.getZeroDate(circleResVo.getStartDate()));
                    ele.setAccmtEndDate(WTCDateUtils.getZeroDate(circleResVo.getEndDate()));
                    ele.setOwnDate(date);
                    ele.setAccmtActStartDate(date);
                    ele.setAttFileId(fileModel.getId());
                    ele.setAttFileBoId(fileModel.getBid());
                    ele.setAttFileNumber(fileModel.getNumber());
                    ele.setPeriodNum(circleResVo.getIndex());
                    ele.setAccmtCycUnit(circleResVo.getCircleUnit());
                    ele.setCysSetId(circleResVo.getCycSetId());
                    ele.setPersonId(personId);
                    ele.setAttItemName(itemSpec.getName());
                    ele.setAttItemNumber(itemSpec.getNumber());
                    ele.setAccmtDimension(itemSpec.getDimension());
                    // 加上期间考勤项目中导入数据的基准值
                    AccumulationPeriodInfo periodInfo = getSysImportAccumulationEleByPersonIdAndDate(attFileBoId,attItemId,date);
                    if(periodInfo != null){
                        ele.setRecordSumValue(periodInfo.getPeriodValue());
                        ele.setPeriodValue(periodInfo.getPeriodValue());
                    }

                    Map<Date, List<AccumulationEle>> dateListMap = getAccumulationMap().computeIfAbsent(attFileBoId, value -> Maps.newHashMapWithExpectedSize(16));
                    List<AccumulationEle> eleLists = dateListMap.computeIfAbsent(date,value-> Lists.newArrayListWithExpectedSize(10));
                    eleLists.add(ele);
                    return ele;
                }
                // Null reaches the caller when the previous day is missing and the storage rule
                // does not apply.
                return null;
            }
            try {
                //复制前一天的数据
                Map<Date, List<AccumulationEle>> dateListMap = getAccumulationMap().get(preAccumulation.getAttFileBoId());
                List<AccumulationEle> list = dateListMap
                        .computeIfAbsent(date, key -> new ArrayList<>());
                // The copy keeps the previous day's sums, cycle and actual start, and clears only
                // the day's new and recorded values.
                AccumulationEle clone = preAccumulation.clone();
                clone.setId(IDService.get().genLongId());
                clone.setNewValue(null);
                clone.setRecordValue(null);
                clone.setOwnDate(date);
                list.add(clone);
                return clone;
            }catch (Exception e){
                LOG.info("AccumulationInfo_genAccumulationEleSysOrPreDate_error",e.getMessage());
                throw new KDBizException(ResManager.loadKDString("在核算日期（{0}）获取前一天的日累计信息异常，请查看日志。", "AccumulationInfo_4", "wtc-wtes-business", owdDate));
            }
        }
    }

    /**
     * 获取导入的期间设置的数据信息
     * @param attFileBoId
     * @param attItemId
     * @param date
     */
    public AccumulationPeriodInfo getSysImportAccumulationEleByPersonIdAndDate(Long attFileBoId, Long attItemId,Date date){
        // Only rows whose datasource is "1" and whose attItemBoId equals the item id count, and
        // the date must lie within the row's period, both ends inclusive; the first match in list
        // order is returned.
        List<AccumulationPeriodInfo> periodList = getPeriodInfoMap().get(attFileBoId);
        if(WTCCollections.isEmpty(periodList)){
            return null;
        }
        return periodList.stream()
                .filter(data -> "1".equals(data.getDatasource()))
                .filter(data->attItemId.equals(data.getAttItemBoId()))
                .filter(data->date.getTime() >= data.getAccmtStartDate().getTime() && date.getTime() <= data.getAccmtEndDate().getTime())
                .findFirst()
                .orElse(null);
    }


    /**
     * Finds the stored record for the same archive, date and item, sets its new value and adds its
     * diff to the sums; throws when no such record is stored.
     */
    public void updateAccumulation(Long attFileBoId,AccumulationEle accumulationEle) throws CloneNotSupportedException {
        AccumulationEle acc = getAccumulationEleByPersonIdAndDate(attFileBoId, accumulationEle.getOwnDate(),
            accumulationEle.getAttItemId());
        if (null == acc){
            throw new KDBizException(ResManager.loadKDString("累计项目“{0}”更新“{1}”累计值异常。", "AccumulationInfo_2", "wtc-wtes-business",
                    accumulationEle.getAttItemNumber(), WTCDateUtils.toLocalDate(accumulationEle.getOwnDate(), getZoneId())));
        }
        acc.setNewValue(accumulationEle.getNewValue());
        //设置累计值
        acc.setRecordSumValue(acc.getRecordSumValue().add(acc.getDiffValue()));
        acc.setPeriodValue(acc.getPeriodValue().add(acc.getDiffValue()));
        acc.setAccmulatDiffValue(acc.getAccmulatDiffValue().add(acc.getDiffValue()));
        //如果当天等于结束日期
        if (accumulationEle.getOwnDate().getTime() == acc.getAccmtEndDate().getTime()){
            acc.setAccmtActEndDate(accumulationEle.getOwnDate());
        }
        // Days before the cycle end push the accumulated diff into the next day; a day after the
        // end does neither.
        if (accumulationEle.getOwnDate().getTime() < acc.getAccmtEndDate().getTime()){
            //往后维护值
            updateNextData(acc);
        }

    }

    /**
     * 后面只会更新accumulationEle.getOwnDate()的 下一天
     * @param accumulationEle
     */
    private void updateNextData(AccumulationEle accumulationEle) throws CloneNotSupportedException {
        // Only the next day is touched; this method does not recurse further.
        Date nextDate = WTCDateUtils.addDays(accumulationEle.getOwnDate(),1);
        AccumulationEle nextAcc = getAccumulationEleByPersonIdAndDate(accumulationEle.getAttFileBoId(),
                nextDate,accumulationEle.getAttItemId());
        //后一天存在
        if (null != nextAcc) {
            // The actual start is passed on so that the next day reports the same start of its
            // run.
            if (null != accumulationEle.getAccmtActStartDate()) {
                nextAcc.setAccmtActStartDate(accumulationEle.getAccmtActStartDate());
            }
            // Example: a next-day sum of 10 and an accumulated diff of 2 give 12, and the next
            // day's own accumulated diff grows by 2, so a later update of that day carries the
            // total further.
            nextAcc.setRecordSumValue(nextAcc.getRecordSumValue().add(accumulationEle.getAccmulatDiffValue()));
            //实际次数也要加
            nextAcc.setPeriodValue(nextAcc.getPeriodValue().add(accumulationEle.getAccmulatDiffValue()));
            nextAcc.setAccmulatDiffValue(nextAcc.getAccmulatDiffValue().add(accumulationEle.getAccmulatDiffValue()));
            return;
        }
        //拿到后一天日期
        LocalDate nextLocalDate = WTCDateUtils.toLocalDate(nextDate,getZoneId());
        // With no next-day record, the archive version valid on the next day decides whether to
        // copy forward.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(accumulationEle.getPersonId(), nextLocalDate);
        if (null == attFileModel){
            //证明后面没有数据了,accmtActEndDate就是ownDate
            // 如果personId在nextDate时获取不到考勤档案信息，则后续该员工的累计值不再更新。
            accumulationEle.setAccmtActEndDate(accumulationEle.getOwnDate());
            return;
        }
        //后一天档案boId
        long boId = attFileModel.getBid();
        //是否是日期段的开始日
        if (isBeginDate(boId ,accumulationEle)){
            accumulationEle.setAccmtActEndDate(accumulationEle.getOwnDate());
            return;
        }
        /**********本档案版本结束日期早于nextDate则不更新。start**********/
        AttSubject.AttFileBo attSubject = getAttSubjectMap().get(accumulationEle.getAttFileBoId());
        //同一周期里，只更新本版本有效的结束日期。
        if (nextLocalDate.isBefore(attSubject.getEndDate()) || nextLocalDate.equals(attSubject.getEndDate())) {
            Map<Date, List<AccumulationEle>> dateListMap = getAccumulationMap().get(accumulationEle.getAttFileBoId());
            List<AccumulationEle> list = dateListMap
                    .computeIfAbsent(nextDate, key -> new ArrayList<>());
            //复制当天的数据到后一天
            AccumulationEle clone = accumulationEle.clone();
            clone.setId(IDService.get().genLongId());
            clone.setNewValue(null);
            clone.setRecordValue(null);
            clone.setOwnDate(nextDate);
            list.add(clone);
        }
        /**********本档案版本结束日期早于nextDate则不更新。end**********/
    }

    /**
     * 是否是起始日
     * @param boId
     * @param accumulationEle
     * @return
     */
    private boolean isBeginDate(long boId ,AccumulationEle accumulationEle){
        // The cycle's last day always counts; otherwise only dimension "A" is accepted, and any
        // other value throws.
        if (accumulationEle.getOwnDate().getTime() ==  accumulationEle.getAccmtEndDate().getTime()){
            return  true;
        }
        String accmtDimension = accumulationEle.getAccmtDimension();
        if ("A".equals(accmtDimension)){
            //这里有一个情况，假设personId  在 02/24有一个版本，在 02/25有一个版本，两个在一个周期。
            // 跨版本了。证明是起始日期
            if (boId != accumulationEle.getAttFileBoId()){
                return true;
            }
            return false;
        } else {
            throw new KDBizException(ResManager.loadKDString("累计项目“{0}”的累计维度不合法。", "AccumulationInfo_3", "wtc-wtes-business",
                    accumulationEle.getAttItemNumber()));
        }
    }
    /**
     * Never returns null; an unset map becomes an immutable empty map.
     */
    public Map<Long, AttSubject.AttFileBo> getAttSubjectMap(){
        if (null == attSubjectMap){
            attSubjectMap = Collections.emptyMap();
        }
        return attSubjectMap;
    }
    /**
     * Returned as is; it stays null when one of the shorter constructors was used.
     */
    public Map<Long, AccumulationCycInfo> getCircleMap() {
        return circleMap;
    }

    public Map<Long, Long> getAttItemAndCycSetMap() {
        return attItemAndCycSetMap;
    }

    //获取周期
    private CircleRestVo getCircleResVo(Date nextDate, Long attItemId, String attItemNumber){
        // The parameter named nextDate is simply the accounting date; the item id must map to a
        // cycle setting.
        Long cycSetId = getAttItemAndCycSetMap().get(attItemId);
        if (null == cycSetId){
            LocalDate ownDateLocal = WTCDateUtils.toLocalDate(nextDate, getZoneId());
            throw new KDBizException(getCycError(ownDateLocal,attItemNumber));
        }
        return getCircleRestVo(cycSetId,nextDate,attItemNumber);
    }

    private CircleRestVo getCircleRestVo(Long cycSetId, Date ownDate, String attItemNumber) {
        LocalDate ownDateLocal = WTCDateUtils.toLocalDate(ownDate, getZoneId());
        AccumulationCycInfo accumulationCycInfo = getCircleMap().get(cycSetId);
        if (null == accumulationCycInfo){
            throw new KDBizException(getCycError(ownDateLocal,attItemNumber));
        }
        if (!accumulationCycInfo.isSuccessFlag()){
            throw new KDBizException(getCycError(ownDateLocal,attItemNumber));
        }
        List<CircleRestVo> restVos = accumulationCycInfo.getRestVos();
        // The first cycle whose start and end both enclose the date wins; the bounds compare full
        // timestamps, inclusive.
        for (CircleRestVo restVo : restVos) {
            if (ownDate.getTime() >= restVo.getStartDate().getTime() && ownDate.getTime() <= restVo.getEndDate().getTime()){
                return restVo;
            }
        }
        throw new KDBizException(getCycError(ownDateLocal,attItemNumber));
    }

    private String getCycError(LocalDate ownDate,String attItemNumber){
        return ResManager.loadKDString("在核算日期（{0}）当天未获取到累计考勤项目（编码：{1}）的期间循环信息。", "AccumulationInfo_1", "wtc-wtes-business", ownDate, attItemNumber);
    }

    private Map<Long, Map<Date, List<AccumulationEle>>> getAccumulationMap() {
        // An empty map is replaced as well as a null one, so a caller-supplied empty map stops
        // being shared after the first access.
        if (WTCCollections.isEmpty(accumulationMap)){
            accumulationMap = Maps.newHashMapWithExpectedSize(16);
        }
        return accumulationMap;
    }

    private Map<Long, List<AccumulationPeriodInfo>> getPeriodInfoMap() {
        // Same lazy replacement as the accumulation map, so a lookup never sees null.
        if (WTCCollections.isEmpty(periodInfoMap)){
            periodInfoMap = Maps.newHashMapWithExpectedSize(16);
        }
        return periodInfoMap;
    }

    public AttFileCabinet getAttFileCabinet() {
        return attFileCabinet;
    }

    /**
     * Every Date to LocalDate conversion here uses this zone; it is null unless the full
     * constructor was used.
     */
    public ZoneId getZoneId() {
        return zoneId;
    }

    public AttItemSpecData getAttItemSpecData() {
        return attItemSpecData;
    }
}
