/*
 * Collects a phone number and an SMS verification code in a dialog and passes the button presses
 * to an SDKDialog.SMS listener, which reads the entries back with getPhoneNumber and getSmsCode.
 * The views are built in onCreate on the first show, and setCode lets a received code be filled in
 * afterwards. A user cancel reaches the listener's onClose through the base class.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * SMS pay: phone number, verification code, "获取验证码", "取消" (which 0) and "确定" (which 1).
 */
public class AlriTraSMSPayDialog extends PayFormDialog {

    private final PayEventData.PayData payData;
    private final SDKDialog.SMS cb;
    private EditText phoneEdit;
    private EditText codeEdit;

    public AlriTraSMSPayDialog(Context context, PayEventData.PayData payData, SDKDialog.SMS cb) {
        // The base class turns a user cancel into cb.onClose().
        super(context, cb);
        this.payData = payData;
        this.cb = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = form("短信支付", payData);
        phoneEdit = newEdit("请输入手机号", InputType.TYPE_CLASS_PHONE);
        root.addView(phoneEdit);

        LinearLayout codeRow = row();
        codeEdit = newEdit("请输入验证码", InputType.TYPE_CLASS_NUMBER);
        // Zero width with weight 1 lets the code field take the space left beside the request
        // button.
        codeRow.addView(codeEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        codeRow.addView(newButton("获取验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type passed is always 0 from this button.
                cb.onGetCode(AlriTraSMSPayDialog.this, 0);
            }
        }));
        root.addView(codeRow);

        LinearLayout buttons = row();
        buttons.addView(newButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open on both buttons; the listener closes it.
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
        return text(phoneEdit);
    }

    public String getSmsCode() {
        return text(codeEdit);
    }

    /** Fills the code field (from a received SMS); call on the main thread. */
    public void setCode(String code) {
        // Before onCreate the field does not exist and the code is silently dropped.
        if (codeEdit != null) {
            codeEdit.setText(code);
        }
    }
}
