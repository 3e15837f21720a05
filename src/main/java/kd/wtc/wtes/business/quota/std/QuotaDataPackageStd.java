/*
 * The package one quota chain hands to the record router: person, quota type, cycle period,
 * period dates, version, status, scheme identity, the data nodes and the phase results, plus
 * extension attributes and flag bits. A package marked empty reports no nodes and no phase
 * results whatever lists were set; setters keep the references they are given.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtp.business.cumulate.trading.model.ScalableExtObj;

/**
 * Only flags and scalar fields survive Java serialization: the fields marked transient are
 * skipped, so an instance restored that way has null scheme identity and cycle data, and its node
 * and phase-result getters return empty lists.
 */
public class QuotaDataPackageStd extends ScalableExtObj implements QuotaDataPackage<QuotaDataNodeStd> {

    private static final long serialVersionUID = 1L;

    private long attPersonId;

    /**
     * Boxed, so a package may carry no quota type (null) as opposed to an id of zero.
     */
    private Long quotaTypeId;

    private transient CircleRestVo circleRestVo;

    private long attPeriodId;

    private String perAttPeriodId;

    private Date perAttBeginDate;

    private Date perAttEndDate;

    /**
     * Null until setDataNodes is called; getAllDataNodes then reports an empty list.
     */
    private transient List<QuotaDataNodeStd> dataNodes;

    private transient List<QuotaPhaseDataResult<QuotaDataNodeStd>> phaseDataResults;

    private String version;

    private LocalDate chainDate;

    private TieStatus resultStatus;

    private transient TieSchemeIdentity tieSchemeIdentity;

    private LocalDate startDate;

    private LocalDate endDate;

    /**
     * Hides the node and phase-result lists without clearing them.
     */
    private boolean emptyDataPackage;

    /**
     * Kept and returned as is; nothing here reads individual bits.
     */
    private int bitMap;

    @Override
    public List<QuotaDataNodeStd> getAllDataNodes() {
        // An empty package or unset list gives an immutable empty list; otherwise the stored list
        // itself is returned, so a caller adding a node changes this package.
        return emptyDataPackage || dataNodes == null ? Collections.emptyList() : dataNodes;
    }

    public void setDataNodes(List<QuotaDataNodeStd> dataNodes) {
        this.dataNodes = dataNodes;
    }

    @Override
    public List<QuotaPhaseDataResult<QuotaDataNodeStd>> getPhaseDataResults() {
        // Same rule as getAllDataNodes: an empty flag or a null list gives an immutable empty
        // list, otherwise the stored reference.
        return emptyDataPackage || phaseDataResults == null ? Collections.emptyList() : phaseDataResults;
    }

    public void setPhaseDataResults(List<QuotaPhaseDataResult<QuotaDataNodeStd>> phaseDataResults) {
        this.phaseDataResults = phaseDataResults;
    }

    @Override
    public void setEmptyDataPackage(boolean emptyDataPackage) {
        // Setting the flag back to false exposes the earlier lists again, since they are never
        // cleared.
        this.emptyDataPackage = emptyDataPackage;
    }

    @Override
    public int getBitMap() {
        return bitMap;
    }

    @Override
    public void setBitMap(int bitMap) {
        this.bitMap = bitMap;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getQuotaTypeId() {
        return quotaTypeId;
    }

    public void setQuotaTypeId(Long quotaTypeId) {
        this.quotaTypeId = quotaTypeId;
    }

    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }

    public void setCircleRestVo(CircleRestVo circleRestVo) {
        this.circleRestVo = circleRestVo;
    }

    public void setAttPeriodId(long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public void setPerAttPeriodId(String perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public LocalDate getChainDate() {
        return chainDate;
    }

    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    public void setResultStatus(TieStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setTieSchemeIdentity(TieSchemeIdentity tieSchemeIdentity) {
        this.tieSchemeIdentity = tieSchemeIdentity;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
