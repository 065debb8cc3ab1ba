package com.alritra.gamesdk.login.model;

/**
 * Reply of changePassword, read with Gson: {"result":{"code","info"}}.
 * getResult() is never null; a reply without "result" reads as code -1.
 */
public class PwdResetResult {
    private Result result;

    public Result getResult() {
        // Gson leaves result null when the reply has no "result" object. A default with code -1
        // stands in.
        if (result == null) {
            result = new Result();
            result.info = "数据异常";
        }
        return result;
    }

    public static class Result {
        // A missing code must not read as success.
        private int code = -1;
        private String info;

        public int getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }
    }
}
