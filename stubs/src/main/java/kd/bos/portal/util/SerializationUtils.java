/* Stand-in for the host platform (kd.bos): JSON deserialization, handed on to the dataentity stand-in's. */
package kd.bos.portal.util;

public class SerializationUtils {

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(json, clazz);
    }
}
