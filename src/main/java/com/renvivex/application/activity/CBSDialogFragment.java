package com.renvivex.application.activity;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs; listeners receive it so they can dismiss it.
 */
public class CBSDialogFragment extends DialogFragment {
}
