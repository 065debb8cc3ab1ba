/*
 * Builds the SDK's dialogs in code from plain Android views, wires their buttons to the SDKDialog
 * listener types and shows each one. newDialog drops the window title, newRoot gives a padded
 * vertical body, and newTitle, newMessage, newButtonRow and newButton fill it; the public helpers
 * are also used by the pay form dialogs. A user cancel reaches the listener's onClose through
 * setOnClose, and the close and cancel buttons call cancel() so they take that same route. The
 * methods that look up the stored activity log and return null when there is none.
 */
package com.alritra.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraCardPayDialog;
import com.alritra.gamesdk.dialog.view.AlriTraSMSPayDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.SDKLog;

/**
 * The SDK's dialogs, built in code. Each method shows its dialog before returning it. The forms
 * without a Context use SDKWrapper.getAct().
 */
public class DialogFactory {

    public static Dialog loading(Context ctx) {
        // A null message makes the two-argument form fall back to the default text.
        return loading(ctx, null);
    }

    /** A spinner and msg (or "加载中..."); not cancelable. */
    public static Dialog loading(Context ctx, String msg) {
        Dialog dialog = newDialog(ctx);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, e.g. 32 px at density 2.0; the same padding is used on all four sides.
        int pad = dp(ctx, 16);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(ctx));
        TextView text = new TextView(ctx);
        text.setText(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        dialog.setContentView(root);
        // Not cancelable, so the back key cannot close it and only the caller's dismiss() removes
        // it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Title, message and two buttons; the button index (0 or 1) goes to cb, which dismisses. */
    public static Dialog createTwoButtonsDialog(Context ctx, String title, String msg, String btn0Text,
                                                String btn1Text, final SDKDialog.Two cb) {
        // cb must be non-null: both buttons and the cancel listener call it without a check.
        final Dialog dialog = newDialog(ctx);
        LinearLayout root = newRoot(ctx);
        root.addView(newTitle(ctx, title));
        root.addView(newMessage(ctx, msg));
        LinearLayout buttons = newButtonRow(ctx);
        buttons.addView(newButton(ctx, btn0Text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after the click; the listener gets it so it can dismiss
                // it.
                cb.onButtonClick(dialog, 0);
            }
        }));
        buttons.addView(newButton(ctx, btn1Text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onButtonClick(dialog, 1);
            }
        }));
        root.addView(buttons);
        dialog.setContentView(root);
        setOnClose(dialog, cb);
        dialog.show();
        return dialog;
    }

    /** The protocol page at url with a close button; closing calls cb.onClose(). */
    public static Dialog createProtocolDialog(Context ctx, String url, final SDKDialog.Base cb) {
        final Dialog dialog = newDialog(ctx);
        LinearLayout root = newRoot(ctx);
        root.addView(newTitle(ctx, "用户协议"));
        WebView web = new WebView(ctx);
        web.setWebViewClient(new WebViewClient());
        // The page area takes 60% of the screen height, e.g. 1152 px on a 1920 px screen.
        int height = (int) (ctx.getResources().getDisplayMetrics().heightPixels * 0.6f);
        root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        // With an empty or null url the page area stays blank, but the dialog still shows.
        if (!TextUtils.isEmpty(url)) {
            web.loadUrl(url);
        }
        LinearLayout buttons = newButtonRow(ctx);
        buttons.addView(newButton(ctx, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the cancel listener runs and cb.onClose() is
                // called.
                dialog.cancel();
            }
        }));
        root.addView(buttons);
        dialog.setContentView(root);
        setOnClose(dialog, cb);
        dialog.show();
        return dialog;
    }

    /** Message and "确定". The button calls cb.onButtonClick(dialog), or dismisses when cb is null. */
    public static Dialog createOneButtonDialog(String msg, SDKDialog.One cb) {
        // A null title means the dialog shows only the message and the button.
        return oneButton(null, msg, cb);
    }

    /** "支付成功" with "确定"; same behaviour as createOneButtonDialog. */
    public static Dialog createPaySucessDialog(SDKDialog.One cb) {
        return oneButton("提示", "支付成功", cb);
    }

    public static Dialog createSMSPayDialog(PayEventData.PayData payData, SDKDialog.SMS cb) {
        Activity act = SDKWrapper.getInstance().getAct();
        if (act == null) {
            SDKLog.e("createSMSPayDialog: no activity");
            // Callers must handle null here, since no dialog is built without an activity.
            return null;
        }
        AlriTraSMSPayDialog dialog = new AlriTraSMSPayDialog(act, payData, cb);
        dialog.show();
        return dialog;
    }

    /**
     * One row per pay type, labelled with its paytype. A tap sets payData.payType and calls
     * cb.onButtonClick(dialog, payData); cancelling calls cb.onClose().
     */
    public static Dialog createPayTypesDialog(final PayEventData.PayData payData, final SDKDialog.More cb) {
        Activity act = SDKWrapper.getInstance().getAct();
        if (act == null) {
            SDKLog.e("createPayTypesDialog: no activity");
            return null;
        }
        // Built on the stored activity, not on a passed Context like the dialogs above.
        final Dialog dialog = newDialog(act);
        LinearLayout root = newRoot(act);
        root.addView(newTitle(act, "选择支付方式"));
        // With no product info or no types, only the title and the cancel button are shown.
        if (payData.productInfo != null && payData.productInfo.types != null) {
            for (final PayType pt : payData.productInfo.types) {
                Button row = newButton(act, pt.paytype, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen type is written into the caller's payData before the
                        // callback, and the dialog stays open for cb to close.
                        payData.payType = pt;
                        cb.onButtonClick(dialog, payData);
                    }
                });
                root.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        LinearLayout buttons = newButtonRow(act);
        buttons.addView(newButton(act, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through cancel() so the cancel listener reports the close to cb.
                dialog.cancel();
            }
        }));
        root.addView(buttons);
        dialog.setContentView(root);
        setOnClose(dialog, cb);
        dialog.show();
        return dialog;
    }

    public static Dialog createCardPayDialog(PayEventData.PayData payData, SDKDialog.Card cb) {
        Activity act = SDKWrapper.getInstance().getAct();
        if (act == null) {
            SDKLog.e("createCardPayDialog: no activity");
            return null;
        }
        AlriTraCardPayDialog dialog = new AlriTraCardPayDialog(act, payData, cb);
        dialog.show();
        return dialog;
    }

    /**
     * Shared body of the one-button dialogs; cb may be null here, unlike in the other builders.
     */
    private static Dialog oneButton(String title, String msg, final SDKDialog.One cb) {
        Activity act = SDKWrapper.getInstance().getAct();
        if (act == null) {
            SDKLog.e("one button dialog: no activity, msg=" + msg);
            return null;
        }
        final Dialog dialog = newDialog(act);
        LinearLayout root = newRoot(act);
        if (title != null) {
            root.addView(newTitle(act, title));
        }
        root.addView(newMessage(act, msg));
        LinearLayout buttons = newButtonRow(act);
        buttons.addView(newButton(act, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button simply closes the dialog.
                if (cb != null) {
                    cb.onButtonClick(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        }));
        root.addView(buttons);
        dialog.setContentView(root);
        // With no listener no cancel listener is set, so back or touch outside just closes it.
        if (cb != null) {
            setOnClose(dialog, cb);
        }
        dialog.show();
        return dialog;
    }

    /** A user cancel (back, close button, touch outside) reaches cb.onClose(); dismiss() does not. */
    private static void setOnClose(Dialog dialog, final SDKDialog.Base cb) {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cb.onClose();
            }
        });
    }

    private static Dialog newDialog(Context ctx) {
        Dialog dialog = new Dialog(ctx);
        // Must run before setContentView, which Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /** A padded vertical dialog body; with newTitle, newButtonRow and newButton also used by the pay form dialogs. */
    public static LinearLayout newRoot(Context ctx) {
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(ctx, 16);
        root.setPadding(pad, pad, pad, pad);
        return root;
    }

    public static TextView newTitle(Context ctx, String title) {
        TextView t = new TextView(ctx);
        t.setText(title);
        t.setTextSize(18);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 0, 0, dp(ctx, 8));
        return t;
    }

    private static TextView newMessage(Context ctx, String msg) {
        TextView t = new TextView(ctx);
        t.setText(msg);
        t.setPadding(0, dp(ctx, 8), 0, dp(ctx, 8));
        return t;
    }

    public static LinearLayout newButtonRow(Context ctx) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    public static Button newButton(Context ctx, String text, View.OnClickListener l) {
        Button b = new Button(ctx);
        b.setText(text);
        b.setOnClickListener(l);
        return b;
    }

    private static int dp(Context ctx, int dp) {
        // Rounds to the nearest pixel, e.g. 5 dp at density 1.5 is 7.5 + 0.5 = 8 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
