/* Stand-in for the HR base platform (kd.hr.hbp): JSON text to a typed object through fastjson. */
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    /** Parses json into clazz (properties the class lacks are skipped); a parse failure is an IOException. */
    public static <T> T cast(String json, Class<T> clazz, boolean ignoreUnknown) throws IOException {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
