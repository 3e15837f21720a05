/* Stand-in for the extension SDK (kd.sdk.wtc): one result row handed to save plugins; fields on the black list cannot be changed. */
package kd.sdk.wtc.wtes.business.tie.persistent.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class TieDataResultExt {
    private final Set<String> blackList;
    private final DynamicObject data;

    public TieDataResultExt(Set<String> blackList, DynamicObject data) {
        this.blackList = blackList;
        this.data = data;
    }

    public Object get(String field) {
        return data.get(field);
    }

    /** Writes the field into the row; a black-listed field throws IllegalArgumentException. */
    public void set(String field, Object value) {
        if (blackList != null && blackList.contains(field)) {
            throw new IllegalArgumentException("field " + field + " of the result row cannot be changed");
        }
        data.set(field, value);
    }

    public Set<String> getBlackList() {
        return blackList;
    }
}
