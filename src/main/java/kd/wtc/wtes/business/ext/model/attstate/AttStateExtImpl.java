/*
 * Exposes a stored attendance file state record through the AttStateExt interface by forwarding
 * every getter to the wrapped AttStateInfoBO, without converting any value. Dates come back as
 * java.util.Date exactly as the record holds them, so nulls pass straight through to the caller.
 */
package kd.wtc.wtes.business.ext.model.attstate;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attfile.AttStateExt;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * @Description 考勤档案状态
 *
 */
public class AttStateExtImpl implements AttStateExt {

    /**
     * Held by reference, so later changes to the record show through these getters. The
     * constructor does not check for null, so a null record fails only on the first getter call.
     */
    private AttStateInfoBO attStateInfoBo;

    public AttStateExtImpl(AttStateInfoBO attStateInfoBO) {
        this.attStateInfoBo = attStateInfoBO;
    }

    @Override
    public Long getId() {
        return attStateInfoBo.getId();
    }

    @Override
    public Long getFileBoId() {
        return attStateInfoBo.getFileBoid();
    }

    @Override
    public Date getAccountTo() {
        return attStateInfoBo.getAccountTo();
    }

    @Override
    public Date getLockTo() {
        return attStateInfoBo.getLockTo();
    }

    @Override
    public Date getStorageTo() {
        return attStateInfoBo.getStorageTo();
    }

    @Override
    public Date getAllowReAccountTime() {
        return attStateInfoBo.getAllowReaccountTime();
    }

    @Override
    public Date getFrozenStartDate() {
        return attStateInfoBo.getFrozenStartDate();
    }

    @Override
    public Date getFrozenEnDate() {
        return attStateInfoBo.getFronzenEnDate();
    }

    @Override
    public Boolean isExState() {
        return attStateInfoBo.getInfoExc();
    }

    @Override
    public Date getExcStartDate() {
        return attStateInfoBo.getExcStartDate();
    }

    @Override
    public Date getExcEndDate() {
        return attStateInfoBo.getExcEndDate();
    }
}
