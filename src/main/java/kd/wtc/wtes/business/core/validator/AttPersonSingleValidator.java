/*
 * Checks the pre-computed initialisation result for the subject's attendance person before
 * calculation. validate finds the person's EmployeeInfo in the ATT_PERINFO employee map, then runs
 * the position-versus-employment date check, then fails if initialisation did not succeed. The
 * date check throws TieLineExcludedException, which marks the person as not taking part in the
 * calculation. Every other failure throws TieLineValidatorException.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.timeline.TimeLineNonOverlap;
import kd.wtc.wtbs.common.enums.AttendPersonInitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;

/**
 * 智能考勤核算引擎 - 档案初始化校验节点
 */
public class AttPersonSingleValidator extends AbstractTieLineValidator {

	@Override
	public void validate() {

		long employeeId = attSubject.getAttPersonId();
        AttendPersonData employeeInfoData = (AttendPersonData) initParams.get("ATT_PERINFO");
		Map<Long, EmployeeInfo> employeeInfoMap = employeeInfoData.getEmployeeInfoMap();
		// An empty map is reported as an abnormal state, with a different message from a single
		// person missing from the map.
		if (WTCCollections.isEmpty(employeeInfoMap)) {
			throw new TieLineValidatorException(ResManager.loadKDString("考勤人初始化信息为空，存在异常。", "AttPersonSingleValidator_0", "wtc-wtes-business"));
		}
		EmployeeInfo employeeInfo = employeeInfoMap.get(employeeId);
		if (null == employeeInfo) {
			throw new TieLineValidatorException(ResManager.loadKDString("该考勤档案初始化信息不完整，请联系系统管理员处理。", "AttPersonSingleValidator_1", "wtc-wtes-business"));
		}
		//前置校验：任职经历开始日期早于雇佣开始日期时，直接抛出不参与考勤计算异常
		checkEmpPosEarlierThanEmpEnt(employeeInfo);
		// The date check runs first, so an exclusion wins even when initialisation also failed.
		if (!employeeInfo.getInitSuccess()) {
			if (WTCStringUtils.isEmpty(employeeInfo.getExceptionType())) {
				throw new TieLineValidatorException(ResManager.loadKDString("该考勤档案初始化信息不完整，请联系系统管理员处理。", "AttPersonSingleValidator_1", "wtc-wtes-business"));
			} else {
				// The stored exception type code is turned into a display name by
				// AttendPersonInitEnum.getNameByNum and placed into the {0} slot of the message.
				throw new TieLineValidatorException(
						ResManager.loadKDString("该考勤档案初始化信息不完整，请检查档案人员的“{0}”信息。", "AttPersonSingleValidator_2", "wtc-wtes-business", AttendPersonInitEnum.getNameByNum(employeeInfo.getExceptionType())));
			}
		}
	}

	/**
	 * 核算日期区间内，人员任职开始日期早于人员雇佣开始日期，则提示“不参与考勤计算”
	 *
	 * @param employeeInfo  初始化人员信息
	 */
	private void checkEmpPosEarlierThanEmpEnt(EmployeeInfo employeeInfo){
		// Each missing input below returns silently. Only a proven earlier position start excludes
		// the person.
		Map<Long, EmpPosOrgRel> empPosOrgRelMap = employeeInfo.getEmpPosOrgRel();
		if(WTCCollections.isEmpty(empPosOrgRelMap)){
			//任职经历为空时，此处不做处理
			return;
		}
		TimeLineNonOverlap<EmpEntRel> empEntRel = employeeInfo.getEmpEntRel();
		if(empEntRel==null || WTCCollections.isEmpty(empEntRel.getTimelineInfos())){
			//雇佣经历为空时，此处不做处理
			return;
		}
		// Dates are converted in the subject's zone here, while the period validator uses the
		// request zone.
		ZoneId zoneId = attSubject.getZoneId();
		LocalDate calcStart = attSubject.getStartDate();
		LocalDate calcEnd = attSubject.getEndDate();
		// 雇佣开始日期的最小值
		LocalDate empEntLocalDate = empEntRel.getTimelineInfos().stream()
				.map(EmpEntRel::getStartDate)
				.filter(Objects::nonNull)
				.map(empEntRelDate -> WTCDateUtils.toLocalDate(empEntRelDate, zoneId))
				.min(LocalDate::compareTo)
				.orElse(null);
		// This is the earliest non-null employment start across all timeline entries. If every
		// start is null, there is nothing to compare and the check is skipped.
		if (empEntLocalDate == null) {
			return;
		}
		// 核算日期范围内存在的最早任职（startDate不为空）
		EmpPosOrgRel empPosOrgRel = empPosOrgRelMap.values().stream()
				.filter(Objects::nonNull)
				.filter(empPos -> empPos.getStartDate()!=null)
				.filter(empPos -> {
					LocalDate startLd = WTCDateUtils.toLocalDate(empPos.getStartDate(), zoneId);
					LocalDate endLd = WTCDateUtils.toLocalDate(empPos.getEndDate(), zoneId);
					// 任职开始≤核算结束，且（endDate为null OR 任职结束≥核算开始）
					boolean beforeRangeEnd = calcEnd == null || !startLd.isAfter(calcEnd);
					// The overlap test is inclusive at both ends. A null calculation bound, or a
					// null position end, counts as unbounded on that side.
					boolean afterRangeStart = calcStart == null || endLd==null || !endLd.isBefore(calcStart);
					return beforeRangeEnd && afterRangeStart;
				})
				.min(Comparator.comparing(EmpPosOrgRel::getStartDate))
				.orElse(null);
		// Of the overlapping positions, the one with the earliest start date is chosen.
		if(empPosOrgRel==null){
			//任职经历在核算日期范围内不存在时，此处不做处理
			return;
		}

		LocalDate posStartLocalDate = WTCDateUtils.toLocalDate(empPosOrgRel.getStartDate(), zoneId);
		// 取交集
		LocalDate actualPosStart = (calcStart != null && posStartLocalDate.isBefore(calcStart)) ? calcStart : posStartLocalDate;
		LocalDate actualEmpEntStart = (calcStart != null && empEntLocalDate.isBefore(calcStart)) ? calcStart : empEntLocalDate;
		if(actualPosStart.isBefore(actualEmpEntStart)){
			throw new TieLineExcludedException(ResManager.loadKDString("该考勤档案在核算日期范围内的任职经历开始日期早于雇佣开始日期，不参与考勤核算，请核实任职经历与雇佣信息。"
					, "AttPersonSingleValidator_3", "wtc-wtes-business"));
		}
	}
}
