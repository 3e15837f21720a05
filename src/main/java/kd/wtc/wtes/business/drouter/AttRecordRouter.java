/*
 * Turns one computed data package, for one attendance person and one chain date, into stored
 * attendance records plus package metadata. commitStd first fills a DataPackageInfo from the
 * request and the router's init params (attendance files, roster, logic cards). It then derives
 * one AttRecordModel per persistent, handled attendance item from the package's data nodes, and
 * optionally serializes the phase, step and node tree into an AccountPlanJsonDto. The records are
 * passed to the absence-deduction and overtime services, and everything is stored in one wrapper.
 * The "ROSTER" and "ATT_FILE" init params are used without checks, so they must be loaded before
 * commitStd runs; "LOGIC_CARD" may be absent.
 */
package kd.wtc.wtes.business.drouter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.common.bill.ot.DailyOtRecord;
import kd.wtc.wtbs.common.deduction.DailyVaRes;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.jsondto.AccountPlanJsonDto;
import kd.wtc.wtbs.common.model.jsondto.AttitemJsonDto;
import kd.wtc.wtbs.common.model.jsondto.AttitemTrimJsonDto;
import kd.wtc.wtbs.common.model.jsondto.BucketJsonDto;
import kd.wtc.wtbs.common.model.jsondto.PhaseJsonDto;
import kd.wtc.wtbs.common.model.jsondto.StepJsonDto;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.billcal.ot.OtBillCalService;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.StoreExtendDataInfo;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.business.storage.RecordAndPackageWrapper;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.enums.AccountStageTypeEnum;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.enums.CalculRuleTypeEnum;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * description: 考勤记录保存路由
 *
 */
public class AttRecordRouter extends AbstractDataPackageRouterStd {

    private static final Log LOG = LogFactory.getLog(AttRecordRouter.class);

    /**
     * Init-param key of the ShiftTable; makePackInfoByOriPackage reads the same key through an
     * equal literal, so both must change together.
     */
    private static final String ROSTER = "ROSTER";
    /**
     * Marker written into revisionAdd for move-trim results; ordinary trim results get "-"
     * instead, see transformerJsonDto.
     */
    private static final String ADD = "+";

    /**
     * Second-precision pattern with no zone part, used to format each effective punch point in
     * getEffectiveSignTime.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The order of steps matters here: records are built before the deduction and overtime
     * services run, because both services receive recordModelList. Records are also built before
     * the optional JSON tree, because record building rewrites node link parents that the JSON
     * then reads.
     */
    @Override
    public void commitStd(DataPackageStd dataPackage) {

        TieRequestStd tieRequestStd = getTieRequestStd();
        boolean saveEvaluationDetail = tieRequestStd.isSaveEvaluationDetail();
        DataPackageInfo packageInfo = makePackInfoByOriPackage(dataPackage);
        packageInfo.setInitParams(getInitParams());
        packageInfo.setVersion(tieRequestStd.getVersion());
        packageInfo.setTaskId(tieRequestStd.getTaskId());
        // 计算日期
        packageInfo.setCalculateDate(WTCDateUtils.toDate(getTieRequestStd().getCreateTime()));
        //计算人
        packageInfo.setCalculatorId(tieRequestStd.getCreateUserId());
        // 计算优先级
        packageInfo.setPriority(tieRequestStd.getTaskPriority());
        // 子任务分片编号
        packageInfo.setShardingIndex(tieRequestStd.getShardingIndex());
        // 子任务id
        packageInfo.setSubTaskId(tieRequestStd.getSubTaskId());
        //加减项列表
        packageInfo.setIncrDecrItem(dataPackage.getAttIncrDecrList());
        //科目分录
        packageInfo.setAttSubjectEntry(dataPackage.getAttSubjectEntry());

        // Full node list of the package; record generation works on it, and does not use the phase
        // and step tree.
        List<TieDataNodeStd> dataNodes = dataPackage.getAllDataNodes();

        // Built from the package alone, independent of the records, so it can be made before them.
        StoreExtendDataInfo storeExtendDataInfo = makeStoreExtendDataInfoByOriPackage(dataPackage);

        // 生成结果集
        List<AttRecordModel> recordModelList = this.geneRecordModelListByDateNodes(dataNodes, dataPackage.getAttPersonId(), dataPackage.getChainDate());

        // Stays null when evaluation detail is not requested; the wrapper then receives null and
        // no JSON tree is built.
        AccountPlanJsonDto accountPlanJsonDto = null;
        if (saveEvaluationDetail) {
            // 处理json
            accountPlanJsonDto = this.transformerJsonDto(dataPackage);
        }

        // 生成缺勤扣减单相关
        VaBillCalService vaBillCalService = WTCAppContextHelper.getBean(VaBillCalService.class);
        // Needs the finished recordModelList; calling it before geneRecordModelListByDateNodes
        // would hand the service an undefined list.
        List<DailyVaRes> dailyVaResList = vaBillCalService.getDailyVaRes(dataPackage, packageInfo, recordModelList);
        packageInfo.setDailyVaResList(dailyVaResList);

        // Set after the deduction results are attached and before the overtime service receives
        // packageInfo.
        packageInfo.setBillCal(tieRequestStd.isBillCal());

        // 生成加班单
        OtBillCalService otBillCalService = WTCAppContextHelper.getBean(OtBillCalService.class);
        // Also reads the same recordModelList; its results are attached to packageInfo next to the
        // deduction results.
        List<DailyOtRecord> dailyOtRecordList = otBillCalService.getDailyOtRecord(dataPackage, packageInfo, recordModelList);
        packageInfo.setDailyOtRecordList(dailyOtRecordList);

        // 存储
        DataPackageStoreManager dataPackageStoreManager = DataPackageStoreManager.getInstance();
        // Bundles the records, package info, extended node data and optional JSON so that a single
        // store call gets all of them.
        RecordAndPackageWrapper recordAndPackageWrapper = new RecordAndPackageWrapper(recordModelList, packageInfo, storeExtendDataInfo, accountPlanJsonDto);

        // The only persistence call in this router; nothing earlier in commitStd writes data out.
        dataPackageStoreManager.store(recordAndPackageWrapper);
    }

    // 收集1050阶段的公式节点及1020、1030、1040步骤节点作为扩展数据
    private StoreExtendDataInfo makeStoreExtendDataInfoByOriPackage(DataPackageStd dataPackage) {
        // The date range is copied from the package as is; the extended parameters below are all
        // taken from phase EX_1050_S.
        StoreExtendDataInfo storeExtendDataInfo = new StoreExtendDataInfo();
        storeExtendDataInfo.setStartDate(dataPackage.getStartDate());
        storeExtendDataInfo.setEndDate(dataPackage.getEndDate());
        // Holds two kinds of keys: formula step numbers mapped to their nodes, and the codes of
        // steps 1020, 1030 and 1040 mapped to their nodes.
        Map<String, Object> extendParams = Maps.newHashMapWithExpectedSize(16);
        // Every node of phase EX_1050_S; the next statement keeps only the formula-type steps and
        // groups them by step number.
        List<TieDataNodeStd> list = dataPackage.getDataNodesByPhaseNumber(AccountStageTypeEnum.EX_1050_S.getPhaseCode());
        // 公式专用
        Map<String, List<TieDataNodeStd>> formulaNodeMap = list.stream().filter(nodeStd -> CalculRuleTypeEnum.FORMULA.getValue().equals(nodeStd.getStepIdentity().getTieUnitType())).collect(Collectors.groupingBy(nodeStd -> nodeStd.getStepIdentity().getNumber()));
        // Guarded so that the grouped map is only turned into text when debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieDataNodeStd by ex formulap：{}", formulaNodeMap);
        }
        // Formula groups go in first, so if a formula step number equals one of the three step
        // codes below, the later put replaces that group.
        extendParams.putAll(formulaNodeMap);
        // These three entries are always present, even when the step lookup finds no nodes for
        // them.
        extendParams.put(AccountStepEnum.EX_1020_S.getCode(), dataPackage.getDataNodesByStepNumber(AccountStageTypeEnum.EX_1050_S.getPhaseCode(), AccountStepEnum.EX_1020_S.getCode()));
        extendParams.put(AccountStepEnum.EX_1030_S.getCode(), dataPackage.getDataNodesByStepNumber(AccountStageTypeEnum.EX_1050_S.getPhaseCode(), AccountStepEnum.EX_1030_S.getCode()));
        extendParams.put(AccountStepEnum.EX_1040_S.getCode(), dataPackage.getDataNodesByStepNumber(AccountStageTypeEnum.EX_1050_S.getPhaseCode(), AccountStepEnum.EX_1040_S.getCode()));

        storeExtendDataInfo.setExtendParams(extendParams);
        return storeExtendDataInfo;
    }


    // 传入datanodes，返回结果集；每个考勤项目只保存一次，且需是持久化并已处理的项目
    public List<AttRecordModel> geneRecordModelListByDateNodes(List<TieDataNodeStd> dataNodes, long attPersonId, LocalDate chainDate) {

        // Same ShiftTable that makePackInfoByOriPackage reads; the person must be in it, because
        // the returned value is dereferenced at once.
        ShiftTable shiftTableMap = this.getInitParam(ROSTER);
        // 获取当天的排班
        Map<LocalDate, Roster> rosterMap = shiftTableMap.getByAttPersonId(attPersonId).getRosterSpecMap();
        // Stays null when the person has no rosters or none for chainDate; items are then valued
        // with a null shift spec and records get no date attribute or date type.
        Roster roster = null;
        if(CollectionUtils.isNotEmpty(rosterMap)) {
            roster = rosterMap.get(chainDate);
        }

        // Maps each attendance item bid to its aggregated value across all nodes; an item missing
        // here is never recorded.
        Map<Long, AttItemValue> attItemValueMap = TieContextUtil.getAllHandleResultAttItemValue(dataNodes, null != roster ? roster.getShiftSpec() : null);
        // One timestamp taken once, so every record from this call carries the same calculation
        // date.
        Date date = new Date();
        List<AttRecordModel> recordModelList = Lists.newArrayList();
        // Bids already recorded; with it, each item is saved at most once, from the first node
        // that qualifies.
        Set<Long> attItemIdSet = Sets.newHashSetWithExpectedSize(16);

        // Nodes are visited in the order returned by reverseNodeList, so that order decides which
        // node owns each recorded item.
        List<TieDataNodeStd> tieDataNodeStdList = TieContextUtil.reverseNodeList(dataNodes);

        // 截取标准时间节点开始的数据
        Optional<TieDataNodeStd> optional = dataNodes.stream()
                .filter(ob -> ob.getStepIdentity().getPhaseIdentity().getNumber().equals(AccountStepEnum.DR_1010_S.getPhaseCode())
                        && ob.getStepIdentity().getNumber().equals(AccountStepEnum.DR_1010_S.getCode())
                ).findFirst();
        // When a DR_1010_S node exists, nodes from phases with a lower index are dropped. For
        // example, if that node's phase index is 3, nodes of phases 0 to 2 are excluded. Without
        // such a node, all nodes are kept.
        if (optional.isPresent()) {
            TieDataNodeStd tieDataNodeStd = optional.get();
            int indexOptional = tieDataNodeStd.getStepIdentity().getPhaseIdentity().getIndex();
            tieDataNodeStdList = tieDataNodeStdList.stream().filter(ob -> ob.getStepIdentity().getPhaseIdentity().getIndex() >= indexOptional).collect(Collectors.toList());
        }

        // Groups by phase id in a LinkedHashMap, so phases are walked in the order they first
        // appear in the visiting list, and each group keeps its node order.
        LinkedHashMap<Long, List<TieDataNodeStd>> phaseDataNodes = tieDataNodeStdList
                .stream()
                .collect(Collectors.groupingBy(ob -> ob.getStepIdentity().getPhaseIdentity().getId(),
                        LinkedHashMap::new,
                        Collectors.toList()));
        // Effectively final copy so that the lambda below can use the roster.
        Roster finalRoster = roster;
        phaseDataNodes.forEach((entry, dataNodeList) -> {
            dataNodeList.forEach(node -> {
                List<AttItemInstance> attItemInstances = node.getAttItemInstances();
                for (AttItemInstance itemInstance : attItemInstances) {
                    AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                    boolean persistence = attItemSpec.isPersistence();
                    // Items not marked for persistence never become records.
                    if (!persistence) {
                        continue;
                    }
                    Long attItemId = attItemSpec.getBid();
                    // Checked before the set lookup and the later unboxing in getAttRecordModel,
                    // so a null bid is skipped without error.
                    if (attItemId == null) {
                        continue;
                    }
                    // 同一考勤项目只保存一次
                    if (attItemIdSet.contains(attItemId)) {
                        continue;
                    }
                    Boolean handleFlag = itemInstance.getHandleFlag();
                    // A null handle flag counts as unhandled; the bid is not marked, so a later
                    // node that handled the same item can still record it.
                    if (handleFlag == null || !handleFlag) {
                        continue;
                    }
                    AttItemValue attItemValue = attItemValueMap.get(attItemId);
                    // Without an aggregated value the bid stays unmarked, but this lookup is by
                    // bid only, so every later node with the same item is skipped too.
                    if (attItemValue == null) {
                        continue;
                    }
                    // Marked only after every check passes, so the first check that fails never
                    // blocks a later qualifying node.
                    attItemIdSet.add(attItemId);
                    recordModelList.add(this.getAttRecordModel(node, attItemValue, itemInstance, date, finalRoster));
                }
            });
        });

        return recordModelList;
    }

    /**
     * The record's time-bucket id is the id of the node that won the item; the value fields come
     * from the aggregated attItemValue, not from this node's instance.
     */
    private AttRecordModel getAttRecordModel(TieDataNodeStd nodeStd, AttItemValue attItemValue, AttItemInstance itemInstance, Date date, Roster roster) {
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        long timeBuckId = nodeStd.getId();
        AttRecordModel model = new AttRecordModel();
        model.setTimeBuckId(timeBuckId);
        // Unboxed safely, because the caller already skipped items with a null bid.
        long attItemId = attItemSpec.getBid();
        model.setAttItemId(attItemId);// 考勤项目Id
        // Version id from the item's time-sequence info, stored next to the item's bid.
        long attItemFid = attItemSpec.getTimeSeqInfo().getVid();
        model.setAttItemFid(attItemFid);// 考勤项目版本Id
        // Date attribute and date type come only from the roster; without one, both stay at the
        // model's defaults.
        if(roster != null) {
            if (null != roster.getDateAttribute()) {
                model.setDateAttributeId(roster.getDateAttribute().getId());
            }
            if (null != roster.getDateType()) {
                model.setDateType(roster.getDateType().getId());
            }
        }

        // Original-item and accumulation flags are copied as they are from the item spec.
        boolean originalItem = attItemSpec.isOriginalItem();
        model.setOriginalItem(originalItem);
        model.setAccumulation(attItemSpec.isAccumulation());
        // Read here only to pass its code to getValueString.
        DataType dataType = attItemSpec.getDataType();

        // 时长类型设置天数和秒小数位，次数类型设置项目值
        setRecordModelValue(nodeStd, attItemValue, attItemSpec, model);
        //做转换
        String unit = attItemSpec.getUnit();
        // setRecordModelValue above must run first, because getValueString reads the value and
        // second-decimal value that it stored on the model.
        int dataAccuracy = attItemSpec.getDataAccuracy();
        String precisionTail = attItemSpec.getPrecisionTail();
        // For example, a DURATION item with unit "hour", 5400 in the second-decimal value,
        // accuracy 2 and default rounding gives "1.50".
        String valueString = getValueString(dataType.code, model.getValue(), model.getValueSecondDecimal(), unit, dataAccuracy, precisionTail);
        model.setValueString(valueString);
        // 获取该项目的标签
        LabelSet<ILabel> labelSet = itemInstance.getExtraLabels();
        // Labels are taken from the winning node's instance.
        model.setLabelSet(labelSet);

        // 同步其他属性
        model.setAttRecordAdjustResultList(itemInstance.getAttRecordAdjustResultList());

        // 修剪结果
        model.setAttRecordTrimResultList(attItemValue.getAttItemInstance().getAttRecordTrimResultList());

        // 计算日期，所有考勤记录该值一样
        model.setCalDate(date);

        // Trim results come from the aggregated value's instance, while adjust results come from
        // the winning node's instance.
        return model;
    }

    /**
     * Fills value and second-decimal value by data type, then rewires the winning node's link
     * parents to those of the aggregated value.
     */
    private void setRecordModelValue(TieDataNodeStd nodeStd, AttItemValue attItemValue, AttItemSpec attItemSpec, AttRecordModel model) {
        DataType dataType = attItemSpec.getDataType();
        // Both start at zero, so data types other than DURATION and TIMES store zero values.
        BigDecimal value = BigDecimal.ZERO;
        BigDecimal valueSecond = BigDecimal.ZERO;
        // A DURATION item stores its day amount and second decimal; a TIMES item stores only its
        // item value, leaving the second-decimal value at zero.
        switch (dataType) {
            case DURATION:
                // 获取天数
                value = attItemValue.getAttItemInstance().getDay();
                // 获取秒小数位
                valueSecond = attItemValue.getAttItemInstance().getSecondDecimal();

                break;
            case TIMES:
                // 获取次数值
                value = attItemValue.getAttItemInstance().getItemValue();
                break;
            default:
                break;
        }

        // The model's value can still be null if the instance getter returns null; getValueString
        // handles a null value only in its "0" branch.
        model.setValue(value);
        model.setValueSecondDecimal(valueSecond);
        // 重新设置父节点
        long[] parentIds = attItemValue.getParentIds();
        // When there are no aggregated parents, the node's link set is left unchanged.
        if (parentIds != null && parentIds.length > 0) {
            Set<Long> set = Arrays.stream(attItemValue.getParentIds())
                    .boxed().collect(Collectors.toSet());
            set.remove(nodeStd.getId());
            set.addAll(Arrays.stream(nodeStd.getParentIds()).boxed().collect(Collectors.toSet()));
            nodeStd.getDataNodeCore().setLinkParentIdSet(set);
        }
    }


    /**
     * Gathers the person, period, shift, attendance-file and organization data for the chain date;
     * the file and shift lookups must succeed, because their results are dereferenced directly.
     */
    private DataPackageInfo makePackInfoByOriPackage(DataPackageStd dataPackage) {
        DataPackageInfo packageInfo = new DataPackageInfo();
        long attPersonId = dataPackage.getAttPersonId();
        packageInfo.setAttPersonId(attPersonId);
        LocalDate chainDate = dataPackage.getChainDate();
        // The owning date is chainDate at the start of that day in the request's zone, the same
        // conversion transformerJsonDto uses for every bucket.
        packageInfo.setOwnDate(WTCDateUtils.toDate(chainDate, getTieRequestStd().getZoneId()));

        // 考勤档案信息
        AttFileCabinet attFileCabinet = this.getInitParam("ATT_FILE");
        // The attendance file in effect for this person on chainDate; the mode, ids and
        // organization data below all come from it.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
        // The mode is resolved for chainDate itself, because a file can carry different modes over
        // time.
        String mode = attFileModel.getAttMode(chainDate).getCode();
        packageInfo.setMode(mode);
        long attPeriodId = dataPackage.getAttPeriodId();
        packageInfo.setAttPeriodId(attPeriodId);
        packageInfo.setPerAttPeriodId(dataPackage.getPerAttPeriodId());
        packageInfo.setPerAttPeriodPK(dataPackage.getPerAttPeriodPK());
        packageInfo.setPerAttBeginDate(dataPackage.getPerAttBeginDate());
        packageInfo.setPerAttEndDate(dataPackage.getPerAttEndDate());

        // The lock bound is copied from the package as is.
        packageInfo.setLockTo(dataPackage.getLockTo());

        // 班次信息
        ShiftTable shiftTableMap = this.getInitParam("ROSTER");
        // 获取当天的班次
        ShiftSpec shiftSpec = shiftTableMap.getByAttPersonId(attPersonId).getShiftSpec(chainDate);
        // The shift's bid goes into shiftId and its id into shiftFid.
        long shiftId = shiftSpec.getBid();
        packageInfo.setShiftId(shiftId);
        long shiftFid = shiftSpec.getId();
        packageInfo.setShiftFid(shiftFid);
        // File bid and version id both come from the file's time-sequence info.
        long attFileid = attFileModel.getTimeSeqInfo().getBid();
        packageInfo.setAttFileid(attFileid);
        long attFilevid = attFileModel.getTimeSeqInfo().getVid();
        packageInfo.setAttFileVid(attFilevid);

        // Object ids come straight from the file; the matching version ids are resolved below for
        // chainDate.
        Long org = attFileModel.getOrgId();
        packageInfo.setOrg(org);
        Long department = attFileModel.getAdminOrgId();
        packageInfo.setDepartment(department);
        long company = attFileModel.getCompanyId();
        packageInfo.setCompany(company);
        Long position = attFileModel.getPositionId();
        packageInfo.setPosition(position);
        Long job = attFileModel.getJobId();
        packageInfo.setJob(job);

        //行政组织 版本id
        AdminOrg adminOrgByDate = attFileCabinet.getAdminOrgByDate(department, chainDate);
        Company companyByDate = attFileCabinet.getCompanyByDate(company, chainDate);
        Position positionByDate = attFileCabinet.getPositionByDate(position, chainDate);
        Job jobByDate = attFileCabinet.getJobByDate(job, chainDate);
        // A lookup with no match stores 0 as the version id instead of failing.
        long departmentVid = adminOrgByDate == null ? 0L : adminOrgByDate.getId();
        long companyVid = companyByDate == null ? 0L : companyByDate.getId();
        long positionVid = positionByDate == null ? 0L : positionByDate.getId();
        long jobVid = jobByDate == null ? 0L : jobByDate.getId();
        packageInfo.setCompanyVid(companyVid);
        packageInfo.setDepartmentVid(departmentVid);
        packageInfo.setPositionVid(positionVid);
        packageInfo.setJobVid(jobVid);
        packageInfo.setAffiliateadminorgid(attFileModel.getAffiliateAdminOrgBid());
        // Unlike the plain bid, the affiliate organization version is resolved for chainDate.
        packageInfo.setAffiliateadminorgvid(attFileModel.getAffiliateAdminOrgVid(chainDate));
        packageInfo.setEmpgroup(attFileModel.getEmpGroup());
        packageInfo.setDependency(attFileModel.getDependencyId());
        packageInfo.setAgreedworkplace(attFileModel.getAgreedLocationId());
        Long assignment = attFileModel.getAssignment();
        packageInfo.setAssignment(assignment);
        Long empposorgrelId = attFileModel.getEmpposorgrelId();
        packageInfo.setEmpposorgrel(empposorgrelId);
        packageInfo.setPrimary(attFileModel.isEmpposorgrelPrimary());
        packageInfo.setWorkplace(attFileModel.getWorkplace());
        // The same init-param map that commitStd also sets on packageInfo.
        Map<String, Object> initParams = this.getInitParams();
        packageInfo.setInitParams(initParams);
        // Yields an empty string when there are no logic cards, which is then stored as the
        // effective point text.
        String effectiveSignTime = this.getEffectiveSignTime(initParams, attPersonId, chainDate);
        // 设置有效打卡点
        packageInfo.setAllEffectivePoint(effectiveSignTime);
        return packageInfo;
    }


    /**
     * First builds the phase and step skeleton, then one bucket per data node, and finally
     * attaches each bucket to every step whose stepEntryId matches.
     */
    private AccountPlanJsonDto transformerJsonDto(DataPackageStd dataPackage) {
        ZoneId zoneId = getTieRequestStd().getZoneId();
        LocalDate chainDate = dataPackage.getChainDate();
        // Computed once, so every bucket gets the same owning date.
        Date ownDate = WTCDateUtils.toDate(chainDate, zoneId);

        // At this point the skeleton steps carry no buckets; mountBuckets fills them at the end.
        AccountPlanJsonDto accountPlanJsonDto = this.transferAccountPlanJsonByPackage(dataPackage);


        List<TieDataNodeStd> dataNodes = dataPackage.getAllDataNodes();

        List<BucketJsonDto> bucketJsonDtoList = new ArrayList<>(dataNodes.size());

        for (TieDataNodeStd dataNode : dataNodes) {
            // Copied into the bucket as lastInPhase.
            boolean lastInPhase = dataNode.isLeafInPhase();

            BucketJsonDto bucketJsonDto = new BucketJsonDto();
            bucketJsonDto.setBucketId(dataNode.getId());
            bucketJsonDto.setStepId(dataNode.getStepIdentity().getId());
            bucketJsonDto.setStepEntryId(dataNode.getStepIdentity().getStepEntryId());

            bucketJsonDto.setOwnDate(ownDate);
            // The parameter id and entity name are only set when the node has an evaluation rule.
            if (Objects.nonNull(dataNode.getEvaluationRule())) {
                bucketJsonDto.setParamId(dataNode.getEvaluationRule().getId());
                bucketJsonDto.setEntityName(dataNode.getEvaluationRule().getRuleSourceNumber());
            }

            // Raw parent ids, used only when the node has no link parents; setRecordModelValue may
            // have set link parents earlier in commitStd.
            long[] parentIds = dataNode.getParentIds();
            List<Long> parentBucketIds = new ArrayList<>(parentIds.length);
            for (int i = 0; i < parentIds.length; i++) {
                parentBucketIds.add(parentIds[i]);
            }
            Set<Long> linkParentIdSet = dataNode.getDataNodeCore().getLinkParentIdSet();
            // A non-empty link set replaces the raw parent ids completely; the two are never
            // merged.
            if (!CollectionUtils.isEmpty(linkParentIdSet)) {
                bucketJsonDto.setParentBucketId(new ArrayList<>(linkParentIdSet));
            } else {
                bucketJsonDto.setParentBucketId(parentBucketIds);
            }

            bucketJsonDto.setLastInPhase(lastInPhase);
            // A time bucket is typed "0" and gets its shift, time-point, status and bill fields;
            // an AttItemValueStd is typed "1". Any other node type is left without a type.
            if (dataNode instanceof TimeBucketStd) {
                TimeBucketStd timeBucket = (TimeBucketStd) dataNode;
                // 时间片定义为0、项目定义为1
                bucketJsonDto.setType("0");
                bucketJsonDto.setStartDate(WTCDateUtils.toDate(timeBucket.getStartTime()));
                bucketJsonDto.setEndDate(WTCDateUtils.toDate(timeBucket.getEndTime()));
                bucketJsonDto.setShiftId(timeBucket.getShiftSpec().getId());
                bucketJsonDto.setShiftDate(WTCDateUtils.toDate(timeBucket.getShiftDate()));

                bucketJsonDto.setAttendanceStatus(timeBucket.getAttendanceStatuses());
                bucketJsonDto.setShiftSessionType(timeBucket.getTimeBucketPosition().code);

                bucketJsonDto.setShiftTimeBucketSeq(timeBucket.getShiftTimeBucketSeqId().toString());
                bucketJsonDto.setStartTimePointSource(timeBucket.getStartTimePointSource().getNumber());
                bucketJsonDto.setEndTimePointSource(timeBucket.getEndTimePointSource().getNumber());
                bucketJsonDto.setPunchCardTag(timeBucket.getPunchCardTag());
                bucketJsonDto.setShiftTimeProp(timeBucket.getShiftTimeBucketProperty().code);
                // The date type and date attribute fields stay null when the bucket has none,
                // instead of failing.
                bucketJsonDto.setDateType(Objects.isNull(timeBucket.getDateType()) ? null : timeBucket.getDateType().getId());
                bucketJsonDto.setDateAttribute(Objects.isNull(timeBucket.getDateAttribute()) ? null : timeBucket.getDateAttribute().getName());
                bucketJsonDto.setDateAttributeEntry(Objects.isNull(timeBucket.getDateAttribute()) ? null : timeBucket.getDateAttribute());
                bucketJsonDto.setAttendanceBillTag(String.valueOf(timeBucket.getAttendanceBillTag().getStatus()));
                bucketJsonDto.setAbsenceBillState(timeBucket.getAbsenceBillState());
                bucketJsonDto.setTravelBillState(timeBucket.getTravelBillState());
                bucketJsonDto.setTimeBucketLabelList(timeBucket.getTimeBucketLabelList());
            } else if (dataNode instanceof AttItemValueStd) {
                // 时间片定义为0、项目定义为1
                bucketJsonDto.setType("1");
            }

            // Every item instance is serialized, whether or not it is persistent or handled,
            // unlike in record generation.
            List<AttItemInstance> attItemInstances = dataNode.getAttItemInstances();
            List<AttitemJsonDto> attitemJsonDtos = new ArrayList<>(attItemInstances.size());

            for (AttItemInstance itemInstance : attItemInstances) {
                AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                AttitemJsonDto attitemJsonDto = new AttitemJsonDto();
                attitemJsonDto.setAttitemId(attItemSpec.getId());
                attitemJsonDto.setNumber(attItemSpec.getNumber());
                attitemJsonDto.setDataType(attItemSpec.getDataType().code);
                attitemJsonDto.setDay(itemInstance.getDay());
                attitemJsonDto.setItemValue(itemInstance.getItemValue());
                attitemJsonDto.setItemType(attItemSpec.getItemType());
                attitemJsonDto.setOriginalItem(attItemSpec.isOriginalItem());
                attitemJsonDto.setSeconds(itemInstance.getSeconds());
                attitemJsonDto.setSecondDecimal(itemInstance.getSecondDecimal());
                attitemJsonDto.setUnit(attItemSpec.getUnit());
                attitemJsonDto.setAccumulation(attItemSpec.isAccumulation());

                // The trim list is filled in a fixed order: ordinary trims marked "-" first, then
                // move trims marked with ADD.
                List<AttRecordTrimResult> attRecordTrimResultList = itemInstance.getAttRecordTrimResultList();
                List<AttitemTrimJsonDto> attitemTrimJsonDtoList = Lists.newArrayListWithExpectedSize(16);
                addAttitemTrimJsonDto(attitemTrimJsonDtoList, attRecordTrimResultList, "-");

                List<AttRecordTrimResult> attRecordMoveTrimResultList = itemInstance.getAttRecordMoveTrimResultList();
                // Appended to the same list, so the position of an entry and its marker show which
                // kind it is.
                addAttitemTrimJsonDto(attitemTrimJsonDtoList, attRecordMoveTrimResultList, ADD);

                attitemJsonDto.setAttitemTrimJsonDtoList(attitemTrimJsonDtoList);

                attitemJsonDtos.add(attitemJsonDto);
            }
            bucketJsonDto.setAttitemList(attitemJsonDtos);

            // Kept in node order; mountBuckets keeps this order within each step.
            bucketJsonDtoList.add(bucketJsonDto);
        }
        // 数据挂到树上
        mountBuckets(accountPlanJsonDto, bucketJsonDtoList);

        return accountPlanJsonDto;
    }

    /**
     * A null or empty source list adds nothing, so the target list can stay empty.
     */
    private void addAttitemTrimJsonDto(List<AttitemTrimJsonDto> attitemTrimJsonDtoList, List<AttRecordTrimResult> attRecordTrimResultList, String add) {
        if(!CollectionUtils.isEmpty(attRecordTrimResultList)) {
          attRecordTrimResultList.forEach(ob -> {
              attitemTrimJsonDtoList.add(builtAttitemTrimJsonDto(ob, add));
          });
        }
    }

    /**
     * The fields are only filled when an adjust record exists; otherwise the DTO is returned
     * without dates, value or revisionAdd marker.
     */
    private AttitemTrimJsonDto builtAttitemTrimJsonDto(AttRecordTrimResult attRecordTrimResult, String add) {
        AttitemTrimJsonDto attitemTrimJsonDto = WTCAppContextHelper.getBean(AttitemTrimJsonDto.class);
        AttRecordAdjust attRecordAdjust = attRecordTrimResult.getAttRecordAdjust();
        if (attRecordAdjust != null) {
            attitemTrimJsonDto.setStartDate(WTCDateUtils.toDate(attRecordAdjust.getStartDate()));
            attitemTrimJsonDto.setEndDate(WTCDateUtils.toDate(attRecordAdjust.getEndDate()));
            attitemTrimJsonDto.setTrimType(attRecordAdjust.getTrimType());
            attitemTrimJsonDto.setRevisionHisId(attRecordAdjust.getAdjustDetailId());
            // Trailing zeros are removed for display; for example 2.500 becomes 2.5 and 3.00
            // becomes 3.
            attitemTrimJsonDto.setValue(attRecordAdjust.getValueUpdate().stripTrailingZeros());
            attitemTrimJsonDto.setAttitemName(attRecordAdjust.getItemName());
            attitemTrimJsonDto.setRevisionAdd(add);
        }
        return attitemTrimJsonDto;
    }

    /**
     * Copies the names and ids of phases and steps in package order; each step's stepEntryId is
     * the key that mountBuckets matches buckets against.
     */
    private AccountPlanJsonDto transferAccountPlanJsonByPackage(DataPackageStd dataPackage) {
        AccountPlanJsonDto accountPlanJsonDto = new AccountPlanJsonDto();
        List<PhaseDataResult<TieDataNodeStd>> phaseDataResultList = dataPackage.getPhaseDataResults();
        List<PhaseJsonDto> phaseJsonDtoList = new ArrayList<>(phaseDataResultList.size());

        for (PhaseDataResult<TieDataNodeStd> phase : phaseDataResultList) {
            PhaseJsonDto phaseJsonDto = new PhaseJsonDto();
            phaseJsonDto.setName(phase.getName());
            phaseJsonDto.setId(phase.getId());
            List<StepDataResult<TieDataNodeStd>> steps = phase.getStepDataResults();
            List<StepJsonDto> stepJsonDtoList = new ArrayList<>(steps.size());
            for (StepDataResult<TieDataNodeStd> step : steps) {
                StepJsonDto stepJsonDto = new StepJsonDto();
                stepJsonDto.setStepId(step.getId());
                stepJsonDto.setStepEntryId(step.getStepEntryId());
                stepJsonDto.setName(step.getName());
                stepJsonDtoList.add(stepJsonDto);
            }
            phaseJsonDto.setSteps(stepJsonDtoList);
            phaseJsonDtoList.add(phaseJsonDto);
        }
        accountPlanJsonDto.setPhaseList(phaseJsonDtoList);
        return accountPlanJsonDto;
    }

    /**
     * For each step, every bucket is scanned and those with an equal stepEntryId are kept. A
     * bucket that matches no step appears nowhere in the tree, and a step with no match gets an
     * empty list.
     */
    private void mountBuckets(AccountPlanJsonDto accountPlanJsonDto, List<BucketJsonDto> bucketJsonDtoList) {
        List<PhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
        for (PhaseJsonDto phase : phaseList) {
            List<StepJsonDto> steps = phase.getSteps();
            steps.forEach(stepJsonDto -> {
                Long stepEntryId = stepJsonDto.getStepEntryId();
                // The cost is steps times buckets, because the whole bucket list is filtered again
                // for each step.
                List<BucketJsonDto> filterBucketList = bucketJsonDtoList.stream().filter(bucketJsonDto -> bucketJsonDto.getStepEntryId().equals(stepEntryId)).collect(Collectors.toList());
                stepJsonDto.setBucketDto(filterBucketList);
            });
        }
    }

    /**
     * Code "1" picks the source by unit: "day" scales value by 1, "hour" and "minute" divide the
     * second-decimal value by 3600 and 60, and "second" prints it unscaled. Code "0" only formats
     * with unit "time". Any other combination gives "".
     */
    private static String getValueString(String dataType, BigDecimal value, BigDecimal valueSecond, String unit, int dataAccuracy, String precisionTail) {
        String result = "";
        if (HRStringUtils.equals(dataType, "1")) {
            // An unknown unit matches no case and leaves result as "".
            switch (unit) {
                case "day":
                    result = scale(value, dataAccuracy, 1, precisionTail);
                    break;
                case "hour":
                    result = scale(valueSecond, dataAccuracy, 3600, precisionTail);
                    break;
                case "minute":
                    result = scale(valueSecond, dataAccuracy, 60, precisionTail);
                    break;
                case "second":
                    // No rounding or accuracy is applied here; the BigDecimal's own string form is
                    // returned.
                    result = String.valueOf(valueSecond);
                    break;
            }
        } else if (HRStringUtils.equals(dataType, "0") && HRStringUtils.equals(unit, "time")) {
            // Only this branch checks for null; an empty string is returned when there is no
            // value.
            if (null == value) {
                return result;
            }
            result = scale(value, dataAccuracy, 1, precisionTail);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Divides by i to dataaccuracy decimals using BigDecimal's integer rounding constants: 4 is
     * ROUND_HALF_UP by default, "2" selects 1 (ROUND_DOWN) and "3" selects 0 (ROUND_UP). For
     * example, 5500 divided by 3600 at accuracy 2 gives 1.53, 1.52 or 1.53.
     */
    private static String scale(BigDecimal value, int dataaccuracy, int i, String precisionTail) {
        int re = 4;
        switch (precisionTail) {
            case "2":
                re = 1;
                break;
            case "3":
                re = 0;
                break;
        }
        // With i equal to 1, only the scale and rounding change; for example 1.005 at accuracy 2
        // with the default gives 1.01.
        return value.divide(new BigDecimal(i), dataaccuracy, re).toString();
    }


    /**
     * 获取有效打卡点
     */
    private String getEffectiveSignTime(Map<String, Object> initParams, long employeeId, LocalDate chinaDate) {
        // Stays empty when no LOGIC_CARD param is loaded or the person has no cards that day.
        String signTime = "";
        // 查找逻辑卡数据
        LogicCardData logicCardData = (LogicCardData) initParams.get("LOGIC_CARD");
        // Unlike the roster and file params, a missing logic-card param is allowed here.
        if(logicCardData != null) {
            // 根据人员ID和日期获取当天的原始逻辑卡集合
            List<LogicCard> logicCardList = logicCardData.getByAttPersonIdAndDate(employeeId, chinaDate);
            // Cards are sorted by seq, cards without an effective point are dropped, and the rest
            // are joined with CRLF. For example, seq 1 at 08:59:00 and seq 2 at 18:01:00 give two
            // lines in that order.
            if (WTCCollections.isNotEmpty(logicCardList)) {
                // 获取同一天的逻辑卡打卡点信息 多次打卡记录 后面加上回车
                signTime = logicCardList.stream().sorted(Comparator.comparing(LogicCard::getSeq))
                        .map(LogicCard::getEffectiveCardPoint)
                        .filter(Objects::nonNull)
                        .map(item -> item.format(DATETIME_FORMATTER))
                        .collect(Collectors.joining("\r\n"));
            }
        }
        // Stored by makePackInfoByOriPackage as the package's effective punch-point text.
        return signTime;
    }


}
