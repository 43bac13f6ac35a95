/*
 * Keeps CallPopup's call and close behavior unchanged and only swaps in the counsel layout, which
 * must hold the same three view ids.
 */
package com.garvilix.santamaria.popup;

import android.content.Context;

import com.garvilix.santamaria.R;

/**
 * Shown after "no" to the long-term care insurance question: offers counsel by phone at
 * AppData.CALL_NUMBER, or closes.
 */
public class CounselPopup extends CallPopup {

    public CounselPopup(Context context) {
        super(context, R.layout.popup_counsel);
    }
}
