/* Stand-in for the wtbs base module: the calculation-report switches of one run; the engine only passes it along. */
package kd.wtc.wtbs.business.calreport;

public class CalReportParaHolder {
}
