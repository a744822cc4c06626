/*
 * Builds a prompt from the dialog_tip layout; callers set the message and button texts after
 * construction. Each button dismisses first and only then calls the single stored listener, so
 * onCancel or onSubmit runs with the dialog already gone and may open another one. With no
 * listener set, a click only closes the dialog. The title and the cancel button can be hidden, and
 * the title's text comes from the layout alone.
 */
package com.ml.mladsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ml.mladsdk.R;

/**
 * Message dialog with a title, a message and cancel / submit buttons. A button click dismisses
 * the dialog and then tells the listener.
 */
public class TipDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_desc;
    private TextView tv_cancel;
    private TextView tv_submit;
    private OnSubmitListener mOnSubmitListener;

    public TipDialog(Context context) {
        super(context, R.style.ChooseImageDialogTheme);
        setContentView(R.layout.dialog_tip);
        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_submit = findViewById(R.id.tv_submit);
        // Back key and outside touches are ignored, so a button click is the only way out and
        // always reaches the listener; hiding the cancel button leaves submit as the sole exit.
        setCancelable(false);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSubmitListener != null) mOnSubmitListener.onCancel();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSubmitListener != null) mOnSubmitListener.onSubmit();
            }
        });
    }

    public void setTitleVis(boolean vis) {
        tv_title.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    public void setCancelVis(boolean vis) {
        tv_cancel.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    public void setTv_desc(String desc) {
        tv_desc.setText(desc);
    }

    public void setTv_cancel(String text) {
        tv_cancel.setText(text);
    }

    public void setTv_submit(String text) {
        tv_submit.setText(text);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.mOnSubmitListener = listener;
    }

    public interface OnSubmitListener {
        void onSubmit();

        void onCancel();
    }
}
