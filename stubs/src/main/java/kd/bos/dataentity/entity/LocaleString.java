/* Stand-in for the host platform (kd.bos): multi-language text; a value set without language answers every language. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString implements ILocaleString {

    public static final String DEFAULT_LANG = "zh_CN";

    private final Map<String, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String get(String lang) {
        String v = values.get(lang);
        return v != null ? v : getLocaleValue();
    }

    public void setLocaleValue(String value) {
        values.put(DEFAULT_LANG, value);
    }

    @Override
    public String getLocaleValue() {
        // Reads the zh_CN value, or else the first value stored, whatever the current language;
        // the platform's LocaleString answers for the current user's language.
        String v = values.get(DEFAULT_LANG);
        if (v == null && !values.isEmpty()) {
            v = values.values().iterator().next();
        }
        return v;
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
