/*
 * Holds version ids for one attendance file (position, job, company, admin org and affiliate admin
 * org) plus its assignment, empposorgrel and isprimary values. makeAttFileAndItemList builds one
 * per attfilevid from the first detail row, and makeData copies the values onto each count-message
 * record. It has no setters, so values are fixed at construction.
 */
package kd.wtc.wtes.business.storage.countmsg;

public class ExtendAttr {
    private Long positionvid;
    private Long jobvid;
    private Long companyvid;
    private Long adminorgvid;
    private Long affiliateadminorgvid;
    private Long assignment;
    private Long empposorgrel;
    private Boolean isprimary;

    /**
     * This form leaves assignment, empposorgrel and isprimary null.
     */
    public ExtendAttr(Long positionvid, Long jobvid, Long companyvid, Long adminorgvid, Long affiliateadminorgvid) {
        this.positionvid = positionvid;
        this.jobvid = jobvid;
        this.companyvid = companyvid;
        this.adminorgvid = adminorgvid;
        this.affiliateadminorgvid = affiliateadminorgvid;
    }

    /**
     * The form CountMsgService uses; its fourth argument receives departmentvid, which makeData
     * writes to adminorgvid.
     */
    public ExtendAttr(Long positionvid, Long jobvid, Long companyvid, Long adminorgvid, Long affiliateadminorgvid,
                      Long assignment, Long empposorgrel, Boolean isprimary) {
        this.positionvid = positionvid;
        this.jobvid = jobvid;
        this.companyvid = companyvid;
        this.adminorgvid = adminorgvid;
        this.affiliateadminorgvid = affiliateadminorgvid;
        this.assignment = assignment;
        this.empposorgrel = empposorgrel;
        this.isprimary = isprimary;
    }

    public Long getPositionvid() {
        return positionvid;
    }

    public Long getJobvid() {
        return jobvid;
    }

    public Long getCompanyvid() {
        return companyvid;
    }

    public Long getAdminorgvid() {
        return adminorgvid;
    }

    public Long getAffiliateadminorgvid() {
        return affiliateadminorgvid;
    }

    public Long getAssignment() {
        return assignment;
    }

    public Long getEmpposorgrel() {
        return empposorgrel;
    }

    public Boolean getIsprimary() {
        return isprimary;
    }
}
