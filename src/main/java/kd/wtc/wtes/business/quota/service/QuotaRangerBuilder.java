/*
 * Decides, for a quota calculation request, which selected attendance files of which employees may
 * be calculated and which are excluded, each with a reason. setQuotaRequest must be called first.
 * check() then loads file versions valid in the request window, appends discarded versions, and
 * builds one range per employee from them, while dealRelationMap records which file boids belong
 * to which employee. dealCalPersonNew splits each employee's files into included and excluded
 * lists by stop status, discard status, permission and concurrent calculation. dealExculePerson
 * excludes every selected file when no usable version exists. Results are read afterwards through
 * the three getters.
 */
package kd.wtc.wtes.business.quota.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.engine.QuotaRangeChecker;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;
import kd.wtc.wtes.common.util.Assert;

/**
 * 根据核算周期与所选人转化成正常考勤档案验证的核算类对象
 */
public class QuotaRangerBuilder implements QuotaRangeChecker {

    private static final Log LOG = LogFactory.getLog(QuotaRangerBuilder.class);

    /**
     * 请求
     */
    private QuotaRequest quotaRequest;

    /**
     * 排除信息
     */
    private String excludeMessage;

    /**
     * 符合条件人员 列表
     */
    private List<AttPersonRange> attSubjectList;

    /**
     * 不符合条件人员 列表
     */
    private List<AttPersonRange> attExcludeSubjectList;

    /**
     * 设置核算参数
     * @param quotaRequest 核算参数
     */
    @Override
    public void setQuotaRequest(QuotaRequest quotaRequest) {
        // Fails at once here because check() and every helper read quotaRequest without a null
        // test.
        Assert.nonNull(quotaRequest,"quotaRequest");
        this.quotaRequest = quotaRequest;
    }

    /**
     * 人员范围检查
     */
    @Override
    public void check() {
        // attFileBoIds holds the file boids the user selected; it drives the discarded-file
        // lookup, the concurrency lookup and every placeholder exclusion.
        List<Long> attPersonIds = this.quotaRequest.getEmployeeBoIds();
        List<Long> attFileBoIds = this.quotaRequest.getAttFileBoids();
        if (LOG.isDebugEnabled()) {
            LOG.debug("attFileBoIds {}", attFileBoIds);
        }
        // A missing start date stays null and later selects the end-date-only query overloads; the
        // end date is passed on as given.
        Date startDate = null != this.quotaRequest.getStartDate() ? WTCDateUtils.toDate(this.quotaRequest.getStartDate()) : null;
        Date endDate = null != this.quotaRequest.getEndDate() ? WTCDateUtils.toDate(this.quotaRequest.getEndDate()) : null;
        //非扣减链模式时，核算开始日期需前移
        if (!QTAccountModeHelper.isDeductChain(this.quotaRequest.getAccountMode())) {
            //前移的区间取决于是否有登记的额度类型
            if (CollectionUtils.isNotEmpty(this.quotaRequest.getRegQtTypeIds())) {
                // The shift, chosen by whether registered quota types exist, changes only the
                // window used to query versions; the clipped dates in dealExistedMapNew are
                // computed from this shifted start.
                startDate = WTCDateUtils.add(startDate, 1, -1);
            } else {
                startDate = WTCDateUtils.add(startDate, 2, -1);
            }
        }
        //有效区间内生效的档案
        List<DynamicObject> list = null == startDate ?  WTCAttFileService.queryAttFilesWithOutAuthCheck(attPersonIds, endDate)
                :WTCAttFileService.queryAttFilesWithOutAuthCheck(attPersonIds, startDate, endDate);
        // Discarded versions are looked up by the selected boids, not by employee, so they only
        // cover files the user picked; their distinct boids drive the discard messages in every
        // later branch.
        List<DynamicObject> discardAttFiles = WTCAttFileService.queryDiscardAttFilesByAttFileBoIds(attFileBoIds,endDate);
        List<Long> discardFileIds = discardAttFiles.stream().map(item -> item.getLong("boid")).distinct().collect(Collectors.toList());
        //返回参数
        this.attSubjectList = new ArrayList<>();
        this.attExcludeSubjectList = new ArrayList<>();
        if (null != list && !list.isEmpty()) {
            // Appending the discarded versions gives them an AttPersonRange and AttFileInfo too;
            // the discard test in dealCalPersonNew later moves them to the exclusion list.
            list.addAll(discardAttFiles);
            //存在的人员id集合 -- 比如4个人，结果这里只有2个人
            Map<Long, AttPersonRange> exsitedPersonMap = dealExistedMapNew(list, startDate,endDate);
            Map<Long, Long> fileBoIdToPersonIdMap = Maps.newHashMapWithExpectedSize(list.size());
            Map<Long, Set<Long>> personToFileBoMap = Maps.newHashMapWithExpectedSize(list.size());
            dealRelationMap(fileBoIdToPersonIdMap, personToFileBoMap, endDate, discardAttFiles);
            // An empty person map means no employee has a usable version, so every selected file
            // is excluded; otherwise each employee is split into included and excluded files.
            if (exsitedPersonMap.isEmpty()) {
                dealExculePerson(fileBoIdToPersonIdMap, discardFileIds);
            } else {
                dealCalPersonNew(exsitedPersonMap, personToFileBoMap, startDate, endDate, list, discardFileIds);
            }
        } else if(null != startDate){
            Map<Long, Long> fileBoIdToPersonIdMap = Maps.newHashMapWithExpectedSize(16);
            Map<Long, Set<Long>> personToFileBoMap = Maps.newHashMapWithExpectedSize(16);
            dealRelationMap(fileBoIdToPersonIdMap, personToFileBoMap, endDate, discardAttFiles);
            dealExculePerson(fileBoIdToPersonIdMap, discardFileIds);
        }
        // Set only when no employee has an includable file, whether or not exclusions were
        // recorded.
        if (this.attSubjectList.isEmpty()) {
            this.excludeMessage = ResManager.loadKDString("定额核算时间范围内档案均无权限或被其他操作人核算中。","QuotaRangerBuilder_1","wtc-wtes-business");
        }
    }

    /**
     * 查询有权限的考勤档案
     * @param attPersonIds 人员id
     * @param enddate 结束日期
     * @return 有权限的考勤档案
     */
    private static List<DynamicObject> qtQueryAttFiles(Collection<Long> attPersonIds,Date enddate) {
        // Permission-checked counterpart of the unchecked end-date query: files of the given
        // employees are filtered by custom auth for the wtte_qttietaskdetail form on its attfile
        // field, with org auth on and no attendance-status filter, so stopped files still come
        // back and are judged later by their atttag.
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setAppId("wtte");
        param.setFormId("wtte_qttietaskdetail");
        param.setPermField("attfile");
        param.setOrgAuthCheck(true);
        param.setAttStatus(null);
        param.setEmployeeSetIds(new HashSet<>(attPersonIds));
        param.setEndDate(enddate);
        return AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
    }

    /**
     * Same permission-checked query bounded on both ends and limited to
     * AttFileQueryParam.attCalProperties; the rows are added to a new DynamicObjectCollection,
     * which is what callers receive.
     */
    private static List<DynamicObject> qtQueryAttFiles(Collection<Long> attPersonIds,Date startDate,Date endDate) {
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setAppId("wtte");
        param.setFormId("wtte_qttietaskdetail");
        param.setPermField("attfile");
        param.setOrgAuthCheck(true);
        param.setProperties(AttFileQueryParam.attCalProperties);
        param.setStartDate(startDate);
        param.setEndDate(endDate);
        param.setEmployeeSetIds(new HashSet<>(attPersonIds));
        param.setAttStatus(null);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(attFiles);
        return dynamicObjectCollection;
    }

    @Override
    public String getExcludeMessage(){
        return this.excludeMessage;
    }

    /**
     * Returns the list built by the last check() itself, so changes made by a caller are seen by
     * later readers of this instance.
     */
    @Override
    public List<AttPersonRange> getAttSubjects(){
        return this.attSubjectList;
    }

    @Override
    public List<AttPersonRange> getAttExcludeSubject(){
        return this.attExcludeSubjectList;
    }

    /**
     *  处理范围内没有有效档案的人员，将其所选档案全部加入排除列表
     * @param fileBoIdToPersonIdMap key=考勤档案boid value=人员id
     * @param discardFileIds 已废弃的档案boid
     */
    private void dealExculePerson(Map<Long, Long> fileBoIdToPersonIdMap,List<Long> discardFileIds){
        // Keyed by employee id so several selected files of one employee share one AttPersonRange.
        Map<Long, AttPersonRange> excludeExistedPersonMap = Maps.newHashMapWithExpectedSize(fileBoIdToPersonIdMap.size());
        // Follows the selection order of the request; boids that dealRelationMap could not map to
        // an employee are skipped.
        for(Long attfileBoid : quotaRequest.getAttFileBoids()){
            Long attPersonId = fileBoIdToPersonIdMap.get(attfileBoid);
            if(null == attPersonId){
                continue;
            }
            //判断是否在map中存在
            AttPersonRange attPersonRange = excludeExistedPersonMap.get(attPersonId);
            // A further file of an already seen employee is added to that employee's boid set and
            // info list; the range's own legal flag and message keep the values set for its first
            // file.
            if(null != attPersonRange){
                attPersonRange.getAttFileBoIdList().add(attfileBoid);
                AttFileInfo attFileInfo = new AttFileInfo();
                attFileInfo.setEmployeeId(attPersonId);
                attFileInfo.setLegal(Boolean.FALSE);
                // Discarded boids get the discard message; any other file here has no usable
                // in-range version, so the generic no-permission, not-effective or not-normal
                // message is used.
                if (WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(attfileBoid)) {
                    attFileInfo.setMessage(ValiteKDStringUtil.discardAttFile());
                } else {
                    attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”无权限、未生效或非正常考勤，请检查“考勤档案”的权限、生效日期或考勤状态。",
                            "QuotaRangerBuilder_4", "wtc-wtes-business"));
                }
                attFileInfo.setAttFileBaseBoId(attfileBoid);
                attPersonRange.getAttFileInfoList().add(attFileInfo);
            } else {
               // First file of this employee: a new range is created, marked illegal, and given
               // that file's message as its own.
               attPersonRange = new AttPersonRange();
               attPersonRange.setEmployeeId(attPersonId);
               Set<Long> attFileBoIdList = new HashSet<>(10);
               attFileBoIdList.add(attfileBoid);
               attPersonRange.setAttFileBoIdList(attFileBoIdList);
                AttFileInfo attFileInfo = new AttFileInfo();
                attFileInfo.setEmployeeId(attPersonId);
                attFileInfo.setLegal(Boolean.FALSE);
                if (WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(attfileBoid)) {
                    attFileInfo.setMessage(ValiteKDStringUtil.discardAttFile());
                } else {
                    attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”无权限、未生效或非正常考勤，请检查“考勤档案”的权限、生效日期或考勤状态。",
                            "QuotaRangerBuilder_4", "wtc-wtes-business"));
                }
                attFileInfo.setAttFileBaseBoId(attfileBoid);
                List<AttFileInfo> attFileInfoList = new ArrayList<>();
                attFileInfoList.add(attFileInfo);
                attPersonRange.setAttFileInfoList(attFileInfoList);
                attPersonRange.setLegal(Boolean.FALSE);
                attPersonRange.setMessage(attFileInfo.getMessage());
            }
            // Overwritten on every pass, so after the loop the range's base boid names the
            // employee's last selected file.
            attPersonRange.setAttFileBaseBoId(attfileBoid);
            if (!excludeExistedPersonMap.containsKey(attPersonId)) {
                this.attExcludeSubjectList.add(attPersonRange);
            }
            excludeExistedPersonMap.put(attPersonId,attPersonRange);
        }
    }

    /**
     *
     * @param fileBoIdToPersonIdMap key=考勤档案boid value=人员id
     * @param personToFileBoMap key=人员id value=考勤档案boid
     * @param endDate 结束日期
     * @param discardAttFiles 已废弃的档案
     */
    private void dealRelationMap(Map<Long, Long> fileBoIdToPersonIdMap, Map<Long, Set<Long>> personToFileBoMap, Date endDate, List<DynamicObject> discardAttFiles){
        // All versions valid up to the end date are loaded without a permission check and without
        // a start bound, so an employee's files are mapped even when none falls inside the shifted
        // window.
        List<DynamicObject> toEndlist = WTCAttFileService.queryAttFilesWithOutAuthCheck(this.quotaRequest.getEmployeeBoIds(), endDate);
        if (WTCCollections.isNotEmpty(discardAttFiles)) {
            toEndlist.addAll(discardAttFiles);
        }
        // Each boid found below is removed from needRecheckFileBoids, leaving only the selected
        // boids that the first query did not reach.
        List<Long> needRecheckFileBoids = this.quotaRequest.getAttFileBoids();
        for(DynamicObject dy : toEndlist){
            fileBoIdToPersonIdMap.put(dy.getLong("boid"),dy.getLong("employee.id"));
            // The argument is a long, which Java never narrows to int implicitly, so
            // List.remove(Object) is chosen and the boid is removed by value, not by index.
            needRecheckFileBoids.remove(dy.getLong("boid"));
            // Sets are per employee and keep one entry per boid. Example: rows (boid 7, employee
            // 3), (boid 7, employee 3) and (boid 9, employee 3) give 7→3, 9→3 and 3→{7, 9}.
            Set<Long> personList = personToFileBoMap.get(dy.getLong("employee.id"));
            if(personList == null){
                personList = new HashSet<>(16);
            }
            personList.add(dy.getLong("boid"));
            personToFileBoMap.put(dy.getLong("employee.id"), personList);
        }
        //如果核算人员有人已失效，那么用档案boid过滤失效档案，给人员id和档案id映射map赋值，后面用来核算排除
        if(!WTCCollections.isEmpty(needRecheckFileBoids)){
            // Remaining boids are fetched with a null date, so files of employees with no version
            // up to the end date are still mapped and can receive an exclusion later.
            List<DynamicObject> attFilelist = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(needRecheckFileBoids, null);
            for(DynamicObject dy : attFilelist){
                fileBoIdToPersonIdMap.put(dy.getLong("boid"),dy.getLong("employee.id"));
                needRecheckFileBoids.remove(dy.getLong("boid"));
                Set<Long> personList = personToFileBoMap.get(dy.getLong("employee.id"));
                if(personList == null){
                    personList = new HashSet<>(16);
                }
                personList.add(dy.getLong("boid"));
                personToFileBoMap.put(dy.getLong("employee.id"), personList);
            }
        }
    }

    /**
     * Builds one AttPersonRange per employee, with one AttFileInfo per file boid whose dates are
     * clipped to the window and whose legal flag reflects stopped attendance; permission and
     * concurrency are not judged here.
     */
    private Map<Long, AttPersonRange> dealExistedMapNew(List<DynamicObject> list, Date startDate,Date endDate){
        Map<Long, AttPersonRange> existedPersonMap = Maps.newHashMapWithExpectedSize(16);
        // Sorting before grouping matters: groupingBy keeps encounter order, so each employee's
        // versions, and each file's versions below, are in ascending bsed order, which
        // needToExclude relies on when it reads index 0.
        Map<Long, List<DynamicObject>> attPersonGroupByMap = list.stream().sorted(Comparator.comparing(item -> item.getDate("bsed")))
                .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        for (Map.Entry<Long, List<DynamicObject>> attPersonEntry  : attPersonGroupByMap.entrySet()) {

            Long personId = attPersonEntry.getKey();
            List<DynamicObject> fileVersionList = attPersonEntry.getValue();
            // Distinct boids in the order of their earliest version.
            List<Long> boList = fileVersionList.stream().map(item -> item.getLong("boid")).distinct().collect(Collectors.toList());
            Map<Long, Long> boAndNextBo = Maps.newHashMapWithExpectedSize(16);
            //如果档案被停用后又有新的档案版本生效，那么后面一个人档案排除的时候判断两个版本日期是否存在交叉
            for (int i = 0; i < boList.size(); i++) {
                if (i < boList.size() - 1) {
                    boAndNextBo.put(boList.get(i), boList.get(i + 1));
                } else {
                    boAndNextBo.put(boList.get(i), null);
                }
            }

            AttPersonRange range = new AttPersonRange();
            range.setEmployeeId(personId);
            List<AttFileInfo> attFileInfoList = Lists.newArrayListWithExpectedSize(10);
            //因为档案版本可能停用后被重新生效了，所以这个档案id就有多个版本，就会有多个数据，所以类似
            Map<Long, List<DynamicObject>> fileBoGroupByMap = fileVersionList.stream().collect(
                    Collectors.groupingBy(item -> item.getLong("boid")));
            Set<Long> fileBoIdSet = Sets.newHashSetWithExpectedSize(16);
            for (Map.Entry<Long, List<DynamicObject>> entry : fileBoGroupByMap.entrySet()) {
                List<DynamicObject> fileVidList = entry.getValue();
                // The earliest version seeds the info; later versions may replace its base id and
                // end date.
                DynamicObject fileDy = fileVidList.get(0);
                AttFileInfo attFileInfo = new AttFileInfo();
                attFileInfo.setEmployeeId(fileDy.getLong("employee.id"));
                attFileInfo.setAttFileBaseBoId(fileDy.getLong("boid"));
                attFileInfo.setAttFileBaseId(fileDy.getLong("id"));
                attFileInfo.setAttFileNum(fileDy.getString("number"));
                // Clips to the window: with a window from day 5 to day 20 and a version from day 1
                // to day 30, the start becomes day 5 and the end day 20; a null window start keeps
                // bsed.
                attFileInfo.setStartDate(null == startDate || fileDy.getDate("bsed").after(startDate) ? fileDy.getDate("bsed") : startDate);
                attFileInfo.setEndDate(fileDy.getDate("bsled").before(endDate) ? fileDy.getDate("bsled") : endDate);
                attFileInfo.setAttFileStartDate(fileDy.getDate("startdate"));
                attFileInfo.setAttFileEndDate(fileDy.getDate("enddate"));
                attFileInfo.setStorageTo(fileDy.getDate("wtteinfo.storageto"));
                // A file counts as stopped when it has no atttag or its attendance status equals
                // the ATT_STOP code.
                boolean attFileStopFlag = HRObjectUtils.isEmpty(fileDy.get("atttag")) || AttStatusEnum.ATT_STOP.getCode().equals(fileDy.getString("atttag.attendstatus"));
                String msg = null;
                if (attFileStopFlag) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    msg = ResManager.loadKDString("定额核算时间范围内“考勤档案”已停止考勤。","QuotaRangerBuilder_2","wtc-wtes-business");
                    attFileInfo.setMessage(msg);
                }
                // Later versions are scanned in bsed order; an illegal flag set from the first
                // version is never reset here.
                for (int i = 1; i < fileVidList.size(); i++) {
                    DynamicObject dy = fileVidList.get(i);
                    attFileStopFlag = HRObjectUtils.isEmpty(dy.get("atttag")) || AttStatusEnum.ATT_STOP.getCode().equals(dy.getString("atttag.attendstatus"));
                    if (attFileStopFlag) {
                        //下一个档案已覆盖当前停用版本或已是最后一个版本时，不再标记为停止考勤
                        if (needToExclude(dy.getLong("boid"), dy.getDate("bsed"), fileBoGroupByMap, boAndNextBo)
                                || i == fileVidList.size() - 1) {
                            break;
                        }else {
                            attFileInfo.setLegal(Boolean.FALSE);
                            attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”已停止考勤。", "QuotaRangerBuilder_2", "wtc-wtes-business"));
                        }
                    }
                    //版本生效日期晚于当前开始日期时，取该版本的档案id和结束日期
                    Date effStartDate = dy.getDate("bsed");
                    // Compared with the clipped start, which is not updated, so the last version
                    // starting after it supplies the base id and clipped end date.
                    if (effStartDate.after(attFileInfo.getStartDate())) {
                        attFileInfo.setAttFileBaseId(dy.getLong("id"));
                        attFileInfo.setAttFileNum(fileDy.getString("number"));
                        attFileInfo.setAttFileStartDate(fileDy.getDate("startdate"));
                        attFileInfo.setAttFileEndDate(fileDy.getDate("enddate"));
                        attFileInfo.setEndDate(dy.getDate("bsled").before(endDate) ? dy.getDate("bsled") : endDate);
                    }
                }
                fileBoIdSet.add(fileDy.getLong("boid"));
                attFileInfoList.add(attFileInfo);
            }

            range.setAttFileBoIdList(fileBoIdSet);
            // Orders the employee's infos by clipped start date.
            attFileInfoList.sort(Comparator.comparing(AttFileInfo::getStartDate));
            range.setAttFileInfoList(attFileInfoList);
            existedPersonMap.put(personId, range);
        }
        return existedPersonMap;
    }

    /**
     * True only when a next file exists, has versions, and the given version starts on or after
     * that file's earliest bsed; a missing next file or empty version list gives false.
     */
    private boolean needToExclude(Long currentFileBoId, Date currentFileStartDate, Map<Long, List<DynamicObject>> fileBoGroupByMap,
                                 Map<Long, Long> boAndNextBo) {
        Long nextFileBoId = boAndNextBo.get(currentFileBoId);//找到下一个档案boid
        if (nextFileBoId == null) {
            return false;
        }
        List<DynamicObject> dynamicObjectList = fileBoGroupByMap.get(nextFileBoId);
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return false;
        }
        //找到下一个档案的生效开始日期；需要按照bsed排过序的dynamicObjectList，这里就取第一个档案版本的生效开始日期
        Date startDate = dynamicObjectList.get(0).getDate("bsed");
        //当前版本的生效开始日期不早于下一个档案的生效开始日期时排除
        if (currentFileStartDate.compareTo(startDate) >= 0) {
            return true;
        }
        return false;
    }

    /**
     *  处理存在的人的档案是否有问题
     * @param exsitedPersonMap key=人员id value=人员范围
     * @param personToFileBoMap key=人员id value=考勤档案boid
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param attFilesWithOutAuthCheck 未校验权限的档案
     * @param discardFileIds 已废弃的档案boid
     */
    private void dealCalPersonNew(Map<Long, AttPersonRange> exsitedPersonMap,Map<Long, Set<Long>> personToFileBoMap,
                                  Date startDate,Date endDate,List<DynamicObject> attFilesWithOutAuthCheck, List<Long> discardFileIds){
        List<Long> attPersonIds = this.quotaRequest.getEmployeeBoIds();
        List<Long> attFileBoIds = this.quotaRequest.getAttFileBoids();
        List<AttPlainSubject> attPlainSubjects = this.quotaRequest.getAttPlainSubjects();
        // Plain subjects grouped by employee boid, used after the main checks to exclude selected
        // files that have no in-range info.
        Map<Long, List<AttPlainSubject>> map = attPlainSubjects.stream().collect(Collectors.groupingBy(AttPlainSubject::getEmployeeBoId));
        //没有核算单据时才校验档案权限
        boolean authCheck = (this.quotaRequest.getComputingBillId() == 0);
        //已被其他人核算的档案id集合
        Set<Long> concurrencyExcludeBoIdSet = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(),
                attFileBoIds, quotaRequest.getTaskId(), quotaRequest.getSubTaskId());
        // Without a permission query the unchecked version list is used, so when a computing bill
        // exists every queried version passes; the permission test below matches version id (id),
        // not boid.
        List<DynamicObject> haveAuthList = attFilesWithOutAuthCheck;
        if(authCheck){
            //对有权限的档案校验
            haveAuthList = HRObjectUtils.isEmpty(startDate) ? qtQueryAttFiles(attPersonIds, endDate) : qtQueryAttFiles(attPersonIds, startDate, endDate);
        }
        //人员有权限的考勤档案
        Set<Long> authCheckSet = haveAuthList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // Each employee yields at most one included and one excluded AttPersonRange, so one
        // employee can appear in both result lists.
        for(Map.Entry<Long, AttPersonRange> entry:exsitedPersonMap.entrySet()){
            AttPersonRange  value = entry.getValue();
            List<AttFileInfo> excludeFileList = Lists.newArrayListWithExpectedSize(10);
            List<AttFileInfo> includeFileList = Lists.newArrayListWithExpectedSize(10);
            AttPersonRange excludeSubject = new AttPersonRange();
            AttPersonRange includeSubject = new AttPersonRange();
            Iterator<AttFileInfo> iterator = entry.getValue().getAttFileInfoList().iterator();
            // Boids that have an info for this employee, taken before any info is altered.
            List<Long> attFileBoIdList = value.getAttFileInfoList().stream().map(AttFileInfo::getAttFileBaseBoId).collect(Collectors.toList());
            // If no selected boid has an in-range info for this employee, each selected boid that
            // dealRelationMap mapped to the employee gets a placeholder illegal info spanning the
            // whole window.
            if (attFileBoIds.stream().noneMatch(attFileBoIdList::contains)) {
                Set<Long> fileBoSet = personToFileBoMap.get(value.getEmployeeId());
                attFileBoIds.forEach(item -> {
                    if (fileBoSet.contains(item)) {
                        AttFileInfo attFileInfo1 = new AttFileInfo();
                        attFileInfo1.setEmployeeId(value.getEmployeeId());
                        attFileInfo1.setLegal(Boolean.FALSE);
                        if (WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(item)) {
                            attFileInfo1.setMessage(ValiteKDStringUtil.discardAttFile());
                        } else {
                            attFileInfo1.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”无权限或未生效，请检查“考勤档案”的权限或生效日期。", "QuotaRangerBuilder_0", "wtc-wtes-business"));
                        }
                        attFileInfo1.setAttFileBaseBoId(item);
                        attFileInfo1.setStartDate(startDate);
                        attFileInfo1.setEndDate(endDate);
                        excludeFileList.add(attFileInfo1);
                    }
                });
            }
            // The first failing check sets the message, in this order: already illegal (stopped),
            // discarded, no permission, calculated by another task. A file that passes all four is
            // included.
            while (iterator.hasNext()){
                AttFileInfo attFileInfo = iterator.next();
                if(!attFileInfo.getLegal()){
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                //已废弃的档案排除
                if (WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(attFileInfo.getAttFileBaseBoId())) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ValiteKDStringUtil.discardAttFile());
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                if(!authCheckSet.contains(attFileInfo.getAttFileBaseId())){
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("无该档案权限，无法核算，请联系系统管理员设置权限。","AttCalTaskUtils_0","wtc-wtes-business"));
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                if(concurrencyExcludeBoIdSet.contains(attFileInfo.getAttFileBaseBoId())){
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("该考勤档案正在被其他操作人核算，请稍后重试。","QuotaRangerBuilder_3","wtc-wtes-business"));
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                includeFileList.add(attFileInfo);
            }
            // Files the plain subjects assign to this employee but that have no in-range info are
            // excluded too, with the discard or generic message.
            List<AttPlainSubject> plainSubjects = map.get(value.getEmployeeId());
            if (CollectionUtils.isNotEmpty(plainSubjects)) {
                List<Long> attFileBoids = plainSubjects.stream().map(AttPlainSubject::getAttFileBoid).collect(Collectors.toList());
                // Only boids with no info and no earlier placeholder remain after removeAll, so
                // each gets one placeholder.
                attFileBoids.removeAll(attFileBoIdList);
                attFileBoids.removeAll(excludeFileList.stream().map(AttFileInfo::getAttFileBaseBoId).collect(Collectors.toList()));
                for (Long attFileBoid : attFileBoids) {
                    AttFileInfo attFileInfo = new AttFileInfo();
                    attFileInfo.setEmployeeId(value.getEmployeeId());
                    attFileInfo.setLegal(Boolean.FALSE);
                    if (WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(attFileBoid)) {
                        attFileInfo.setMessage(ValiteKDStringUtil.discardAttFile());
                    } else {
                        attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”无权限、未生效或非正常考勤，请检查“考勤档案”的权限、生效日期或考勤状态。",
                                "QuotaRangerBuilder_4", "wtc-wtes-business"));
                    }
                    attFileInfo.setAttFileBaseBoId(attFileBoid);
                    excludeFileList.add(attFileInfo);
                }
            }
            if (CollectionUtils.isNotEmpty(includeFileList)) {
                //给范围内的档案重新取开始和结束时间
                Tuple<Date, Date> minStartAndMaxEndDate = getMinStartAndMaxEndDate(includeFileList);
                includeSubject.setEmployeeId(value.getEmployeeId());
                includeSubject.setAttFileInfoList(includeFileList);
                includeSubject.setAttFileBoIdList(value.getAttFileBoIdList());
                includeSubject.setStartDate(minStartAndMaxEndDate.getKey());
                includeSubject.setEndDate(minStartAndMaxEndDate.getValue());
                this.attSubjectList.add(includeSubject);
            }
            if (CollectionUtils.isNotEmpty(excludeFileList)) {
                // Only the info list and employee id are set on the excluded range; no dates are
                // given.
                excludeSubject.setAttFileInfoList(excludeFileList);
                excludeSubject.setEmployeeId(value.getEmployeeId());
                this.attExcludeSubjectList.add(excludeSubject);
            }
        }
    }

    /**
     * 获取范围内档案最小的开始日期和最大的结束日期
     * @param attFileInfoList attFileInfoList
     * @return Tuple
     */
    private Tuple<Date, Date> getMinStartAndMaxEndDate(List<AttFileInfo> attFileInfoList) {
        // An empty list yields a pair of nulls; callers here pass only non-empty lists.
        if (CollectionUtils.isEmpty(attFileInfoList)) {
            return new Tuple(null, null);
        }
        // Example: infos from day 3 to day 10 and from day 1 to day 8 give day 1 and day 10; start
        // and end may come from different infos.
        List<Date> startDateList = attFileInfoList.stream().map(AttFileInfo::getStartDate)
                .sorted(Date::compareTo).collect(Collectors.toList());
        Date minStartDate = startDateList.get(0);
        List<Date> endDateList = attFileInfoList.stream().map(AttFileInfo::getEndDate)
                .sorted(Comparator.comparing(Date::getTime).reversed()).collect(Collectors.toList());
        Date maxEndDate = endDateList.get(0);
        return new Tuple(minStartDate, maxEndDate);
    }
}
