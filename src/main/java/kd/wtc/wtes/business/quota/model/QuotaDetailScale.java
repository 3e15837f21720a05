/*
 * Holds one constant, DETAIL_SCALE, implicitly public, static and final.
 */
package kd.wtc.wtes.business.quota.model;

public interface QuotaDetailScale {
    /**
     * 配额计提过程中精度处理
     */
    int DETAIL_SCALE = 6;
}
