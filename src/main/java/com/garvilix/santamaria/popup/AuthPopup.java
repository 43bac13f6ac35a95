/*
 * A plain Dialog with no layout or behavior of its own, built only from a Context.
 */
package com.garvilix.santamaria.popup;

import android.app.Dialog;
import android.content.Context;

/**
 * Phone authentication popup. Today only a type: fields and a JavaScriptInterface constructor take
 * it, and nothing opens it.
 */
public class AuthPopup extends Dialog {

    public AuthPopup(Context context) {
        super(context);
    }
}
