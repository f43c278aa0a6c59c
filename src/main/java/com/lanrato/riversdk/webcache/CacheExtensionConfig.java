package com.lanrato.riversdk.webcache;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions of the static web resources that may be served from the device: scripts,
 * style sheets, images and fonts. Pages (html) are not in it; they are cached only when the
 * server lists them.
 */
public class CacheExtensionConfig {

    /**
     * Stored lower-case; canCache lowers its input with Locale.ROOT so that "PNG" matches under
     * any device locale.
     */
    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig() {
        String[] defaults = {"js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "svg", "ico",
                "woff", "woff2", "ttf", "otf", "eot"};
        for (String extension : defaults) {
            extensions.add(extension);
        }
    }

    /**
     * Whether a resource with this extension (without the dot, any case) may be cached.
     */
    public boolean canCache(String extension) {
        // Takes the bare extension: ".js" or "" gives false, as does null.
        return extension != null && extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
