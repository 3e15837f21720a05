/* Stand-in for the host platform (kd.bos): multi-language value of a stored name field. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue() {
    }
}
