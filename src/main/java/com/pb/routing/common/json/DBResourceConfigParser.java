package com.pb.routing.common.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;

/**
 * Parses a database resources configuration file (JSON).
 */
public class DBResourceConfigParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(DBResourceConfigParser.class);

    private final File m_file;

    /**
     * @param file the configuration file
     */
    public DBResourceConfigParser(File file) {
        m_file = file;
    }

    /** @return the configuration, or null if the file cannot be read as one */
    public DBResourcesConfiguration parse() {
        try {
            // Unknown JSON properties are ignored rather than failing, so a file with extra fields
            // still parses. A new mapper is built on each call.
            return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(m_file, DBResourcesConfiguration.class);
        } catch (IOException e) {
            // Any read or parse error is logged and turned into null, so callers must check the
            // result for null.
            LOGGER.error("Error reading the database configuration " + m_file, e);
            return null;
        }
    }
}
