/*
 * Holds one shared Jackson mapper that reads java.time values and skips JSON properties the target
 * class lacks.
 */
package org.jalrenor.mc.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import lombok.experimental.UtilityClass;

@UtilityClass
public class ObjectMappers {

    /**
     * Created once; every objectMapper() call returns this instance, so reconfiguring it affects
     * every caller.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper objectMapper() {
        return OBJECT_MAPPER;
    }
}
