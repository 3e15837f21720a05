/*
 * Computes standard duration quota for one attendance file at the context's chain date. It
 * resolves the quota scheme, rule and calculation rule whose generation config matches the
 * context's quota type, then turns each config entry into quota line details plus start
 * attribute-item values. Fixed-ledger entries get a configured value, which may be split around a
 * work-age or company-age change date and across administrative-org changes with proportional
 * coefficients. Dynamic-ledger entries read an attendance-record summary, scaled by percent and a
 * cross-management-org coefficient and capped. All steps share LINE-scoped context variables: the
 * generated QTLineDetail list under the current detail logic key, the skipped-entry cache and the
 * per-file period list.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailStandard;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCalculateInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalculateInfoCabinet;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTRoundPriorityEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTSettlementEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessor;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.formula.QTFormulaContextHelper;
import kd.wtc.wtes.business.quota.model.BuildStarAttItemParam;
import kd.wtc.wtes.business.quota.model.GenDetailParam;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.SysDetailMatchParam;
import kd.wtc.wtes.business.quota.service.QuotaAttItemInstanceService;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.AttRcordSummaryUtils;
import kd.wtc.wtes.business.quota.util.QTConditionsUtils;
import kd.wtc.wtes.business.quota.util.QTExtParamUtils;
import kd.wtc.wtes.business.quota.util.QTGenDateUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaCrossManageOrgUtils;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtes.business.quota.util.QuotaDetailMatchUtil;
import kd.wtc.wtes.business.quota.util.QuotaGenSealUtils;
import kd.wtc.wtes.business.quota.util.QuotaRuleConfigUtils;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 标准时长定额计算器
 */
public class QTStandardDurationEvaluator implements QuotaEvaluatorStd {


	private static final Log LOG = LogFactory.getLog(QTStandardDurationEvaluator.class);
	/**
	 * Key of the ratio maps built by genPercent for the share of the period before the change
	 * date; CURR_KEY holds the share from the change date on, and the two always sum to one.
	 */
	private static final String PRE_KEY = "pre";
	private static final String CURR_KEY = "curr";

	/**
	 * Condition parameter names and QuotaChageDay types for work age and company age;
	 * convertTypeKey maps them to the date recorder's own keys before any recorder call.
	 */
	private static final String WORK_AGE = "workage";
	private static final String COMPANY_AGE = "companyage";
	private static final String WTP_QTGENCONFIG = "wtp_qtgenconfig";
	/**
	 * Keys of the map returned by preOrgChangeAttItem: the last admin-org change date and the
	 * coefficient applied to the latest org's values.
	 */
	private static final String ORG_CHANG_DATE = "orgChangDate";
	private static final String ORG_AFTER_CONVERT = "afterconvert";

	@Override
	public QuotaDataResultStd doEvaluate(final QuotaContextStd context) {
		// Delegates with no data nodes; the two-argument overload builds its result from the
		// generated attribute-item values.
		return doEvaluate(context,null);
	}

	@Override
	public QuotaDataResultStd doEvaluate(final QuotaContextStd contextstd, final List<QuotaDataNodeStd> dataNodes) {

		//考勤档案
		final LocalDate endDate = contextstd.getChainDate();
		// The scheme is looked up on the version effective at the chain date; a missing scheme
		// ends evaluation with an INFO exclusion, not an error.
		final AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
		final QTScheme qtScheme = attFileModel.getAttQtPackage(endDate);
		//匹配定额方案
		if (qtScheme == null) {
			// 未找到有效定额方案。
			return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
					ResManager.loadKDString("{0}未找到有效定额方案。",
							"QTStandardDurationEvaluator_3", "wtc-wtes-business",
							new Object[]{WTCDateUtils.format(endDate)})));
		}

		// Unlike a missing scheme, a missing rule for the date throws and aborts the whole
		// evaluation.
		final QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextstd,qtScheme,endDate);

		if (qtRule == null) {
			//抛异常 未找到有效规则。
			throw new KDBizException(ResManager.loadKDString("{0}未找到有效规则。",
					"QTStandardDurationEvaluator_0", "wtc-wtes-business",
					new Object[]{WTCDateUtils.format(endDate)}));
		}
		// The matched rule is published per attendance file version id; preOrgChangeAttItem writes
		// the same key pattern for the versions of earlier admin orgs.
		final String ruleKey = "matchRuleLineVar" + attFileModel.getId();
		contextstd.setVariable(ruleKey,qtRule,VScope.LINE);
		final List<QTCalRule> qtCalRules = qtRule.getQtRules();

		// Picks the first calculation rule whose config, at the chain date, has the context's
		// quota type; no match returns an INFO exclusion instead of throwing.
		final QTCalRule qtCalRule = this.getQTCalRule(qtCalRules, contextstd, endDate);

		if (qtCalRule == null) {
			//没匹配到定额类别
			//未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。
			return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
					ResManager.loadKDString("未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。",
							"QTStandardDurationEvaluator_1", "wtc-wtes-business",
							new Object[]{})));
		}

		// This generation config version drives everything below, including which entries exist
		// and whether the ledger is fixed or dynamic.
		final QTGenConfig genConfig = qtCalRule.getGenConfig().getVersionByDate(endDate);

		//只有在查询跨管理组织时候才去查询对应管理组织的定额类别的公式去切割
		List<QuotaAttItemValue> attItemValues = new ArrayList<>(16);
		// The coefficient starts at one and only the cross-management-org path changes it; that
		// util may also add item values and may return null, which disables generation below.
		BigDecimal crossBoConversion =  BigDecimal.ONE;
		if(QuotaCrossManageOrgUtils.isCrossBo(contextstd)) {
			//跨管理组织时计算管理组织转化系数
			crossBoConversion = QuotaCrossManageOrgUtils.crossBoConVersion(contextstd, genConfig, qtCalRule, attItemValues);
		}
		CircleRestVo circleRestVo = contextstd.getCircleRestVo();
		///前一期是当前行政组织, 后一期的行政组织跟不是同一个 也加入定额批量计算 走转换
		//pre equal cur
		Boolean isCompletePer = (circleRestVo.getPreCycSetId() != null && circleRestVo.getPreCycSetId().equals(circleRestVo.getCycSetId()))
				&& !circleRestVo.getPreIndex().equals(circleRestVo.getIndex());
		// True when the previous cycle set equals the current one and the period index moved on.
		// In that case a null coefficient falls back to one so generation still runs; otherwise a
		// null coefficient skips generation.
		if (isCompletePer) {
			if (crossBoConversion == null) {
				crossBoConversion = BigDecimal.ONE;
			}
		}
		//记录期间用于计算后处理
		setCalculatePeriod(contextstd,attFileModel.getBid());

		// When the config says no details are generated, only an empty-detail cache for the first
		// entry is stored, and neither the detail matching nor the extension hook runs.
		boolean isNeedGenDetail = QuotaGenSealUtils.isNeedGenDetailByConfig(contextstd);
		if (!isNeedGenDetail) {
			if (WTCCollections.isNotEmpty(genConfig.getQtGenConfigEntries())) {
				QuotaContextUtil.setEmptyDetailLineCache(attFileModel.getBid(),contextstd,qtCalRule,genConfig.getQtGenConfigEntries().get(0));
			}
		} else {
			// Generation, old-detail matching and variable update need a coefficient; with null
			// only the extension hook below runs.
			if(crossBoConversion != null){
				// 计算定额
				this.genByQuotaAttItem(qtCalRule, genConfig, contextstd, attItemValues, crossBoConversion);
				//计算完之后再去修改定额明细
				// 查询老的系统定额
				final List<QTLineDetail> oldDetails = this.getCurperiodSysLineDetail(contextstd, genConfig, attFileModel);
				// This variable holds the details just appended by genDetailByFix and genByDy
				// during generation.
				final String qtLineKey = contextstd.getCurDetailLogicKey().getIndexKey();
				List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) contextstd.getVariable(qtLineKey, VScope.LINE);


				//新旧系统明细匹配
				final SysDetailMatchParam param = SysDetailMatchParam.builder().
						oldDetails(oldDetails)
						.curDetails(qtLineDetails)
						.qtCalRule(qtCalRule)
						.genConfig(genConfig)
						.attItemValues(attItemValues)
						.build();
				// Matching reconciles the new details with the stored system details of this
				// period; it may replace the item list inside the param, so the list is read back.
				// Only a non-empty result overwrites the LINE variable.
				qtLineDetails = QuotaDetailMatchUtil.matchSysDetailByChangeOrder(param, contextstd);
				attItemValues = param.getAttItemValues();
				if (WTCCollections.isNotEmpty(qtLineDetails)){
					contextstd.setVariable(qtLineKey,qtLineDetails,VScope.LINE);
				}


			}
			// The extension hook receives the item values tagged "standardgen" and uses
			// buildQuotaDetail to convert line details for plugins.
			QteGenExtPluginUtils.afterDoEvalua(contextstd,attItemValues, "standardgen", QTStandardDurationEvaluator::buildQuotaDetail);
		}

		// The fixed-ledger interceptor sees the final detail list on every path, including the
		// no-generation path, where the variable may never have been set.
		String key = contextstd.getCurDetailLogicKey().getIndexKey();
		List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextstd.getVariable(key, VScope.LINE);
		GenByFixInterceptor interceptor = GenByFixInterceptorFactory.create(contextstd);
		interceptor.afterGenDetail(contextstd,qtDetails);

		return QuotaDataResultStd.success(attItemValues);
	}

	/**
	 * Appends the current period index to a LINE list keyed by attendance file BO, quota type and
	 * extra dimension. The list is created on first use, so each call for another period adds one
	 * more entry; duplicates are kept.
	 */
	private void setCalculatePeriod(final QuotaContextStd contextstd,final Long attFileBid){
		//记录期间数
		final String calculatePeriodKey = QuotaContextUtil.getCalculatePeriodNumKeyWithExtra(attFileBid,contextstd.getQuotaTypeId(),contextstd.getCurDetailLogicKey().getExtraDimensionKey());
		//记录期间数 固定台账时等于相同,差期台账时，等于增减期数
		if (!contextstd.containsVariable(calculatePeriodKey, VScope.LINE)){
			List<Long> periodNums = new ArrayList<>();
			contextstd.setVariable(calculatePeriodKey,periodNums,VScope.LINE);
		}
		List<Integer>  periodNums = (List<Integer>)contextstd.getVariable(calculatePeriodKey, VScope.LINE);
		periodNums.add(contextstd.getCircleRestVo().getIndex());
	}


	/**
	 * Linear scan returning the first rule whose config version at the given date has the
	 * context's quota type; null for an empty list or no match.
	 */
	private QTCalRule getQTCalRule(final List<QTCalRule> qtCalRules, final QuotaContextStd contextstd,
			final LocalDate endDate) {
		if (CollectionUtils.isEmpty(qtCalRules)) {
			return null;
		}
		for (QTCalRule qtCalRule : qtCalRules) {
			final QTGenConfig genConfig = qtCalRule.getGenConfig().getVersionByDate(endDate);
			if(contextstd.getQuotaTypeId().equals(genConfig.getQtType().getId())) {
				return qtCalRule;
			}
		}
		return null;
	}

	/**
	 * Maps a condition name to the recorder key: "workage" becomes "socialWorkAgeCalResult",
	 * "companyage" becomes "companyWorkAgeCalResult", anything else passes through unchanged.
	 */
	private String convertTypeKey(final String type) {
		if (type.equals(WORK_AGE)) {
			return "socialWorkAgeCalResult";
		} else if (type.equals(COMPANY_AGE)) {
			return "companyWorkAgeCalResult";
		} else {
			return type;
		}
	}

	/**
	 * Asks the recorder for the change days of one age type between start and end, then relabels
	 * each with the condition name so later code can compare against WORK_AGE and COMPANY_AGE. A
	 * null recorder yields an empty list.
	 */
	private List<QuotaChageDay> getQuotaChangeDay(final EmployeeDateRecorder dateRecorder, String type,
			final Date start, final Date end) {
		if (dateRecorder == null) {
			return new ArrayList<>(16);
		}

		String newType = convertTypeKey(type);
		List<QuotaChageDay> quotaChageDays = dateRecorder.computeChangeDay(newType, start, end);

		if (!WTCCollections.isEmpty(quotaChageDays)) {
			quotaChageDays.forEach(quotaChageDay -> quotaChageDay.setType(type));
		}

		return quotaChageDays;
	}

	/**
	 * Reads the recorder's age value at the date and truncates it to int by cast; a null recorder
	 * gives 0, so conditions then see zero years.
	 */
	private int computeTypeAge(final EmployeeDateRecorder dateRecorder, String type, final Date date) {
		if (dateRecorder == null) {
			return 0;
		}
		type = convertTypeKey(type);
		return (int) dateRecorder.getTypeAgeInDate(type, date);
	}


	private void genByQuotaAttItem(final QTCalRule qtCalRule, final QTGenConfig genConfig,
			final QuotaContextStd contextstd, final List<QuotaAttItemValue> attItemValues,
			BigDecimal crossBoConversion) {

		// The generation window starts at the later of the business object's start day and the
		// period start, e.g. a BO starting on day 70 of a period that began on day 1 starts at day
		// 70.
		final Date startDate = QuotaContextUtil.getBoStartDay(contextstd);
		final Date periodstartDay = contextstd.getCircleRestVo().getStartDate();
		final Date startDaty = startDate.compareTo(periodstartDay) >= 0 ? startDate : periodstartDay;

		// The window ends at the chain date unless a following attendance file BO exists and
		// settlement is PERIOD_DATE; then it runs to the period end.
		Date endDate = WTCDateUtils.toDate(contextstd.getChainDate());

		//	获取考勤档案信息
		AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);

		Long nextAttFileBoId = contextstd.getCircleRestVo().getNextAttFileBoId();
		if(null != nextAttFileBoId && nextAttFileBoId != 0L
				&& QTSettlementEnum.PERIOD_DATE == QTSettlementEnum.getByType(genConfig.getSettlement())) {
			endDate = contextstd.getCircleRestVo().getEndDate();
		}

		List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
		// No config entries means nothing is generated and attItemValues stays as it was.
		if (CollectionUtils.isEmpty(entries)) {
			return;
		}
		QTConvertEnum qtConvertEnumOrg = genConfig.getConvertByOrg();
		Boolean transferOrgTag = genConfig.getTransferOrg();
		BigDecimal afterOrg = BigDecimal.ONE;
		Date orgChangDate = null;
		List<QuotaAttItemValue>  orgAttItemValues = new ArrayList<>(16);
		// 只有固定台账的时候, 才需要处理最新的行政组织
		if(QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum()) {
			// Only the fixed ledger processes admin-org changes: items for earlier orgs land in
			// orgAttItemValues, and the map gives the latest org's coefficient and last change
			// date. The dynamic ledger keeps coefficient one and no change date.
			Map<String, Object> map = this.preOrgChangeAttItem(attFileCabinet, contextstd, qtConvertEnumOrg, genConfig, orgAttItemValues,crossBoConversion);
			afterOrg = (BigDecimal) map.get(ORG_AFTER_CONVERT);
			orgChangDate = (Date) map.get(ORG_CHANG_DATE);
		}

		//没有配置转上个行政组织并且有生成的定额条目,直接返回最新行政组织定额条目
		if(CollectionUtils.isNotEmpty(orgAttItemValues)){
			attItemValues.addAll(orgAttItemValues);
		}
		// Without transfer-org, earlier-org generation already produced the single set of items,
		// so the latest org is not generated again.
		if(QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum() &&
				!transferOrgTag && CollectionUtils.isNotEmpty(orgAttItemValues)) {
			return;
		}
		// The latest org's generation starts at the last org change date when that is later than
		// the window start, e.g. change on day 180 and window start on day 1 gives day 180.
		Date startDay = (orgChangDate != null  && startDaty.before(orgChangDate)) ? orgChangDate : startDaty;
		//生成最新一期
		this.genAttItem(contextstd, genConfig, attItemValues, startDay, afterOrg, qtCalRule, endDate, genConfig,
				crossBoConversion);
	}


	/***
	 * 根据期间段 生成定额
	 * @param contextstd
	 * @param genConfig
	 * @param attItemValues
	 * @param startDay
	 * @param orgConver
	 * @param qtCalRule
	 * @param endDay
	 * @param lastGenConfig
	 */
	private void genAttItem(final QuotaContextStd contextstd, final QTGenConfig genConfig,
			final List<QuotaAttItemValue> attItemValues,
			final Date startDay,
			final BigDecimal orgConver,
			final QTCalRule qtCalRule,
			final Date endDay, final QTGenConfig lastGenConfig,
			BigDecimal crossBoConversion) {
		// Generates items for one config over startDay..endDay. It gathers age change dates,
		// evaluates entry conditions at start and at every change, then generates each matching
		// entry, splitting fixed values around a work or company age change. Finally it applies
		// org or cross-BO coefficients and rounding to the fixed items.
		final QTConvertEnum qtConvertEnum = genConfig.getConvertByCondition();
		final List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();

		final AttendPersonData attendPersonData = (AttendPersonData) contextstd.getInitParam("ATT_PERINFO");
		final Employee employee = QuotaContextUtil.getEmployee(contextstd);
		final Date startDate = contextstd.getCircleRestVo().getStartDate();
		final Date endDate = contextstd.getCircleRestVo().getEndDate();
		EmployeeDateRecorder dateRecorder = null;
		final AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
		if (attFileModel != null){
			if (attFileModel.getAssignment() == null){
				// An attendance file without an assignment stops evaluation, because the date
				// recorder, and with it work age and company age, is looked up by assignment id.
				throw new KDBizException(ResManager.loadKDString("{0}的员工信息不存在，请维护。",
						"QTStandardDurationEvaluator_5", "wtc-wtes-business", new Object[]{WTCDateUtils.date2Str(WTCDateUtils.toDate(contextstd.getChainDate()),"yyyy-MM-dd")}));
			}
		}
		if (attFileModel != null && attFileModel.getAssignment() != null){
			Long assignmentId = attFileModel.getAssignment();
			dateRecorder = attendPersonData.getEmployeeDateRecorder(assignmentId);
		}
		// With no employee the birthday is null and is passed as such to the age helpers.
		Date birthDay = employee == null ? null : employee.getBirthDay();

		//获取年龄变化日期
		List<QuotaChageDay> chageDays = new ArrayList<>(16);
		// Age, work-age and company-age change days within the window are merged into one list,
		// then sorted by date, so getConditionEntry replays them chronologically.
		final List<QuotaChageDay> chageAgeDates = QTConditionsUtils.calculateChangeAge(birthDay,startDay,endDay,"age");
		if (!CollectionUtils.isEmpty(chageAgeDates)){
			chageDays.addAll(chageAgeDates);
		}
		// 1.计算期间开始日期年龄
		int startAge = QTConditionsUtils.calculateAge(birthDay, startDay);

		final List<QuotaChageDay> chageWorkDates = this.getQuotaChangeDay(dateRecorder,WORK_AGE,startDay,endDay);

		if (!CollectionUtils.isEmpty(chageWorkDates)){
			chageDays.addAll(chageWorkDates);
		}

		// 2. 计算期间开始日期工龄
		int startWorkAge = this.computeTypeAge(dateRecorder,WORK_AGE,startDay);
		final List<QuotaChageDay> chageEmployDates = this.getQuotaChangeDay(dateRecorder,COMPANY_AGE,startDay,endDay);
		if (!CollectionUtils.isEmpty(chageEmployDates)){
			chageDays.addAll(chageEmployDates);
		}
		// 3.计算期间开始日期司龄
		int startCmpAge = this.computeTypeAge(dateRecorder,COMPANY_AGE,startDay);
		// 按日期顺序排序
		chageDays = chageDays.stream().sorted(Comparator.comparing(QuotaChageDay::getChangeDate))
				.collect(Collectors.toList());
		// Initial condition parameters are the three ages at startDay plus the workplace id, which
		// is 0 when no position-org relation exists.
		final Long workPlace = this.getWorkpalce(contextstd);
		// 4.封装初始参数
		Map<String, Object> paramMp = this.buidStartParamMp(startAge, startWorkAge, startCmpAge,workPlace);
		// Extension parameters are added after the defaults, so a same-named key from the
		// extension overrides the computed age value.
		Map<String, Object> extParamMp = QTExtParamUtils.buidParamExtMp(contextstd, "gen_condition_init",
				WTCDateUtils.toDate(contextstd.getChainDate()));
		if (extParamMp != null){
			paramMp.putAll(extParamMp);
		}
		QTConditionsUtils.getGenConfigConditionParam(contextstd,genConfig,paramMp);
		// Both maps keep insertion order, which follows the chronological replay of change days;
		// firstEntry below depends on that order.
		Map<String,List<QTGenConfigEntry>> curConditionMap = new LinkedHashMap<>(2);
		Map<String,List<QTGenConfigEntry>> preConditionMap = new LinkedHashMap<>(2);
		final Set<String> paramSet = new HashSet<>();
		// Fills the two maps and paramSet and returns every entry matching at start or at any
		// change day. It leaves paramMp holding the values after the last change day, and that map
		// later goes into each GenDetailParam.
		List<QTGenConfigEntry> entriesConditions = getConditionEntry(chageDays,genConfig,paramMp,curConditionMap,preConditionMap,paramSet);
		// Age changes are excluded here, so paramName and the split date only ever come from
		// work-age or company-age changes.
		List<String> changNames = chageDays.stream().filter(chageDay-> !"age".equals(chageDay.getType())).map(QuotaChageDay::getType).collect(
				Collectors.toList());
		// getCrossName narrows curConditionMap's keys to those also in preConditionMap when both
		// are non-empty, and later reads of curConditionMap see that narrowed map.
		String paramName = getCrossName(changNames, preConditionMap, curConditionMap);
		Date chageDate = getChangeDate(paramName, chageEmployDates, chageWorkDates);
		Map<Long,EmployeeDateRecorder> dateRecorderMap= attendPersonData.getDateRecorderMap();
		// Conditions that use work or company age need recorder data. A null recorder map and an
		// empty one raise different messages, and these checks run before any item is generated.
		if (null == dateRecorderMap && (paramSet.contains(WORK_AGE) || paramSet.contains(COMPANY_AGE))){
			//核心人力接口未返回“工龄、司龄、集团服务年限”的数据，暂时无法计算额度，请稍后再试。
			final String msg = ResManager.loadKDString("核心人力接口未返回“工龄、司龄、集团服务年限”的数据，暂时无法计算额度，请稍后再试。",
					"QTStandardDurationEvaluator_8", "wtc-wtes-business", new Object[]{});
			throw new KDBizException(msg);
		}

		if (null != dateRecorderMap && dateRecorderMap.isEmpty() && (paramSet.contains(WORK_AGE) || paramSet.contains(COMPANY_AGE))){
			//核心人力接口未返回“工龄、司龄、集团服务年限”的数据，暂时无法计算额度，请维护人员服务年限信息再试。
			final String msg = ResManager.loadKDString("核心人力接口未返回“工龄、司龄、集团服务年限”的数据，暂时无法计算额度，请维护人员服务年限信息再试。",
					"QTStandardDurationEvaluator_9", "wtc-wtes-business", new Object[]{});
			throw new KDBizException(msg);
		}

		// Work age is checked before company age, so when both are missing only the work-age
		// message is raised.
		if (paramSet.contains(WORK_AGE) && (null == dateRecorder ||	CollectionUtils.isEmpty(dateRecorder.getSocialWorkDPListAsc()))) {
			final String qtTypeName = genConfig.getQtType().getName();
			//{0}生成失败，核心人力接口未返回“工龄”的数据，暂时无法计算额度，请稍后再试。
			final String msg = ResManager.loadKDString("{0}生成失败，核心人力接口未返回“工龄”的数据，暂时无法计算额度，请稍后再试。",
					"QTStandardDurationEvaluator_4", "wtc-wtes-business", new Object[]{qtTypeName});
			throw new KDBizException(msg);
		}else if (paramSet.contains(COMPANY_AGE) && (null == dateRecorder || CollectionUtils.isEmpty(dateRecorder.getCompanyWorkDPListAsc()))){
			final String qtTypeName = genConfig.getQtType().getName();
			//{0}生成失败，核心人力接口未返回“司龄”的数据，暂时无法计算额度，请稍后再试。
			final String msg = ResManager.loadKDString("{0}生成失败，核心人力接口未返回“司龄”的数据，暂时无法计算额度，请稍后再试。",
					"QTStandardDurationEvaluator_7", "wtc-wtes-business", new Object[]{qtTypeName});
			throw new KDBizException(msg);
		}

		final String spanName = ResManager.loadKDString("工龄司龄年龄[{0}-{1}]。",
				"QTStandardDurationEvaluator_6", "wtc-wtes-business",
				new Object[]{WTCDateUtils.date2Str(startDay,"yyyy-MM-dd"),WTCDateUtils.date2Str(endDay,"yyyy-MM-dd")});
		// The span only logs the three change-date lists and is closed at once by
		// try-with-resources.
		try(final Span chainSpan = TaskTracer.newSpan(spanName)) {
			chainSpan.debug("age",chageAgeDates);
			chainSpan.debug("wrokage",chageWorkDates);
			chainSpan.debug("Cmpage",chageEmployDates);
		}
		//比较条件日期 取第一个不为空的条件
		final AtomicReference<QTGenConfigEntry> firstEntry = new AtomicReference<>();
		// Prefers the first non-empty list among entries that start matching at a change day;
		// otherwise it falls back to the first entry matched at start. It stays empty when neither
		// exists.
		if (!CollectionUtils.isEmpty(curConditionMap)){
			for (Map.Entry<String,List<QTGenConfigEntry>> entry : curConditionMap.entrySet()){
				if (!CollectionUtils.isEmpty(entry.getValue())){
					firstEntry.set(entry.getValue().get(0)) ;
					break;
				}
			}
		}else if (!CollectionUtils.isEmpty(entriesConditions)){
			firstEntry.set(entriesConditions.get(0));
		}
		 // Split ratios are built only when change-based generation is on and a work or company
		 // age change date exists; otherwise the map stays empty.
		 Map<String,BigDecimal> map = new HashMap<>(2);
		if (genConfig.getGenCondition()  && chageDate != null) {
			map = genPercent(qtConvertEnum, chageDate, startDate, endDate);
		}

		//获取日期数值变化转化方式
		//qtConvertEnum -日期变化转化方式
		//chageDate-- 对应类型变化日期
		//startDay - 定额期间开始日期
		//endDate -定额期间结束日期
		//Map<下一期/上一期>---{转化比例}
		//取第一个不为空的条件
		final BigDecimal finalAfterOrg = orgConver;
		final Date finalChageDate = chageDate;
		final Map<String,BigDecimal> finalMap  = map;
		QTGenConfigEntry preFirstEntry = null;
		QTGenConfigEntry curFirstEntry = null;
		// Pre and cur first entries are the first entries that stop and start matching on the
		// chosen parameter's change. Both exist only for a fixed ledger with change-based
		// generation, because only isChangeDay fills these maps.
		if (!CollectionUtils.isEmpty(preConditionMap) && !StringUtils.isEmpty(paramName)){
			preFirstEntry = getFirstEntry(preConditionMap,paramName);
		}
		if (!CollectionUtils.isEmpty(curConditionMap) && !StringUtils.isEmpty(paramName)){
			curFirstEntry = getFirstEntry(curConditionMap,paramName);
		}
		boolean crossTag = false;
		// A split happens only when the two entries carry different values, e.g. 5 before and 10
		// after; equal values mean one entry covers the whole window.
		if (preFirstEntry != null && curFirstEntry != null){
			crossTag = preFirstEntry.getValue().compareTo(curFirstEntry.getValue()) != 0;
		}
		final QTGenConfigEntry finalPreFirstEntry = preFirstEntry;
		final QTGenConfigEntry finalCurFirstEntry = curFirstEntry;
		final boolean finalCrossTag = crossTag;

		// True until the first entry is generated; after that the last-row fallback below is
		// skipped.
		final AtomicBoolean isAllNoCondition = new AtomicBoolean(true);

		// The stored system details of this period are passed to generation so an existing detail
		// is reused instead of duplicated.
		List<QTLineDetail> qtLineDetails = this.getCurperiodSysLineDetail(contextstd,genConfig,attFileModel);
		List<QuotaAttItemValue> quotaAttItemValues = new ArrayList<>();

		for (int index = 0; index < entries.size(); index++) {
			final QTGenConfigEntry entry = entries.get(index);
			final QTGenConfigEntry qtEntry = firstEntry.get();
			// A dynamic ledger generating details for every row treats each entry matched at any
			// time as matched; otherwise checkCondition accepts only firstEntry or the split pair.
			final boolean conditionTag =	this.isMultCondition(genConfig) ? this.checkMultCondition(entry, entriesConditions) :
					this.checkCondition(entry, qtEntry,finalPreFirstEntry,finalCurFirstEntry);
			//最后一行仍未匹配条件时，默认取第一行
			final QTGenConfigEntry finalEntry = conditionTag ? entry : (index + 1 == entries.size() ? entries.get(0) : entry);
			Date changStartDate = null;
			Date changEndDate = null;

			// Matched rows always generate; the last row also generates as the fallback, but only
			// when nothing was generated before it.
			if (conditionTag || ( index >= entries.size() - 1)) {
				if (!isAllNoCondition.get() && index == entries.size() - 1 && !conditionTag) continue;
				isAllNoCondition.set(false);
				final GenDetailParam param = GenDetailParam.builder()
						.calRule(qtCalRule)
						.genConfigEntry(finalEntry)
						.genConfig(genConfig)
						.existLineDetails(qtLineDetails)
						.context(contextstd)
						.conditionMatched(conditionTag)
						.conditionParamMap(paramMp)
						.build();
				if(QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum()) {
					// An unmatched fallback row produces a fixed value of zero, so the detail
					// exists with no quota.
					BigDecimal value = conditionTag ? finalEntry.getValue() : BigDecimal.ZERO;
					//如果是变更条件， 并且条件里面有日期转化条件的时候 重新切割值
					if (genConfig.getGenCondition() && finalPreFirstEntry != null && finalCurFirstEntry != null){
						// The pre entry covers startDay to the day before the change, with a value
						// from getPreCrossValue. It is skipped when there is no real split or when
						// that helper returns null.
						if (finalEntry.equals(finalPreFirstEntry)){
							if (!finalCrossTag) continue;
							changStartDate = startDay;
							if (finalChageDate != null){
								changEndDate = WTCDateUtils.addDays(finalChageDate,-1);
							}
							value = getPreCrossValue(genConfig, value, finalPreFirstEntry, finalMap);

							if (value == null) continue;
						}else if (finalCrossTag && finalEntry.equals(finalCurFirstEntry)){
							// The cur entry covers the change date to endDay, with a value from
							// getCurCrossValue. Without a split the entry keeps its full value and
							// no change range.
							changStartDate = finalChageDate;
							changEndDate = endDay;
							value  = getCurCrossValue(genConfig, value, finalPreFirstEntry, finalMap);
						}
					}
					//有切割日期时以切割开始日期匹配明细
					Date matchStartDay = changStartDate != null ? changStartDate : startDay;
					// The split start, when present, is the date used to match an existing detail.
					// An empty result means the interceptor or the no-generation date suppressed
					// the item.
					List<QuotaAttItemValue> curAttItemValues = this.genByFix(param,value,matchStartDay,endDay);

					quotaAttItemValues.addAll(curAttItemValues);
					//有生成定额条目
					if (!CollectionUtils.isEmpty(curAttItemValues)){
						// Only the cur side of a real split counts as a cross, which lets
						// updateGenStartday move its generation start to the change date.
						boolean isCross = finalCrossTag && finalEntry.equals(finalCurFirstEntry) && genConfig.getGenCondition() ;
						if (changEndDate != null){
							// The change end is reduced to the start of its day before being
							// stored on the items.
							changEndDate = WTCDateUtils.getZeroDate(changEndDate);
						}
						this.updateGenStartday(curAttItemValues,changStartDate,changEndDate,genConfig,isCross);
						attItemValues.addAll(curAttItemValues);
					}

				} else {
					//动态台账生成
					List<QuotaAttItemValue> dyQuotaAttItemValues = this.genByDy(param,crossBoConversion,conditionTag);
					if (!CollectionUtils.isEmpty(dyQuotaAttItemValues)){
						dyQuotaAttItemValues.forEach(qt->{
							qt.getAttItemInstance().setOrgEndDay(contextstd.getChainDate());//原期定额 原期末账
						});
						attItemValues.addAll(dyQuotaAttItemValues);
					}
				}
			}
		}
		//未生成定额条目
		if (CollectionUtils.isEmpty(quotaAttItemValues)){
			// Only fixed-ledger items reach the steps below; for a dynamic ledger the method
			// always returns here.
			return;
		}
		//如果跨行政组织转换  只处理转换系数,不再处理转换方式变化
		//跨行政组织转换时候, 固定台账生成条目金额发生变化,固定台账定额条目需要按照转换系数转换, 其他都已经带出
		if (BigDecimal.ONE.compareTo(finalAfterOrg) != 0 || (BigDecimal.ONE.compareTo(crossBoConversion) != 0
				&& QTSettlementEnum.PERIOD_DATE != QTSettlementEnum.getByType(genConfig.getSettlement())) ) {
			//处理转化方式变化场景的数值变化，
			this.upateVaule(lastGenConfig,genConfig,chageDate,quotaAttItemValues,startDay,endDay);
		}
		String qtLineKey = contextstd.getCurDetailLogicKey().getIndexKey();
		List<QTLineDetail> qtUpdateLineDetails = (List<QTLineDetail>) contextstd.getVariable(qtLineKey, VScope.LINE);
		//计算当前期间条目的值
		quotaAttItemValues.forEach(qt->{
			BigDecimal value = qt.getAttItemInstance().getItemValue();
			//按行政组织过, 说明没有 日期导致的变化,直接用组织设定的转化方式,当前定额明细值就等于 之前得到的 * 转化系数
			//否则只有管理组织的日期拆分, 需要管理组织得到的系数*上一步算出来的金额
			if(BigDecimal.ONE.compareTo(finalAfterOrg) != 0){
				// An org coefficient other than one means the value came from an admin-org split,
				// so that coefficient applies; otherwise the cross-BO coefficient applies. For
				// example 10 × 0.5 gives 5 before rounding. A zero org coefficient zeroes the
				// value.
				value = value.multiply(finalAfterOrg);
			}else{
				value = value.multiply(crossBoConversion);
			}
			// The entry is found through the detail-to-entry map that genDetailByFix filled, and
			// its round rule rounds the scaled value.
			final QTGenConfigEntry entry = genConfig.getQtGenCfEntryByDetail(qt.getAttItemInstance().getQtDetailId());
			final  BigDecimal roundBigDecimal = QuotaContextUtil.roundValue(contextstd,entry.getRoundRule(),value);
			upateLineDetail(qt, roundBigDecimal, startDay, endDay, startDate, endDate, qtUpdateLineDetails);
		});
	}

	/**
	 * Writes the final value onto the item. When the window differs from the period at day level
	 * and no change range exists yet, it records the window as that range. It then copies value
	 * and ranges onto every detail in the LINE list whose bid equals the item's detail id.
	 */
	private void upateLineDetail(final QuotaAttItemValue qt,final BigDecimal value,final Date startDay,
								 final Date endDay,final Date startDate, final Date endDate,
								 final List<QTLineDetail> qtUpdateLineDetails){
		//去掉时分秒
		final Date startBeginDay = WTCDateUtils.getDayBegin(startDay);
		// Comparisons use the start of each day, so a time of day on either date does not count as
		// a window difference.
		final Date endBeginDay = WTCDateUtils.getDayBegin(endDay);
		final Date startBeginDayVo = WTCDateUtils.getDayBegin(startDate);
		final Date endBeginDayVo = WTCDateUtils.getDayBegin(endDate);

		qt.getAttItemInstance().setItemValue(value);

		if ((startBeginDayVo.compareTo(startBeginDay) != 0 || endBeginDayVo.compareTo(endBeginDay) != 0) &&
				qt.getAttItemInstance().getChangeEnd() == null){
			qt.getAttItemInstance().setChangeSatrt(startDay);
			qt.getAttItemInstance().setChangeEnd(endDay);
		}
		if(CollectionUtils.isNotEmpty(qtUpdateLineDetails)){
			for (int index = 0; index < qtUpdateLineDetails.size(); index ++){
				QTLineDetail qtLineDetail = qtUpdateLineDetails.get(index);
				if (qtLineDetail.getBid() == qt.getAttItemInstance().getQtDetailId().longValue()){
					//更新明细拥有值
					qtLineDetail.setOwnValue(value);
					//更新生成值
					qtLineDetail.setGenValue(value);
					qtLineDetail.setCrossStartdate(qt.getAttItemInstance().getChangeSatrt());
					qtLineDetail.setCrossEnddate(qt.getAttItemInstance().getChangeEnd());
					qtLineDetail.setGenStartDate(qt.getAttItemInstance().getGenStartDate());
				}
			}
		}
	}

	/**
	 * Redistributes split fixed values. It is called only when the org coefficient is not one, or
	 * the cross-BO coefficient is not one under non-period-date settlement, and acts only with two
	 * or more items, change-based generation and a conversion mode.
	 */
	private void upateVaule(final QTGenConfig lastGenConfig, final QTGenConfig genConfig,final Date chageDate,
							final List<QuotaAttItemValue> quotaAttItemValues,final Date startDay,final Date endDay){
		final QTConvertEnum convertByCondition = genConfig.getConvertByCondition();
		final Boolean genCondition = lastGenConfig.getGenCondition();
		if (quotaAttItemValues.size() < 2){
			return;
		}
		if ((genCondition) && (QTConvertEnum.CONVERT_NONE != convertByCondition) ){
			//重新计算金额
			BigDecimal sum = BigDecimal.ZERO;
			// Sorts the caller's list in place by change end, so the pre segment comes first, then
			// sums all item values.
			quotaAttItemValues.sort(Comparator.comparing(qt-> qt.getAttItemInstance().getChangeEnd()));
			for(QuotaAttItemValue qt : quotaAttItemValues){
				sum = sum.add(qt.getAttItemInstance().getItemValue());
			}
			final Map<String,BigDecimal> map = genPercent(convertByCondition,chageDate,startDay,endDay);
			// Exactly two items get the sum divided by the ratios, e.g. 4 and 6 with pre 0.25
			// become 2.5 and 7.5. With three or more items the list is only sorted.
			if (quotaAttItemValues.size() == 2){
				quotaAttItemValues.get(0).getAttItemInstance().setItemValue(sum.multiply(map.get(PRE_KEY)));
				quotaAttItemValues.get(1).getAttItemInstance().setItemValue(sum.multiply(map.get(CURR_KEY)));
			}
		}
	}

	/**
	 * Chooses the change type that drives the split. The first type in date order wins: one that
	 * is a key of both maps, else one that is a key of cur alone when pre is empty, else simply
	 * the first type. No changes gives "". For example changes [companyage, workage] with cur
	 * {workage} and pre {workage, companyage} give workage.
	 */
	private String getCrossName(List<String> changNames,Map<String,List<QTGenConfigEntry>> preConditionMap,
								Map<String,List<QTGenConfigEntry>> curConditionMap){
		String paramName = "";
		if (CollectionUtils.isEmpty(changNames)){
			return paramName;
		}
		if (CollectionUtils.isNotEmpty(curConditionMap) && CollectionUtils.isNotEmpty(preConditionMap)){
				Set<String> curCrossName = curConditionMap.keySet();
				Set<String> preCrossName =  preConditionMap.keySet();
				// keySet is a live view, so retainAll removes from curConditionMap itself every
				// key absent from preConditionMap.
				curCrossName.retainAll(preCrossName);
				for (String name : changNames){
					if (curCrossName.contains(name)){
						paramName = name;
						break;
					}
				}
		}else if(CollectionUtils.isNotEmpty(curConditionMap)){
			for (String name : changNames){
				if (curConditionMap.containsKey(name)){
					paramName = name;
					break;
				}
			}
		}
		if (StringUtils.isEmpty(paramName)){
			paramName = changNames.get(0);
		}
		return paramName;
	}
	/**
	 * Returns the first element's date of the list for the chosen type; "age", "" or an empty list
	 * give null, which disables the split ratios.
	 */
	private Date getChangeDate(String name,List<QuotaChageDay> chageEmployDates,List<QuotaChageDay> chageWorkDates){
		Date changeDate = null;
		if(COMPANY_AGE.equals(name) && !CollectionUtils.isEmpty(chageEmployDates)){
			changeDate = chageEmployDates.get(0).getChangeDate();
		}else if (WORK_AGE.equals(name) && !CollectionUtils.isEmpty(chageWorkDates)){
			changeDate = chageWorkDates.get(0).getChangeDate();
		}
		return changeDate;
	}
	
	/**
	 * Value for the segment before the change. With no conversion and conversion time at the
	 * change date, the pre entry's own value is used unprorated. With no conversion and conversion
	 * time at generation date, null tells the caller to drop the segment. Otherwise the value is
	 * multiplied by the pre ratio, e.g. 10 × 0.25 = 2.5.
	 */
	private BigDecimal getPreCrossValue(QTGenConfig genConfig, BigDecimal value, QTGenConfigEntry preFirstEntry,
			Map<String, BigDecimal> finalMap) {
		if (genConfig.getConvertByCondition() == QTConvertEnum.CONVERT_NONE &&
				genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE){
			value = preFirstEntry.getValue();
		}else if (genConfig.getConvertByCondition() == QTConvertEnum.CONVERT_NONE &&
				genConfig.getConverTime() == QTConverTimeEnum.CONVERT_GENDATE) {
			value = null;
		} else{
			BigDecimal conditionPrecent = finalMap.get(PRE_KEY);
			value = value.multiply(conditionPrecent);
		}
		return value;
	}

	/**
	 * Value for the segment after the change. With no conversion and conversion at the change
	 * date, only the increase over the pre value is generated, floored at zero (cur 15, pre 10
	 * gives 5; cur 10, pre 12 gives 0). With no conversion at generation date the full value
	 * stays; otherwise it is multiplied by the curr ratio.
	 */
	private BigDecimal getCurCrossValue(QTGenConfig genConfig, BigDecimal value, QTGenConfigEntry preFirstEntry,
			Map<String, BigDecimal> finalMap) {
		if (genConfig.getConvertByCondition() == QTConvertEnum.CONVERT_NONE &&
				genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE){
			BigDecimal preValue = preFirstEntry.getValue();
			value = value.compareTo(preValue) <= 0 ? BigDecimal.ZERO : value.subtract(preValue);
		} else if (genConfig.getConvertByCondition() != QTConvertEnum.CONVERT_NONE ||
				genConfig.getConverTime() != QTConverTimeEnum.CONVERT_GENDATE) {
			BigDecimal conditionPrecent = finalMap.get(CURR_KEY);
			value = value.multiply(conditionPrecent);
		}
		return value;
	}

	/**
	 * Stores the split range on every item. The generation start moves to the split start only for
	 * the cur side of a real split when conversion time is the change date.
	 */
	private void updateGenStartday(List<QuotaAttItemValue> quotaAttItemValues, Date changStartDate,Date changEndDate,QTGenConfig genConfig,boolean isCross){
		for (QuotaAttItemValue quotaAttItemValue : quotaAttItemValues) {
			//转化时间为变更日
			if (genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE && isCross){
				quotaAttItemValue.getAttItemInstance().setGenStartDate(changStartDate);
			}
			quotaAttItemValue.getAttItemInstance().setChangeSatrt(changStartDate);
			quotaAttItemValue.getAttItemInstance().setChangeEnd(changEndDate);
		}
	}

	/***
	 * 获取工作地点
	 * @param contextstd
	 * @return
	 */
	private Long getWorkpalce(final QuotaContextStd contextstd){
		// Supplies the workplace condition parameter; 0 stands for no position-org relation.
		final AttendPersonModel attendPersonModel = QuotaContextUtil.getAttendPersonData(contextstd);
		final EmpPosOrgRel empPosOrgRel = attendPersonModel.getEmpPosOrgRel();
		if (empPosOrgRel != null){
			return  empPosOrgRel.getWorkplace();
		}
		return 0L;
	}

	/***
	 * 校验是否条件匹配
	 * @param entry
	 * @param qtEntry
	 * @param finalPreFirstEntry
	 * @param finalCurFirstEntry
	 * @return
	 */
	private boolean checkCondition(QTGenConfigEntry entry,QTGenConfigEntry qtEntry,QTGenConfigEntry finalPreFirstEntry,QTGenConfigEntry finalCurFirstEntry){
		// Without a split pair only firstEntry matches, so at most one matched row generates. With
		// a split, either side of the pair matches, so at most two do.
		boolean conditionTag;
		if (finalCurFirstEntry == null && finalPreFirstEntry == null){
			conditionTag = entry.equals(qtEntry);
		} else {
			conditionTag = entry.equals(finalPreFirstEntry) || entry.equals(finalCurFirstEntry);
		}
		return conditionTag;
	}

	/***
	 * 判断动态台账是否处理多行动态
	 * @param genConfig
	 * @return
	 */
	private boolean isMultCondition(QTGenConfig genConfig){
		// Only a dynamic ledger set to generate details lets several rows generate at once,
		// through checkMultCondition.
		return QTGenTypeEnum.GEN_DYNAMIC == genConfig.getQtType().getqTGenTypeEnum() && genConfig.isGenDetails();
	}

	/***
	 * 检查条件
	 * @param entry
	 * @param entriesConditions
	 * @return
	 */
	private boolean checkMultCondition(QTGenConfigEntry entry,List<QTGenConfigEntry> entriesConditions){
		// Membership uses the entry's equals, so a row counts as matched when it matched at start
		// or at any change day.
		return entriesConditions.contains(entry);
	}

	/***
	 * 计算比例
	 * @param qtConvertEnumOrg -日期变化转化方式
	 * @param orgStart -组织变化开始日
	 * @param orgEnd -组织变化结束日
	 * @param startDate --周期开始日
	 * @param endDate --周期结束日
	 */

	private BigDecimal getPercent(QTConvertEnum qtConvertEnumOrg,Date orgStart,Date orgEnd,Date startDate,Date endDate){
		// Returns a segment's share of a period as a ratio rounded HALF_UP to six decimals. Modes
		// other than day and month, including no conversion, return zero.
		BigDecimal percent = BigDecimal.ZERO;

		switch (qtConvertEnumOrg) {
			case CONVERT_DAY:
				//按天计算
				int days = WTCDateUtils.daysBetween(startDate,endDate);
				// Day mode counts both ends inclusively, e.g. a 73-day segment of a 365-day period
				// gives 0.200000.
				days = days + 1;

				int orgDays = WTCDateUtils.daysBetween(orgStart,orgEnd);
				orgDays= orgDays + 1;
				percent = BigDecimal.valueOf(orgDays).divide(BigDecimal.valueOf(days),6,RoundingMode.HALF_UP);
				break;
			case CONVERT_MONTH:
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTime(endDate);
				Calendar startCalendar = Calendar.getInstance();
				startCalendar.setTime(startDate);

				Calendar startOrgCalendar = Calendar.getInstance();
				startOrgCalendar.setTime(orgStart);
				Calendar endOrgCalendar = Calendar.getInstance();
				endOrgCalendar.setTime(orgEnd);

				//求出周期月数

				int periodYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
				int periodMonth = periodYear * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
				int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
				int startLastDay = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
				int endLastDay = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				BigDecimal periodProMonth;
				// Month mode counts fractional months. A span within one month is its inclusive
				// days over that month's length. Otherwise the whole months between, plus the
				// remaining share of the first month and the elapsed share of the last, are added.
				if (periodMonth == 0){
					periodProMonth = BigDecimal.valueOf(endDay - startDay + 1).divide(BigDecimal.valueOf(endLastDay),6,
							BigDecimal.ROUND_HALF_UP);
				}else {
					BigDecimal startProportion = BigDecimal.valueOf(startLastDay - startDay + 1).divide(BigDecimal.valueOf(startLastDay),6,
							BigDecimal.ROUND_HALF_UP);
					BigDecimal endProportion = BigDecimal.valueOf(endDay).divide(BigDecimal.valueOf(endLastDay),6,
							BigDecimal.ROUND_HALF_UP);
					// Example: from the 1st of a month to the last day of the month 11 months
					// later gives 11 − 1 + 1 + 1 = 12 months.
					periodProMonth  = BigDecimal.valueOf(periodMonth - 1).add(startProportion).add(endProportion);
				}
				//求出chageMonth

				int chageYear = endOrgCalendar.get(Calendar.YEAR) - startOrgCalendar.get(Calendar.YEAR);
				int chageMonth = chageYear * 12 + endOrgCalendar.get(Calendar.MONTH) - startOrgCalendar.get(Calendar.MONTH);
				int startOrgDay = startOrgCalendar.get(Calendar.DAY_OF_MONTH);
				int startOrgLastDay = startOrgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				int endOrgDay = endOrgCalendar.get(Calendar.DAY_OF_MONTH);
				int endOrgLastDay = endOrgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				BigDecimal chageProMonth;
				if (chageMonth == 0){
					chageProMonth = BigDecimal.valueOf(endOrgDay - startOrgDay + 1).divide(BigDecimal.valueOf(endOrgLastDay),6,
							BigDecimal.ROUND_HALF_UP);
				}else {
					BigDecimal startOrgPro = BigDecimal.valueOf(startOrgLastDay - startOrgDay + 1).divide(BigDecimal.valueOf(startOrgLastDay),6,
							BigDecimal.ROUND_HALF_UP);
					BigDecimal endOrgPro = BigDecimal.valueOf(endOrgDay).divide(BigDecimal.valueOf(endOrgLastDay),6,
							BigDecimal.ROUND_HALF_UP);
					// Example: from the 16th of a 30-day month to the end of the next 31-day month
					// gives 0 + 16/30... namely (30 − 16 + 1)/30 = 0.5 plus 31/31, so 1.5 months,
					// and 1.5 / 12 = 0.125000.
					chageProMonth = BigDecimal.valueOf(chageMonth - 1).add(startOrgPro).add(endOrgPro);
				}
				percent = chageProMonth.divide(periodProMonth, 6, BigDecimal.ROUND_HALF_UP);
				break;
			default:
				break;
		}
		return percent;
	}


	/***
	 * 获取日期数值变化转化方式
	 * @param qtConvertEnumOrg -日期变化转化方式
	 * @param chageDate-- 对应类型变化日期
	 * @param startDate - 定额期间开始日期
	 * @param endDate -定额期间结束日期
	 * Map<下一期/上一期>---{转化比例}
	 */
	private Map<String,BigDecimal> genPercent(QTConvertEnum qtConvertEnumOrg,Date chageDate,Date startDate,Date endDate){
		// Builds the ratio map for a change date. No conversion gives pre 0 and curr 1. Day and
		// month modes measure the period start to the day before the change, e.g. pre 0.25, and
		// assign the rest, 0.75, to curr. Any other mode returns an empty map.
		Map<String,BigDecimal> map = new HashMap<>(2);
		BigDecimal prePercent = BigDecimal.ZERO;
		BigDecimal afterPercent = BigDecimal.ONE;
		switch (qtConvertEnumOrg) {
			case CONVERT_NONE:
				map.put(PRE_KEY,prePercent);
				map.put(CURR_KEY,afterPercent);
				break;
			case CONVERT_DAY:
			case CONVERT_MONTH:
				prePercent = getPercent(qtConvertEnumOrg,startDate,WTCDateUtils.addDays(chageDate,-1),
						startDate,endDate);
				afterPercent = BigDecimal.ONE.subtract(prePercent);
				map.put(PRE_KEY,prePercent);
				map.put(CURR_KEY,afterPercent);
				break;
			default:
				break;
		}
		return map;
	}

	/**
	 * 固定台账生成定额明细和其他业务预留的扩展点
	 * @param genDetailparam - 生成定额条目参数对象
	 * @param value - 生成定额条目的值
	 * @param endDay - 期间结束日期
	 * @param startDay - 期间开始日期
	 * @return - 定额条目走生成接口处理，不能返回为空
	 */
	List<QuotaAttItemValue> genByFix(final GenDetailParam genDetailparam, BigDecimal value,Date startDay,Date endDay ) {
		// The interceptor may adjust the value, and null means skip. Skipping records the gen
		// cache and returns an immutable empty list, which callers only read. afterGenByFix runs
		// in both cases.
		final GenByFixInterceptor interceptor = GenByFixInterceptorFactory.create(genDetailparam.getContext());

		final BigDecimal adjustedValue = interceptor.beforeGenByFix(genDetailparam, value, startDay, endDay);
		List<QuotaAttItemValue> quotaAttItemValues;
		if (adjustedValue == null) {
			this.setGenCache(genDetailparam.getContext(),genDetailparam.getCalRule(),genDetailparam.getGenConfigEntry());
			quotaAttItemValues = Collections.emptyList();
		} else {
			quotaAttItemValues = this.genDetailByFix(genDetailparam,adjustedValue,startDay,endDay);
		}

		interceptor.afterGenByFix(genDetailparam, quotaAttItemValues);

		return quotaAttItemValues;
	}

	/**
	 * 固定台账生成条目
	 * @param genDetailparam -生成条目参数对象
	 * @param value -生成条目的值
	 * @param changeStartDay -期间开始日期
	 * @param endDay -期间结束日期
	 * @return
	 */
	List<QuotaAttItemValue> genDetailByFix(final GenDetailParam genDetailparam,BigDecimal value,Date changeStartDay,Date endDay ) {
		// Creates or reuses one fixed-ledger detail for the whole period, appends it to the LINE
		// detail list and returns its start item. The split range is not stored on the detail
		// here; updateGenStartday and upateLineDetail add it later.
		final QuotaContextStd contextstd = genDetailparam.getContext();
		Date startDate = contextstd.getCircleRestVo().getStartDate();
		Date endDate = contextstd.getCircleRestVo().getEndDate();
		AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
		LocalDate chainDate = contextstd.getChainDate();
		//当前期间账期结束日期
		LocalDate endLocal = WTCDateUtils.toLocalDate(endDay, contextstd.getZoneId());
		//加到账期
		endLocal = chainDate.isAfter(endLocal) ? endLocal : chainDate;
		Long curBoId = null;
		if (contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo() != null) {
			curBoId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
		}
		AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), endLocal, curBoId);
		int periodNum = contextstd.getCircleRestVo().getIndex();
		QTGenConfig genConfig = genDetailparam.getGenConfig();
		List<QTLineDetail> qtLineDetailPols  =  genDetailparam.getExistLineDetails();
		QTCalRule qtCalRule = genDetailparam.getCalRule();
		QTGenConfigEntry entry = genDetailparam.getGenConfigEntry();

		// No existing details and a period start on or before the no-generation date mean nothing
		// is created; the entry is only cached.
		if (this.isNotGenDetail(contextstd,genConfig,qtLineDetailPols)){
			this.setGenCache(contextstd, qtCalRule, entry);
			return Collections.emptyList();
		}
		List<QuotaAttItemValue> list = new ArrayList<>(16);
		String qtLineKey = contextstd.getCurDetailLogicKey().getIndexKey();
		List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) contextstd.getVariable(qtLineKey, VScope.LINE);
		// An existing detail matched on the given start day is reused; otherwise a new detail is
		// created with the current time.
		QTLineDetail qtDetail =	QuotaDetailMatchUtil.sysMatchDetail(changeStartDay,qtLineDetailPols,qtLineDetails);
		if (qtDetail == null) {
			qtDetail = new QTLineDetail();
			qtDetail.setCreateTime(new Date());
		}
		// The original id is remembered and generated values are cleared before the new id is
		// assigned; that order lets the T-1 references be rewritten to the regenerated detail.
		qtDetail.rememberOriginalId();
		// 修改次数 > 0, 需要将已变化过的生成值、可进行定额结转的值等字段还原
		// 并修改对应的 T-1 定额条目引用当前定额条目, 需要更新对应的 T-1 定额条目
		QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtDetail);
		//生产最新id
		qtDetail.setId(contextstd.genLongId());
		qtDetail.setEmployeeId(attFileModel.getEmployeeId());
		qtDetail.setAttFileBoId(attFileModel.getBid());
		qtDetail.setOrgId(attFileModel.getOrgId());
		qtDetail.setAttFileVid(attFileModel.getId());
		qtDetail.setQtTypeId(genConfig.getQtType().getId());
		qtDetail.setpCycleId(genConfig.getCycSet());
		qtDetail.setPeriodNum(periodNum);
		qtDetail.setSource(QuotaDetailType.CUR_PERIOD_GEN.getCode());
		// The generation dates always span the full period, even for a split segment.
		qtDetail.setGenStartDate(startDate);
		qtDetail.setGenEndDate(endDate);
		qtDetail.setGenValue(value);
		qtDetail.setOwnValue(value);

		// 生成起始数据值
		Long attItemId = entry.getResultAttItem();
		BuildStarAttItemParam param = BuildStarAttItemParam.builder().
				detail(qtDetail)
				.genConfig(genConfig)
				.qtCalRule(qtCalRule)
				.attItemId(attItemId)
				.orgEndLocal(endLocal)
				.build();

		QuotaAttItemValue starAttItemValue = QuotaAttItemInstanceService.getInstance()
				.buildStarAttItemInstance(param,contextstd);
		list.add(starAttItemValue);
		// Registers the entry under the detail's bid so the rounding pass in genAttItem can find
		// its round rule.
		genConfig.putQtGenCfEntryByDetail(qtDetail.getBid(),entry);
		// The LINE list is created on first use and shared; every generated detail of this line is
		// appended to it.
		if (CollectionUtils.isEmpty(qtLineDetails)){
			qtLineDetails = new ArrayList<>(16);
			contextstd.setVariable(qtLineKey,qtLineDetails,VScope.LINE);
		}
		qtLineDetails.add(qtDetail);
		return list;
	}

	/**
	 * Reads the pooled old details of this file BO, period index and quota type, and keeps only
	 * those of the same cycle set, generated in the current period and not marked custom.
	 */
	List<QTLineDetail> getCurperiodSysLineDetail(QuotaContextStd context, QTGenConfig qtGenConfig, AttFileModel attFileModel) {

		List<QTLineDetail> qtLineDetails = new ArrayList<>();
		//期间数
		int periodNum = context.getCircleRestVo().getIndex();
		//考勤档案id
		Long attFileBoId = attFileModel.getBid();
		//查询旧明细
		QTPoolHolder qtPoolHolder = context.<QTPoolHolder>getInitParamMust("QT_POOL",QTPoolHolder.class);

		if (qtPoolHolder != null) {
			QTPoolAccessor accessor = QTPoolAccessorFactory.create(context, qtPoolHolder);
			List<QTLineDetail> allQTLineDetails = accessor.getOldDetails(attFileBoId,periodNum,qtGenConfig.getQtType().getId());
			// 取当期生成的系统定额, 排除自定义条目
			qtLineDetails = allQTLineDetails.stream()
                    .filter(qtLineDetail -> qtLineDetail.getpCycleId() == qtGenConfig.getCycSet())
                    .filter(qtLineDetail -> QuotaDetailType.CUR_PERIOD_GEN.getCode().equals(qtLineDetail.getSource()))
                    .filter(qtLineDetail -> !"custom".equals(qtLineDetail.getGenConditionStr()))
                    .collect(Collectors.toList());
		}

		return qtLineDetails;
	}

	/**
	 * 动态台账生成定额条目
	 * @param genDetailparam - 定额条目生成代理对象
	 * @param crossBoConversion - 跨管理组织转化系数
	 * @param conditionTag - 条件是否匹配
	 * @return - 定额条目走生成接口处理，不能返回为空。
	 */
	private  List<QuotaAttItemValue> genByDy(final GenDetailParam genDetailparam,BigDecimal crossBoConversion,boolean conditionTag) {

		// Builds one dynamic-ledger detail: it reads the summary value, scales, rounds and caps
		// it, then builds the start item and, for an excess, an out item.
		final QuotaContextStd contextstd = genDetailparam.getContext();
		List<QuotaAttItemValue> list = new ArrayList<>(16);
		Date startDate = contextstd.getCircleRestVo().getStartDate();
		Date endDate = contextstd.getCircleRestVo().getEndDate();
		int periodNum = contextstd.getCircleRestVo().getIndex();
		final AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
		final QTGenConfig genConfig = genDetailparam.getGenConfig();
		final List<QTLineDetail> qtLineDetailPools = genDetailparam.getExistLineDetails();
		final QTCalRule qtCalRule = genDetailparam.getCalRule();
		final QTGenConfigEntry qtGenConfigEntry = genDetailparam.getGenConfigEntry();

		//判断是否要生成定额条目
		if (this.isNotGenDetail(contextstd,genConfig,qtLineDetailPools)){
			this.setGenCache(contextstd,qtCalRule,qtGenConfigEntry);
			return Collections.emptyList();
		}
		// 获取舍入优先级
		QTRoundPriorityEnum qtRoundPriorityEnum = qtGenConfigEntry.getRoundPriority();
		// An unmatched row keeps value zero instead of reading the attendance summary.
		BigDecimal value = BigDecimal.ZERO;
		if (conditionTag){
			// 获取出勤记录汇总字段数值
			value = AttRcordSummaryUtils.getAttRcordSummary(contextstd, qtGenConfigEntry.getAttItem(), startDate, endDate);
		}
		//匹配明细,根据QTGENENTRY 引用的明细获取
		QTLineDetail qtDetail = QuotaDetailMatchUtil.matchDyDetail(qtLineDetailPools,qtGenConfigEntry,genConfig);

		//是否生成过明细
		Date createTime = qtDetail.getCreateTime();
			// 是否能生成定额条目
		if (createTime == null && value.compareTo(BigDecimal.ZERO) == 0) {
				// 记录缓存，当源字段能取到值，寻找不到明细，生成新明细
			this.setGenCache(contextstd,qtCalRule,qtGenConfigEntry);
			// A detail never created before, with zero value, produces nothing; the entry is
			// cached so a later value can still create the detail.
			return Collections.emptyList();
		}else {

			if (createTime == null){
				qtDetail.setCreateTime(new Date());
			}

			// The original id is remembered and values are cleared before a fresh id is assigned,
			// as in genDetailByFix.
			qtDetail.rememberOriginalId();
			// 修改次数 > 0, 需要将已变化过的生成值、可进行定额结转的值等字段还原
			// 并修改对应的 T-1 定额条目引用当前定额条目, 需要更新对应的 T-1 定额条目
			QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtDetail);

			qtDetail.setId(IDService.get().genLongId());
			qtDetail.setAttFileBoId(attFileModel.getBid());
			qtDetail.setEmployeeId(attFileModel.getEmployeeId());
			qtDetail.setOrgId(attFileModel.getOrgId());
			qtDetail.setAttFileVid(attFileModel.getId());
			qtDetail.setQtTypeId(genConfig.getQtType().getId());
			qtDetail.setpCycleId(genConfig.getCycSet());
			qtDetail.setPeriodNum(periodNum);
			qtDetail.setSource(QuotaDetailType.CUR_PERIOD_GEN.getCode());
			qtDetail.setGenStartDate(startDate);
			qtDetail.setGenEndDate(endDate);
			BigDecimal percent = qtGenConfigEntry.getPercent();
			// The round priority decides when rounding happens. ROUND_BEFORE rounds the raw
			// summary, then applies percent × coefficient / 100; otherwise it rounds the final
			// value, e.g. summary 7.5, percent 80 and coefficient 1 give 6. Dividing by 100 always
			// terminates, so the unscaled divide is exact.
			if (QTRoundPriorityEnum.ROUND_BEFORE == qtRoundPriorityEnum) {
				value = QuotaContextUtil.roundValue(contextstd, qtGenConfigEntry.getRoundRule(), value);
				value = value.multiply(percent).multiply(crossBoConversion);
				value = value.divide(BigDecimal.valueOf(100));
			} else {
				value = value.multiply(percent).multiply(crossBoConversion);
				value = value.divide(BigDecimal.valueOf(100));
				value = QuotaContextUtil.roundValue(contextstd, qtGenConfigEntry.getRoundRule(),value);
			}
			// 生成条目，看有没有设置业务限额
			BigDecimal maxValue = qtGenConfigEntry.getValue();

			genConfig.putQtGenCfEntryByDetail(qtDetail.getBid(),qtGenConfigEntry);

			BigDecimal outValue = BigDecimal.ZERO;
			// A value above the entry's limit is capped, e.g. 12 against 10 gives 10 generated and
			// 2 stored as the unusable generated value.
			if (value.compareTo(maxValue) > 0){
				outValue = value.subtract(maxValue);
				value = maxValue;
			}
			String qtLineKey = contextstd.getCurDetailLogicKey().getIndexKey();
			List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) contextstd.getVariable(qtLineKey, VScope.LINE);
			if (CollectionUtils.isEmpty(qtLineDetails)) {
				qtLineDetails = new ArrayList<>(16);
				  contextstd.setVariable(qtLineKey, qtLineDetails, VScope.LINE);
			}
			qtDetail.setGenValue(value);
			qtDetail.setOwnValue(value);
			qtDetail.setNoUseGenValue(outValue);
			qtLineDetails.add(qtDetail);

			// 生成起始数据值
			Long attItemId = qtGenConfigEntry.getResultAttItem();
			final BuildStarAttItemParam param = BuildStarAttItemParam.builder().
					detail(qtDetail)
					.genConfig(genConfig)
					.qtCalRule(qtCalRule)
					.attItemId(attItemId)
					.orgEndLocal(contextstd.getChainDate())
					.build();

			QuotaAttItemValue starAttItemValue = QuotaAttItemInstanceService.getInstance()
					.buildStarAttItemInstance(param,contextstd);
			list.add(starAttItemValue);

			// An excess over the limit adds a second item on the entry's max attribute item next
			// to the start item.
			if (BigDecimal.ZERO.compareTo(outValue) < 0){
				Long maxAttItem = qtGenConfigEntry.getMaxAttItem();
				QuotaAttItemValue outAttItemValue = QuotaAttItemInstanceService.getInstance()
						.buildOutAttItemInstance(qtDetail, genConfig, qtCalRule, contextstd, maxAttItem);
				list.add(outAttItemValue);
			}
		}
		return list;
	}

	/***
	 * 存入未生成明细的缓存
	 * @param qtCalRule
	 * @param qtGenConfigEntry
	 */
	private void setGenCache(QuotaContextStd contextstd,QTCalRule qtCalRule,QTGenConfigEntry qtGenConfigEntry){
		// Remembers the rule and entry of the first skipped entry in this line; later skips leave
		// the stored pair unchanged, since both are set only while the rule key is absent.
		String qtLineKey = contextstd.getCurDetailLogicKey().getIndexKey();
		String rule =  "rule" + qtLineKey;
		String configEntry =  "configEntry" + qtLineKey;
		if (contextstd.getVariable(rule,VScope.LINE) == null){
			contextstd.setVariable(rule,qtCalRule,VScope.LINE);
			contextstd.setVariable(configEntry,qtGenConfigEntry,VScope.LINE);
		}
	}

	/***
	 * 获取不生成定额条目的日期
	 * @return
	 */
	private Date getNoGenDate(final QuotaContextStd contextstd,final QTGenConfig genConfig,final AttFileModel attFileModel){
		// 获取定额计算信息
		QTCalculateInfoCabinet qtCalculateInfoCabinet = contextstd.getInitParamMust("QT_CALCULATE_INIFO", QTCalculateInfoCabinet.class);
		// The calculation info for the file BO is passed as null when the cabinet is null, and the
		// util then derives the no-generation date from the config and the other inputs.
		QTCalculateInfo qtCalculateInfo = null;
		if (qtCalculateInfoCabinet != null) {
			qtCalculateInfo = qtCalculateInfoCabinet.getByAttFileBoId(attFileModel.getBid());
		}
		return  QTGenDateUtils.getNoGenBeforeDate(qtCalculateInfo,
				genConfig.getNoGenBeforeDate(),attFileModel,contextstd.getAttPersonId(),contextstd.getChainDate(),contextstd.getInitParams());
	}
	/***
	 * 获取最新的行政组织
	 * @param attFileCabinet 档案
	 * @param contextstd 上下文
	 * @param genConfig 现在生成定额类别
	 * @param quotaAttItemValues 返回定额条目集合
	 * @param crossBoConversion 管理组织转化系数
	 * @return 转换比例
	 */
	private Map<String,Object> preOrgChangeAttItem(final AttFileCabinet attFileCabinet, final QuotaContextStd contextstd,
												   final QTConvertEnum qtConvertEnumOrg,
												   final QTGenConfig genConfig,
												   final List<QuotaAttItemValue>  quotaAttItemValues,BigDecimal crossBoConversion){
		// Generates the items of earlier administrative orgs in the window and returns the latest
		// org's coefficient and the last change date. Both are absent when nothing changes, apart
		// from the default coefficient one.
		BigDecimal afterOrg = BigDecimal.ONE;
		Map<String,Object> orgMap =  new HashMap<>(2);
		//结束日为当前账期结束日期, 加到账期
		Date endDate = WTCDateUtils.toDate(contextstd.getChainDate());
		final Date startDate = QuotaContextUtil.getBoStartDay(contextstd);
		final Date periodStartDay = contextstd.getCircleRestVo().getStartDate();

		//用于处理原期和增减期，如果当前BO不在开始日期和结束日期的账期范围内,开始日期放在账期开始日期
		Date startDaty = startDate.compareTo(periodStartDay) >= 0 ? startDate : periodStartDay;

		//查询当前生效版本是否设置了过单位
		Boolean transferOrgTag = genConfig.getTransferOrg();
		Long curBoId = null;
		if (contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo() != null) {
			curBoId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
		}
		long lastCycSet = genConfig.getCycSet();

		//获取人员考勤档案
		List<TimeSeqBo<AttFileModel>> attFileModelList = attFileCabinet.getByAttPersonId(contextstd.getAttPersonId());
		//过单位并且不转换, 直接返回转换系数1
		if(transferOrgTag && QTConvertEnum.CONVERT_NONE == qtConvertEnumOrg){
			// With transfer-org on and no conversion, nothing is generated for earlier orgs, no
			// change date is set, and the latest org uses coefficient one.
			orgMap.put(ORG_AFTER_CONVERT,BigDecimal.ONE);
			return orgMap;
		}
		// Segments are built only from versions of the current BO, when one is known, overlapping
		// the window; they are also cached for formula evaluation.
		List<TimeSeqInfoImpl> allAffiliateAdminOrg = getAllAffiliateAdminOrg(attFileModelList,WTCDateUtils.toLocalDate(startDaty),
				WTCDateUtils.toLocalDate(endDate), curBoId);
		// Skipping the first segment leaves each later segment's start, which is the date an org
		// change takes effect.
		List<LocalDate> localDates = allAffiliateAdminOrg.stream().skip(1).map(TimeSeqInfoImpl::getBsed).collect(Collectors.toList());
		QTFormulaContextHelper.cacheCrossAffiliateAdminOrgArr(contextstd, allAffiliateAdminOrg);
		BigDecimal preOrgPercentSum = BigDecimal.ZERO;
		Date orgChangeDate = new Date();
		//取最新行政组织----》上一行政组织----》最最新行政组织
		Date periodEndDay = contextstd.getCircleRestVo().getEndDate();
		//从最新的组织，生成条目，将其他的值置为0,
		//跨行政组织转换系数，直接在整体定额计算之后
		boolean needGenAttItem = true;
		//有跨行政组织变化过程
		if (CollectionUtils.isNotEmpty(localDates)) {
			//orgStartDay -- 行政组织开始日期
			Date orgStartDay = startDaty;
			// Each change date ends the previous segment the day before. The first segment starts
			// at the window start and later ones at the previous change date, e.g. changes on days
			// 100 and 200 give segments 1..99 and 100..199.
			List<LocalDate> localDateList = localDates.stream().sorted().collect(Collectors.toList());
			for (int index = 0; index < localDateList.size(); index ++) {
				LocalDate localDate = localDateList.get(index);
				Date nextOrgStart = WTCDateUtils.toDate(localDate);

				//变化日
				orgChangeDate = nextOrgStart;
				// 变化日期 前一天
				Date orgEndDay = WTCDateUtils.addDays(nextOrgStart, -1);
				//该行政组织实际结束日期
				LocalDate orgCurEndLocal = WTCDateUtils.toLocalDate(orgEndDay);

				if (index > 0) {
					LocalDate preLocalDate = localDateList.get(index - 1);
					//行政组织实际开始日期
					orgStartDay = WTCDateUtils.toDate(preLocalDate);
				}
				// Without transfer-org the coefficient stays one and nothing is summed; with it,
				// each segment's share of the whole period is computed and summed.
				BigDecimal orgPercent = BigDecimal.ONE;
				if (transferOrgTag){
					//计算上个行政组织的转化系数
					//周期开始日/管理组织变更开始日/管理组织变更结束/周期结束日
					orgPercent = getPercent(qtConvertEnumOrg, orgStartDay, orgEndDay, periodStartDay, periodEndDay);
					preOrgPercentSum = preOrgPercentSum.add(orgPercent);
				}
				// Segment rules come from the file version effective on the segment's last day; a
				// missing scheme, rule or calculation rule skips the segment after its share was
				// already summed.
				AttFileModel attFileModelVersion = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(),orgCurEndLocal ,curBoId);

				QTScheme qtScheme = attFileModelVersion.getAttQtPackage(orgCurEndLocal);
				if(qtScheme == null ) {
					continue;
				}
				QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextstd,qtScheme,orgCurEndLocal);
				if(qtRule == null) {
					continue;
				}
				final List<QTCalRule> qtCalRules = qtRule.getQtRules();
				final QTCalRule qtCalRuleOrg = this.getQTCalRule(qtCalRules, contextstd, orgCurEndLocal);
				if(qtCalRuleOrg == null){
					continue;
				}

				final QTGenConfig genConfigOrg = qtCalRuleOrg.getGenConfig().getVersionByDate(orgCurEndLocal);
				//如果年度变化, 不处理
				if(genConfigOrg.getCycSet() != lastCycSet){
					// A segment whose config uses another cycle set is not generated.
					continue;
				}
				AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(),
						orgCurEndLocal, curBoId);
				String ruleKey = "matchRuleLineVar" + attFileModel.getId();
				contextstd.setVariable(ruleKey,qtRule,VScope.LINE);
				// The segment is generated with its own config and coefficient, while the current
				// config is passed as the last config for redistribution. Without transfer-org
				// only the first segment that reaches this point generates.
				if (needGenAttItem) {
					this.genAttItem(contextstd, genConfigOrg, quotaAttItemValues, orgStartDay, orgPercent,
							qtCalRuleOrg, orgEndDay, genConfig, crossBoConversion);
				}
				//不过单位时只生成一次
				if (!transferOrgTag) {
					needGenAttItem = false;
				}
			}
			// Holds the last change date, which genByQuotaAttItem uses as the latest org's start.
			orgMap.put(ORG_CHANG_DATE,orgChangeDate);
			//过组织的总和为1 不到转
			if (BigDecimal.ONE.compareTo(preOrgPercentSum) == 0){
				// When the earlier shares sum to exactly one, the latest org gets coefficient
				// zero. Otherwise its coefficient is its own share from the last change date to
				// the chain date, which is zero for modes other than day and month.
				afterOrg = BigDecimal.ZERO;
			}else {
				//最新一个组织的转化系数
				afterOrg = getPercent(qtConvertEnumOrg, orgChangeDate, endDate, periodStartDay, periodEndDay);
			}
		}
		orgMap.put(ORG_AFTER_CONVERT,afterOrg);
		return orgMap;
	}

	/***
	 * 获取条件匹配 第一条/多条部配的时候/多行动态为空
	 * @param chageDays 条件变化日期
	 * @param genConfig 当前生成定额类别
	 * @param paramMp 初始化传入参数
	 * @param curConditionMap 变化后才匹配的条目
	 * @param preConditionMap 变化前匹配的条目
	 * @param paramSet 条件中用到的参数
	 * @return     满足计算条件的行
	 */

	private List<QTGenConfigEntry> getConditionEntry(final List<QuotaChageDay> chageDays,final QTGenConfig genConfig,
										 final Map<String, Object> paramMp, Map<String,List<QTGenConfigEntry>> curConditionMap,
													 Map<String,List<QTGenConfigEntry>> preConditionMap, Set<String> paramSet){
		//满足条件条目
		final List<QTGenConfigEntry> entriesConditions = new ArrayList<>(16);
		//规则配置行
		final List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
		// First pass: collects every parameter name used by row conditions and keeps the rows
		// matching the start values.
		entries.forEach(entry->{
			final RuleConditionInfo checkLimitConditions = entry.getReplaceConditionInfo();
			if(checkLimitConditions != null){
				paramSet.addAll(checkLimitConditions.getConditionList().stream().map(ConditionInfo::getParam).collect(Collectors.toSet()));
			}
			Boolean curTag = QTConditionsUtils.checkLimitConditions(checkLimitConditions,paramMp);
			//当前时间条件匹配
			if(curTag){
				entriesConditions.add(entry);
			}
		});
		// Replays change days in date order. Each new value stays in paramMp for later days, so
		// rows are tested against the cumulative state, and a row matching on any day is kept
		// once.
		if (!CollectionUtils.isEmpty(chageDays)) {
			for (QuotaChageDay chageDay : chageDays){
				paramMp.put(chageDay.getType(),chageDay.getChangeValue());
				if (LOG.isDebugEnabled()) {
					LOG.debug("condition param{}",JSON.toJSONString(paramMp));
				}
				entries.forEach(entry->{
					RuleConditionInfo ruleConditionInfo = entry.getReplaceConditionInfo();
					Boolean curTag = QTConditionsUtils.checkLimitConditions(ruleConditionInfo,paramMp);
					//变化日条件匹配
					if(curTag && !entriesConditions.contains(entry)){
						entriesConditions.add(entry);
					}
					// For work-age and company-age changes of a fixed ledger, the row is also
					// tested with the value one lower. This detects rows that start matching (cur
					// map) or stop matching (pre map) at that change; for example workage ≥ 10 at
					// value 10 starts matching.
					if (this.isChangeDay(genConfig,chageDay)){
						paramMp.put(chageDay.getType(),chageDay.getChangeValue() - 1);
						Boolean preTag = QTConditionsUtils.checkLimitConditions(ruleConditionInfo,paramMp);
						// The real value is restored at once so the other rows of the same change
						// day see it.
						paramMp.put(chageDay.getType(),chageDay.getChangeValue());
						//变化后匹配 && 变化前不匹配
						if (curTag && !preTag){
							List<QTGenConfigEntry>  qtGenConfigEntries = curConditionMap.get(chageDay.getType());
							if (CollectionUtils.isEmpty(qtGenConfigEntries)){
								qtGenConfigEntries = new ArrayList<>(entries.size());
								curConditionMap.put(chageDay.getType(),qtGenConfigEntries);
							}
							qtGenConfigEntries.add(entry);
						}
						if (preTag && !curTag){
							List<QTGenConfigEntry>  qtGenConfigEntries = preConditionMap.get(chageDay.getType());
							if (CollectionUtils.isEmpty(qtGenConfigEntries)){
								qtGenConfigEntries = new ArrayList<>(entries.size());
								preConditionMap.put(chageDay.getType(),qtGenConfigEntries);
							}
							qtGenConfigEntries.add(entry);
						}
					}
				});
			}
		}
		// Rows may repeat in the two maps across change days, but the returned list has each row
		// at most once.
		return entriesConditions;
	}

	/***
	 * 根据按月生成属性,装置变化日期
	 * @param genConfig
	 * @param chageDay
	 * @return
	 */
	private boolean isChangeDay(QTGenConfig genConfig,QuotaChageDay chageDay){
		// Only fixed ledgers with change-based generation, and only work-age or company-age
		// changes, can split a period; age changes never do.
		boolean genConditionTag = genConfig.getGenCondition();
		boolean isCanGenCondition = QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum() && genConditionTag;
		if (isCanGenCondition){
			isCanGenCondition = COMPANY_AGE.equals(chageDay.getType()) || WORK_AGE.equals(chageDay.getType());
		}
		return isCanGenCondition;
	}
	/***
	 * 获取第一个不为空的条件
	 * @param conditionMap
	 * @param paramName
	 * @return
	 */

	private QTGenConfigEntry getFirstEntry(Map<String,List<QTGenConfigEntry>> conditionMap,String paramName){
		// Returns the first row of the list for the given name, or null. genAttItem always passes
		// a non-empty name, so only that branch runs from there.
		QTGenConfigEntry qtGenConfigEntry = null;

		if (!CollectionUtils.isEmpty(conditionMap)) {
			if (!StringUtils.isEmpty(paramName)) {
				List<QTGenConfigEntry>  entryList = conditionMap.get(paramName);
				if (!CollectionUtils.isEmpty(entryList)) {
					qtGenConfigEntry = entryList.get(0);
				}
			} else {
				for (Map.Entry<String, List<QTGenConfigEntry>> entry : conditionMap.entrySet()) {
					qtGenConfigEntry = entry.getValue().get(0);
				}
			}
		}
		return qtGenConfigEntry;
	}
	/***
	 * 封装初始参数
	 * @param startAge 1 - 计算期间开始日期年龄
	 * @param startWorkAge 2 - 计算期间开始日期工龄
	 * @param startCmpAge 3 - 计算期间开始日期司龄
	 * @return 初始条件参数
	 */

	private Map<String, Object> buidStartParamMp(int startAge, int startWorkAge, int startCmpAge,final Long workPlace){
		// These keys must match the parameter names of the row conditions, including the workplace
		// path key.
		final Map<String, Object> paramMp = Maps.newHashMapWithExpectedSize(4);
		paramMp.put(COMPANY_AGE,startCmpAge);
		paramMp.put(WORK_AGE,startWorkAge);
		paramMp.put("age",startAge);
		paramMp.put("workplace.hbss_workplace.id",workPlace);
		return paramMp;
	}

	/**
	 * 根据日期找到期间所有跨行政组织，找到涉及到的考勤档案
	 *
	 * @param attFileModelList 档案集合
	 * @param  startdDate  原期开始日期
	 * @param  endDeta 当前账期结束日期
	 */

	private List<TimeSeqInfoImpl> getAllAffiliateAdminOrg(List<TimeSeqBo<AttFileModel>> attFileModelList,
														  LocalDate startdDate, LocalDate endDeta, Long curBoId){
		// Turns the file versions overlapping the range into admin-org segments, each running from
		// the first version of an unbroken run of the same org to the day before the next org's
		// version starts.
		List<AttFileModel> attFileModels = new ArrayList<>(16);

		attFileModelList.forEach(att->{
			List<AttFileModel> models = att.getVersionsBetweenDate(startdDate,endDeta);

			// When a current BO is known, only its versions are kept, so other BOs of the same
			// person do not create org segments.
			if (curBoId != null && models != null) {
				models = models.stream().filter(attFileModel -> attFileModel.getBid() == curBoId.longValue()).collect(Collectors.toList());
			}
			if (!CollectionUtils.isEmpty(models)){
				attFileModels.addAll(models);
			}
		});
		LOG.debug("orgChageDate attFileModels size{} ",attFileModels.size());
		List<TimeSeqInfoImpl> crossAffiliateAdminOrgInfo = WTCCollections.modifiableEmptyList();
		//记录前一个档案的索引
		int preOrgFileIdx = 0;
		//比较组织
		for (int index = 1; index < attFileModels.size(); index ++){

			// Each version is compared with the first version of the current run, not with its
			// direct predecessor. A change emits the run's segment and starts a new run, e.g.
			// versions A, A, B give one A segment ending the day before B and a trailing B
			// segment.
			AttFileModel preOrgFile = attFileModels.get(preOrgFileIdx);
			Long preOrgId = preOrgFile.getAffiliateAdminOrgBid();
			Long orgId = attFileModels.get(index).getAffiliateAdminOrgBid();
			if (!preOrgId.equals(orgId))
			{
				LocalDate newOrgStartDate = attFileModels.get(index).getTimeSeqInfo().getBsed();
				final TimeSeqInfoImpl preAffiliateAdminOrg = TimeSeqInfoImpl.with()
						.bid(preOrgId)
						.id(preOrgId)
						.number(preOrgFile.getAffiliateAdminOrgBoNumber())
						.bsed(preOrgFile.getTimeSeqInfo().getBsed())
						.blsed(newOrgStartDate.plusDays(-1))
						.build();

				crossAffiliateAdminOrgInfo.add(preAffiliateAdminOrg);

				preOrgFileIdx = index;
			}
		}
		// 添加最后一条记录
		if(!attFileModels.isEmpty())
		{
			// The last run always becomes a segment ending at the last version's end, so one
			// unchanged org yields a single segment, which preOrgChangeAttItem skips.
			AttFileModel lastFile = attFileModels.get(attFileModels.size()-1);
			final TimeSeqInfoImpl lastAffiliateAdminOrg = TimeSeqInfoImpl.with()
					.bid(lastFile.getAffiliateAdminOrgBid())
					.id(lastFile.getAffiliateAdminOrgBid())
					.number(lastFile.getAffiliateAdminOrgNumber())
					.bsed(attFileModels.get(preOrgFileIdx).getTimeSeqInfo().getBsed())
					.blsed(lastFile.getTimeSeqInfo().getBlsed())
					.build();

			crossAffiliateAdminOrgInfo.add(lastAffiliateAdminOrg);
		}
		return crossAffiliateAdminOrgInfo;
	}

	/**
	 * 判断是否需要生成定额条目
	 *
	 * @param genConfig - 定额生成配置对象
	 * @param qtLineDetailPols - 已存在的定额条目
	 * @return true - 不需要生成定额条目，false-需要生成定额条目
	 */
	private boolean isNotGenDetail(final QuotaContextStd contextstd,final QTGenConfig genConfig, final List<QTLineDetail> qtLineDetailPols) {
		// Existing details always allow generation. Otherwise generation is suppressed when a
		// no-generation date exists and the period starts on or before it, e.g. a period starting
		// on that very date generates nothing.
		if (WTCCollections.isNotEmpty(qtLineDetailPols)) {
			return false;
		} else {
			final AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
			final Date startDate = contextstd.getCircleRestVo().getStartDate();
			// 获取不生成定额条目日期，在此日期当前日期及之前的定额条目都不生成
			final Date noGenDate = getNoGenDate(contextstd, genConfig, attFileModel);
			// 周期开始日期 小于等于 不生成定额条目日期不生成定额条目
			return noGenDate != null && startDate.compareTo(noGenDate) <= 0;
		}
	}

	/**
	 * Copies a line detail's identity, period, generation, usage and value fields into the
	 * plugin-facing QuotaDetailStandard, attaching the given change date; doEvaluate passes it to
	 * the extension hook as the converter.
	 */
	public static QuotaDetail buildQuotaDetail( QTLineDetail qtLineDetail, Date changeDate) {
		return new QuotaDetailStandard(qtLineDetail.getBid(),qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(), qtLineDetail.getQtTypeId(),
				qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), qtLineDetail.getSource(),
				qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(),
				qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getOwnValue(),
				qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(), qtLineDetail.getCanBeOdValue(),
				changeDate);
	}

}
