/* Stand-in for the extension SDK (kd.sdk.wtc): event of the overtime bill query: extra fields first, then the loaded bills a plugin may filter. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

public class OnBuildOTListQueryEventArgs extends OnBuildBillListQueryEventArgs {

    public OnBuildOTListQueryEventArgs(String queryProperties) {
        super(queryProperties);
    }
}
