// Stand-in for the outside library simplenetworking (class com.kr4.simplenetworking.JSONNetworkLoader),
// which no registry serves. Written for this project from its callers, with only the members they use.
package com.kr4.simplenetworking;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.kr4.simplenetworking.listener.JSONNetworkListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs HTTP requests one after another on a background thread, parses each body with Gson and
 * hands the result, on the main thread, to the registered listeners whose container tag equals
 * the request's tag. The URL is used exactly as given.
 */
public class JSONNetworkLoader {

    private static JSONNetworkLoader instance;

    private final List<JSONNetworkListener> listeners = new ArrayList<JSONNetworkListener>();
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "JSONNetworkLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized JSONNetworkLoader getInstance() {
        if (instance == null)
            instance = new JSONNetworkLoader();
        return instance;
    }

    /**
     * Registering a listener that is already registered changes nothing, so it is told once.
     */
    public void registerListener(JSONNetworkListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void unregisterListener(JSONNetworkListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void executeGet(String tag, String requestId, String url) {
        execute(tag, requestId, url, null, Object.class);
    }

    /**
     * The body is parsed to the given type.
     */
    public void executeGet(String tag, String requestId, String url, Type type) {
        execute(tag, requestId, url, null, type);
    }

    /**
     * Sends the form URL-encoded in the body of a POST.
     */
    public void executePost(String tag, String requestId, String url, Map<String, String> form) {
        execute(tag, requestId, url, form, Object.class);
    }

    private void execute(final String tag, final String requestId, final String url,
                         final Map<String, String> form, final Type type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try {
                        if (form != null) {
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            OutputStream out = connection.getOutputStream();
                            out.write(encodeForm(form).getBytes("UTF-8"));
                            out.close();
                        }
                        int status = connection.getResponseCode();
                        if (status >= 400)
                            error = "HTTP " + status + " " + connection.getResponseMessage();
                        else
                            data = gson.fromJson(readBody(connection.getInputStream()), type);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                deliver(tag, requestId, data, error);
            }
        });
    }

    private void deliver(final String tag, final String requestId, final Object data, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A copy, so a listener may register or unregister while being told.
                List<JSONNetworkListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<JSONNetworkListener>(listeners);
                }
                for (JSONNetworkListener listener : targets) {
                    if (tag == null ? listener.getContainerTag() != null : !tag.equals(listener.getContainerTag()))
                        continue;
                    if (error != null)
                        listener.JSONError(requestId, error);
                    else
                        listener.JSONLoaded(requestId, data);
                }
            }
        });
    }

    private static String encodeForm(Map<String, String> form) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
