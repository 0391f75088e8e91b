package com.tencent.msdk.dns;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class a {
    // the settings file that the app ships in its assets
    static final String a = "dnsconfig.ini";

    static String a(Context context, String file, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(file)) {
            properties.load(in);
        } catch (IOException ex) {
            return null;
        }
        return properties.getProperty(key);
    }
}
