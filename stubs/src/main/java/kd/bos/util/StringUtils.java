/* Stand-in for the host platform (kd.bos): null-safe string tests. */
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
