package com.velnotra.saltlakecomiccon.utils;

import java.net.URI;

public class Constants {

    /**
     * Root of the event's images; EventStyle sets it from the style's base_image_url. The built-in
     * root goes through the server setting, as every fixed address does.
     */
    public static String BASE_IMAGE_URL = serverURL("https://images.example");

    /**
     * The JVM system property that names the server replacing every fixed address, such as
     * "http://127.0.0.1:8123". Unset, addresses stay as written.
     */
    public static final String SERVER_PROPERTY = "gather.server";

    /**
     * Returns url with its scheme, host and port taken from the server property when that is
     * set; a null url, or one without a host, is returned unchanged.
     */
    public static String serverURL(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) return url;
        URI uri = URI.create(url.replace(" ", "%20").replace("|", "%7C"));
        if (uri.getHost() == null) return url;
        String rest = url.substring(url.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
        return server.replaceAll("/+$", "") + rest;
    }
}
