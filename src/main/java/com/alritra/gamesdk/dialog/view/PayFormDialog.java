package com.alritra.gamesdk.dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * The frame of the pay form dialogs, built in code like DialogFactory's: a title, the product,
 * fields and buttons. Only a user cancel (back key, touch outside) calls onClose.
 */
abstract class PayFormDialog extends Dialog {

    PayFormDialog(Context context, final SDKDialog.Base cb) {
        super(context);
        // Set in the constructor, so a cancel at any time reaches cb. cb must be non-null.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cb.onClose();
            }
        });
    }

    /** The form body with the title and, when known, the product name. */
    protected LinearLayout form(String title, PayEventData.PayData payData) {
        // requestWindowFeature must precede setContentView, so subclasses call form() first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = DialogFactory.newRoot(getContext());
        root.addView(DialogFactory.newTitle(getContext(), title));
        // The product line appears only when a product name is known.
        if (payData != null && payData.payReq != null && payData.payReq.prodName != null) {
            TextView prod = new TextView(getContext());
            prod.setText("商品：" + payData.payReq.prodName);
            root.addView(prod);
        }
        return root;
    }

    protected LinearLayout row() {
        return DialogFactory.newButtonRow(getContext());
    }

    protected Button newButton(String text, View.OnClickListener l) {
        return DialogFactory.newButton(getContext(), text, l);
    }

    protected EditText newEdit(String hint, int inputType) {
        EditText e = new EditText(getContext());
        e.setHint(hint);
        e.setInputType(inputType);
        return e;
    }

    /** The trimmed text of a field, "" before the form is built. */
    protected static String text(EditText e) {
        return e == null ? "" : e.getText().toString().trim();
    }
}
