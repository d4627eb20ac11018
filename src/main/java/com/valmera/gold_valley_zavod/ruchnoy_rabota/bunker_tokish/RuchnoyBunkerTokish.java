/*
 * Records a manual bunker-unloading entry. The user picks a bunker and a machine from lists the
 * server returns, picks an operator from the local database, and taps a shift button; each choice
 * is kept in plain activity fields. The save button checks those fields in a fixed order, builds
 * text and HTML summaries, and hands a Saqlash_jonat task to Splash.Saqlash_dialog2. That task
 * posts the form, writes a local history row on success and closes the screen. Bunker_olish and
 * Stanok_olish both submit a request, get a request id back, and poll for the answer on a
 * background thread. onResume loads the user id and name that every request sends, so it must run
 * before any request is made.
 */
package com.valmera.gold_valley_zavod.ruchnoy_rabota.bunker_tokish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_adapter;
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_list;
import com.valmera.gold_valley_zavod.uch_urish.bunker_qoyish.Uch_bunker_adapter;
import com.valmera.gold_valley_zavod.uch_urish.bunker_qoyish.Uch_bunker_list;

import info.hoang8f.widget.FButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class RuchnoyBunkerTokish extends AppCompatActivity {

	ImageView btn_ortga;
	FButton btn_saqlash;
	/**
	 * txt_bunker_qoldiq_bruto shows tara plus remainder for the chosen bunker, and its text is
	 * read straight into the HTML summary when saving.
	 */
	TextView txt_shrup, txt_stanok, txt_bunker_vaqti, txt_bunker_qoldiq, txt_bunker, txt_bunker_tarasi, txt_stanok_qoldiq,
			txt_bunker_qoldiq_bruto;
	LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
	CardView btn_stanok, btn_bunker_olish;
	/**
	 * Set to this activity in onCreate, so the anonymous listeners and inner tasks can reach an
	 * Activity context without qualifying the outer instance.
	 */
	Activity shu_context;
	TextView edt_raqam_miqdori;

	/**
	 * Holds the rows behind the bunker dialog's adapter. It is final so the adapter and the task
	 * work on the same instance: Bunker_olish clears it in onPreExecute and refills it from its
	 * own list in onPostExecute, on the UI thread.
	 */
	final ArrayList<Uch_bunker_list> shayba_bunker_list = new ArrayList<Uch_bunker_list>();
	/**
	 * Holds the machine rows behind the adapter built in Stanok_olish.onPostExecute, cleared and
	 * refilled the same way as the bunker list.
	 */
	final ArrayList<Shayba_stanok_list> shayba_stanok_list = new ArrayList<Shayba_stanok_list>();
	private SwipeBackController swipeBackController;

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Touches go to the swipe controller first; when it reports that it used the event,
			// normal dispatch to the views is skipped.
			if (swipeBackController.processEvent(event)) {
				return true;
			} else
				return super.dispatchTouchEvent(event);
		}

	/**
	 * bunker_id and bunker_nomi stay null until a bunker row is tapped, and the save button tests
	 * bunker_id for null before any other check.
	 */
	String bunker_id = null;
	String bunker_nomi = null;
	/**
	 * Filled from the chosen bunker row, because each bunker row carries its own shrup id and
	 * name.
	 */
	String shrup_id = "";
	String shrup_nomi = "";
	/**
	 * Null until a machine row is tapped in the Stanok_olish dialog; the save button tests
	 * stanok_id for null.
	 */
	String stanok_id = null;
	String stanok_nomi = null;
	/**
	 * Remainder of the chosen bunker with spaces removed and commas turned into dots. It is sent
	 * in the save request and appears in both summaries.
	 */
	String bunker_ostatka = "";
	/**
	 * Empty strings mean "not chosen": the operator id is set by the operator dialog and
	 * qaysi_smena is set to "1", "2" or "3" by the shift buttons. user_id and user_fio are
	 * reloaded in every onResume.
	 */
	String tanlangan_operator_id = "", tanlangan_operator_fio = "", qaysi_smena = "", user_id = "", user_fio = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruchnoy_bunker_tokish);
		shu_context = this;

		// Created before the views are wired up, because dispatchTouchEvent uses it on every
		// touch.
		swipeBackController = new SwipeBackController(this);

		btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
		btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
		txt_shrup = (TextView) findViewById(R.id.txt_shrup);
		txt_stanok = (TextView) findViewById(R.id.txt_stanok);
		txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
		txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
		txt_bunker = (TextView) findViewById(R.id.txt_bunker);
		txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);
		btn_stanok = (CardView) findViewById(R.id.btn_stanok);
		btn_bunker_olish = (CardView) findViewById(R.id.btn_bunker_olish);
		txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
		txt_bunker_qoldiq_bruto = (TextView) findViewById(R.id.txt_bunker_qoldiq_bruto);
		btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
		btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
		btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
		btn_smena = (LinearLayout) findViewById(R.id.btn_smena);

		btn_ortga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// btn_operator and txt_operator are declared at the end of the class, but they are bound
		// here like the other views.
		btn_operator = (CardView) findViewById(R.id.btn_operator);
		txt_operator = (TextView) findViewById(R.id.txt_operator);
		btn_operator.setOnClickListener(new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(View view) {
				// A new dialog, with a new list and adapter, is built on every tap, so operator
				// rows are read from the database again each time it opens.
				final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_royh);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);

				ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
				final ListView gridView = (ListView) dialog.findViewById(R.id.listView);

				btn_ortga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<Press_royh_list>();
				final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
				gridView.setAdapter(adapter);

				// Loads only operators whose liniya_id is '8' from the local operator table,
				// taking user_id and fio in that column order.
				String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '8'";
				// Splash.Mal_ulanish is called before the query and Splash.Mal_uzish after the
				// cursor is closed, so the cursor is fully read while both calls bracket it.
				Splash.Mal_ulanish(shu_context);
				Cursor cursor1 = Splash.databaseHelper.getData(sql);
				// The count check guards moveToFirst: with zero rows the do-while would read from
				// an empty cursor, so the list stays empty instead.
				if (cursor1 != null && cursor1.getCount() > 0) {
					cursor1.moveToFirst();
					do {
						String Id = cursor1.getString(0);
						String nomi = cursor1.getString(1);
						pressroyh_lists.add(new Press_royh_list(Id, nomi));
					} while (cursor1.moveToNext());
				}
				if (cursor1 != null) {
					cursor1.close();
				}
				Splash.Mal_uzish();
				// The adapter was attached while the list was still empty, so it must be told
				// about the rows added afterwards.
				adapter.notifyDataSetChanged();

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Guards against clicks that arrive after filtering has left the adapter
						// empty, since getItem would fail on a missing position.
						if (adapter.getCount() > 0 && position >= 0) {
							Press_royh_list list = adapter.getItem(position);

							txt_operator.setText(list.getNomi());
							// Setting a non-empty id is what lets the operator check in the save
							// handler pass.
							tanlangan_operator_id = list.getId();
							tanlangan_operator_fio = list.getNomi();

							dialog.dismiss();
						}
					}
				});

				final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
				edt_search.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						// If the event is a key-down event on the "enter" button
						if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
								(keyCode == KeyEvent.KEYCODE_ENTER)) {
							// Enter only hides the keyboard, and returning true consumes the key
							// so the text field does not receive a newline.
							Splash.hideKeyboard(shu_context);
							return true;
						}
						return false;
					}
				});

				edt_search.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
						// Filtering is skipped while the text ends in a space and runs on trimmed
						// text otherwise. For example, typing "ali " does not refilter, "ali v"
						// filters on "ali v", and clearing the field filters on "" to show every
						// row again.
						if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
							adapter.getFilter().filter(charSequence.toString().trim());
						}
					}

					@Override
					public void afterTextChanged(Editable editable) {

					}
				});
				dialog.show();
			}
		});

		// Each shift button gives itself the selected drawable and the other two their plain
		// drawables, so only one shift looks selected and qaysi_smena always matches it.
		btn_smena_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
				btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
				btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

				qaysi_smena = "1";
			}
		});

		btn_smena_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
				btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
				btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

				qaysi_smena = "2";
			}
		});

		btn_smena_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
				btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
				btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);

				qaysi_smena = "3";
			}
		});

		btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// A new task is built on each tap, since an AsyncTask can run only once; how
					// and with which argument it is started is left to Splash.Show_bunker_dialog.
					Bunker_olish bunker_olish = new Bunker_olish(shu_context);
					Splash.Show_bunker_dialog(shu_context, bunker_olish);
				} catch (Exception e) {
					Splash.XATOLIK_YOZISH(e, shu_context);
				}
			}
		});

		btn_stanok.setOnClickListener(new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(View view) {
				try {
					Stanok_olish stanok_olish = new Stanok_olish(shu_context);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// THREAD_POOL_EXECUTOR lets this polling task run alongside other
						// AsyncTasks instead of waiting behind them on the default serial
						// executor.
						stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						stanok_olish.execute();
					}
				} catch (Exception e) {
					Splash.XATOLIK_YOZISH(e, shu_context);
				}
			}
		});

		btn_saqlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the first missing choice is reported per tap, in the order bunker,
				// operator, machine, shift; the save task is built only when all four are set.
				if (bunker_id == null) {
					try {
						// A 50 ms vibration is attempted only when the device reports a vibrator;
						// any failure is logged and the shake and snackbar still run, because they
						// are in a separate try.
						Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						if (vb.hasVibrator()) {
							vb.vibrate(50);
						}
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
					try {
						// The card for the missing choice is shaken, and the snackbar is anchored
						// to the back button so it has a view to attach to.
						Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						btn_bunker_olish.startAnimation(myAnim);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
				} else if (tanlangan_operator_id.equals("")) {
					try {
						Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						if (vb.hasVibrator()) {
							vb.vibrate(50);
						}
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
					try {
						Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						btn_operator.startAnimation(myAnim);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
				} else if (stanok_id == null) {
					try {
						Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						if (vb.hasVibrator()) {
							vb.vibrate(50);
						}
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
					try {
						Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						btn_stanok.startAnimation(myAnim);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
				} else if (qaysi_smena.equals("")) {
					try {
						Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						if (vb.hasVibrator()) {
							vb.vibrate(50);
						}
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
					try {
						Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						// The shift row is shaken as a whole, since no single shift button is at
						// fault.
						btn_smena.startAnimation(myAnim);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
				} else {
					try {
						// These labels match the defaults held in Saqlash_jonat, which sends its
						// own copies in the form post.
						String jarayon = "Бункер тўкиш";
						String bolim = "Ручная сборка";
						// The plain-text summary is what Saqlash_jonat posts as malumot and stores
						// in the local history table, so changing its layout changes both.
						String malumot = String.format(
								"Станок -> %s\n" +
										"Бункер -> %s\n" +

										"Бункер қолдиғи -> %s кг\n" +
										"Шруп -> %s\n" +
										"Вазни -> %s кг\n" +
										"Смена -> %s\n" +
										"Оператор -> %s"
								, stanok_nomi, bunker_nomi, bunker_ostatka, shrup_nomi, bunker_ostatka, qaysi_smena, tanlangan_operator_fio);
						// The HTML summary is passed only to Splash.Saqlash_dialog2. Its Brutto
						// value is read from the text view filled when the bunker was chosen, not
						// recomputed.
						String html_malumot = String.format(
								"<pre><strong>Станок -&gt;</strong> %s<br />" +
										"<strong>Бункер -&gt;</strong> %s<br />" +
										"<strong>Брутто -&gt;</strong> %s кг<br />" +
										"<strong>Нетто -&gt;</strong> %s кг<br />" +
										"<strong>Шруп -&gt;</strong> %s<br />" +
										"<strong>Вазни -&gt;</strong> %s кг<br />" +
										"<strong>Смена -&gt;</strong> %s<br />" +
										"<strong>Оператор -&gt;</strong> %s</pre>",
								stanok_nomi, bunker_nomi, txt_bunker_qoldiq_bruto.getText().toString(), bunker_ostatka, shrup_nomi, bunker_ostatka,
								qaysi_smena, tanlangan_operator_fio);
						// The task is given only the plain-text summary; the HTML form and the
						// labels go to Saqlash_dialog2.
						Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, malumot);
						Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, shu_context);
					}
				}
			}
		});
	}

	//Raqam belgisi
	private void Toldirish(String str) {
		try {
			// A lone "0" is treated as empty so the first key replaces it; for example "0" plus
			// "5" gives "5", and "12" plus "3" gives "123".
			String eski = edt_raqam_miqdori.getText().toString();
			if (eski.equals("0")) {
				eski = "";
			}
			// Spaces are removed and commas turned into dots before formatting, so text that was
			// formatted earlier is normalised again before the new digit is applied.
			edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, str).replace(" ", "").replace(",", ".")));
		} catch (Exception e) {
			Splash.XATOLIK_YOZISH(e, shu_context);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The user id and name are read on every resume, so requests made after returning to
			// this screen use the current stored values; the missing-key default is an empty
			// string.
			SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
			user_id = setting2.getString("id", "");
			user_fio = setting2.getString("fio", "");
			// A new update-check task is started on each resume.
			new Splash.Check_update(shu_context).execute();
		} catch (Exception e) {
			Splash.XATOLIK_YOZISH(e, shu_context);
		}
	}

	/**
	 * Fetches the bunker list in two phases. It submits a request, gets a request id, then polls
	 * for the answer until it parses one, the progress dialog is cancelled, or connectivity is
	 * lost. The list is cleared here on the UI thread and filled in onPostExecute. The adapter
	 * over it is built only in onPostExecute.
	 */
	private class Bunker_olish extends AsyncTask<String, String, String> {
		/**
		 * Filled on the background thread only; onPostExecute copies it into the activity's list
		 * on the UI thread, so the adapter's list is never changed off that thread.
		 */
		final ArrayList<Uch_bunker_list> olingan_list = new ArrayList<>();
		/**
		 * volatile because the dialog's cancel listener writes it on the UI thread while the
		 * polling loop reads it on the background thread.
		 */
		volatile boolean tugadi = true;
		Prog_dialog dialog2;
		Context context;
		/**
		 * Running total of the remainders of the parsed rows, shown as the total in the bunker
		 * dialog.
		 */
		double jami_kilo = 0;

		Bunker_olish(Context context9) {
			this.context = context9;
		}

		@Override
		protected void onPreExecute() {
			try {
				shayba_bunker_list.clear();
				// Reset before each run so a cancel from a previous dialog cannot stop the new
				// polling loop.
				tugadi = true;

				dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
				// Cancelling the progress dialog only clears tugadi; the loop sees it on its next
				// pass and the task ends with "no".
				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						tugadi = false;
					}
				});
				dialog2.show();
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Called on the UI thread with each publishProgress text, so the dialog text can
			// change while the background loop runs.
			dialog2.set_Text(values[0]);
		}

		@Override
		protected String doInBackground(String... strings) {
			String mal = strings[0];
			String url = "";
			String qur;
			try {
				// The argument "0" selects request type 12_1 with an empty sorov_izox; any other
				// value selects 12_1_1 and is sent, URL-encoded, as sorov_izox.
				if (mal.equals("0")) {
					url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=12_1&sorov_izox=";
				} else {
					url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=12_1_1&sorov_izox=" + Splash.encodeUrlParam(mal);
				}
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
				return "no";
			}
			String sorov_id = null;
			try {
				sorov_id = "";
				sorov_id = Splash.downloadText(url);
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}
			try {
				// The first reply must be a request id; null, empty, "no" or "no_c" means the
				// request was not accepted, and the task returns "no" without polling.
				if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
					return "no";
				} else {
					publishProgress("Маълумот жўнатилди...");
				}

				while (tugadi) {
					// Internet ulanishini tekshirish
					if (!Splash.isOnline(context)) {
						tugadi = false;
						return "inter";
					}

					String q = null;
					try {
						q = "";
						// Each poll asks the answer endpoint for this sorov_id, with the same user
						// id as the first request.
						q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, context);
					}

					qur = null;
					try {
						qur = "";
						qur = Splash.downloadText(q);
					} catch (Exception er) {
						Splash.XATOLIK_YOZISH(er, context);
					}

					try {
						// A null, empty, "no" or "no_c" reply waits 500 ms and polls again. "0"
						// (accepted) and "1" (data coming) only update the progress text, and the
						// loop polls again right away without waiting.
						if (qur != null && !qur.equals("") && !qur.equals("no") && !qur.equals("no_c")) {
							if (qur.equals("0")) {
								publishProgress("Сервер қабул қиляпти...");
							} else if (qur.equals("1")) {
								publishProgress("Сервердан маълумот келмоқда...");
							} else {
								// Tekshirish uchun maxsus belgi bor yoki yo'qligini aniqlaymiz
								final List<String> v_list = Arrays.asList(qur.split("\\^"));
								if (v_list.size() > 0) {
									for (int i = 0; i < v_list.size(); i++) {
										String qiy = v_list.get(i);

										try {
											// Empty pieces, such as the one left by a trailing
											// '^', and "0" pieces are skipped without error.
											if (!qiy.equals("") && !qiy.equals("0")) {
												final List<String> javob = Arrays.asList(qiy.split("~"));
												// A row needs at least seven fields (id, name,
												// remainder, tara, time, shrup id, shrup name);
												// shorter rows are dropped and extra fields are
												// ignored.
												if (javob.size() > 6) {
													String id = javob.get(0);
													// Single and double quotes in names become
													// backticks.
													String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
													String qoldiq = javob.get(2);
													String tarasi = javob.get(3);
													String vaqti = javob.get(4);
													String shrup_id = javob.get(5);
													String shrup_nomi = javob.get(6);
													// An empty remainder becomes "0", so the row still
													// adds 0 to the total.
													if (qoldiq.equals("")) {
														qoldiq = "0";
													}
													try {
														// All whitespace is stripped and a comma becomes the
														// decimal point, so "1 250,5" adds 1250.5; a value
														// that still fails to parse is logged, not added,
														// and the row is still kept.
														jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
													} catch (Exception e) {
														Splash.XATOLIK_YOZISH(e, context);
													}
													try {
														//ID, Nomi, Qoldiq, Tarasi, Vaqti, Shrup_id, Shrup_nomi
														olingan_list.add(new Uch_bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi));
													} catch (Exception e) {
														Splash.XATOLIK_YOZISH(e, context);
													}
												}
											}
										} catch (Exception e) {
											Splash.XATOLIK_YOZISH(e, context);
										}
									}
									// The first data reply ends the task with "ok", even when
									// every row in it was dropped.
									return "ok";
								} else {
									tugadi = false;
								}
							}
						} else {
							Thread.sleep(500);
						}
					} catch (Exception er) {
						Splash.XATOLIK_YOZISH(er, context);
					}
				}
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}

			// Reached after a cancel clears tugadi, or after a failure outside the loop.
			return "no";
		}

		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		@Override
		protected void onPostExecute(String result) {
			try {
				// The progress dialog is dismissed before the result is checked, so it closes on
				// every outcome.
				if (dialog2 != null) {
					dialog2.dismiss();
				}
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}

			try {
				if (result.equals("ok")) {
					// The list is cleared again before copying, so it holds exactly the rows
					// parsed in this run.
					shayba_bunker_list.clear();
					shayba_bunker_list.addAll(olingan_list);
					final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialog_bunker);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);

					ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
					GridView gridView = (GridView) dialog.findViewById(R.id.gridView);

					// "#.###" keeps at most three decimals and drops trailing zeros: 1250.5
					// becomes "1250.5" and 42.0 becomes "42".
					final DecimalFormat formatter = new DecimalFormat("#.###");
					final TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);
					txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

					btn_ortga.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});

					final Uch_bunker_adapter adapter = new Uch_bunker_adapter(shu_context, R.layout.item_bunker_bosh, shayba_bunker_list);
					gridView.setAdapter(adapter);

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (adapter.getCount() > 0 && position >= 0) {
								Uch_bunker_list list = adapter.getItem(position);

								txt_bunker.setText(list.getNomi());
								// The shown tara and the value used below are both normalised:
								// spaces removed, commas turned into dots.
								txt_bunker_tarasi.setText(list.getTarasi().replace(" ", "").replace(",", "."));
								String bunker_tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
								txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));

								String qold = list.getQoldiq().replace(" ", "").replace(",", ".");
								// Empty remainder or tara counts as 0, so the brutto sum still has
								// two numbers to add.
								if (qold.equals("")) {
									qold = "0";
								}
								if (bunker_tarasi.equals("")) {
									bunker_tarasi = "0";
								}

								double tara = 0, qol = 0;
								try {
									// A parse failure is logged and leaves that part at 0 instead
									// of aborting the selection.
									qol = Double.parseDouble(qold.replace(" ", "").replace(",", "."));
								} catch (Exception e) {
									Splash.XATOLIK_YOZISH(e, shu_context);
								}
								try {
									tara = Double.parseDouble(bunker_tarasi.replace(" ", "").replace(",", "."));
								} catch (Exception e) {
									Splash.XATOLIK_YOZISH(e, shu_context);
								}
								// Brutto is tara plus remainder; for example a tara of "12,5" and
								// a remainder of "30" give 12.5 + 30 = 42.5.
								double bruto = tara + qol;
								txt_bunker_qoldiq_bruto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString("" + bruto)));

								txt_bunker_vaqti.setText(list.getVaqti());
								// These fields are what the save validation and Saqlash_jonat
								// read, so picking another bunker replaces all of them together.
								bunker_id = list.getId();
								bunker_nomi = list.getNomi();
								bunker_ostatka = list.getQoldiq().replace(" ", "").replace(",", ".");

								// The shrup comes with the bunker row, so choosing a bunker also
								// replaces the shrup shown and sent.
								txt_shrup.setText(list.getShrup_nomi());
								shrup_id = list.getShrup_id();
								shrup_nomi = list.getShrup_nomi();

								dialog.dismiss();
							}
						}
					});

					final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
					edt_search.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View view, int keyCode, KeyEvent event) {
							// If the event is a key-down event on the "enter" button
							if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
									(keyCode == KeyEvent.KEYCODE_ENTER)) {
								Splash.hideKeyboard(shu_context);
								return true;
							}
							return false;
						}
					});

					edt_search.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

						}

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
								adapter.getFilter().filter(charSequence.toString().trim());
							}
						}

						@Override
						public void afterTextChanged(Editable editable) {

						}
					});
					dialog.show();
				} else if (result.equals("inter")) {
					Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
					snackbar1.show();
				} else {
					Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
					snackbar1.show();
				}
			} catch (Exception er) {
				Splash.XATOLIK_YOZISH(er, context);
			}
		}
	}

	/**
	 * Fetches the machine list with the same submit-then-poll scheme as Bunker_olish, using
	 * request type 12_2 with no argument; rows need only an id and a name.
	 */
	private class Stanok_olish extends AsyncTask<String, String, String> {
		final ArrayList<Shayba_stanok_list> olingan_list = new ArrayList<>();
		volatile boolean tugadi = true;
		Prog_dialog dialog2;
		Context context;

		Stanok_olish(Context context9) {
			this.context = context9;
		}

		@Override
		protected void onPreExecute() {
			try {
				// The list is cleared and tugadi reset before each run, as in the bunker task.
				shayba_stanok_list.clear();
				tugadi = true;

				dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						tugadi = false;
					}
				});
				dialog2.show();
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			dialog2.set_Text(values[0]);
		}

		@Override
		protected String doInBackground(String... strings) {
			String url = "", qur;
			try {
				url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=12_2&sorov_izox=";
				String sorov_id = "";
				try {
					sorov_id = Splash.downloadText(url);
				} catch (Exception e) {
					Splash.XATOLIK_YOZISH(e, context);
				}
				// A null, empty, "no" or "no_c" first reply ends the task with "no" before any
				// polling.
				if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
					return "no";
				} else {
					publishProgress("Маълумот жўнатилди...");
				}

				while (tugadi) {
					// Internet ulanishini tekshirish
					if (!Splash.isOnline(context)) {
						tugadi = false;
						return "inter";
					}

					String q = "";
					try {
						q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, context);
					}

					qur = "";
					try {
						qur = Splash.downloadText(q);
					} catch (Exception er) {
						Splash.XATOLIK_YOZISH(er, context);
					}

					try {
						// Unlike the bunker task, an empty reply is not treated as "wait". It
						// splits into one empty piece, which is skipped, so the task returns "ok"
						// with an empty machine list.
						if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
							if (qur.equals("0")) {
								publishProgress("Сервер қабул қиляпти...");
							} else if (qur.equals("1")) {
								publishProgress("Сервердан маълумот келмоқда...");
							} else {
								// Tekshirish uchun maxsus belgi bor yoki yo'qligini aniqlaymiz
								final List<String> v_list = Arrays.asList(qur.split("\\^"));
								if (v_list.size() > 0) {
									for (int i = 0; i < v_list.size(); i++) {
										String qiy = v_list.get(i);

										try {
											if (!qiy.equals("") && !qiy.equals("0")) {
												final List<String> javob = Arrays.asList(qiy.split("~"));
												// Two fields are enough for a row; any fields after
												// the name are ignored.
												if (javob.size() > 1) {
													String stanok_id = javob.get(0);
													String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
													olingan_list.add(new Shayba_stanok_list(stanok_id, stanok_nomi));
												}
											}
										} catch (Exception e) {
											Splash.XATOLIK_YOZISH(e, context);
										}
									}
									return "ok";
								} else {
									tugadi = false;
								}
							}
						} else {
							// Only null, "no" and "no_c" wait 500 ms before the next poll.
							Thread.sleep(500);
						}
					} catch (Exception er) {
						Splash.XATOLIK_YOZISH(er, context);
					}
				}
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}

			return "no";
		}

		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		@Override
		protected void onPostExecute(String result) {
			try {
				if (dialog2 != null) {
					dialog2.dismiss();
				}
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}

			try {
				if (result.equals("ok")) {
					shayba_stanok_list.clear();
					// The parsed rows are copied into the activity's list on the UI thread before
					// the adapter is built over it.
					shayba_stanok_list.addAll(olingan_list);
					final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialog_bosh_stanok);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);

					ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
					GridView gridView = (GridView) dialog.findViewById(R.id.gridView);

					btn_ortga.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});

					final Shayba_stanok_adapter adapter = new Shayba_stanok_adapter(context, R.layout.item_stanok_bosh, shayba_stanok_list);
					gridView.setAdapter(adapter);

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (adapter.getCount() > 0 && position >= 0) {
								Shayba_stanok_list list = adapter.getItem(position);

								txt_stanok.setText(list.getNomi());
								// Setting stanok_id lets the machine check in the save handler
								// pass.
								stanok_id = list.getId();
								stanok_nomi = list.getNomi();

								dialog.dismiss();
							}
						}
					});

					final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
					edt_search.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View view, int keyCode, KeyEvent event) {
							// If the event is a key-down event on the "enter" button
							if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
									(keyCode == KeyEvent.KEYCODE_ENTER)) {
								Splash.hideKeyboard(context);
								return true;
							}
							return false;
						}
					});

					edt_search.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

						}

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
								adapter.getFilter().filter(charSequence.toString().trim());
							}
						}

						@Override
						public void afterTextChanged(Editable editable) {

						}
					});
					dialog.show();
				} else if (result.equals("inter")) {
					Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
					snackbar1.show();
				} else {
					Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
					snackbar1.show();
				}
			} catch (Exception er) {
				Splash.XATOLIK_YOZISH(er, context);
			}
		}
	}

	/**
	 * Posts the completed entry to the document endpoint. On success it records the summary in the
	 * local history table with the server's reply as its time, then closes the screen.
	 */
	private class Saqlash_jonat extends AsyncTask<String, String, String> {
		volatile boolean tugadi = true;
		Prog_dialog dialog2;
		Context context;
		/**
		 * malumot arrives through the constructor; doc_vaqti is filled from the server reply in
		 * doInBackground and used in onPostExecute.
		 */
		String jarayon = "Бункер тўкиш", bolim = "Ручная сборка", malumot = "", doc_vaqti = "";

		Saqlash_jonat(Context context9, String malumot) {
			this.context = context9;
			this.malumot = malumot;
		}

		@Override
		protected void onPreExecute() {
			try {
				tugadi = true;

				dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						tugadi = false;
					}
				});
				dialog2.show();
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				// The request is "120_1^" followed by the fields joined with '|' and a final "| ".
				// For example, user 5, machine 3, bunker 7, remainder 12.5, shrup 4, operator 9,
				// shift 2 give "120_1^5|3|7|12.5|4|9|2| ".
				String sorov = "120_1^" + user_id + "|" + stanok_id + "|" + bunker_id + "|" + bunker_ostatka +
						"|" + shrup_id + "|" + tanlangan_operator_id + "|" + qaysi_smena + "| ";

				String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
					nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
					nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
					nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
					nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
					// The fields are sent as a UTF-8 URL-encoded form body, so the Cyrillic labels
					// and summary are encoded correctly.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

					// Create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String sorov_id;
					try {
						// BasicResponseHandler returns the body as a string and throws for an HTTP
						// status of 300 or more; that exception is logged below and the task
						// returns "no".
						sorov_id = httpclient.execute(httppost, responseHandler);
					} finally {
						// The connection manager is shut down in finally, so it is released
						// whether the call succeeds or throws.
						httpclient.getConnectionManager().shutdown();
					}
					// Any body other than empty, "no" or "no_c" counts as success and is kept as
					// the document time.
					if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
						doc_vaqti = sorov_id;
						return "ok";
					}
					return "no";
				} catch (Exception e) {
					Splash.XATOLIK_YOZISH(e, context);
				}
			} catch (Exception er) {
				Splash.XATOLIK_YOZISH(er, context);
			}
			return "no";
		}

		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		@Override
		protected void onPostExecute(String result) {
			try {
				if (dialog2 != null) {
					dialog2.dismiss();
				}
			} catch (Exception e) {
				Splash.XATOLIK_YOZISH(e, context);
			}

			try {
				if (result.equals("ok")) {
					// The history row is written only after the server has accepted the entry,
					// never for a failed post.
					Splash.Doc_saqlandi(malumot);
					Splash.Mal_ulanish(context);
					// Id is NULL so the database assigns it; the six placeholders are filled by
					// tarix_qoshish, with doc_vaqti as vaqti.
					String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
					try {
						Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
					} catch (Exception e) {
						Splash.XATOLIK_YOZISH(e, context);
					}
					Splash.Mal_uzish();
					Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
					// The screen closes only on success; on failure it stays open with all choices
					// kept, so the user can tap save again.
					finish();
				} else if (result.equals("inter")) {
					Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
					snackbar1.show();
				} else {
					Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
					snackbar1.show();
				}
			} catch (Exception er) {
				Splash.XATOLIK_YOZISH(er, context);
			}
		}
	}

	/**
	 * Bound in onCreate together with the operator dialog that sets tanlangan_operator_id.
	 */
	CardView btn_operator;
	TextView txt_operator;
}
