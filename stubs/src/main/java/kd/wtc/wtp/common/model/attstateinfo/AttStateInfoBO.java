/* Stand-in for the wtp module (kd.wtc.wtp): one wtp_attstateinfo row: how far an attendance file is accounted, locked, stored, frozen or in error. */
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

public class AttStateInfoBO {
    private Long id;
    private Long fileBoid;
    private Date accountTo;
    private Date lockTo;
    private Date storageTo;
    private Date allowReaccountTime;
    private Date frozenStartDate;
    private Date fronzenEnDate;
    private Boolean infoExc;
    private Date excStartDate;
    private Date excEndDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFileBoid() {
        return fileBoid;
    }

    public void setFileBoid(Long fileBoid) {
        this.fileBoid = fileBoid;
    }

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Date getAllowReaccountTime() {
        return allowReaccountTime;
    }

    public void setAllowReaccountTime(Date allowReaccountTime) {
        this.allowReaccountTime = allowReaccountTime;
    }

    public Date getFrozenStartDate() {
        return frozenStartDate;
    }

    public void setFrozenStartDate(Date frozenStartDate) {
        this.frozenStartDate = frozenStartDate;
    }

    public Date getFronzenEnDate() {
        return fronzenEnDate;
    }

    public void setFronzenEnDate(Date fronzenEnDate) {
        this.fronzenEnDate = fronzenEnDate;
    }

    public Boolean getInfoExc() {
        return infoExc;
    }

    public void setInfoExc(Boolean infoExc) {
        this.infoExc = infoExc;
    }

    public Date getExcStartDate() {
        return excStartDate;
    }

    public void setExcStartDate(Date excStartDate) {
        this.excStartDate = excStartDate;
    }

    public Date getExcEndDate() {
        return excEndDate;
    }

    public void setExcEndDate(Date excEndDate) {
        this.excEndDate = excEndDate;
    }
}
