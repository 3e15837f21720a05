/* Stand-in for the HR base platform (kd.hr.hbp): a row as JSON text (nested rows and entries included). */
package kd.hr.hbp.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;

public final class DynamicObjectJsonSerializer {

    private DynamicObjectJsonSerializer() {
    }

    public static String convertDynamicObjectToJson(DynamicObject row) {
        if (row == null) {
            return null;
        }
        return JSON.toJSONString(InMemoryStore.toJsonMap(row), SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
    }
}
