/*
 * What an adjustment of quota details names: the attendance file, quota type, cycle and period
 * number, the quota detail it adjusts and that detail's source. Adjustments are matched to generated
 * details by these fields.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

public class QTAdjustDetailInfo {

    private Long attFileBoId;

    private Long qttype;

    private Long periodCircle;

    private Long periodNum;

    private Long qtDetailId;

    private String source;

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getQttype() {
        return qttype;
    }

    public void setQttype(Long qttype) {
        this.qttype = qttype;
    }

    public Long getPeriodCircle() {
        return periodCircle;
    }

    public void setPeriodCircle(Long periodCircle) {
        this.periodCircle = periodCircle;
    }

    public Long getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Long periodNum) {
        this.periodNum = periodNum;
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public void setQtDetailId(Long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
