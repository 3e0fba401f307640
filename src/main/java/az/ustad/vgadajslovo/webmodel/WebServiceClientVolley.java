/*
 * Each web-service call is sent as a POST of Gson-made JSON to the base URL in UtilHelper.settings
 * joined with the call's name. The reply body is parsed into the given reply class. The public
 * methods only name the endpoint and the types; Send builds a GsonRequest and adds it to one
 * lazily created Volley queue shared by all instances. Volley runs parseNetworkResponse off the
 * main thread and calls deliverResponse or the error listener on it, and a reply that fails to
 * parse reaches the error listener as a ParseError.
 */
package az.ustad.vgadajslovo.webmodel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import az.ustad.vgadajslovo.Service.UtilHelper;

/**
 * Client of the game's web service: each call POSTs its request as JSON to
 * settings.WebServiceUrl + the call's name and hands the JSON reply, read into the reply class,
 * to the listener (on the main thread); a failed call goes to the error listener.
 */
public class WebServiceClientVolley {
    /**
     * Static, so every client instance shares one queue; it is created on the first send from
     * UtilHelper.context, which must already be set.
     */
    private static RequestQueue requestQueue;
    private static final Gson gson = new Gson();

    public void addScore(PwmReqAddScore req, Response.Listener<PwmRespAddScore> listener, Response.ErrorListener errorListener) {
        Send("addScore", req, PwmRespAddScore.class, listener, errorListener);
    }

    public void addDuelScore(PwmReqAddDuelScore req, Response.Listener<PwmRespAddDuelScore> listener, Response.ErrorListener errorListener) {
        Send("addDuelScore", req, PwmRespAddDuelScore.class, listener, errorListener);
    }

    public void addQuizReview(PwmReqAddQuizReview req, Response.Listener<PwmRespAddQuizReview> listener, Response.ErrorListener errorListener) {
        Send("addQuizReview", req, PwmRespAddQuizReview.class, listener, errorListener);
    }

    public void getScorePosition(PwmReqGetTopRating req, Response.Listener<PwmRespGetScorePosition> listener, Response.ErrorListener errorListener) {
        Send("getScorePosition", req, PwmRespGetScorePosition.class, listener, errorListener);
    }

    /**
     * There is no request class for this call; a one-property JsonObject serializes to a body such
     * as {"UserId":42}.
     */
    public void getUserDuelStats(int userId, Response.Listener<PwmRespAddDuelScore> listener, Response.ErrorListener errorListener) {
        JsonObject req = new JsonObject();
        req.addProperty("UserId", userId);
        Send("getUserDuelStats", req, PwmRespAddDuelScore.class, listener, errorListener);
    }

    private static <T> void Send(String endpoint, Object req, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The endpoint is appended directly, so the base URL must end with '/': a base ending in
        // '/' plus "addScore" gives base/addScore.
        GetRequestQueue().add(new GsonRequest<T>(UtilHelper.settings.WebServiceUrl + endpoint, gson.toJson(req), type, listener, errorListener));
    }

    /**
     * Synchronized, so two threads sending at once cannot create two queues.
     */
    private static synchronized RequestQueue GetRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(UtilHelper.context);
        return requestQueue;
    }

    private static class GsonRequest<T> extends Request<T> {
        private final String body;
        private final Class<T> type;
        private final Response.Listener<T> listener;

        GsonRequest(String url, String body, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.body = body;
            this.type = type;
            this.listener = listener;
            // A server that is down fails at once instead of after retries.
            setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1f));
            // POSTs share a URL with different bodies: never answer one from the cache.
            setShouldCache(false);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The whole body is decoded as UTF-8 whatever charset the response declares; Gson
                // returns null for an empty body, and that null is delivered as a success.
                T result = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), type);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any parse failure, such as malformed JSON, becomes a ParseError for the error
                // listener rather than an exception on Volley's thread.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            listener.onResponse(response);
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return body.getBytes(StandardCharsets.UTF_8);
        }
    }
}
