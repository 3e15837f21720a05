/*
 * Extension view of an attendance item definition: its business id, and the wrapped AttItemSpec
 * itself, which ContextExtUtil reads back when a plugin returns item values.
 */
package kd.wtc.wtes.business.ext.model.attitem;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.wtc.wtes.business.model.AttItemSpec;

public class AttItemSpecExtImpl implements AttItemSpecExt {

    private final AttItemSpec attItemSpec;

    public AttItemSpecExtImpl(AttItemSpec attItemSpec) {
        this.attItemSpec = attItemSpec;
    }

    @Override
    public long getBid() {
        return attItemSpec.getBid();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getInstance() {
        return (T) attItemSpec;
    }
}
