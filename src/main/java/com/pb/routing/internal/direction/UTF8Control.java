/*
 * Supplies one shared ResourceBundle.Control that reads properties bundles through a UTF-8 reader,
 * while any other bundle format goes to the standard control's loading.
 */
package com.pb.routing.internal.direction;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads properties resource bundles as UTF-8.
 */
final class UTF8Control extends ResourceBundle.Control {

    private static final UTF8Control INSTANCE = new UTF8Control();

    private UTF8Control() {
    }

    /** @return the control */
    static UTF8Control getInstance() {
        return INSTANCE;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        // Only the properties format is read here; class bundles and other formats keep the
        // inherited behaviour.
        if (!"java.properties".equals(format)) {
            return super.newBundle(baseName, locale, format, loader, reload);
        }
        String resource = toResourceName(toBundleName(baseName, locale), "properties");
        InputStream stream = loader.getResourceAsStream(resource);
        // A null return tells ResourceBundle that this locale has no bundle, so the lookup moves
        // on to the next candidate locale.
        if (stream == null) {
            return null;
        }
        // The try-with-resources block closes the reader, and with it the stream, after the bundle
        // has read every entry.
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new PropertyResourceBundle(reader);
        }
    }
}
