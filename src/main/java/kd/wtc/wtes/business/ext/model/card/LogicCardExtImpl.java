/*
 * Adapts a logic card record to LogicCardExt. The card's extension attributes go to the
 * AbstractDataAttributeExtendable base, and each getter reads straight from the wrapped LogicCard.
 */
package kd.wtc.wtes.business.ext.model.card;

import java.time.LocalDateTime;

import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.wtc.wtes.business.ext.common.AbstractDataAttributeExtendable;
import kd.wtc.wtes.business.model.LogicCard;

/**
 * @Description 逻辑打卡记录
 *
 */
public class LogicCardExtImpl extends AbstractDataAttributeExtendable implements LogicCardExt {

    private LogicCard logicCard;

    public LogicCardExtImpl(LogicCard logicCard) {
        // Reading getExtAttribute in the super call means a null card fails at construction rather
        // than at a later getter.
        super(logicCard.getExtAttribute());

        this.logicCard = logicCard;
    }


    @Override
    public long getAttPersonId() {
        return logicCard.getAttPersonId();
    }

    @Override
    public LocalDateTime getEffectiveCardPoint() {
        return logicCard.getEffectiveCardPoint();
    }

    @Override
    public LocalDateTime getCardPointSupposed() {
        return logicCard.getCardPointSupposed();
    }

    @Override
    public Long getTimeZoneId() {
        return logicCard.getTimeZoneId();
    }

    @Override
    public int getTimeDiff() {
        return logicCard.getTimeDiff();
    }

    @Override
    public int getSeq() {
        return logicCard.getSeq();
    }

}
