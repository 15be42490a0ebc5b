/*
 * Stand-in for the outside JSON utility that the DRPS client imports, on a Jackson 1 ObjectMapper.
 */
package com.baidu.drapi.vessel.json;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JacksonUtil {

    // A whole response is first read into its base bean, so properties it lacks must not fail.
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(
            DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String obj2Str(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    public static <T> T str2Obj(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
