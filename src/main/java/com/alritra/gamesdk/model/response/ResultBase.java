package com.alritra.gamesdk.model.response;

import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

/**
 * Base of the server reply models. Every reply is {"result":{"code":..,"info":"..", ...payload}};
 * code and info come from "result" (or from the top level when there is no "result" object), and
 * parseResult receives that same object.
 */
public abstract class ResultBase<T extends ResultBase<T>> {

    /**
     * The defaults mark a failure, so a reply that was never read never looks like success.
     */
    private int code = -1;
    private String info = "";
    private String json = "";

    /** Malformed text gives code -1 and info "数据异常"; never throws, never returns null. */
    @SuppressWarnings("unchecked")
    public T parse(String json) {
        // Kept even when parsing fails, so getJson shows the text that could not be read.
        this.json = json == null ? "" : json;
        JSONObject obj;
        try {
            // A null string throws here too and ends in the same fallback.
            obj = new JSONObject(json);
        } catch (Exception e) {
            SDKLog.e("ResultBase parse failed: " + e.getMessage());
            code = -1;
            info = "数据异常";
            // parseResult is not called, so subclass fields keep whatever values they had.
            return (T) this;
        }
        read(obj);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T parse(JSONObject json) {
        if (json == null) {
            code = -1;
            info = "数据异常";
            return (T) this;
        }
        this.json = json.toString();
        read(json);
        return (T) this;
    }

    private void read(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        // Replies without a "result" wrapper are read from the top level, e.g.
        // {"code":0,"token":"t"}.
        if (result == null) {
            result = json;
        }
        // A missing code gives -1.
        code = result.optInt("code", -1);
        info = result.optString("info");
        parseResult(result);
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    /** The full JSON text received. */
    public String getJson() {
        return json;
    }

    protected abstract void parseResult(JSONObject result);
}
