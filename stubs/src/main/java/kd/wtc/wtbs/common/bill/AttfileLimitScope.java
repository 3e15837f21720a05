/* Stand-in for the wtbs base module: the attendance file's data a rule's limit scope is matched against (employee rows, labour relation status). */
package kd.wtc.wtbs.common.bill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AttfileLimitScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DynamicObject> employeeDys = new ArrayList<>();
    private Long laborrelstatus;
    private Long attFileVid;
    private Long attFileBoId;
    private DynamicObject attFileDy;

    public AttfileLimitScope() {
    }

    public List<DynamicObject> getEmployeeDys() {
        return employeeDys;
    }

    public void setEmployeeDys(List<DynamicObject> employeeDys) {
        this.employeeDys = employeeDys;
    }

    public Long getLaborrelstatus() {
        return laborrelstatus;
    }

    public void setLaborrelstatus(Long laborrelstatus) {
        this.laborrelstatus = laborrelstatus;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public DynamicObject getAttFileDy() {
        return attFileDy;
    }

    public void setAttFileDy(DynamicObject attFileDy) {
        this.attFileDy = attFileDy;
    }

}
