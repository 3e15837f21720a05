/* Stand-in for the host platform (kd.bos): JSON (de)serialization through fastjson; DynamicObjects become nested maps. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        if (obj instanceof DynamicObject) {
            obj = InMemoryStore.toJsonMap((DynamicObject) obj);
        }
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }
}
