/*
 * Shows the name, phone numbers and address from a scanned contact card passed in the "result"
 * extra, and offers a button that sends them to an insert-or-edit contact screen. onCreate splits
 * the text into fields. readTask then runs parseCard off the UI thread to fill the four strings,
 * and onPostExecute copies them into the views and wires the button. The fields array must
 * therefore be set before the task starts.
 */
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
	String contactName;
	String telephone;
	String cellphone;
	String adr;
	String[] fields = null;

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
		String result = data.getExtras().getString("result");
		// vCard 一行一个字段，MECARD 以分号分隔字段
		fields = result.startsWith("BEGIN:VCARD") ? result.split("\r?\n") : result.replaceFirst("^MECARD:", "").split(";");

		iv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new readTask().execute();
	}

	public void parseCard() {

		try {
			for (int i = 0; i < fields.length; i++) {
				// 冒号前是字段名（vCard 还带 ;参数），冒号后是值
				final int colon = fields[i].indexOf(":");
				// Appending ";" lets "TEL" and "TEL;TYPE=CELL" both start with "TEL;"; e.g.
				// "N:Doe;John;;" gives key "N;" and contactName "Doe John". A line with no colon
				// gets key "" and matches no branch.
				final String key = colon < 0 ? "" : fields[i].substring(0, colon).trim().toUpperCase() + ";";
				final String value = fields[i].substring(colon + 1).trim();

				if (key.startsWith("N;")) {
					contactName = value.replaceAll(";+", " ").trim();

				} else if (key.startsWith("TEL;") && !key.contains("CELL")) {
					telephone = value;

				} else if (key.contains("CELL")) {
					cellphone = value;
				} else if (key.startsWith("ADR;")) {
					adr = value.replaceAll(";+", " ").trim();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class readTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			parseCard();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			name.setText(contactName);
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
						intent.putExtra("name", contactName);
						intent.putExtra("phone", telephone);
						intent.putExtra("secondary_phone", cellphone);
						intent.putExtra("postal", adr);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				finish();
			}
		}
	}

}
