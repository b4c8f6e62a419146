package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the QR scanner (a camera these machines lack): the code is typed in, and "确定"
 * returns it as the "qr_scan_result" extra, as the scanner does.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫码");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        code.setHint("二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", code.getText().toString()));
            finish();
        });
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
