/*
 * Shows a dialog with a title and one text field. The title and the confirm listener are set
 * before the dialog is shown. Pressing confirm passes the dialog itself and the current text to
 * the listener. The dialog stays open unless the listener dismisses it.
 */
package com.norsalin.campuslife.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norsalin.campuslife.R;
import com.renvivex.application.activity.CBSDialogFragment;

/**
 * 输入对话框: 点"确定"把输入的文字交给 OnConfirmListener, 由它决定是否关闭对话框.
 */
public class InputDialogFragment extends CBSDialogFragment {
    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialogFragment, String input);
    }

    private String title = "";
    private OnConfirmListener onConfirmListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is read only when the view is built, so calling setTitle afterwards does not
        // change a dialog that is already open.
        getDialog().setTitle(title);
        View view = inflater.inflate(R.layout.dialog_input, container, false);
        final EditText inputView = (EditText) view.findViewById(R.id.dialog_input);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm does nothing and the dialog stays open.
                if (onConfirmListener != null)
                    onConfirmListener.onConfirm(InputDialogFragment.this, inputView.getText().toString());
            }
        });
        return view;
    }
}
