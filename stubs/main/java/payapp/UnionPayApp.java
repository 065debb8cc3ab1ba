// Stand-in for the UnionPay payment app: it is started for a result and answers through its own
// activity (UnionPayActivity) with RESULT_OK and the extra "pay_result".
// There is no real billing here: the answer is "cancel" (not paid) unless a test sets another one
// with setNextResult; the answer goes back to "cancel" after each use.
package payapp;

import android.app.Activity;
import android.content.Intent;

public class UnionPayApp {
    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_PAY_RESULT = "pay_result";

    private static String nextResult = "cancel";

    /** Opens the UnionPay screen for a result, with the order text. */
    public static void startPay(Activity act, String order, int requestCode) {
        Intent intent = new Intent(act, UnionPayActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        act.startActivityForResult(intent, requestCode);
    }

    /** For tests: the answer the next payment gives. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** The answer for this payment; resets to "cancel". */
    static synchronized String takeNextResult() {
        String answer = nextResult;
        nextResult = "cancel";
        return answer;
    }
}
