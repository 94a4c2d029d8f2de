package com.pb.routing.internal.common.dbsource.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.routing.exceptions.RoutingException;

import java.io.File;
import java.io.IOException;

/**
 * Reads JSON files into objects.
 */
public class JSONUnmarshaller {

    /**
     * One shared mapper is used, configured once before use. Unknown keys are skipped rather than
     * rejected, so files with extra keys still load.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * @param file a JSON file
     * @param type the class of the object it holds
     * @return the object
     * @throws RoutingException 4162 if the file is empty or cannot be read as that class
     */
    public Object unmarshall(File file, Class<?> type) throws RoutingException {
        try {
            Object result = MAPPER.readValue(file, type);
            // A file holding only a JSON null reads as null. It gets the same code as a parse
            // failure.
            if (result == null) {
                throw new RoutingException(4162, new Object[] {file.getAbsolutePath()});
            }
            return result;
        } catch (IOException e) {
            // The cause is kept so the parse detail is not lost behind code 4162.
            throw new RoutingException(4162, new Object[] {file.getAbsolutePath()}, e);
        }
    }
}
