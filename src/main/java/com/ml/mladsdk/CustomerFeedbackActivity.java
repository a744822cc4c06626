/*
 * Screen with a text field, a back button and a submit button. Submit trims the text, rejects
 * empty input with a toast, and otherwise hands it to MLADSDK.submitFeedback. The upload's
 * callback reports the outcome: success toasts and finishes the activity, while failure toasts the
 * given message and leaves the typed text in place for another try.
 */
package com.ml.mladsdk;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ml.mladsdk.listener.UploadFeedBackListener;

/**
 * Feedback screen: the text is sent through MLADSDK.submitFeedback; the screen closes on success.
 */
public class CustomerFeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_feedback);
        // Declared final so the submit listener can read the field's text at click time.
        final EditText contentText = findViewById(R.id.et_content);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentText.getText().toString().trim();
                // Whitespace-only input trims to an empty string, so it is rejected too and
                // nothing is sent.
                if (content.equals("")) {
                    Toast.makeText(CustomerFeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                MLADSDK.getInstance().submitFeedback(content, new UploadFeedBackListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(CustomerFeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(CustomerFeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Colouring the status bar needs API 21; older devices keep their default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
    }
}
