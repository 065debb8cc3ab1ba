/*
 * Wraps the three arguments of an activity result in one immutable object so they travel as a
 * single event payload.
 */
package com.alritra.gamesdk.event.data;

import android.content.Intent;

public class GameEventData {

    /** The onActivityResult arguments, carried on "ACTIVITY_RESULT". */
    public static class ActivityResult {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
