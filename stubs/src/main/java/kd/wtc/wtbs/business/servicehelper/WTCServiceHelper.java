/*
 * Stand-in for the wtbs base module: calls a service of another cloud app. The rule engine
 * (brm/IBRMRuleService) is served by BrmRuleEngineStandIn; any other service raises an exception.
 */
package kd.wtc.wtbs.business.servicehelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WTCServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>(4);

    static {
        SERVICES.put("brm/IBRMRuleService", new BrmRuleEngineStandIn());
    }

    private WTCServiceHelper() {
    }

    /** Invokes the public method of the registered service whose name and argument count match. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalStateException("service not available: " + appId + "/" + serviceName);
        }
        Object[] params = args == null ? new Object[0] : args;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("service call failed: " + serviceName + "." + methodName, e);
                }
            }
        }
        throw new IllegalStateException("no method " + methodName + " on " + serviceName);
    }
}
