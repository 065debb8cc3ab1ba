/*
 * Collects the details of a prepaid-card payment in a dialog and hands the button presses to an
 * SDKDialog.Card listener, which reads the entered values back through getCardInfo. The layout is
 * built in onCreate on the first show, so the fields exist only after show(). A user cancel
 * reaches the listener's onClose through the base class.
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
import com.alritra.gamesdk.pay.model.CardInfo;

/**
 * Card pay: card number, card password and amount, "确定" (id 1) and "取消" (id -1).
 */
public class AlriTraCardPayDialog extends PayFormDialog {

    private final PayEventData.PayData payData;
    private final SDKDialog.Card cb;
    private EditText cardNoEdit;
    private EditText cardPwdEdit;
    private EditText amountEdit;

    public AlriTraCardPayDialog(Context context, PayEventData.PayData payData, SDKDialog.Card cb) {
        // The base class registers the cancel listener that calls cb.onClose().
        super(context, cb);
        this.payData = payData;
        this.cb = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // form() asks for a title-less window, which must happen before setContentView at the end
        // of this method.
        LinearLayout root = form("充值卡支付", payData);
        cardNoEdit = newEdit("请输入卡号", InputType.TYPE_CLASS_NUMBER);
        root.addView(cardNoEdit);
        cardPwdEdit = newEdit("请输入卡密码", InputType.TYPE_CLASS_NUMBER);
        root.addView(cardPwdEdit);
        amountEdit = newEdit("请输入面额", InputType.TYPE_CLASS_NUMBER);
        root.addView(amountEdit);

        LinearLayout buttons = row();
        buttons.addView(newButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; the listener decides whether to close it.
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
        // A new object on each call; before the form is built every field reads as "".
        CardInfo info = new CardInfo();
        info.cardNo = text(cardNoEdit);
        info.cardPwd = text(cardPwdEdit);
        info.amount = text(amountEdit);
        return info;
    }
}
