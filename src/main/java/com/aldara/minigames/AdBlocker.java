package com.aldara.minigames;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad-host filter for page resources. The hosts come from the asset ad_hosts.txt, one a line; a URL
 * is an ad when its host, or a domain above it, is listed.
 */
public class AdBlocker {
    private static final String AD_HOSTS_FILE = "ad_hosts.txt";
    private static final Set<String> AD_HOSTS = new HashSet<>();
    private static final AdBlocker INSTANCE = new AdBlocker();
    /**
     * Set once the list is read, so a recreated activity does not read it again.
     */
    public static boolean enableBlocker = false;

    public static AdBlocker getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(AD_HOSTS_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    AD_HOSTS.add(line.trim());
                }
            }
            enableBlocker = true;
        } catch (IOException e) {
            Log.e("miniGamesApp", "AdBlocker: " + e);
        }
    }

    public static boolean isAd(String url) {
        String host = Uri.parse(url).getHost();
        while (host != null) {
            if (AD_HOSTS.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return false;
    }

    public static WebResourceResponse createEmptyResource() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
