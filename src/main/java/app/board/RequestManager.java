/*
 * Lazily created singleton that owns one Volley request queue. getInstance keeps the context from
 * its first call and ignores the context on later calls. addToRequestQueue passes each request to
 * that queue, which is created from the application context on first use.
 */
package app.board;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private Context context;
    private RequestQueue requestQueue;
    private static RequestManager instance;

    private RequestManager(Context context) {
        this.context = context;
        this.requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Returns null when creating the queue throws, for example when the stored context is null.
     */
    public RequestQueue getRequestQueue() {
        try {
            DebugLog.logInfo("NotificationRequestSingleton getRequestQueue (requestQueue == null)? " + (requestQueue == null));
            DebugLog.logInfo("NotificationRequestSingleton getRequestQueue (ctx == null)? " + (context == null));
            if (requestQueue == null) {
                // this must be the application context!!!
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }

            return requestQueue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
