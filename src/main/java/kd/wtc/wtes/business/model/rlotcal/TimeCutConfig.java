/*
 * One row of a time cut (wtp_timecut): the fixed times at which overtime is cut, the date-range
 * conditions for the day before, the day itself and the day after, and whether (and into which
 * item) the cut part is counted.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.common.model.common.Fixtimeentity;
import kd.wtc.wtes.business.model.access.AccessDto;

public class TimeCutConfig implements Serializable {

    private static final long serialVersionUID = 1183264480379417165L;

    private final List<Fixtimeentity> fixtimeentitys;

    private final AccessDto preDateConditionAccessDto;

    private final AccessDto dateConditionAccessDto;

    private final AccessDto afterDateConditionAccessDto;

    private final boolean iscutattitem;

    private final Long cutattitem;

    public TimeCutConfig(List<Fixtimeentity> fixtimeentitys, AccessDto preDateConditionAccessDto,
                         AccessDto dateConditionAccessDto, AccessDto afterDateConditionAccessDto,
                         boolean iscutattitem, Long cutattitem) {
        this.fixtimeentitys = fixtimeentitys == null ? Collections.emptyList() : fixtimeentitys;
        this.preDateConditionAccessDto = preDateConditionAccessDto;
        this.dateConditionAccessDto = dateConditionAccessDto;
        this.afterDateConditionAccessDto = afterDateConditionAccessDto;
        this.iscutattitem = iscutattitem;
        this.cutattitem = cutattitem;
    }

    public List<Fixtimeentity> getFixtimeentitys() {
        return fixtimeentitys;
    }

    public AccessDto getPreDateConditionAccessDto() {
        return preDateConditionAccessDto;
    }

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public AccessDto getAfterDateConditionAccessDto() {
        return afterDateConditionAccessDto;
    }

    public boolean isIscutattitem() {
        return iscutattitem;
    }

    public Long getCutattitem() {
        return cutattitem;
    }
}
