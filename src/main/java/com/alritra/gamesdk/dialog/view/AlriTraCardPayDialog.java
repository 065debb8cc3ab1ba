package com.alritra.gamesdk.dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.CardInfo;

/**
 * Card pay: card number, card password and amount, "确定" (id 1) and "取消" (id -1).
 */
public class AlriTraCardPayDialog extends Dialog {

    private final PayEventData.PayData payData;
    private final SDKDialog.Card cb;
    private EditText cardNoEdit;
    private EditText cardPwdEdit;
    private EditText amountEdit;

    public AlriTraCardPayDialog(Context context, PayEventData.PayData payData, final SDKDialog.Card cb) {
        super(context);
        this.payData = payData;
        this.cb = cb;
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cb.onClose();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = getContext();
        int pad = dp(16);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(ctx);
        title.setText("充值卡支付");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        if (payData != null && payData.payReq != null && payData.payReq.prodName != null) {
            TextView prod = new TextView(ctx);
            prod.setText("商品：" + payData.payReq.prodName);
            root.addView(prod);
        }

        cardNoEdit = newEdit("请输入卡号", InputType.TYPE_CLASS_NUMBER);
        root.addView(cardNoEdit);
        cardPwdEdit = newEdit("请输入卡密码", InputType.TYPE_CLASS_NUMBER);
        root.addView(cardPwdEdit);
        amountEdit = newEdit("请输入面额", InputType.TYPE_CLASS_NUMBER);
        root.addView(amountEdit);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(newButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onButtonClick(AlriTraCardPayDialog.this, -1);
            }
        }));
        buttons.addView(newButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onButtonClick(AlriTraCardPayDialog.this, 1);
            }
        }));
        root.addView(buttons);

        setContentView(root);
    }

    /** A new CardInfo filled from the fields (trimmed text). */
    public CardInfo getCardInfo() {
        CardInfo info = new CardInfo();
        info.cardNo = text(cardNoEdit);
        info.cardPwd = text(cardPwdEdit);
        info.amount = text(amountEdit);
        return info;
    }

    private static String text(EditText e) {
        return e == null ? "" : e.getText().toString().trim();
    }

    private EditText newEdit(String hint, int inputType) {
        EditText e = new EditText(getContext());
        e.setHint(hint);
        e.setInputType(inputType);
        return e;
    }

    private Button newButton(String text, View.OnClickListener l) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(l);
        return b;
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
