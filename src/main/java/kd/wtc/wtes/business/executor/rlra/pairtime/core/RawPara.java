/*
 * Input of one day's split into time buckets: the day (caculDate), the roster of that day, the
 * person's logic cards of that day and the attendance mode.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.Roster;

public class RawPara {

    public final Date caculDate;

    public final Roster roster;

    public final List<LogicCard> logicCardDataList;

    public final AttModeEnum attMode;

    public RawPara(Date caculDate, Roster roster, List<LogicCard> logicCardDataList, AttModeEnum attMode) {
        this.caculDate = caculDate;
        this.roster = roster;
        this.logicCardDataList = logicCardDataList;
        this.attMode = attMode;
    }

    public Roster getRoster() {
        return roster;
    }

    public List<LogicCard> getLogicCardDataList() {
        return logicCardDataList;
    }
}
