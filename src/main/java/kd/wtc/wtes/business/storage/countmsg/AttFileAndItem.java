/*
 * Serializable holder that pairs an attendance file DynamicObject with a list of item ids, a date
 * and a list of message strings. Its toString prints ten named properties of the file followed by
 * the other fields.
 */
package kd.wtc.wtes.business.storage.countmsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class AttFileAndItem implements Serializable {

    private static final long serialVersionUID = 6970734748222910255L;

    private DynamicObject attFile;

    /**
     * Starts as an empty list; the setters below replace the reference and do not copy.
     */
    private List<Long> attItemIds = new ArrayList<>();

    private Date ownDate;

    /**
     * Sized for 16 messages at first; this list is replaced by setCountMsgList, not filled.
     */
    private List<String> countMsgList = Lists.newArrayListWithExpectedSize(16);


    public DynamicObject getAttFile() {
        return attFile;
    }

    public void setAttFile(DynamicObject attFile) {
        this.attFile = attFile;
    }

    public List<Long> getAttItemIds() {
        return attItemIds;
    }

    public void setAttItemIds(List<Long> attItemIds) {
        this.attItemIds = attItemIds;
    }


    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public List<String> getCountMsgList() {
        return countMsgList;
    }

    public void setCountMsgList(List<String> countMsgList) {
        this.countMsgList = countMsgList;
    }

    @Override
    public String toString() {
        // Reads attFile directly, so calling toString before setAttFile throws
        // NullPointerException.
        StringBuilder builder = new StringBuilder();
        // Pairs are joined with no separator between them, for example org value A and position
        // value B give "org=Aposition=B".
        builder.append("org");
        builder.append("=");
        builder.append(attFile.get("org"));
        builder.append("position");
        builder.append("=");
        builder.append(attFile.get("position"));
        builder.append("job");
        builder.append("=");
        builder.append(attFile.get("job"));
        builder.append("company");
        builder.append("=");
        builder.append(attFile.get("company"));
        builder.append("affiliateadminorg");
        builder.append("=");
        builder.append(attFile.get("affiliateadminorg"));
        builder.append("adminorg");
        builder.append("=");
        builder.append(attFile.get("adminorg"));
        builder.append("agreedlocation");
        builder.append("=");
        builder.append(attFile.get("agreedlocation"));
        builder.append("empgroup");
        builder.append("=");
        builder.append(attFile.get("empgroup"));
        builder.append("dependency");
        builder.append("=");
        builder.append(attFile.get("dependency"));
        builder.append("workplace");
        builder.append("=");
        builder.append(attFile.get("workplace"));
        // The property text comes first with no comma before attItemIds; the remaining fields are
        // separated by commas.
        return "AttFileAndItem{" +
                "attFile=" + builder.toString() +
                "attItemIds=" + attItemIds +
                ", ownDate=" + ownDate +
                ", countMsgList=" + countMsgList +
                '}';
    }
}
