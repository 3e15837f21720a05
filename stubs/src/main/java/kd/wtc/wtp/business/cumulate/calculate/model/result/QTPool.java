/* Stand-in for the wtp module (kd.wtc.wtp): the stored quota line details of one attendance file and quota type. */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.ArrayList;
import java.util.List;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTPool {
    private long attFileBoId;
    private long qtTypeId;
    private List<QTLineDetail> lineDetailList = new ArrayList<>();

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public List<QTLineDetail> getLineDetailList() {
        return lineDetailList;
    }
}
