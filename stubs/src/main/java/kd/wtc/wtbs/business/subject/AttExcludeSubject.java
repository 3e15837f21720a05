/* Stand-in for the wtbs base module: an attendance file left out of a calculation, with the reason. */
package kd.wtc.wtbs.business.subject;

public class AttExcludeSubject {
    private final long employeeBoId;
    private final long attFileBoid;
    private String exCode;
    private final String exMsg;

    public AttExcludeSubject(Long employeeBoId, Long attFileBoid, String exMsg) {
        this.employeeBoId = employeeBoId == null ? 0L : employeeBoId;
        this.attFileBoid = attFileBoid == null ? 0L : attFileBoid;
        this.exMsg = exMsg;
    }

    public long getEmployeeBoId() { return employeeBoId; }
    public long getAttFileBoid() { return attFileBoid; }
    public String getExCode() { return exCode; }
    public String getExMsg() { return exMsg; }

    @Override
    public String toString() {
        return "AttExcludeSubject{employee=" + employeeBoId + ", attFileBo=" + attFileBoid + ", msg=" + exMsg + "}";
    }
}
