// Stand-in for the Alipay payment app (its pay call taking an activity and the order text).
// There is no real billing here: the answer is "cancel" (not paid) unless a test sets another one
// with setNextResult; the answer goes back to "cancel" after each use.
package payapp;

import android.app.Activity;

public class AlipayApp {
    private static String nextResult = "cancel";

    /** Takes the order and returns the answer: "success", "fail" or "cancel". */
    public static synchronized String pay(Activity act, String order) {
        String answer = nextResult;
        nextResult = "cancel";
        return answer;
    }

    /** For tests: the answer the next pay call gives. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }
}
