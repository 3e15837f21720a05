/* Stand-in for the wtbs base module: a node of a calculation report tree; the engine only passes it along. */
package kd.wtc.wtbs.business.report.calreport;

public class ReportNode {
}
