/*
 * Builds a vertical list of TextView rows from the accounts held by LocalDataManager each time
 * setDataType is called. Each row shows the phone, or a placeholder when none is bound, followed
 * by the ID. Clicks go to a single AccountListener with the row's wrapper and index; the listener
 * is read at click time, so it can be set before or after the rows are built.
 */
package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

import java.util.ArrayList;

/**
 * The stored accounts, one clickable row each, last login first.
 */
public class AccountListView extends LinearLayout {

    public interface AccountListener {
        void onItemClick(LocalLoginDataWrapper data, int position);
    }

    /**
     * May stay null; rows then ignore clicks until a listener is set.
     */
    private AccountListener listener = null;

    public AccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(AccountListener l) {
        this.listener = l;
    }

    /** Rebuilds the rows from the local store; with isLogin the current account is marked. */
    public void setDataType(boolean isLogin) {
        // Old rows are dropped first, so repeated calls do not stack duplicate rows.
        removeAllViews();
        ArrayList<LocalLoginDataWrapper> list = LocalDataManager.getIns().getLocalList();
        // Compared with each row's id to mark the current account; a null uid marks nothing,
        // because equals is called on the row id.
        String uid = SDKWrapper.getInstance().getUid();
        // 12dp converted to pixels for the screen density, e.g. 36px at a density of 3.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < list.size(); i++) {
            final LocalLoginDataWrapper data = list.get(i);
            // Copied into finals so each click listener captures its own row's values.
            final int position = i;
            StringBuilder text = new StringBuilder();
            text.append(TextUtils.isEmpty(data.getPhone()) ? "未绑定手机" : data.getPhone());
            text.append(" ID:").append(data.getId());
            if (isLogin && data.getId() != null && data.getId().equals(uid)) {
                text.append("（当前）");
            }
            TextView row = new TextView(getContext());
            row.setText(text.toString());
            row.setPadding(pad, pad, pad, pad);
            row.setClickable(true);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(data, position);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
