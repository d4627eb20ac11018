/*
 * Screen for releasing a machine on one line: the user picks a busy machine fetched from the
 * server, an operator from the local database and a shift, then sends one record to the server and
 * logs it to local history. Pressing btn_stanok runs Stanok_olish, which submits a request, polls
 * for its reply, parses it into stanok_list and shows a searchable grid; tapping an entry fills
 * the labels and sets tanlangan_band_stanok. The save button checks machine, operator and shift in
 * that order, then builds a Saqlash_jonat and hands it to Splash.Saqlash_dialog2. Both tasks read
 * the activity's fields from their background threads, and user_id and user_fio are only filled in
 * onResume, which runs before any button can be pressed.
 */
package com.valmera.gold_valley_zavod.rezba.stanok_boshatish;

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
import com.valmera.gold_valley_zavod.rezba.mahsulot.Rezba_band_stanok_adapter;
import com.valmera.gold_valley_zavod.rezba.mahsulot.Rezba_band_stanok_list;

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

public class Rezba_stanok_boshatish extends AppCompatActivity {
    ImageView btn_ortga;
    CardView btn_stanok;
    FButton btn_saqlash;
    LinearLayout btn_smena;
    TextView txt_stanok_soni, txt_bunker, txt_shrup, txt_stanok_qoldiq, txt_bunker_qoldiq, txt_bunker_vaqti;
    TextView txt_stanok, txt_bunker_tarasi, txt_bunker_brutto;
    EditText edt_izox;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3;
    CardView btn_operator;
    TextView txt_operator;
    /**
     * Both stay empty until a row is tapped in the operator dialog. The save button treats an
     * empty id as "no operator chosen", so the name is only shown and sent in the summaries.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    DecimalFormat formatter;
    /**
     * Final, so the grid adapter in Stanok_olish.onPostExecute always wraps this same object;
     * fetches clear it and refill it instead of replacing it.
     */
    final ArrayList<Rezba_band_stanok_list> stanok_list = new ArrayList<Rezba_band_stanok_list>();
    /**
     * Stays null until a grid entry is tapped, and the save button checks this first.
     * Saqlash_jonat reads the machine, shrup and bunker ids and the remainders from this object
     * when it runs, not when it is built.
     */
    Rezba_band_stanok_list tanlangan_band_stanok = null;
    Activity shu_context;
    /**
     * qaysi_smena holds "1", "2" or "3" once a shift button is pressed and "" before that. user_id
     * and user_fio come from shared preferences in onResume and default to "" if nothing is stored
     * there.
     */
    String stanok_qoldiq = "", qaysi_smena = "", user_id = "", user_fio = "";
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the swipe controller consumes the event, dispatch stops here and child views never
        // see it; otherwise the touch goes through normal dispatch. This relies on onCreate having
        // created the controller first.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rezba_stanok_boshatish);
        shu_context = this;
        // "#.###" keeps at most three fraction digits and no grouping, so 135.75 prints as
        // "135.75" and 1.23456 rounds to "1.235". The decimal separator follows the default locale
        // and may be a comma, which is why formatted results later have "," replaced by ".".
        formatter = new DecimalFormat("#.###");
        swipeBackController = new SwipeBackController(this);
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        txt_stanok_soni = (TextView) findViewById(R.id.txt_stanok_soni);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);
        txt_bunker_brutto = (TextView) findViewById(R.id.txt_bunker_brutto);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        // Enter on key-down hides the keyboard and returns true, so the field does not handle the
        // key itself; every other key passes through.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Splash.hideKeyboard(shu_context);
                    return true;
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
                // A new dialog, list and adapter are built on every tap, so the operator list is
                // read from the database again each time it opens.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(1);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<Press_royh_list>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // Only operators whose liniya_id is '4' are listed, and each row keeps user_id as
                // its id and fio as its shown name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '4'";
                // The connection is opened just before the query and released by Mal_uzish only
                // after the cursor has been read and closed, so the two calls stay paired on every
                // path.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // The do/while reads the first row before it tests moveToNext, so the count check
                // is needed: without it an empty result would read from a cursor that has no row.
                // With no operators the list stays empty.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is read through the adapter at the clicked position, so while a
                        // search filter is active the position refers to the filtered rows the
                        // list shows, not to pressroyh_lists.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list obj = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(obj.getNomi());
                            tanlangan_operator_id = obj.getId();
                            tanlangan_operator_fio = obj.getNomi();
                            dialog.dismiss();
                        }
                    }
                });
                final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // A filter runs only when the last typed character is not a space. Typing
                        // "ali " skips refiltering, because the trimmed text is the same as for
                        // "ali". Clearing the field gives "" and filters with "", which shows the
                        // full list again.
                        String kiritilgan = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                        if (!kiritilgan.equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                dialog.show();
            }
        });
        // The three shift buttons act as one radio group: each sets its own selected drawable,
        // resets the other two and stores its number in qaysi_smena.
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
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    // A new task is built on each tap because an AsyncTask instance can only be
                    // executed once. From Honeycomb on it runs on the thread pool instead of the
                    // default serial executor, so it does not wait behind other tasks; any
                    // exception while starting it is logged.
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
            public void onClick(View v) {
                // Only the first missing choice is reported on each tap, in the order machine,
                // operator, shift. Each branch vibrates for 50 ms, shakes the control that still
                // needs a value and shows a snackbar.
                if (tanlangan_band_stanok == null) {
                    try {
                        // The vibration sits in its own try, so a failing vibrator service is only
                        // logged and the shake and snackbar still show.
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        // The trimmed note is captured here and goes into the summaries and,
                        // through the constructor, into the request sent to the server.
                        String izox = edt_izox.getText().toString().trim();
                        String jarayon = "Станок бўшатиш";
                        String bolim = "Резба";
                        // malumot is the plain-text summary sent to the server and stored in local
                        // history. html_malumot is built only for the confirmation shown by
                        // Splash.Saqlash_dialog2. The HTML escapes "->" as "-&gt;" and has no Шруп
                        // line.
                        String malumot = String.format("Станок -> %s\nШруп -> %s\nСтанок қолдиғи -> %s кг\nБункер -> %s\nБункер қолдиғи -> %s кг\nСмена -> %s\nОператор -> %s\nИзох -> %s", tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getShrup_nomi(), tanlangan_band_stanok.getStanok_qoldiq(), tanlangan_band_stanok.getBunker_nomi(), tanlangan_band_stanok.getBunker_ostatka(), qaysi_smena, tanlangan_operator_fio, izox);
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Станок қолдиғи -&gt;</strong> %s кг<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Бункер қолдиғи -&gt;</strong> %s кг<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getStanok_qoldiq(), tanlangan_band_stanok.getBunker_nomi(), tanlangan_band_stanok.getBunker_ostatka(), qaysi_smena, tanlangan_operator_fio, izox);
                        // Only the note and the plain summary are fixed here; the selection,
                        // shift, operator and user fields are read again when the task runs. This
                        // code does not execute the task; it is passed with the HTML summary to
                        // Splash.Saqlash_dialog2.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // User name and id are read again on every resume, so a change saved in preferences is
            // used by the next request; an update check task is also started each time.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_fio = setting2.getString("fio", "");
            user_id = setting2.getString("id", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Fetches the busy machines in two steps: one request that returns a request id, then a loop
     * that polls for the answer to that id. It returns "ok", "inter" or "no", and onPostExecute
     * turns that into the selection grid or a snackbar.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Records are collected here first and copied into stanok_list only on "ok", so a failed
         * or cancelled fetch leaves the shared list empty after onPreExecute cleared it.
         */
        final ArrayList<Rezba_band_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Polling continues while this is true. It is set to false on the UI thread when the
         * progress dialog is cancelled and read on the worker thread, so volatile makes the change
         * visible; polling stops at the next loop check.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The shared list is emptied before the fetch starts, so an earlier result is
                // never shown again.
                stanok_list.clear();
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
            // Called on the UI thread for each publishProgress, replacing the progress dialog's
            // text with the newest stage.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The first request only registers the query for this user and returns an id. Its
                // sorov_izox parameter is empty, and the id is needed for every poll below.
                String sorov_url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_3&sorov_izox=";
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(sorov_url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // A null, empty, "no_c" or "no" reply means the request was not accepted, so the
                // task returns "no" at once without polling.
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                }
                try {
                    // There is no limit on the number of tries: the loop ends only on cancel, when
                    // the device goes offline (returning "inter"), on a parsed answer ("ok"), or
                    // on an answer made only of carets.
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String url = "";
                        try {
                            // The poll URL carries the same user id and the request id from the
                            // first call, both URL-encoded.
                            url = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String javob = null;
                        try {
                            javob = null;
                            javob = Splash.downloadText(url);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        // A null, "no" or "no_c" reply waits 500 ms before the next poll. The
                        // status replies "0" and "1" only update the dialog text and loop again
                        // without that pause.
                        if (javob == null || javob.equals("no") || javob.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (javob.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // The caret must be escaped because "^" is a regex anchor.
                                    // String.split drops trailing empty strings, so a reply of "^"
                                    // or "^^" gives an empty list and ends polling with "no".
                                    List<String> items = Arrays.asList(javob.split("\\^"));
                                    if (items.size() > 0) {
                                        for (int i = 0; i < items.size(); i++) {
                                            String javob_str = items.get(i);
                                            try {
                                                // Empty and "0" items are skipped. Each other item
                                                // is split on "~" into fields, and a failure in one
                                                // item is logged without losing the items before or
                                                // after it.
                                                if (!javob_str.equals("") && !javob_str.equals("0")) {
                                                    List<String> javob2 = Arrays.asList(javob_str.split("~"));
                                                    // An item needs at least 11 fields (indexes 0 to
                                                    // 10); shorter items are dropped silently and extra
                                                    // fields are ignored.
                                                    if (javob2.size() > 10) {
                                                        String stanok_id = javob2.get(0);
                                                        // Single and double quotes in names become
                                                        // backticks, so the names carry no quote characters
                                                        // into the summaries or the history row.
                                                        String stanok_nomi = javob2.get(1).replace("'", "`").replace("\"", "`");
                                                        String stanok_kilosi = javob2.get(2);
                                                        String shrup_id = javob2.get(3);
                                                        String shrup_nomi = javob2.get(4).replace("'", "`").replace("\"", "`");
                                                        // Spaces are removed and commas turned into dots in
                                                        // the numeric fields, so "1 200,5" becomes "1200.5".
                                                        // An empty value becomes "0" just below, so the
                                                        // later parse sees a number.
                                                        String shrup_gram = javob2.get(5).replace(" ", "").replace(",", ".");
                                                        String bunker_id = javob2.get(6);
                                                        String bunker_nomi = javob2.get(7).replace("'", "`").replace("\"", "`");
                                                        String bunker_ostatka = javob2.get(8).replace(" ", "").replace(",", ".");
                                                        String bunker_tarasi = javob2.get(9).replace(" ", "").replace(",", ".");
                                                        // The machine weight and the bunker time are kept
                                                        // exactly as received, with no cleanup.
                                                        String bunker_vaqti = javob2.get(10);
                                                        if (shrup_gram.equals("")) {
                                                            shrup_gram = "0";
                                                        }
                                                        if (bunker_ostatka.equals("")) {
                                                            bunker_ostatka = "0";
                                                        }
                                                        if (bunker_tarasi.equals("")) {
                                                            bunker_tarasi = "0";
                                                        }
                                                        olingan_list.add(new Rezba_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi, shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // "ok" is returned after the first data reply, even if
                                        // every item was skipped, and in that case the grid opens
                                        // empty.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        }
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Reached when polling stops without a result (cancel or a reply of only carets) or
            // after an exception; every such case counts as "no".
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String result) {
            try {
                // The progress dialog is dismissed first, whatever the result, so it never stays
                // open over the grid or a snackbar.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            try {
                // doInBackground returns a literal string on every path, so result is never null
                // here.
                if (result.equals("ok")) {
                    // The same list object is refilled rather than replaced, because the field is
                    // final and the adapter below wraps it.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);

                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // The adapter shows stanok_list directly, and the search field below filters
                    // through this adapter.
                    final Rezba_band_stanok_adapter adapter = new Rezba_band_stanok_adapter(shu_context, R.layout.item_stanok_bosh, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_band_stanok_list obj = (Rezba_band_stanok_list) adapter.getItem(position);
                                txt_stanok.setText(obj.getStanok_nomi());
                                txt_shrup.setText(obj.getShrup_nomi());
                                txt_bunker.setText(obj.getBunker_nomi());
                                // The remainder and tare get the same space, comma and empty
                                // cleanup as the parser did, so both can be parsed here as
                                // doubles.
                                String qoldiq_str = obj.getBunker_ostatka().replace(" ", "").replace(",", ".");
                                String tara_str = obj.getBunker_tarasi().replace(" ", "").replace(",", ".");
                                if (qoldiq_str.equals("")) {
                                    qoldiq_str = "0";
                                }
                                if (tara_str.equals("")) {
                                    tara_str = "0";
                                }
                                // A failed parse leaves that value at 0 and is logged, so the
                                // gross figure then shows only the other part.
                                double qoldi = 0, tara = 0;
                                try {
                                    qoldi = Double.parseDouble(qoldiq_str.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                try {
                                    tara = Double.parseDouble(tara_str.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                // The remainder is shown as received, while the gross is remainder
                                // plus tare rounded by formatter; for example 120.5 + 15.25 gives
                                // "135.75", which then goes through Decimal_formatter.
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(obj.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));
                                txt_bunker_vaqti.setText(obj.getBunker_vaqti());
                                // The tare is shown as received; the tapped object is stored as
                                // the selection that the save button checks and that Saqlash_jonat
                                // reads.
                                txt_bunker_tarasi.setText(obj.getBunker_tarasi());
                                tanlangan_band_stanok = obj;
                                stanok_qoldiq = obj.getStanok_qoldiq();
                                txt_stanok_qoldiq.setText(String.format("%s ", obj.getStanok_qoldiq()));
                                dialog.dismiss();
                            }
                        }
                    });
                    final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same rule as the operator search: a trailing space does not trigger
                            // a new filter, and an empty field resets it.
                            String kiritilgan = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!kiritilgan.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Posts the chosen release to the server as one form request. On success it records the
     * summary through Splash.Doc_saqlandi, writes a history row and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        /**
         * jarayon and bolim repeat the values used for the confirmation dialog; doc_vaqti stays ""
         * until a successful reply fills it.
         */
        String jarayon = "Станок бўшатиш", bolim = "Резба", malumot = "", doc_vaqti = "", izox = "";

        Saqlash_jonat(Context context, String izox, String malumot) {
            this.context = context;
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The flag is reset and set to false by cancelling the dialog, but doInBackground
                // does not read it.
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // javob stays "no" on every failure path. This task never returns "inter", so failures
            // always show the weak-server message.
            String javob = "";
            try {
                // The request is a fixed "33_3^" prefix followed by nine "|"-separated fields,
                // from user id through the note. Only the note has "|" replaced by a space, so
                // "a|b" is sent as "a b" and adds no field.
                String sorov = "33_3^" + user_id + "|" + qaysi_smena + "|" + tanlangan_band_stanok.getStanok_id() + "|" + tanlangan_band_stanok.getStanok_qoldiq() + "|" + tanlangan_band_stanok.getShrup_id() + "|" + tanlangan_band_stanok.getBunker_id() + "|" + tanlangan_band_stanok.getBunker_ostatka() + "|" + tanlangan_operator_id + "|" + izox.replace("|", " ");
                String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // The five values are sent as a UTF-8, form-encoded POST body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response;
                try {
                    // BasicResponseHandler returns the body and throws for a status of 300 or
                    // more; the finally block shuts down the connection manager on both paths, and
                    // a thrown error ends in the catch below with "no".
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                // Any other non-empty reply counts as success, and its text is kept as doc_vaqti,
                // which becomes the time column of the history row.
                if (response == null || response.equals("") || response.equals("no_c") || response.equals("no")) {
                    javob = "no";
                } else {
                    doc_vaqti = response;
                    return "ok";
                }
            } catch (Exception e) {
                try {
                    javob = "no";
                    Splash.XATOLIK_YOZISH(e, context);
                } catch (Exception e1) {
                    javob = "no";
                    Splash.XATOLIK_YOZISH(e1, context);
                }
            }
            return javob;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    // After success the history row is written using doc_vaqti. A failed insert is
                    // only logged, and the database is still released, the toast shown and the
                    // activity finished.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The six placeholders match, in order, the six values passed before the
                    // statement.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();
                    // The application context is used so the toast does not depend on the activity
                    // that finish() closes on the next line.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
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
}
