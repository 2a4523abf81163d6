// Stand-in for the ZXing-based camera scanner's CaptureActivity (a device the build cannot use): the scanned text
// is typed in, and "确定" ends the screen with RESULT_OK and the text under "result". Views are built in code.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private EditText mResultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mResultText = new EditText(this);
		mResultText.setHint("扫描内容");
		layout.addView(mResultText);
		Button okButton = new Button(this);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("result", mResultText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		layout.addView(okButton);
		setContentView(layout);
	}
}
