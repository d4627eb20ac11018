/*
 * Runs an Android screen for one bunker-emptying entry in the Galvanika section. The user picks a
 * bunker, then a machine filtered by that bunker's shrup, then an operator, a shift and an
 * optional note, and the entry is posted to the server. Bunker and machine lists come from a
 * server request/poll cycle in two AsyncTasks that share the same pattern. The first download
 * returns a request id. The task then polls a second URL with that id until rows arrive, the user
 * cancels, or the device goes offline. Operators come from a local database table. Selections are
 * kept in activity fields that the save task reads when it builds its request.
 */
package com.valmera.gold_valley_zavod.galvanika.bunker_boshatish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_adapter;
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_list;
import com.valmera.gold_valley_zavod.rezba.stanok_boshatish.Rezba_stanok_adapter;
import com.valmera.gold_valley_zavod.rezba.stanok_boshatish.Rezba_stanok_list;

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

/**
 * Holds the current selection as plain fields shared by the click handlers and the three inner
 * tasks; null or empty values mean "not chosen yet", and the save handler checks them in a fixed
 * order before anything is sent.
 */
public class Galvanika_bunker_boshatish extends AppCompatActivity {
	ImageView btn_ortga;
	private SwipeBackController swipeBackController;
	FButton btn_saqlash;
	TextView txt_shrup,txt_stanok,txt_bunker_vaqti,txt_bunker_qoldiq,txt_bunker,txt_stanok_qoldiq,txt_bunker_qoldiq_bruto,txt_bunker_tarasi;
	CardView btn_stanok,btn_bunker_olish;
	LinearLayout btn_smena_1,btn_smena_2,btn_smena_3,btn_smena;
	CardView btn_operator;
	TextView txt_operator;
	/**
	 * An empty operator id is the "no operator" state tested by the save handler with equals(""),
	 * so these must stay non-null.
	 */
	String tanlangan_operator_id="", tanlangan_operator_fio="";
	/**
	 * These lists back the grid adapters of the bunker and machine dialogs. They are cleared in
	 * onPreExecute and refilled in onPostExecute, both on the UI thread, while background work
	 * fills a task-private list, so adapter data is never changed off the UI thread.
	 */
	final ArrayList<Rezba_bunker_list> bunker_list = new ArrayList<>();
	final ArrayList<Rezba_stanok_list> rezbastanok_list = new ArrayList<>();
	EditText edt_izox;
	Activity shu_context;
	/**
	 * bunker_id and stanok_id use null as "not chosen" and are compared with == null, while the
	 * shrup and weight fields use "" instead; shrup_id starting as "" means the first bunker
	 * picked always differs from it.
	 */
	String bunker_id=null,bunker_nomi=null,shrup_id="",shrup_nomi="",stanok_id=null,stanok_nomi=null,stanok_qoldiq=null,bunker_ostatka="",bunker_tarasi="";
	/**
	 * qaysi_smena stays "" until a shift button sets "1", "2" or "3". user_id and user_fio are
	 * reloaded in every onResume and are sent with every server request.
	 */
	String qaysi_smena="",user_id="",user_fio="";
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The swipe controller sees each touch first; when it reports the event as handled, normal
		// view dispatch is skipped, so child views do not get that event.
		if (swipeBackController.processEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galvanika_bunker_boshatish);
		shu_context = this;
		swipeBackController = new SwipeBackController(this);
		btn_ortga = (ImageView)findViewById(R.id.btn_ortga);
		btn_saqlash = (FButton)findViewById(R.id.btn_saqlash);
		txt_shrup = (TextView)findViewById(R.id.txt_shrup);
		txt_stanok = (TextView)findViewById(R.id.txt_stanok);
		txt_bunker_vaqti = (TextView)findViewById(R.id.txt_bunker_vaqti);
		txt_bunker_qoldiq = (TextView)findViewById(R.id.txt_bunker_qoldiq);
		txt_bunker = (TextView)findViewById(R.id.txt_bunker);
		btn_stanok = (CardView) findViewById(R.id.btn_stanok);
		btn_bunker_olish = (CardView) findViewById(R.id.btn_bunker_olish);
		txt_stanok_qoldiq = (TextView)findViewById(R.id.txt_stanok_qoldiq);
		txt_bunker_qoldiq_bruto = (TextView)findViewById(R.id.txt_bunker_qoldiq_bruto);
		txt_bunker_tarasi = (TextView)findViewById(R.id.txt_bunker_tarasi);
		btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
		btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
		btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
		edt_izox = (EditText) findViewById(R.id.edt_izox);
		btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
		// Enter on the note field only hides the keyboard and returns true, so the key is consumed
		// and no newline is inserted.
		edt_izox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							Splash.hideKeyboard(shu_context);
							return true;
						default:
							break;
					}
				}
				return false;
			}
		});
		btn_ortga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_operator = (CardView) findViewById(R.id.btn_operator);
		txt_operator = (TextView) findViewById(R.id.txt_operator);
		btn_operator.setOnClickListener(new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(View v) {

				// Builds the operator picker on each click, with a transparent window background
				// and a title-less window; outside taps do not close it, but Back does.
				final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
				dialog.setContentView(R.layout.dialog_royh);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
				ListView gridView = (ListView) dialog.findViewById(R.id.listView);
				btn_ortga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
				final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
				gridView.setAdapter(adapter);
				// Only operators whose liniya_id is '6' are listed; the rows come from the local
				// table named by Splash.tb_operator, not from the server.
				String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '6'";
				// Splash.Mal_ulanish and Splash.Mal_uzish bracket every local database use in this
				// file, here and around the history insert in Saqlash_jonat.
				Splash.Mal_ulanish(shu_context);
				Cursor cursor = Splash.databaseHelper.getData(sql);
				if (cursor != null) {
					// moveToFirst followed by do-while is only safe because the count is checked
					// first; on an empty cursor the loop body would read a row that does not
					// exist.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						do {
							String Id = cursor.getString(0);
							String nomi = cursor.getString(1);
							pressroyh_lists.add(new Press_royh_list(Id, nomi));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				Splash.Mal_uzish();
				// The adapter was bound to the list while it was still empty, so it must be told
				// the rows were added afterwards.
				adapter.notifyDataSetChanged();
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (adapter.getCount() > 0) {
							if (position >= 0) {
								// The item is taken from the adapter rather than from
								// pressroyh_lists, because after a search filter the position
								// refers to the filtered rows.
								Press_royh_list list = (Press_royh_list) adapter.getItem(position);
								txt_operator.setText(list.getNomi());
								tanlangan_operator_id = list.getId();
								tanlangan_operator_fio = list.getNomi();
								dialog.dismiss();
							}
						}
					}
				});
				EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
				edt_search.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_ENTER:
									Splash.hideKeyboard(shu_context);
									return true;
								default:
									break;
							}
						}
						return false;
					}
				});
				edt_search.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Filtering is skipped when the last typed character is a space, and the
						// query is trimmed. For example, "ab " does not refilter, while "ab c"
						// filters on "ab c"; clearing the field (length 0) always refilters to
						// show everything.
						if (s.length() == 0 || !s.toString().substring((s.length() - 1)).equals(" ")) {
							adapter.getFilter().filter(s.toString().trim());
						}
					}

					public void afterTextChanged(Editable s) {
					}
				});
				dialog.show();
			}
		});
		// The three shift buttons act as a radio group: each click sets its own selected
		// background, resets the other two and stores its shift number in qaysi_smena.
		btn_smena_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
				btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
				btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
				qaysi_smena = "1";
			}
		});
		btn_smena_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
				btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
				btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
				qaysi_smena = "2";
			}
		});
		btn_smena_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
				btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
				btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
				qaysi_smena = "3";
			}
		});
		btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The task is only created here; starting it is left to
					// Splash.Show_bunker_dialog. doInBackground reads strings[0], so whatever
					// starts it must pass at least one argument.
					Bunker_olish bunker_olish = new Bunker_olish(shu_context);
					Splash.Show_bunker_dialog(shu_context, bunker_olish);
				}catch (Exception ex){
					Splash.XATOLIK_YOZISH(ex, shu_context);
				}
			}
		});
		btn_stanok.setOnClickListener(new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(View v) {
				// A bunker must be chosen before the machine list can be requested, because
				// Stanok_olish asks the server for machines matching shrup_id, which is only set
				// when a bunker is picked.
				if (bunker_id==null){
					try{
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						if (vibrator.hasVibrator()) {
							vibrator.vibrate(50);
						}
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
					try{
						Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						btn_bunker_olish.startAnimation(animShake);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
				}else {
					try{
						Stanok_olish stanok_olish = new Stanok_olish(shu_context);
						// The pool executor lets this request run alongside other AsyncTasks
						// instead of waiting in the serial queue; the plain execute() branch
						// covers platforms older than Honeycomb.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							stanok_olish.execute();
						}
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
				}
			}
		});
		btn_saqlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: bunker, operator, machine, shift. Only the first
				// missing choice is reported, with a short vibration, a shake on the related
				// control and a snackbar, and nothing is sent until all four are set.
				if (bunker_id==null){
					try{
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						if (vibrator.hasVibrator()) {
							vibrator.vibrate(50);
						}
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
					try{
						Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						btn_bunker_olish.startAnimation(animShake);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
				}else if (tanlangan_operator_id.equals("")){
					try{
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						if (vibrator.hasVibrator()) {
							vibrator.vibrate(50);
						}
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
					try{
						Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						btn_operator.startAnimation(animShake);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
				}else if (stanok_id==null){
					try{
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						if (vibrator.hasVibrator()) {
							vibrator.vibrate(50);
						}
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
					try{
						Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						btn_stanok.startAnimation(animShake);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
				}else if (qaysi_smena.equals("")){
					try{
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						if (vibrator.hasVibrator()) {
							vibrator.vibrate(50);
						}
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
					try{
						Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
						btn_smena.startAnimation(animShake);
						Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
						snackbar1.show();
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
				}else{
					try{
						// The note is trimmed and may be empty; it goes into both summaries and
						// into the save request.
						String izox = edt_izox.getText().toString().trim();
						String jarayon = "Бункер тўкиш";
						String bolim = "Галваника";
						// A plain-text summary with one "label -> value" line per field. It is
						// posted with the save request and, on success, stored as the history
						// record text.
						String malumot = String.format("Станок -> %s\nҚолдиқ -> %s\nБункер -> %s\nҚолдиғи -> %s кг\nТараси -> %s кг\nШруп -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s", stanok_nomi, stanok_qoldiq, bunker_nomi, bunker_ostatka, bunker_tarasi,shrup_nomi, qaysi_smena, tanlangan_operator_fio, izox);

						// The HTML summary shows gross weight from the on-screen text view, which
						// was computed when the bunker was picked. The net value is the raw
						// bunker_ostatka string.
						String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s кг<br /><strong>Нетто -&gt;</strong> %s кг<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", stanok_nomi,bunker_nomi,txt_bunker_qoldiq_bruto.getText().toString().trim(),bunker_ostatka,shrup_nomi,qaysi_smena,tanlangan_operator_fio,izox);
						// The shift, note and plain summary are fixed into the task now. The ids
						// are read from the activity fields later, when the task runs, so changing
						// a selection before it runs changes what is sent.
						Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, izox, malumot);
						// The save task is handed over unstarted together with the HTML summary;
						// running it is left to Splash.Saqlash_dialog2.
						Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon,html_malumot);
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// User id and name are read again on each resume, so a change made on another screen
			// is picked up when the user returns here; both default to "" if never stored.
			SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
			user_id = setting2.getString("id","");
			user_fio = setting2.getString("fio","");
			// A new update check is started on every resume, not only on the first create.
			new Splash.Check_update(shu_context).execute();
		}catch (Exception ex){
			Splash.XATOLIK_YOZISH(ex, shu_context);
		}
	}
	/**
	 * Fetches the bunker list from the server, keeps a running total of all remaining weight, then
	 * shows a searchable grid. A tap copies the chosen bunker's data into the activity fields and
	 * the screen.
	 */
	private class Bunker_olish extends AsyncTask<String, String, String> {
		final ArrayList<Rezba_bunker_list> olingan_list = new ArrayList<>();
		Context context;
		Prog_dialog dialog2;
		/**
		 * Cleared either by the progress dialog's cancel listener on the UI thread or by the loop
		 * itself; it is volatile so the background loop sees a cancel at its next check.
		 */
		volatile boolean tugadi = true;
		/**
		 * Summed across all parsed rows of one run and shown in the dialog header; a new task is
		 * created per click, so it starts from zero each time.
		 */
		double jami_kilo = 0;
		Bunker_olish(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			try{
				// The shared list is emptied before the request, so a failed run leaves the old
				// dialog data cleared as well.
				bunker_list.clear();
				tugadi = true;
				dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						tugadi = false;
					}
				});
				dialog2.show();
			}catch (Exception ex){
				Splash.XATOLIK_YOZISH(ex, context);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Progress messages replace the progress dialog's text, so the user sees the current
			// stage of the poll.
			dialog2.set_Text(values[0]);
		}

		@Override
		protected String doInBackground(String... strings) {
			String mal = strings[0];
			String qiymat = "";
			try{
				// An argument of "0" sends request type 5_1 with an empty note parameter. Any
				// other value sends 5_1_1 with that value URL-encoded as sorov_izox.
				if (mal.equals("0")) {
					qiymat = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=5_1&sorov_izox=";
				}else{
					qiymat = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=5_1_1&sorov_izox=" + Splash.encodeUrlParam(mal);
				}
			}catch (Exception ex){
				Splash.XATOLIK_YOZISH(ex, context);
				return "no";
			}
			try{
				String qur = "";
				try{
					// A download exception is logged and leaves qur as "", which the next check
					// turns into "no"; it does not become "inter".
					qur = Splash.downloadText(qiymat);
				}catch (Exception er) {
					Splash.XATOLIK_YOZISH(er, context);
				}

				// The first reply is the request id used for polling; an empty reply, "no" or
				// "no_c" ends the task with "no".
				if (qur == null || qur.equals("") || qur.equals("no_c") || qur.equals("no")) {
					return "no";
				}else{
					publishProgress("Маълумот жўнатилди...");
				}
				// Polling repeats until data arrives, the device is offline (then "inter"), or a
				// cancel clears tugadi (then the loop exits and "no" is returned).
				while (tugadi) {
					if (!Splash.isOnline(context)) {
						tugadi = false;
						return "inter";
					}else{
						String url = "";
						try{
							// Each poll asks for the answer to request id qur; if building the URL
							// fails it stays "" and the download below gets an empty address.
							url = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(qur);
						}catch (Exception ex){
							Splash.XATOLIK_YOZISH(ex, context);
						}
						String qur_tekshir = "";
						try{
							qur_tekshir = Splash.downloadText(url);
						}catch (Exception er) {
							Splash.XATOLIK_YOZISH(er, context);
						}
						// Only a null, "no" or "no_c" reply waits 500 ms before polling again. A
						// reply of "0" or "1" updates the progress text and polls again at once.
						if (qur_tekshir==null || qur_tekshir.equals("no") || qur_tekshir.equals("no_c")){
							Thread.sleep(500);
						}else if (qur_tekshir.equals("0")){
							publishProgress("Сервер қабул қиляпти...");
						}else if (qur_tekshir.equals("1")){
							publishProgress("Сервердан маълумот келмоқда...");
						}else{
							// Any other reply is data: rows are separated by ^ and fields by ~.
							// For example, "12~B-3~150,5~20~08:10~7~Brass" gives id 12, name B-3,
							// remaining 150,5, tare 20, time 08:10, shrup 7 and name Brass. An
							// empty reply also lands here and gives "ok" with no rows.
							List<String> v_list = Arrays.asList(qur_tekshir.split("\\^"));
							if (v_list.size() > 0) {
								for (int i = 0; i < v_list.size(); i++) {
									String item = v_list.get(i);
									try{
										if (!item.equals("") && !item.equals("0")){
											List<String> javob = Arrays.asList(item.split("~"));
											// Rows with fewer than seven fields are skipped.
											// String.split drops trailing empty strings, so a row
											// whose last fields are empty is skipped too.
											if (javob.size() > 6){
												String id = javob.get(0);
												// Quote characters in the name are replaced with
												// backticks.
												String nomi = javob.get(1).replace("'","`").replace("\"","`");
												String qoldiq = javob.get(2);
												String tarasi = javob.get(3);
												String vaqti = javob.get(4);
												String shrup_id = javob.get(5);
												String shrup_nomi = javob.get(6);
												// An empty remaining weight counts as 0. Before
												// parsing, whitespace is removed and a comma becomes
												// a dot, so "1 250,5" adds 1250.5 to jami_kilo; a
												// value that still fails to parse is logged and left
												// out of the total, but the row is still listed.
												if (qoldiq.equals("")){
													qoldiq = "0";
												}
												try{
													jami_kilo = jami_kilo + Double.parseDouble(qoldiq.replaceAll("\\s+","").replace(",", ".").replace(" ",""));
												}catch (Exception ex){
													Splash.XATOLIK_YOZISH(ex, context);
												}
												try{
													olingan_list.add(new Rezba_bunker_list(id, nomi,qoldiq,tarasi,vaqti, shrup_id,shrup_nomi));
												}catch (Exception ex){
													Splash.XATOLIK_YOZISH(ex, context);
												}
											}
										}
									}catch (Exception ex){
										Splash.XATOLIK_YOZISH(ex, context);
									}
								}
								// The first data reply ends the task with "ok", even if every row
								// in it was skipped.
								return "ok";
							}else{
								tugadi = false;
							}
						}
					}
				}
				return "no";
			}catch (Exception ex){
				Splash.XATOLIK_YOZISH(ex, context);
				return "no";
			}
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		protected void onPostExecute(String result) {
			try{
				try{
					if (dialog2!=null){
						dialog2.dismiss();
					}
				}catch (Exception ex){
					Splash.XATOLIK_YOZISH(ex, context);
				}
				if (result.equals("ok")) {
					// The parsed rows move into the shared list only here, on the UI thread, just
					// before the adapter is built over it.
					bunker_list.clear();
					bunker_list.addAll(olingan_list);

					final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
					dialog.setContentView(R.layout.dialog_bunker);
					TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);

					// The total is first cut to at most three decimals, e.g. 1250.5004 becomes
					// "1250.5", then passed to Decimal_formatter for display.
					DecimalFormat formatter = new DecimalFormat("#.###");
					txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);
					ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
					GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
					btn_ortga.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					final Rezba_bunker_adapter adapter = new Rezba_bunker_adapter(context, R.layout.item_bunker_bosh, bunker_list);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (adapter.getCount() > 0) {
								if (position >= 0) {
									// As in the operator dialog, the item comes from the adapter
									// so the tap matches the filtered view.
									final Rezba_bunker_list list = (Rezba_bunker_list) adapter.getItem(position);
									txt_bunker.setText(list.getNomi());
									// Gross weight is tare plus remaining, each cleaned of spaces
									// with the comma turned into a dot, and an empty value counts
									// as 0. For example, tare "20" and remaining "150,5" give 20 +
									// 150.5 = 170.5. A value that fails to parse counts as 0 after
									// being logged.
									bunker_tarasi = list.getTarasi().replace(" ","").replace(",",".");
									txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ","").replace(",","."))));
									String qold = list.getQoldiq().replace(" ","").replace(",",".");
									if (qold.equals("")){
										qold = "0";
									}
									double qol = 0;
									try{
										qol = Double.parseDouble(qold.replace(" ","").replace(",","."));
									}catch (Exception ex){
										Splash.XATOLIK_YOZISH(ex, shu_context);
									}
									if (bunker_tarasi.equals("")){
										bunker_tarasi = "0";
									}
									double tara = 0;
									try{
										tara = Double.parseDouble(bunker_tarasi.replace(" ","").replace(",","."));
									}catch (Exception ex){
										Splash.XATOLIK_YOZISH(ex, shu_context);
									}
									double bruto = tara + qol;
									txt_bunker_qoldiq_bruto.setText(String.format("%s ",Decimal_formatter.getDecimalFormattedString(""+bruto)));
									txt_bunker_tarasi.setText(list.getTarasi().replace(" ","").replace(",","."));
									txt_bunker_vaqti.setText(list.getVaqti());
									bunker_id = list.getId();
									bunker_nomi = list.getNomi();
									// bunker_ostatka keeps the server's raw remaining text, commas
									// and spaces included; that raw form is what goes into the
									// save request and both summaries.
									bunker_ostatka = list.getQoldiq();
									txt_shrup.setText(list.getShrup_nomi());
									// When the new bunker has a different shrup, the chosen
									// machine is cleared, because the machine list depends on
									// shrup_id; picking a bunker with the same shrup keeps the
									// machine.
									if (!shrup_id.equals(list.getShrup_id())) {
										stanok_id = null;
										stanok_nomi = null;
										stanok_qoldiq = null;
										txt_stanok.setText("");
										txt_stanok_qoldiq.setText("");
									}
									// shrup_id is updated only after the comparison above, which
									// needs the previous value.
									shrup_id = list.getShrup_id();
									shrup_nomi = list.getShrup_nomi();
									dialog.dismiss();
								}
							}
						}
					});
					EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
					edt_search.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								switch (keyCode) {
									case KeyEvent.KEYCODE_ENTER:
										Splash.hideKeyboard(context);
										return true;
									default:
										break;
								}
							}
							return false;
						}
					});
					edt_search.addTextChangedListener(new TextWatcher() {
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (s.length() == 0 || !s.toString().substring((s.length() - 1)).equals(" ")) {
								adapter.getFilter().filter(s.toString().trim());
							}
						}

						public void afterTextChanged(Editable s) {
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
			}catch (Exception er) {
				Splash.XATOLIK_YOZISH(er, context);
			}
		}
	}
	/**
	 * Fetches the machines for the current shrup_id with the same request, poll and cancel cycle
	 * as Bunker_olish, then shows a searchable grid whose tap sets the machine fields.
	 */
	private class Stanok_olish extends AsyncTask<String, String, String> {
		final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
		Context context;
		Prog_dialog dialog2;
		volatile boolean tugadi = true;
		Stanok_olish(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			try{
				tugadi = true;
				rezbastanok_list.clear();
				dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						tugadi = false;
					}
				});
				dialog2.show();
			}catch (Exception ex){
				Splash.XATOLIK_YOZISH(ex, context);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			dialog2.set_Text(values[0]);
		}

		@Override
		protected String doInBackground(String... strings) {
			try{
				// Request type 5_2 carries shrup_id as sorov_izox; a bunker has to be picked
				// first, or shrup_id is still "".
				String qiymat = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=5_2&sorov_izox=" + shrup_id;
				String qur = "";
				try{
					qur = Splash.downloadText(qiymat);
				}catch (Exception er) {
					Splash.XATOLIK_YOZISH(er, context);
				}

				if (qur == null || qur.equals("") || qur.equals("no_c") || qur.equals("no")) {
					return "no";
				}else{
					publishProgress("Маълумот жўнатилди...");
				}
				while (tugadi) {
					if (!Splash.isOnline(context)) {
						tugadi = false;
						return "inter";
					}else{
						String url = "";
						try{
							url = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(qur);
						}catch (Exception ex){
							Splash.XATOLIK_YOZISH(ex, context);
						}
						String qur_tekshir = "";
						try{
							qur_tekshir = Splash.downloadText(url);
						}catch (Exception er) {
							Splash.XATOLIK_YOZISH(er, context);
						}
						if (qur_tekshir==null || qur_tekshir.equals("no") || qur_tekshir.equals("no_c")){
							Thread.sleep(500);
						}else if (qur_tekshir.equals("0")){
							publishProgress("Сервер қабул қиляпти...");
						}else if (qur_tekshir.equals("1")){
							publishProgress("Сервердан маълумот келмоқда...");
						}else{
							List<String> v_list = Arrays.asList(qur_tekshir.split("\\^"));
							if (v_list.size() > 0) {
								for (int i = 0; i < v_list.size(); i++) {
									String qiy = v_list.get(i);
									try{
										if (!qiy.equals("") && !qiy.equals("0")) {
											List<String> javob = Arrays.asList(qiy.split("~"));
											// A machine row needs at least three fields (id, name,
											// remaining); shorter rows are skipped, and quote
											// characters in the name and remaining text are
											// replaced with backticks.
											if (javob.size() > 2) {
												String stanok_id = javob.get(0);
												String stanok_nomi = javob.get(1).replace("'","`").replace("\"","`");
												String qoldiq = javob.get(2).replace("'","`").replace("\"","`");
												olingan_list.add(new Rezba_stanok_list(stanok_id,stanok_nomi,qoldiq));
											}
										}
									}catch (Exception ex){
										Splash.XATOLIK_YOZISH(ex, context);
									}
								}
								// As in the bunker task, the first data reply ends polling with
								// "ok", even if it gave no rows.
								return "ok";
							}else{
								tugadi = false;
							}
						}
					}
				}
				return "no";
			}catch (Exception ex){
				Splash.XATOLIK_YOZISH(ex, context);
				return "no";
			}
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		protected void onPostExecute(String result) {
			try{
				try{
					if (dialog2!=null){
						dialog2.dismiss();
					}
				}catch (Exception ex){
					Splash.XATOLIK_YOZISH(ex, context);
				}
				if (result.equals("ok")) {
					rezbastanok_list.clear();
					rezbastanok_list.addAll(olingan_list);
					final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
					dialog.setContentView(R.layout.dialog_bosh_stanok);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);
					ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
					GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
					btn_ortga.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_stanok_bosh, rezbastanok_list);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (adapter.getCount() > 0) {
								if (position >= 0) {
									Rezba_stanok_list list = (Rezba_stanok_list) adapter.getItem(position);
									txt_stanok.setText(list.getNomi());
									stanok_id = list.getId();
									stanok_nomi = list.getNomi();
									// The value read back through getTara is the third field
									// parsed in doInBackground, which is stored as the machine's
									// remaining amount and shown next to its name.
									stanok_qoldiq = list.getTara();
									txt_stanok_qoldiq.setText(list.getTara());
									dialog.dismiss();
								}
							}
						}
					});
					EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
					edt_search.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								switch (keyCode) {
									case KeyEvent.KEYCODE_ENTER:
										Splash.hideKeyboard(shu_context);
										return true;
									default:
										break;
								}
							}
							return false;
						}
					});
					edt_search.addTextChangedListener(new TextWatcher() {
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (s.length() == 0 || !s.toString().substring((s.length() - 1)).equals(" ")) {
								adapter.getFilter().filter(s.toString().trim());
							}
						}

						public void afterTextChanged(Editable s) {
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
			}catch (Exception er) {
				Splash.XATOLIK_YOZISH(er, context);
			}
		}
	}
	/**
	 * Posts the finished entry to the server as form fields. On success it records the entry in
	 * the local history table and closes the screen; on failure it shows a snackbar and the screen
	 * stays open.
	 */
	private class Saqlash_jonat extends AsyncTask<String, String, String> {
		Context context;
		Prog_dialog dialog2;
		volatile boolean tugadi = true;
		/**
		 * Section and process labels sent with the request; they must match the ones passed to
		 * Splash.Saqlash_dialog2 for the same entry.
		 */
		String jarayon = "Бункер тўкиш";
		String bolim = "Галваника";
		String malumot = "";
		/**
		 * Filled with the server's success reply and stored as the time of the history row.
		 */
		String doc_vaqti = "";
		String smena = "";
		String izox = "";
		/**
		 * Fixes only the shift, note and plain summary at creation; user, machine, bunker, shrup
		 * and operator ids are read from the activity fields when doInBackground runs.
		 */
		Saqlash_jonat(Context context,String qaysi_smena, String izox, String malumot) {
			this.context = context;
			this.smena = qaysi_smena;
			this.izox = izox;
			this.malumot = malumot;
		}

		@Override
		protected void onPreExecute() {
			try{
				tugadi = true;
				// The progress text names the save stage; cancelling the dialog clears tugadi, but
				// this task has no loop that checks it.
				dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						tugadi = false;
					}
				});
				dialog2.show();
			}catch (Exception ex){
				Splash.XATOLIK_YOZISH(ex, context);
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			String sorov = "";
			HttpClient httpclient = null;
			try {
				// Request 55_1 joins user, machine, bunker, remaining, shrup, operator, shift and
				// note with "|", for example "55_1^5|3|12|150,5|7|9|2|ok". Pipes in the note
				// become spaces so the field count stays at eight; a null id is written as the
				// text "null".
				sorov = "55_1^"+user_id+"|"+stanok_id+"|"+bunker_id+"|"+bunker_ostatka+"|"+shrup_id+"|"+tanlangan_operator_id+"|"+smena+"|"+izox.replace("|", " ");
			}catch (Exception ex){
				Splash.XATOLIK_YOZISH(ex, context);
				return "no";
			}

			try {
				String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
				httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<>();
				nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
				nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
				nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
				nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
				nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
				// The form is encoded as UTF-8 so the Cyrillic labels and summary arrive intact.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Response handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws for HTTP error statuses, so those reach the catch
				// below and give "no".
				String response = httpclient.execute(httppost, responseHandler);
				// Any non-empty reply other than "no" or "no_c" counts as success and is kept as
				// the document time.
				if (response!=null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
					doc_vaqti = response;
					return "ok";
				}else{
					return "no";
				}
			} catch (Exception ex) {
				try {
					Splash.XATOLIK_YOZISH(ex, shu_context);
					return "no";
				}catch (Exception er){
					Splash.XATOLIK_YOZISH(er, shu_context);
					return "no";
				}
			} finally {
				// The connection manager is shut down in every case, including early returns and
				// exceptions, so the client's connections are released after this single request.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		protected void onPostExecute(String result) {
			try{
				try{
					if (dialog2!=null){
						dialog2.dismiss();
					}
				}catch (Exception ex){
					Splash.XATOLIK_YOZISH(ex, shu_context);
				}
				if (result.equals("ok")) {
					// On success the plain summary is passed to Splash.Doc_saqlandi and also
					// stored in local history with the server's time. A failed insert is logged
					// but does not stop the toast or finish.
					Splash.Doc_saqlandi(malumot);
					Splash.Mal_ulanish(context);
					String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
					try{
						Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
					}catch (Exception ex){
						Splash.XATOLIK_YOZISH(ex, shu_context);
					}
					Splash.Mal_uzish();
					Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
					// The screen closes only after a successful save; on failure it stays open
					// with all selections, so the user can try again.
					finish();
				} else if (result.equals("inter")) {
					Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
					snackbar1.show();
				} else {
					Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
					snackbar1.show();
				}
			}catch (Exception er) {
				Splash.XATOLIK_YOZISH(er, context);
			}
		}
	}
}
