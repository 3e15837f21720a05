/*
 * Holds one attendance person's calculation package: ids, period dates, the data nodes, the phase
 * results and status, scheme identity, lock date, the increase/decrease item list and the rule
 * package. Every field is set through its setter and read back unchanged, except the two list
 * getters. Those two getters check the emptyDataPackage flag first, so a package marked empty
 * reports no nodes and no phase results whatever lists were set. Setters store references as
 * given, so the caller's lists are shared with this object, not copied.
 */
package kd.wtc.wtes.business.std.datanode;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

public class DataPackageStd implements DataPackage<TieDataNodeStd> {

	private long attPersonId;

	private long attFileBoId;

	private long attPeriodId;

	@Deprecated // 使用perAttPeriodPK
	private String perAttPeriodId;

	/**
	 * Boxed, so it stays null until set, unlike the primitive ids above, which default to 0.
	 */
	private Long perAttPeriodPK;

	private Date perAttBeginDate;

	private Date perAttEndDate;

	/**
	 * Read through getAllDataNodes, which hides this list while the package is marked empty.
	 */
	private List<TieDataNodeStd> dataNodes;

	private List<PhaseDataResult<TieDataNodeStd>> phaseDataResults;

	private String version;

	private LocalDate chainDate;

	private TieStatus resultStatus;

	private Date lockTo;

	private TieSchemeIdentity tieSchemeIdentity;

	private LocalDate startDate;

	private LocalDate endDate;

	/**
	 * Package-private and false by default, so a new package exposes its lists until
	 * setEmptyDataPackage(true) is called.
	 */
	boolean emptyDataPackage = false;

	// 增减项信息
	private List<AttItemInstance> attIncrDecrList;

	// 规则包
	private VaRulePackage vaRule;

	private AttSubject.AttSubjectEntry attSubjectEntry;

	@Override
	public boolean isEmptyDataPackage() {
		return emptyDataPackage;
	}

	@Override
	public void setEmptyDataPackage(boolean isEmptyDataPackage) {
		// Marking the package empty does not clear dataNodes or phaseDataResults. Setting the flag
		// back to false makes the stored lists visible again.
		this.emptyDataPackage = isEmptyDataPackage;
	}

	@Override
	public List<TieDataNodeStd> getAllDataNodes() {
		// The flag is checked before the field. An empty package returns the immutable
		// Collections.emptyList(), never null. A non-empty package returns the stored list itself,
		// which may be null if setDataNodes was never called.
		if (isEmptyDataPackage()) {
			return Collections.emptyList();
		}
		return dataNodes;
	}

	@Override
	public List<PhaseDataResult<TieDataNodeStd>> getPhaseDataResults() {
		// Same rule as getAllDataNodes: an empty package yields an immutable empty list, and
		// otherwise the stored reference, possibly null, is returned.
		if (isEmptyDataPackage()) {
			return Collections.emptyList();
		}
		return phaseDataResults;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public long getAttPersonId() {
		return attPersonId;
	}

	@Override
	public LocalDate getChainDate() {
		return chainDate;
	}

	@Override
	public TieStatus getResultStatus() {
		return resultStatus;
	}

	@Override
	public TieSchemeIdentity getTieSchemeIdentity() {
		return tieSchemeIdentity;
	}

	@Override
	public AttSubject.AttSubjectEntry getAttSubjectEntry() {
		return attSubjectEntry;
	}

	public void setAttSubjectEntry(AttSubject.AttSubjectEntry attSubjectEntry) {
		this.attSubjectEntry = attSubjectEntry;
	}

	public long getAttPeriodId() {
		return attPeriodId;
	}

	public void setAttPeriodId(long attPeriodId) {
		this.attPeriodId = attPeriodId;
	}

	public void setDataNodes(List<TieDataNodeStd> dataNodes) {
		// The list is kept by reference, so later changes by the caller show through
		// getAllDataNodes.
		this.dataNodes = dataNodes;
	}

	public void setPhaseDataResults(List<PhaseDataResult<TieDataNodeStd>> phaseDataResults) {
		this.phaseDataResults = phaseDataResults;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setChainDate(LocalDate chainDate) {
		this.chainDate = chainDate;
	}

	public void setResultStatus(TieStatus resultStatus) {
		this.resultStatus = resultStatus;
	}

	public void setAttPersonId(long attPersonId) {
		this.attPersonId = attPersonId;
	}

	public void setTieSchemeIdentity(TieSchemeIdentity tieSchemeIdentity) {
		this.tieSchemeIdentity = tieSchemeIdentity;
	}

	public String getPerAttPeriodId() {
		return perAttPeriodId;
	}

	public void setPerAttPeriodId(String perAttPeriodId) {
		this.perAttPeriodId = perAttPeriodId;
	}

	public Long getPerAttPeriodPK() {
		return perAttPeriodPK;
	}

	public void setPerAttPeriodPK(Long perAttPeriodPK) {
		this.perAttPeriodPK = perAttPeriodPK;
	}

	public Date getPerAttBeginDate() {
		return perAttBeginDate;
	}

	public void setPerAttBeginDate(Date perAttBeginDate) {
		this.perAttBeginDate = perAttBeginDate;
	}

	public Date getPerAttEndDate() {
		return perAttEndDate;
	}

	public void setPerAttEndDate(Date perAttEndDate) {
		this.perAttEndDate = perAttEndDate;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}

	public long getAttFileBoId() {
		return attFileBoId;
	}

	public void setAttFileBoId(long attFileBoId) {
		this.attFileBoId = attFileBoId;
	}

	public List<AttItemInstance> getAttIncrDecrList() {
		return attIncrDecrList;
	}

	public void setAttIncrDecrList(List<AttItemInstance> attIncrDecrList) {
		// Kept by reference and returned without the empty-package check, so this list stays
		// visible even when the package is marked empty.
		this.attIncrDecrList = attIncrDecrList;
	}

	public VaRulePackage getVaRule() {
		return vaRule;
	}

	public void setVaRule(VaRulePackage vaRule) {
		this.vaRule = vaRule;
	}

	public Date getLockTo() {
		return lockTo;
	}

	public void setLockTo(Date lockTo) {
		this.lockTo = lockTo;
	}
}
