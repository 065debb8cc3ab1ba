package com.alritra.gamesdk.dialog;

import android.app.Dialog;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Listener types of the SDK dialogs. onClose is called only when the user cancels a dialog
 * (back key, close button, touch outside), never on a programmatic dismiss.
 */
public class SDKDialog {

    public interface Base {
        void onClose();
    }

    /**
     * The dialog stays open after onButtonClick; dismissing is up to the implementation.
     */
    public interface One extends Base {
        void onButtonClick(Dialog dialog);
    }

    /** button: 0 = first/confirm, 1 = second/cancel. */
    public interface Two extends Base {
        void onButtonClick(Dialog dialog, int button);
    }

    public interface More extends Base {
        void onButtonClick(Dialog dialog, PayEventData.PayData data);
    }

    /** id: 1 = submit, -1 = cancel. */
    public interface Card extends Base {
        void onButtonClick(Dialog dialog, int id);
    }

    /** which: 0 = cancel, 1 = submit. */
    public interface SMS extends Base {
        /**
         * AlriTraSMSPayDialog always passes type 0 from its code button.
         */
        void onGetCode(Dialog dialog, int type);

        /**
         * The SMS cancel button arrives here as 0, not through onClose.
         */
        void onButtonClick(Dialog dialog, int which);
    }
}
