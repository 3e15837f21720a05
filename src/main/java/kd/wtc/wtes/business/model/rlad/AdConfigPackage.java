/*
 * The count settings of a supplementary-card rule (wtp_countset): the limit type, the limit for
 * all cards and the limits per reason.
 */
package kd.wtc.wtes.business.model.rlad;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Mutable holder filled through its setters after the no-argument constructor; every field except
 * the reason list starts at zero or null.
 */
public class AdConfigPackage implements Serializable {

    private static final long serialVersionUID = 4781392765018361022L;

    private long id;
    private String number;
    private String limitType;
    private AdConfigDetailPackage adConfigByCardPackage;
    /**
     * Starts as an immutable empty list, so reading it before the setter runs gives no reasons
     * rather than null, but adding to it throws UnsupportedOperationException.
     */
    private List<AdConfigDetailPackage> adConfigByReasonPackageList = Collections.emptyList();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLimitType() {
        return limitType;
    }

    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    public AdConfigDetailPackage getAdConfigByCardPackage() {
        return adConfigByCardPackage;
    }

    public void setAdConfigByCardPackage(AdConfigDetailPackage adConfigByCardPackage) {
        this.adConfigByCardPackage = adConfigByCardPackage;
    }

    public List<AdConfigDetailPackage> getAdConfigByReasonPackageList() {
        return adConfigByReasonPackageList;
    }

    /**
     * The list passed in is stored as is; passing null replaces the empty default, and the getter
     * then returns null.
     */
    public void setAdConfigByReasonPackageList(List<AdConfigDetailPackage> adConfigByReasonPackageList) {
        this.adConfigByReasonPackageList = adConfigByReasonPackageList;
    }
}
