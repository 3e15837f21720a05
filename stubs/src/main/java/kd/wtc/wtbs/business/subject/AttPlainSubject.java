/* Stand-in for the wtbs base module: a requested calculation subject (employee + attendance file). */
package kd.wtc.wtbs.business.subject;

public class AttPlainSubject {
    private long employeeBoId;
    private long attFileBoid;

    public AttPlainSubject() {
    }

    public AttPlainSubject(long employeeBoId, long attFileBoid) {
        this.employeeBoId = employeeBoId;
        this.attFileBoid = attFileBoid;
    }

    public long getEmployeeBoId() { return employeeBoId; }
    public void setEmployeeBoId(long employeeBoId) { this.employeeBoId = employeeBoId; }
    public long getAttFileBoid() { return attFileBoid; }
    public void setAttFileBoid(long attFileBoid) { this.attFileBoid = attFileBoid; }

    @Override
    public String toString() {
        return "AttPlainSubject{employee=" + employeeBoId + ", attFileBo=" + attFileBoid + "}";
    }
}
