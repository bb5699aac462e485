/* Stand-in for the camera screen of Huawei HMS Scan Kit, which no registry serves here: the QR code's
   text is typed in, and OK returns it as an HmsScan under ScanUtil.RESULT. Built in code. */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanInputActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("QR scanner (stand-in): type the code's text");
        root.addView(title);
        EditText input = new EditText(this);
        input.setHint("QR code text");
        root.addView(input);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(input.getText().toString())));
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }
}
