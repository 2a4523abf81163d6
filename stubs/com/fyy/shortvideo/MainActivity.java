// Stand-in for the short-video recorder's MainActivity (a camera device the build cannot use): "完成" ends the
// screen with RESULT_OK. Views are built in code.
package com.fyy.shortvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button doneButton = new Button(this);
		doneButton.setText("完成");
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(doneButton);
		setContentView(layout);
	}
}
