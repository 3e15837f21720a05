/* Stand-in for the wtbs base module: which data rows a rule condition matched. */
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.ArrayList;
import java.util.List;

public class JudgeResult {
    private final List<Long> allMatched = new ArrayList<>(4);
    private final List<Long> notMatched = new ArrayList<>(4);

    public List<Long> getAllMatched() { return allMatched; }
    public List<Long> getNotMatched() { return notMatched; }

    /** Whether at least one row matched. */
    public boolean isMatched() {
        return !allMatched.isEmpty();
    }

    @Override
    public String toString() {
        return "JudgeResult{matched=" + allMatched + ", notMatched=" + notMatched + "}";
    }
}
