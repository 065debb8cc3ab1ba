/*
 * Shows a short toast right away, with no empty-text or thread checks.
 */
package com.alritra.libs.game.tools;

import android.content.Context;

public class AlritraToast {

    public static void Toast(Context ctx, String msg) {
        android.widget.Toast.makeText(ctx, msg, android.widget.Toast.LENGTH_SHORT).show();
    }
}
