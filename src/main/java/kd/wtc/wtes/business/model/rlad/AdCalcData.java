/*
 * Value holder for one card record: the employee, the belong date it counts on, and the apply
 * reason id. It has no setters, so all three are fixed at construction.
 */
package kd.wtc.wtes.business.model.rlad;

import java.time.LocalDate;

/**
 * 考勤卡计算数据：员工、归属日期与申请原因
 */
public class AdCalcData {

	private long employeeId;
	private LocalDate signDate;
	private long applyReasonId;

	public AdCalcData(long employeeId, LocalDate signDate, long applyReasonId) {
		this.employeeId = employeeId;
		this.signDate = signDate;
		this.applyReasonId = applyReasonId;
	}

	public long getEmployeeId() {
		return employeeId;
	}

	public LocalDate getSignDate() {
		return signDate;
	}

	public long getApplyReasonId() {
		return applyReasonId;
	}

}
