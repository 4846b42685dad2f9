/*
 * Holds one error report as public mutable fields with defaults and turns it into nested JSON. The
 * top level has xReqId, category, context, error, sessionId and type, and context holds module,
 * content, device, user and data. Each nested class builds its own JSONObject, and its parent
 * embeds the result. Because putOpt skips null values, null fields such as sessionId, the error
 * url and context data are left out of the output instead of being written as JSON null.
 */
package com.vallenex.android.third_party.loggly;

import org.json.JSONException;
import org.json.JSONObject;

class LogglyModel {

    /**
     * The default ID carries -1 where a version would go. LogglyClientImpl overwrites it before
     * sending.
     */
    public String xReqId = "and--1-" + System.currentTimeMillis();
    public String category = "APP_ERROR_PLAYER";
    public LogContext logContext = new LogContext();
    public Error error = new Error();
    /**
     * Null by default, so the key is absent from the JSON unless set.
     */
    public String sessionId = null;
    public String type = "ERROR";

    /**
     * Declared to throw JSONException because putOpt does; LogglyClientImpl catches it and reports
     * failure.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("xReqId", xReqId);
        json.putOpt("category", category);
        json.putOpt("context", logContext.toJson());
        json.putOpt("error", error.toJson());
        json.putOpt("sessionId", sessionId);
        json.putOpt("type", type);
        return json;
    }

    /**
     * A non-static inner class, so each Error is bound to its enclosing LogglyModel, as the field
     * initialiser creates it.
     */
    public class Error {

        public String code = "";
        public String level = "";
        public String type = "";
        /**
         * Null by default and never set by LogglyClientImpl, so url is normally omitted.
         */
        public String url = null;

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.putOpt("code", code);
            json.putOpt("level", level);
            json.putOpt("type", type);
            json.putOpt("url", url);
            return json;
        }
    }

    /**
     * LogContext and its nested classes are inner classes, created through enclosing instances by
     * the field initialisers.
     */
    public class LogContext {
        public String module = "";
        public Content content = new Content();
        public Device device = new Device();
        public User user = new User();
        /**
         * Left null, so data is dropped from the context JSON.
         */
        public JSONObject data = null;

        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            jsonObject.putOpt("module", module);
            jsonObject.putOpt("content", content.toJson());
            jsonObject.putOpt("device", device.toJson());
            jsonObject.putOpt("user", user.toJson());
            jsonObject.putOpt("data", data);

            return jsonObject;
        }

        public class User {
            public String customerId = "";
            public String username = "";

            public JSONObject toJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();

                jsonObject.putOpt("customerId", customerId);
                jsonObject.putOpt("username", username);

                return jsonObject;
            }
        }

        public class Device {
            public String device = "android";
            public String deviceId = "";
            /**
             * Always sent as Initialized, since LogglyClientImpl never changes it.
             */
            public String playerState = "Initialized";
            public String playerVersion = "";
            public String version = "";

            public JSONObject toJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();

                jsonObject.putOpt("device", device);
                jsonObject.putOpt("deviceId", deviceId);
                jsonObject.putOpt("playerState", playerState);
                jsonObject.putOpt("playerVersion", playerVersion);
                jsonObject.putOpt("version", version);

                return jsonObject;
            }
        }

        public class Content {
            public String contentId = "";
            public String contentType = "";

            public JSONObject toJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();

                jsonObject.putOpt("contentId", contentId);
                jsonObject.putOpt("contentType", contentType);

                return jsonObject;
            }
        }
    }
}
