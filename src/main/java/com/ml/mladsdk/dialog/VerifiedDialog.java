/*
 * Collects a name and an id card number, trims both and sends them under the keys fullname and
 * idCard through MLADSDK.upload with type 0. On success the dialog dismisses and then forwards the
 * result. On failure it stays open and forwards the message, so the user can edit and submit
 * again. Nothing checks the inputs here: empty fields go out as empty strings.
 */
package com.ml.mladsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.listener.UploadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Real-name dialog: full name and id card go to MLADSDK.upload type 0. It closes on success; the
 * back button shows only when canClose is true.
 */
public class VerifiedDialog extends Dialog {

    private UploadListener mVerifiedListener;
    private OnCloseListener mOnCloseListener;

    public VerifiedDialog(Activity activity, boolean canClose) {
        super(activity, R.style.ChooseImageDialogTheme);
        setContentView(R.layout.dialog_verified);
        // 只能通过按钮关闭
        setCancelable(false);
        // Declared final so the click listener below can read them.
        final EditText et_name = findViewById(R.id.et_name);
        final EditText et_id_card = findViewById(R.id.et_id_card);
        View iv_back = findViewById(R.id.iv_back);
        // With canClose false the only exit is a successful upload, because the dialog is not
        // cancelable.
        iv_back.setVisibility(canClose ? View.VISIBLE : View.GONE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnCloseListener != null) mOnCloseListener.onClose();
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("fullname", et_name.getText().toString().trim());
                map.put("idCard", et_id_card.getText().toString().trim());
                // The listener fields are read when the answer arrives, so a listener set after
                // the tap still gets it.
                MLADSDK.getInstance().upload(0, map, new UploadListener() {
                    @Override
                    public void onSuccess(String result) {
                        dismiss();
                        if (mVerifiedListener != null) mVerifiedListener.onSuccess(result);
                    }

                    @Override
                    public void onFail(String msg) {
                        if (mVerifiedListener != null) mVerifiedListener.onFail(msg);
                    }
                });
            }
        });
    }

    public void setOnVerifiedListener(UploadListener listener) {
        this.mVerifiedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.mOnCloseListener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
