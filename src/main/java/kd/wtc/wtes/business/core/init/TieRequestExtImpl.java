/*
 * Adapts a TieRequest to the TieRequestExt and TieRequestBaseExt views. Each getter is forwarded
 * to the wrapped request with no caching, so the values always follow the request. Person ids map
 * to employee BO ids.
 */
package kd.wtc.wtes.business.core.init;

import java.time.LocalDate;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestBaseExt;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;
import kd.wtc.wtes.business.core.TieRequest;

public class TieRequestExtImpl implements TieRequestExt, TieRequestBaseExt {

    /**
     * This is not checked for null; a null request makes every getter throw.
     */
    private final TieRequest tieRequest;

    public TieRequestExtImpl(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    public List<Long> getAttPersonIds() {
        return tieRequest.getEmployeeBoIds();
    }

    @Override
    public LocalDate getStartDate() {
        return tieRequest.getStartDate();
    }

    @Override
    public LocalDate getEndDate() {
        return tieRequest.getEndDate();
    }

    public List<Long> getAttFileBoIdList() {
        return tieRequest.getAttFileBoids();
    }

    public long getTaskId() {
        return tieRequest.getTaskId();
    }

    public long getSubTaskId() {
        return tieRequest.getSubTaskId();
    }

    public String getVersion() {
        return tieRequest.getVersion();
    }
}
