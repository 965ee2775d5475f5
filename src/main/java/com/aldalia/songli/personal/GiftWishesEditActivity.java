/*
 * Lets the user type a custom greeting and returns it under the "wishes" extra with RESULT_OK when
 * the title bar's done button is tapped. Empty input shows a toast and keeps the screen open.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;

public class GiftWishesEditActivity extends SgActivity
{

	private EditText mWishesInput;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_wishes_edit);

		TextView text = (TextView) findViewById(R.id.titleText);
		text.setText("编辑祝福语");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);

		Button btn = (Button) findViewById(R.id.titleRightButton);
		btn.setText("完成");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onComplete();
			}
		});

		mWishesInput = (EditText) findViewById(R.id.wishes_input);
	}

	private void onComplete()
	{
		String val = mWishesInput.getText().toString();
		// isEmpty rejects only an empty string; input made only of spaces is still returned.
		if (TextUtils.isEmpty(val))
		{
			SgToastUtils.shortToast(this, "请输入祝福语");
		}
		else
		{
			Intent data = new Intent();
			data.putExtra("wishes", val);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
