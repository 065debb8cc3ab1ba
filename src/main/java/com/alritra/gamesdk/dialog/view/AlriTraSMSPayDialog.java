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

/**
 * SMS pay: phone number, verification code, "获取验证码", "取消" (which 0) and "确定" (which 1).
 */
public class AlriTraSMSPayDialog extends Dialog {

    private final PayEventData.PayData payData;
    private final SDKDialog.SMS cb;
    private EditText phoneEdit;
    private EditText codeEdit;

    public AlriTraSMSPayDialog(Context context, PayEventData.PayData payData, final SDKDialog.SMS cb) {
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
        title.setText("短信支付");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        if (payData != null && payData.payReq != null && payData.payReq.prodName != null) {
            TextView prod = new TextView(ctx);
            prod.setText("商品：" + payData.payReq.prodName);
            root.addView(prod);
        }

        phoneEdit = new EditText(ctx);
        phoneEdit.setHint("请输入手机号");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneEdit);

        LinearLayout codeRow = new LinearLayout(ctx);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeEdit = new EditText(ctx);
        codeEdit.setHint("请输入验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeRow.addView(codeEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        codeRow.addView(newButton("获取验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onGetCode(AlriTraSMSPayDialog.this, 0);
            }
        }));
        root.addView(codeRow);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(newButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onButtonClick(AlriTraSMSPayDialog.this, 0);
            }
        }));
        buttons.addView(newButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onButtonClick(AlriTraSMSPayDialog.this, 1);
            }
        }));
        root.addView(buttons);

        setContentView(root);
    }

    public String getPhoneNumber() {
        return phoneEdit == null ? "" : phoneEdit.getText().toString().trim();
    }

    public String getSmsCode() {
        return codeEdit == null ? "" : codeEdit.getText().toString().trim();
    }

    /** Fills the code field (from a received SMS); call on the main thread. */
    public void setCode(String code) {
        if (codeEdit != null) {
            codeEdit.setText(code);
        }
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
