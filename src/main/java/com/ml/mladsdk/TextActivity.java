/*
 * Shows the web page named by the "url" extra in a WebView with JavaScript on, and uses the page's
 * title as the screen title. canClose, true by default, controls the back button's visibility and
 * whether the hardware back key is swallowed. Pages call back through window.prompt. onJsPrompt
 * passes the message to handleJsCall, which parses it as JSON and dispatches on its "method"
 * field. Only "Close" is acted on, and it finishes the activity.
 */
package com.ml.mladsdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONObject;

public class TextActivity extends AppCompatActivity {

    private WebView webView;
    private TextView titleView;
    private View backButton;
    private boolean canClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = findViewById(R.id.web);
        // A missing extra counts as closable.
        canClose = getIntent().getBooleanExtra("canClose", true);
        if (canClose) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        initWebView();
        loadUrl();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With canClose false, back key events are consumed, so the back key cannot leave the
        // screen and the page's Close call is the way out.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!canClose) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // 不支持放大缩小
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On API 16 and above, where this setter exists, file URLs may not read content
                // from other origins.
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("webView", errorCode + ":" + description + " >> " + failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultVal, JsPromptResult result) {
                try {
                    String ret = handleJsCall(webView, message);
                    Log.i("TAG", "onJsPrompt result:" + ret);

                    result.confirm(ret);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.e("webView", title + ":");
                // An empty title keeps the previous text.
                if (!title.equals("")) {
                    titleView.setText(title);
                }
            }

        });
    }

    private void loadUrl() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * For a message {"method":"Close"} the activity finishes and the result is null. Non-JSON
     * input, or input without a method field, also yields null.
     */
    public String handleJsCall(WebView webView, String param) {
        String ret = null;
        try {
            JSONObject json = new JSONObject(param);
            if (json.has("method")) {
                ret = handleBridgeMethod(webView, json.optString("method"), json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Any method other than "Close" is ignored, and the result is null in every case.
     */
    private String handleBridgeMethod(final WebView webView, String method, JSONObject param) {
        if ("Close".equals(method)) {
            finish();
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
    }
}
