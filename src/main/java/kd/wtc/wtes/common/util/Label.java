/*
 * Immutable ILabel; two labels are equal when key and value are equal.
 */
package kd.wtc.wtes.common.util;

import java.io.Serializable;
import java.util.Objects;

public final class Label implements ILabel, Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;

    /**
     * Instances come only from of, which passes null key or value through unchecked.
     */
    private Label(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static Label of(String key, String value) {
        return new Label(key, value);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and any other ILabel implementation, even one with the same key
        // and value.
        if (!(o instanceof Label)) {
            return false;
        }
        Label other = (Label) o;
        // Objects.equals treats two nulls as equal, and hashCode uses the same two fields, so
        // equal labels collapse to one entry in a LabelSet.
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        // A null key or value prints as "null", e.g. "null=x".
        return key + "=" + value;
    }
}
