/*
 * Insertion-ordered set of labels with lookup of a label's value by key. When several labels
 * share a key, getValue returns the one added first.
 */
package kd.wtc.wtes.common.util;

import java.util.LinkedHashSet;

public class LabelSet<T extends ILabel> extends LinkedHashSet<T> {

    private static final long serialVersionUID = 1L;

    public String getValue(String key) {
        for (T label : this) {
            if (key.equals(label.getKey())) {
                return label.getValue();
            }
        }
        return null;
    }
}
