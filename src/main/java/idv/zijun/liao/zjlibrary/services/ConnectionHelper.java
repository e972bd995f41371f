/*
 * Sends GET and POST requests through Volley and hands each reply to a ConnectionActions: the
 * response body, minus a leading BOM, goes to onResponse and a failure goes to onError as the
 * VolleyError's text. Each request method builds a StringRequest, optionally sets a retry policy,
 * and adds it to the shared queue, whose callbacks Volley delivers on the main thread by default.
 * POST bodies come from actions.setParams when Volley builds the request body.
 */
package idv.zijun.liao.zjlibrary.services;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import idv.zijun.liao.zjlibrary.ZJLib;

import java.util.Map;

/**
 * Volley wrapper. All calls share one RequestQueue built from ZJLib.getContext(), so ZJLib.install
 * must run first.
 */
public class ConnectionHelper {
    /**
     * Compared with the start of every response; on a match substring(3) removes exactly these
     * three characters.
     */
    public static final String BOM = "\u00ef\u00bb\u00bf";
    public static final int DEFAULT_RETRY = 1;
    private static RequestQueue queue;
    /**
     * The context the queue was built from, kept to notice when ZJLib hands out a different one.
     */
    private static Context queueContext;

    /**
     * The shared queue, made anew (and the old one stopped) only when ZJLib holds another context.
     */
    private static synchronized RequestQueue getQueue() {
        Context context = ZJLib.getContext();
        // Compared by reference, so the same application context keeps reusing one queue.
        if (queue == null || queueContext != context) {
            if (queue != null)
                queue.stop();
            queue = Volley.newRequestQueue(context);
            queueContext = context;
        }
        return queue;
    }

    public void get(String url, @NonNull ConnectionActions actions) {
        RequestQueue queue = getQueue();
        // The constructor without a method argument sends GET, and Volley's default retry policy
        // applies.
        StringRequest request = new StringRequest(url,
                response -> deliverGetResponse(actions, response),
                error -> deliverGetError(actions, error));

        queue.add(request);
    }

    private static void deliverGetResponse(@NonNull ConnectionActions actions, String response) {
        // Example: a body of the BOM followed by {} reaches onResponse as {}.
        actions.onResponse((response.startsWith(BOM)) ? response.substring(3) : response);
    }

    private static void deliverGetError(@NonNull ConnectionActions actions, VolleyError error) {
        // Throwable.toString gives the error's class name, plus its message when there is one.
        actions.onError(error.toString());
    }

    /**
     * timeoutSeconds becomes DefaultRetryPolicy's initial timeout in milliseconds. retryCount
     * sets the extra attempts, with the default backoff multiplier.
     */
    public void get(String url, @NonNull ConnectionActions actions, int timeoutSeconds, int retryCount) {
        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(url,
                response -> deliverRetryGetResponse(actions, response),
                error -> deliverRetryGetError(actions, error));
        // Seconds become milliseconds, so 5 gives 5000 ms; with the default multiplier of 1 each
        // retry doubles the timeout, 5000 then 10000. Values above 2147483 seconds overflow int.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutSeconds * 1000, retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    private static void deliverRetryGetResponse(@NonNull ConnectionActions actions, String response) {
        actions.onResponse((response.startsWith(BOM)) ? response.substring(3) : response);
    }

    private static void deliverRetryGetError(@NonNull ConnectionActions actions, VolleyError error) {
        actions.onError(error.toString());
    }

    public void post(String url, @NonNull ConnectionActions actions) {
        RequestQueue queue = getQueue();
        // Anonymous subclass so getParams can defer to the caller's ConnectionActions.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> deliverPostResponse(actions, response),
                error -> deliverPostError(actions, error)) {
            @Override
            protected Map<String, String> getParams() {
                // Called by Volley while building the body, not when post runs; a null map, the
                // default of setParams, sends an empty body.
                return actions.setParams();
            }
        };

        queue.add(request);
    }

    private static void deliverPostResponse(@NonNull ConnectionActions actions, String response) {
        actions.onResponse((response.startsWith(BOM)) ? response.substring(3) : response);
    }

    private static void deliverPostError(@NonNull ConnectionActions actions, VolleyError error) {
        actions.onError(error.toString());
    }

    public void post(String url, @NonNull ConnectionActions actions, int timeoutSeconds, int retryCount) {
        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> deliverRetryPostResponse(actions, response),
                error -> deliverRetryPostError(actions, error)) {
            @Override
            protected Map<String, String> getParams() {
                return actions.setParams();
            }
        };
        // Same seconds-to-milliseconds conversion and retry count as the timed get.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutSeconds * 1000, retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    private static void deliverRetryPostResponse(@NonNull ConnectionActions actions, String response) {
        actions.onResponse((response.startsWith(BOM)) ? response.substring(3) : response);
    }

    private static void deliverRetryPostError(@NonNull ConnectionActions actions, VolleyError error) {
        actions.onError(error.toString());
    }
}
