/* Stand-in for the wtbs base module: a node of a calculation report tree (name, values, children). */
package kd.wtc.wtbs.business.report.calreport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportNode {
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>(8);
    private final List<ReportNode> children = new ArrayList<>(4);

    public ReportNode(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Map<String, Object> getValues() { return values; }
    public List<ReportNode> getChildren() { return children; }

    public ReportNode put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public ReportNode addChild(String childName) {
        ReportNode child = new ReportNode(childName);
        children.add(child);
        return child;
    }
}
