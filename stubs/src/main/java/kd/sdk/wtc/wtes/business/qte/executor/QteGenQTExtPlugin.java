/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hooks run after each quota generation step; a hook may edit or append the QuotaDetail list of its event. */
package kd.sdk.wtc.wtes.business.qte.executor;

public interface QteGenQTExtPlugin {
    default void afterStandardGen(AfterQteGenQTEventArgs event) {
    }

    default void afterUseGen(AfterQteGenQTEventArgs event) {
    }

    default void afterInOutGen(AfterQteGenQTEventArgs event) {
    }

    default void afterQualificationGen(AfterQteGenQTEventArgs event) {
    }

    default void afterUseQlGen(AfterQteGenQTEventArgs event) {
    }

    default void afterOverdrawGen(AfterQteGenQTEventArgs event) {
    }

    default void afterOverdrawQlGen(AfterQteGenQTEventArgs event) {
    }

    default void afterDetailAjust(AfterQteGenQTEventArgs event) {
    }

    default void afterDetailDeduct(AfterQteGenQTEventArgs event) {
    }

    default void afterCarryDwonQlGen(AfterQteGenQTEventArgs event) {
    }
}
