// Stand-in for the UnionPay payment app's own screen. It answers at once: RESULT_OK with the extra
// "pay_result" set to UnionPayApp's next answer ("cancel" unless a test set another), then finishes.
package payapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnionPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(UnionPayApp.EXTRA_PAY_RESULT, UnionPayApp.takeNextResult());
        setResult(RESULT_OK, result);
        finish();
    }
}
