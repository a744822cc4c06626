/*
 * Barcode capture screen built on the zxing CaptureActivity. It adds a hook that parses each
 * activity result with IntentIntegrator before handing it to the base class.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result=IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null){
            result.getContents();
        }
        // The base class still receives every result, whether or not it parsed.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
