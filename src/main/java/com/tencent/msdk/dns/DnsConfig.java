/*
 * Reads one key from a properties file in the app's assets, loading the file again on every call.
 * A missing or unreadable file gives null, and so does a missing key.
 */
package com.tencent.msdk.dns;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class DnsConfig {
    // the settings file that the app ships in its assets
    static final String FILE = "dnsconfig.ini";

    static String get(Context context, String file, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(file)) {
            properties.load(in);
        } catch (IOException ex) {
            return null;
        }
        return properties.getProperty(key);
    }
}
