/*
 * Runs the payment flow as a singleton created on first use. init subscribes to PAY_BEGIN and
 * DIALOG_SMS_PAY on EventBus, and pay() sends a charge or consume request through PayNetMsgCenter.
 * A charge reply becomes the shared payData; chargeBack then starts the default or only pay type
 * by publishing THIRD_SDK_ORDER, or else shows the pay-type chooser. payWrapper takes the place of
 * the caller's pay callback, remaps result codes and routes a cancel through payNoDefaultAgain,
 * which reopens the chooser when more than one type exists. Dialogs opened from the chooser go on
 * cardPayDialogStack so a later card or SMS step can dismiss them all.
 */
package com.alritra.gamesdk.pay;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.dialog.view.AlriTraCardPayDialog;
import com.alritra.gamesdk.dialog.view.AlriTraSMSPayDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.pay.model.response.ConsumeInfoResult;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SMSReceiver;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

import rx.Subscriber;

public class PayManager {

    /**
     * Created and initialised on the first getIns() call.
     */
    private static PayManager _ins = null;

    /**
     * Marker text for an incoming verification SMS. autoSetSMSCode removes it from the message
     * body and keeps the rest as the code.
     */
    private final String SMS_FIX = "(通行证验证码)【在线途游】";

    public static PayManager getIns() {
        if (_ins == null) {
            _ins = new PayManager();
            // init must run once, after construction. It creates the dialog stack that
            // closeAllDialogInStack needs and registers the event handlers, so an instance made
            // only through the public constructor has neither.
            _ins.init();
        }
        return _ins;
    }

    public PayManager() {
    }

    private void init() {
        cardPayDialogStack = new Stack<Dialog>();

        PayNetMsgCenter.getIns().init();

        // A PAY_BEGIN request goes straight into pay().
        EventBus.subscribe("PAY_BEGIN", new EventHandler<PayEventData.PayReq>() {

            @Override
            public void call(PayEventData.PayReq request) {
                pay(request);
            }
        });

        // DIALOG_SMS_PAY carries the PayData that the SMS pay form shows and later submits.
        EventBus.subscribe("DIALOG_SMS_PAY",
                new EventHandler<PayEventData.PayData>() {
                    public void call(PayEventData.PayData data) {
                        showSMSPayDialog(data);
                    }
                });
    }

    public void closeDialogInStackIfNeeded(final PayEventData.PayData payData) {
        // SMS and card payments clear the stack from their own dialogs, so only other pay types
        // clear it here.
        PayTypeEnum category = PayTypeEnum.fromString(payData.payType.paytype);
        switch (category) {
            case smspay:
            case alritraCard:
                break;
            default:
                closeAllDialogInStack();
                break;
        }
    }

    public void pay(final PayEventData.PayReq payReq) {
        //支付的时候保存下边界值的callback
        SDKCallBacks.getIns().setPayCallback(payReq.pay);

        // Only CHARGE_DIRECT and CONSUME_DIAMOND send a request. Any other product type just
        // leaves the caller's callback saved.
        switch (payReq.productType) {
        case CHARGE_DIRECT:
            PayNetMsgCenter.getIns().charge(payReq)
                    .subscribe(new Subscriber<JSONObject>() {
                                   @Override
                                   public void onCompleted() {

                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       // A failed charge request is only logged, and the caller's
                                       // callback is not called on this path.
                                       SDKLog.e(e.getMessage(), e);
                                   }

                                   @Override
                                   public void onNext(JSONObject jsonObject) {
                                       chargeBack(jsonObject, payReq);
                                   }
                               }
                    );
            break;
        case CONSUME_DIAMOND:
            PayNetMsgCenter.getIns().consume(payReq)
                    .subscribe(new Subscriber<JSONObject>() {
                                   @Override
                                   public void onCompleted() {

                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       SDKLog.e(e.getMessage(), e);
                                   }

                                   @Override
                                   public void onNext(JSONObject jsonObject) {
                                       // optString gives an empty string when cmd is absent, so a
                                       // missing cmd falls to the last branch. A consume request
                                       // may be answered as a charge, which then runs the full
                                       // charge flow.
                                       String cmd = jsonObject.optString("cmd");
                                       if (cmd.equals("consume")) {
                                           consumeBack(jsonObject, payReq);
                                       } else if (cmd.equals("charge")) {
                                           chargeBack(jsonObject, payReq);
                                       } else {
                                           try {
                                               // An anonymous ResultBase with an empty parseResult
                                               // is used here only to read info from a reply with
                                               // an unknown cmd. An empty info shows nothing.
                                               ResultBase result = new ResultBase() {
                                                   @Override
                                                   protected void parseResult(JSONObject jsonObject) {
                                                   }
                                               };
                                               result.parse(jsonObject.toString());

                                               String info = result.getInfo();
                                               if (!TextUtils.isEmpty(info)) {
                                                   PayManager.this.showErrorMsgDialog(info);
                                               }
                                           } catch (Exception e) {
                                               SDKToast.Toast(e.getLocalizedMessage());
                                           }
                                       }
                                   }
                               }
                    );
            break;

        default:
            break;
        }
    }

    private void chargeBack(final JSONObject jsonObj, PayEventData.PayReq payReq) {
        // payData is replaced on every charge reply. The wrapper, the chooser and
        // payNoDefaultAgain all read this field, so they act on the latest charge only.
        ProductInfoResult result = new ProductInfoResult().parse(jsonObj.toString());

        ProductInfo p = result.productInfo;
        payData = new PayEventData.PayData();
        payData.payReq = payReq;
        payData.productInfo = p;
        // Needs code 0 and at least one pay type. In every other case the server's info text is
        // shown in a dialog.
        if (result.getCode() == 0 && p != null && p.types != null && p.types.size() > 0) {
            //预览成功，先判断size大于1的情况
            addPayListenerWrapper();
            //如果有1个以上支持的支付方式
            if (p.types.size() > 1) {

                // Picks the type with the largest positive isDefault, and the first one on ties.
                // For example, isDefault values 0, 2, 2, 1 give index 1, while all zeros leave -1
                // and open the chooser.
                int defaultIndex = -1;
                int isDefaultMax = 0;
                for (int i = 0; i < p.types.size(); i++) {
                    if (p.types.get(i).isDefault > isDefaultMax) {
                        defaultIndex = i;
                        isDefaultMax = p.types.get(i).isDefault;
                    }
                }

                if (defaultIndex > -1) {
                    //有默认的选项，先走默认的充值方式
                    thirdSDKPayAuto(payData, p.types.get(defaultIndex));
                } else {
                    //都没有默认的，只能走各个渠道自己购买
                    showPayTypesDialog();
                }
            } else {
                //只有一个支持的支付方式
                //自动唤起其sdk支付，不需要弹框
                PayType pt = p.types.get(0);
                // With a single type, it starts directly with no chooser, whatever its isDefault
                // value.
                thirdSDKPayAuto(payData, pt);
            }
        } else {
            //服务器没有返回正确的实体信息，展示错误信息
            showErrorMsgDialog(result.getInfo());
        }
    }

    /**
     * Built once and reused. It reads payData when a result comes in, not when it was made, so
     * results go to the callback of the most recent charge.
     */
    private SDKCallBack.Pay payWrapper;

    private void addPayListenerWrapper() {
        if (payWrapper == null) {
            payWrapper = new SDKCallBack.Pay() {

                @Override
                public void callback(final int code, String msg) {
                    // Maps results for the caller: 0, 2 and -2 pass through unchanged, 1 becomes
                    // -1, and -1 is treated as a cancel. Any other code is dropped.
                    switch (code) {
                        case 0: {
                            payData.payReq.pay.callback(code, msg);
                            break;
                        }
                        case 1: {
                            payData.payReq.pay.callback(-1, msg);
                            break;
                        }
                        case 2: {
                            payData.payReq.pay.callback(code, msg);
                            break;
                        }
                        case -1: {
                            // A cancel goes through payNoDefaultAgain. With several pay types the
                            // user sees the chooser again; with only one, the caller gets -1.
                            payCancel(msg);
                            break;
                        }
                        case -2: {
                            payData.payReq.pay.callback(code, msg);
                            break;
                        }
                    }
                }
            };
        }
        //设置callback
        SDKCallBacks.getIns().setPayCallback(payWrapper);
    }

    private void thirdSDKPayAuto(PayEventData.PayData payData, PayType pt) {
        // The weixin type starts only when the package named in wxpk is installed. If it is
        // missing and other types exist, the chooser opens; with no other type, nothing further
        // happens.
        if (pt.paytype.equals("weixin")) {
            String wxpk = "com.tencent.mm";
            boolean isWXInstall = false;
            List<PackageInfo> packageInfos = SDKWrapper.getInstance().
                    getAct().getPackageManager().getInstalledPackages(0);
            // Stops at the first package whose name matches.
            for (PackageInfo p : packageInfos) {
                if (null != wxpk && wxpk.equals(p.packageName)) {
                    isWXInstall = true;
                    payData.payType = pt;
                    EventBus.publish("THIRD_SDK_ORDER", payData);
                    break;
                }
            }
            //未安装微信时让用户选择其他支付方式
            if (!isWXInstall && payData.productInfo.types.size() > 1) {
                showPayTypesDialog();
            }
        } else {
            // Every other type is handed off at once to whatever subscribes to THIRD_SDK_ORDER.
            payData.payType = pt;
            EventBus.publish("THIRD_SDK_ORDER", payData);
        }
    }

    private void consumeBack(final JSONObject jsonObj, PayEventData.PayReq payReq) {
        boolean isOk = false;
        ConsumeInfoResult result = new ConsumeInfoResult().parse(jsonObj.toString());
        // Success needs code 0, a consumeInfo, and a prodId equal to the requested one. Otherwise
        // the info text is shown and the caller is sent code 1 with the raw JSON.
        if (result != null && result.getCode() == 0 && result.consumeInfo != null) {
            //正确的返回，判断商品id是否一致
            if (result.consumeInfo.prodId.equals(payReq.prodId)) {
                isOk = true;
                payReq.pay.callback(0, jsonObj.toString());
            } else {
                showErrorMsgDialog(result.getInfo());
            }
        } else {
            showErrorMsgDialog(result.getInfo());
        }
        if (!isOk) {
            // Code 1 goes straight to payReq.pay here. The wrapper, by contrast, would turn 1 into
            // -1.
            payReq.pay.callback(1, jsonObj != null ? jsonObj.toString() : null);
        }
    }

    /**
     * Holds the latest charge only, shared by chargeBack, the wrapper, the chooser and the retry
     * logic.
     */
    private PayEventData.PayData payData = null;
    /**
     * Dialogs pushed by the chooser. It is created in init and emptied by closeAllDialogInStack.
     */
    private Stack<Dialog> cardPayDialogStack = null;

    /**
     * Code 1 is what the caller receives for a failure when only one pay type exists.
     */
    public void payFailed(PayEventData.PayData data, String msg) {
        payNoDefaultAgain(data, msg, 1);
    }

    /**
     * Passes the stored payData, so a cancel always counts as belonging to the current order.
     */
    public void payCancel(String msg) {
        payNoDefaultAgain(payData, msg, -1);
    }

    private void payNoDefaultAgain(PayEventData.PayData data, String msg, int code) {
        try {
            // A result for an order other than the current one is ignored. A null anywhere along
            // orderInfo.platformOrderId in either object also ends the method here, through the
            // caught NullPointerException.
            if (!data.orderInfo.platformOrderId.equals(payData.orderInfo.platformOrderId)) {
                //如果是上一次的订单结果，不做任何处理
                return;
            }
        } catch (NullPointerException e) {
            SDKLog.e(e.getMessage(), e);
            return;
        }
        //有多种充值方式时重新弹出充值方式选择页面
        ProductInfo p = payData.productInfo;
        // For example, with two pay types a failure reopens the chooser and the caller hears
        // nothing yet. With one type, the caller gets 1 for a failure or -1 for a cancel.
        if (p.types.size() > 1) {
            showPayTypesDialog();
        } else {
            //代表充值方式只有1个，那么直接回调错误信息即可
            payData.payReq.pay.callback(code, msg);
        }
    }

    private void showPaySuccessDialog(OrderInfo orderInfo) {

        DialogFactory.createPaySucessDialog(
                new SDKDialog.One() {

                    public void onButtonClick(Dialog dialog) {
                        SDKToast.Toast("onButtonClick");
                        dialog.dismiss();
                    }

                    public void onClose() {
                    }
                }
        );
    }

    private void showSMSPayDialog(final PayEventData.PayData payData) {
        // Button 0 closes only this form. Button 1 closes it along with the stacked dialogs and
        // publishes THIRD_SMS_PAY with payData. Closing the form also empties the stack.
        final AlriTraSMSPayDialog dialog =
                (AlriTraSMSPayDialog) DialogFactory.createSMSPayDialog(payData, new SDKDialog.SMS() {
                    @Override
                    public void onGetCode(Dialog dialog, int type) {
                        switch (type) {
                            default: {
                                break;
                            }
                        }
                    }

                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0: {
                                dialog.dismiss();
                                break;
                            }
                            case 1: {
                                ((AlriTraSMSPayDialog) dialog).getPhoneNumber();
                                ((AlriTraSMSPayDialog) dialog).getSmsCode();
                                dialog.dismiss();
                                closeAllDialogInStack();

                                // The stack is emptied before the submit event is published.
                                EventBus.publish("THIRD_SMS_PAY", payData); //提交验证码
                                break;
                            }
                        }
                    }

                    @Override
                    public void onClose() {
                        closeAllDialogInStack();
                    }
                });

        // Each call subscribes another handler, bound to the dialog built in that same call.
        EventBus.subscribe("SMS_RECEIVERD_EVENT",
                new EventHandler<SMSReceiver.SmsReceiverEvent>() {
                    public void call(SMSReceiver.SmsReceiverEvent event) {
                        autoSetSMSCode(event, dialog);
                    }
                });
    }

    /**
     * Only messages from this exact sender are examined for a code.
     */
    private String addr = "106900000001";

    private void autoSetSMSCode(SMSReceiver.SmsReceiverEvent event, AlriTraSMSPayDialog dialog) {
        // The code is the body with every occurrence of SMS_FIX removed, so any other text stays
        // in it. For example, a body of "123456" followed by SMS_FIX yields "123456", while a body
        // that is only SMS_FIX yields an empty code and the dialog is left unchanged.
        if (event.getSender().equals(addr)) {
            String msg = event.getMessage();
            if (msg.contains(SMS_FIX)) {
                if (!TextUtils.isEmpty(msg)) {
                    String code = msg.replace(SMS_FIX, "");
                    if (dialog != null && !TextUtils.isEmpty(code)) {
                        dialog.setCode(code);
                    }
                }
            }
        }
    }

    private void showPayTypesDialog() {
        // The chooser works on the shared payData, and the chosen type comes back in data.payType.
        DialogFactory.createPayTypesDialog(payData, new SDKDialog.More() {
            @Override
            public void onButtonClick(Dialog dialog, PayEventData.PayData data) {
                PayType pt = data.payType;
                switch (PayTypeEnum.fromString(pt.paytype)) {
                    // A card payment keeps the chooser open underneath by pushing it on the stack,
                    // so the card dialog can close both later.
                    case alritraCard: {
                        pushPayDialogIntoStack(dialog);
                        showCardPayDialog(data);
                        break;
                    }
                    default: {
                        dialog.dismiss();
                        // Any other type closes the chooser and starts ordering through
                        // THIRD_SDK_ORDER.
                        EventBus.publish("THIRD_SDK_ORDER", data);
                        break;
                    }
                }
            }

            // Closing the chooser sends -1 with "cancel" straight to the caller, without going
            // through payNoDefaultAgain.
            @Override
            public void onClose() {
                //取消支付
                payData.payReq.pay.callback(-1, "cancel");
            }
        });
    }

    private void showCardPayDialog(final PayEventData.PayData payData) {
        DialogFactory.createCardPayDialog(payData, new SDKDialog.Card() {

            @Override
            public void onClose() {
                closeAllDialogInStack();
            }

            @Override
            public void onButtonClick(Dialog dialog, int id) {
                switch (id) {
                    case 1: {
                        // Id 1 stores the card details on payData and publishes it first for
                        // saving, then for ordering. It then closes this dialog and the stacked
                        // chooser.
                        payData.cardInfo = ((AlriTraCardPayDialog) dialog).getCardInfo();
                        EventBus.publish("TY_SAVE_CARDPAY_INFO", payData);
                        EventBus.publish("THIRD_SDK_ORDER", payData);
                        dialog.dismiss();
                        closeAllDialogInStack();
                        break;
                    }
                    case -1: {
                        // Id -1 closes only the card dialog, leaving the chooser open so another
                        // type can be picked.
                        dialog.dismiss();
                        break;
                    }
                }
            }
        });
    }

    private void showErrorMsgDialog(String info) {
        DialogFactory.createOneButtonDialog(info, null);
    }

    private void closeAllDialogInStack() {
        // Pops every dialog and dismisses those still showing, so the stack is always empty
        // afterwards. Dialogs already closed are simply discarded.
        while (!cardPayDialogStack.empty()) {
            Dialog dia = cardPayDialogStack.pop();
            if (dia != null && dia.isShowing()) {
                dia.dismiss();
            }
        }
    }

    private void pushPayDialogIntoStack(Dialog dialog) {
        cardPayDialogStack.push(dialog);
    }
}
