/* Stand-in for the wtbs base module: an immutable key/value pair (the platform's kd.bos.dataentity.Tuple). */
package kd.wtc.wtbs.common.util;

public class Tuple<K, V> extends kd.bos.dataentity.Tuple<K, V> {

    private static final long serialVersionUID = 1L;

    public Tuple(K key, V value) {
        super(key, value);
    }
}
