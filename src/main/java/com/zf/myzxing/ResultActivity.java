package com.zf.myzxing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wangyi.appbywta.R;

public class ResultActivity extends Activity {
	TextView name, tel, cell, address;
	ImageView iv_title;
	RelativeLayout addtomyphone;
	String insername;
	String telephone;
	String cellphone;
	String adr;
	String[] temp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		name = (TextView) findViewById(R.id.name);
		iv_title = (ImageView) findViewById(R.id.iv_title);

		tel = (TextView) findViewById(R.id.tel);
		cell = (TextView) findViewById(R.id.cell);
		address = (TextView) findViewById(R.id.address);
		addtomyphone = (RelativeLayout) findViewById(R.id.addtomyphone);

		Intent data = getIntent();
		temp = data.getExtras().getString("result").replace(" ", ";").split(";");

		iv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new readTask().execute();
	}

	public void getjson() {

		try {
			for (int i = 0; i < temp.length; i++) {

				if (temp[i].contains("N")) {
					int begin = temp[i].indexOf("N");
					insername = temp[i].substring(begin + 2).trim();

				} else if (temp[i].contains("TEL")) {
					final int num = temp[i].length();
					if (num > 4) {
						final int begin = temp[i].indexOf("L");
						if (temp[i].substring(begin + 2).equalsIgnoreCase("")) {
							 telephone = "";
						} else {
							 telephone = temp[i].substring(begin + 2).trim();
						}
					}

				} else if (temp[i].contains("CELL")) {
					if (temp[i].length() > 5) {
						final int begin = temp[i].indexOf("C");
						if (temp[i].substring(begin + 5).equalsIgnoreCase("")) {
							cellphone = "";
						} else {
							 cellphone = temp[i].substring(begin + 5).trim();
						}
					}
				} else if (temp[i].contains("ADR")) {
					final int num = temp[i].length();
					if (num > 4) {
						final int begin = temp[i].indexOf("R");
						if (temp[i].substring(begin + 2).equalsIgnoreCase("")) {
							adr = "";
						} else {
							 adr = temp[i].substring(begin + 2).trim();
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class readTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... arg0) {
			getjson();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			name.setText(insername);
			tel.setText(telephone);
			cell.setText(cellphone);
			address.setText(adr);

			try {
				addtomyphone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"android.intent.action.INSERT_OR_EDIT");
						intent.setType("vnd.android.cursor.item/contact");
						intent.putExtra("name", insername);
						intent.putExtra("phone", telephone);
						intent.putExtra("secondary_phone", cellphone);
						intent.putExtra("company", adr);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				finish();
			}
		}
	}

}
