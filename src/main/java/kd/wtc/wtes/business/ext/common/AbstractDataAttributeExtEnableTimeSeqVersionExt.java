/*
 * Base of the extension views of time-sequenced models that also carry dynamic attributes (such
 * as the attendance file): the TimeSeqInfo plus the attribute map (never null).
 */
package kd.wtc.wtes.business.ext.common;

import java.util.Collections;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

public abstract class AbstractDataAttributeExtEnableTimeSeqVersionExt extends AbstractTimeSeqVersionExt {

    private final Map<String, Object> dataAttribute;

    protected AbstractDataAttributeExtEnableTimeSeqVersionExt(Map<String, Object> dataAttribute, TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
        this.dataAttribute = dataAttribute == null ? Collections.emptyMap() : dataAttribute;
    }

}
