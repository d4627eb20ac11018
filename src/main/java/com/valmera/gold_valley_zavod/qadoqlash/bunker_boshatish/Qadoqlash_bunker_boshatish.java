/*
 * Activity screen where the user picks a bunker, an operator and a shift, adds a note, and posts a
 * bunker-emptying record to the server. The bunker list comes from Bunker_olish, an AsyncTask that
 * sends a request, polls the server for the answer and parses it. It then opens a picker whose
 * choice fills the remainder, tare, gross and time fields. Operators come from the local database
 * through a second picker. Saving checks bunker, operator and shift in that order, then hands a
 * Saqlash_jonat task to Splash.Saqlash_dialog2; that task posts the record and, on success, writes
 * a local history row and closes the screen.
 */
package com.valmera.gold_valley_zavod.qadoqlash.bunker_boshatish;

import android.annotation.SuppressLint;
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
import com.valmera.gold_valley_zavod.boyash.bunker_boshatish.Boyash_bunker_adapter;
import com.valmera.gold_valley_zavod.boyash.bunker_boshatish.Boyash_bunker_list;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.q_r_l_c;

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
 * Selection state is kept in plain fields that both inner tasks read and write directly, so a pick
 * in the bunker dialog changes what a later save sends.
 */
public class Qadoqlash_bunker_boshatish extends AppCompatActivity {

    ImageView btn_ortga;
    FButton btn_saqlash;
    TextView txt_bunker, txt_shrup, txt_bunker_qoldiq, txt_bunker_qoldiq_bruto;
    TextView txt_bunker_vaqti, txt_operator;
    CardView btn_bunker_olish, btn_operator;
    /**
     * The activity itself, kept so anonymous listeners and the inner tasks can pass it wherever a
     * Context or Activity is needed.
     */
    Activity shu_context;
    private SwipeBackController swipeBackController;
    /**
     * btn_smena_1, btn_smena_2 and btn_smena_3 act as a three-way radio group by swapping
     * backgrounds; btn_smena is only the container that is shaken when no shift has been chosen.
     */
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    EditText edt_izox;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the SwipeBackController reports that it consumed the event, returning true keeps
        // the event from reaching child views; otherwise normal dispatch runs.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Filled by Bunker_olish in onPostExecute. It is handed to an adapter only after the task
     * returns "ok".
     */
    final ArrayList<Boyash_bunker_list> rezba_bunker_list = new ArrayList<>();
    /**
     * bunker_id stays null until a row is picked in the bunker dialog, and the save handler tests
     * exactly that null; the other selection strings start empty and are tested against "".
     */
    String bunker_id = null, bunker_nomi = null, shrup_id = "", shrup_nomi = "";
    /**
     * bunker_ostatka keeps the remainder text exactly as the server sent it, spaces and commas
     * included, while bunker_tarasi is stored with spaces removed and commas turned into dots.
     */
    String bunker_ostatka = "", bunker_tarasi = "", bunker_sehi = "";
    /**
     * Both stay empty until a row is tapped in the operator picker; the save handler refuses to
     * continue while the id is empty.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Holds "1", "2" or "3" once a shift button is tapped; an empty string means no shift has been
     * chosen yet.
     */
    String qaysi_smena = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qadoqlash_bunker_boshatish);
        shu_context = this;
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = findViewById(R.id.txt_bunker);
        txt_bunker_qoldiq_bruto = findViewById(R.id.txt_bunker_qoldiq_bruto);
        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);
        // dispatchTouchEvent passes every touch to this controller, so it has to be created here
        // in onCreate.
        swipeBackController = new SwipeBackController(this);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        edt_izox = findViewById(R.id.edt_izox);

        // An Enter key-down only hides the keyboard and returns true, so that key event is not
        // passed on to the note field.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        Splash.hideKeyboard(shu_context);
                        return true;
                    }
                }
                return false;
            }
        });

        btn_smena = findViewById(R.id.btn_smena);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);

        // Builds a fresh picker dialog on every tap and fills it from the local operator table
        // rather than from the server.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // getWindow is required to be non-null; clearing the default window background
                // leaves only what the dialog_royh layout draws.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                // Back cancels the dialog, but a tap outside it does not.
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final ArrayList<Press_royh_list> pressroyh_lists;
                final Press_royh_adapter adapter;
                pressroyh_lists = new ArrayList<>();
                // The adapter wraps the same list object that the cursor loop fills below, so one
                // notifyDataSetChanged after the loop is enough to show the rows.
                adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only operators whose liniya_id is '10' are offered; the value is a fixed literal
                // and is not taken from user input.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '10'";
                // Splash.Mal_ulanish and Splash.Mal_uzish bracket every use of
                // Splash.databaseHelper in this class: here around the query, and in Saqlash_jonat
                // around the history insert.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor= Splash.databaseHelper.getData(sql);

                // A null or empty cursor leaves the list empty, so the dialog opens with no rows.
                // moveToFirst is needed because the do-while body reads the current row before the
                // first moveToNext.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    }while (cursor.moveToNext());
                }

                // The cursor is closed before Mal_uzish is called, so it is not read after that
                // call.
                if (cursor != null) {
                    cursor.close();
                }

                Splash.Mal_uzish();

                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped row's id and name are copied into the activity fields and
                        // shown in txt_operator; the save handler later checks only the id.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);

                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filters only when the text is empty or does not end in a space. So "ab "
                        // keeps the results for "ab", "ab c" filters on "ab c", and clearing the
                        // box filters on the empty string.
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) { }
                });

                dialog.show();
            }
        });

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without saving anything.
                finish();
            }
        });

        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shift button sets its own drawable to the selected variant and resets the
                // other two, so after any tap exactly one shows as selected and qaysi_smena holds
                // its number as a string.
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
                    // A new task is built on every tap, because an AsyncTask instance can be
                    // executed only once; Splash.Show_bunker_dialog receives it before it has been
                    // executed.
                    @SuppressLint("StaticFieldLeak") Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, bunker_olish);
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (bunker, then operator, then shift) and only the
                // first missing one is reported. The feedback is a 50 ms vibration when the device
                // has a vibrator, a shake on the control to fill in, and a snackbar anchored on
                // btn_ortga.
                if(bunker_id == null){
                    try{
                        // Vibration and animation sit in separate try blocks, so a failure in one
                        // still lets the other feedback run.
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try{
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else if(tanlangan_operator_id.equals("")){
                    try{
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try{
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else if(qaysi_smena.equals("")){
                    try{
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try{
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(shake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else{
                    try{
                        String jarayon = "Бункер тўкиш";
                        String bolim = "Қадоқлаш";
                        String izox = edt_izox.getText().toString().trim();
                        // malumot is the plain-text summary that Saqlash_jonat posts and stores in
                        // the history table; it uses the raw bunker_ostatka string as the
                        // remainder.
                        String malumot = String.format("Бункер -> %s\nҚолдиғи -> %s кг\nТараси -> %s кг\nШруп -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s", bunker_nomi, bunker_ostatka, bunker_tarasi, shrup_nomi, qaysi_smena, tanlangan_operator_fio, izox);
                        // html_malumot has one more line than malumot, the gross weight read back
                        // from txt_bunker_qoldiq_bruto, and is passed only to
                        // Splash.Saqlash_dialog2.
                        String html_malumot = String.format("<pre><strong>Бункер -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s кг<br /><strong>Нетто -&gt;</strong> %s кг<br /><strong>Тараси -&gt;</strong> %s кг<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", bunker_nomi, txt_bunker_qoldiq_bruto.getText().toString().trim(), bunker_ostatka, bunker_tarasi, shrup_nomi, qaysi_smena, tanlangan_operator_fio, izox);
                        // Shift, note and summary are captured now. The bunker, shrup and operator
                        // fields, user_id and user_fio are read from the activity only when the
                        // task runs in the background.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, izox, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Reads the logged-in user's id and name on every resume, with empty strings as
            // defaults; both tasks put these values into their requests.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // A new Splash.Check_update task is started on every resume, not only the first one.
            new Splash.Check_update(shu_context).execute();
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Declared here but filled in onResume, which runs before the user can tap anything on this
     * screen.
     */
    String user_id = "", user_fio = "";

    /**
     * Fetches the bunker list in two phases. A first request returns a request id, then the answer
     * endpoint is polled with that id until data arrives. Results build up in olingan_list and
     * jami_kilo on the worker thread.
     */
    private class Bunker_olish extends AsyncTask<String, String, String>{
        final ArrayList<Boyash_bunker_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        /**
         * Written by the progress dialog's cancel listener on the UI thread and read by the
         * polling loop on the worker thread; volatile makes the cancel visible to the loop without
         * locking.
         */
        volatile boolean tugadi = true;
        /**
         * Running sum of all parsed remainders, shown as the total line in the picker.
         */
        double jami_kilo = 0;

        Bunker_olish(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try{
                // The shared list is emptied before the request starts, so a failed fetch leaves
                // it empty rather than holding the previous result.
                rezba_bunker_list.clear();
                tugadi = true;
                String mazmun = "Маълумот жўнатилмоқда...";
                // Cancelling this dialog sets tugadi to false; the polling loop checks it at the
                // top of each pass and turns it into a "no" result.
                dialog2 = new Prog_dialog(context, mazmun, true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Replaces the progress dialog text with the stage label published from
            // doInBackground.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // At least one argument is needed. "0" selects request type 9_1 with an empty
            // sorov_izox; any other value selects 9_1_1 and is sent URL-encoded as sorov_izox.
            String drb_turi = strings[0];

            String kv_url = "";
            try{
                if(drb_turi.equals("0")){
                    kv_url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=9_1&sorov_izox=";
                }else{
                    kv_url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=9_1_1&sorov_izox=" + Splash.encodeUrlParam(drb_turi);
                }
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }

            String sorov_id = null;
            try{
                // sorov_id is reset to an empty string before the download, so if downloadText
                // throws, the check below sees "" and the task ends with "no".
                sorov_id = "";
                sorov_id = Splash.downloadText(kv_url);
            }catch (Exception e){
                try{
                    Splash.XATOLIK_YOZISH(e, context);
                }catch (Exception xatolik){
                    Splash.XATOLIK_YOZISH(xatolik, context);
                    return "no";
                }
            }

            try{
                // Null, empty, "no_c" and "no" all mean the request was not accepted; any other
                // text is taken as the request id used for polling.
                if(sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")){
                    return "no";
                }else{
                    String mazmun = "Маълумот жўнатилди...";
                    this.publishProgress(mazmun);
                }
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }

            String javob = null;

            // Poll the server until the answer to the request is ready
            while (true){
                try{
                    // Checked first on every pass, so a cancel from the progress dialog stops
                    // polling within one iteration.
                    if(!tugadi) return "no";
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, context);
                    return "no";
                }

                try{
                    // Connectivity is checked on every pass; losing it ends the task with "inter",
                    // which onPostExecute shows with the internet-connection message instead of
                    // the server one.
                    if(!Splash.isOnline(context)){
                        tugadi = false;
                        return "inter";
                    }
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, context);
                    return "no";
                }

                try{
                    kv_url = "";
                    // Every poll asks the answer endpoint about the same sorov_id that the first
                    // request returned.
                    kv_url = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                }catch (Exception e){
                    try{
                        Splash.XATOLIK_YOZISH(e, context);
                    }catch (Exception xatolik){
                        Splash.XATOLIK_YOZISH(xatolik, context);
                        return "no";
                    }
                }

                try{
                    javob = "";
                    javob = Splash.downloadText(kv_url);
                }catch (Exception e){
                    try{
                        Splash.XATOLIK_YOZISH(e, context);
                    }catch (Exception xatolik){
                        Splash.XATOLIK_YOZISH(xatolik, context);
                        return "no";
                    }
                    // An exception during a poll download ends the task at once; only the negative
                    // answers handled below lead to another poll.
                    return "no";
                }

                try{
                    // Null, "no_c" or "no" waits 500 ms and polls again. "0" and "1" are progress
                    // states that update the dialog text and poll again at once. Any other text,
                    // including an empty string, ends the loop and is parsed as the data.
                    if(javob == null || javob.equals("no_c") || javob.equals("no")) {
                        Thread.sleep(500);
                    }else{
                        if(javob.equals("0")){
                            String mazmun = "Сервер қабул қиляпти...";
                            this.publishProgress(mazmun);
                        }else if (javob.equals("1")) {
                            String mazmun = "Сервердан маълумот келмоқда...";
                            this.publishProgress(mazmun);
                        }else{
                            break;
                        }
                    }
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, context);
                    return "no";
                }

            }

            List<String> saralangan = null;
            try {
                // The answer is a list of records separated by '^', each record a list of fields
                // separated by '~'; records that are empty or "0" are skipped.
                saralangan = Arrays.asList(javob.split("\\^"));
                if (saralangan.size() > 0) {
                    for (int i = 0; i < saralangan.size(); i++) {
                        try {
                            String m1 = saralangan.get(i);
                            if (!m1.equals("") && !m1.equals("0")) {
                                List<String> m1_saralangan = Arrays.asList(m1.split("~"));
                                // A record needs at least seven fields: id, name, remainder, tare,
                                // time, shrup id and shrup name. An optional eighth is
                                // bunker_sehi, which defaults to empty. Shorter records are
                                // dropped. For example, "5~B1~120,5~30~08:00~2~S1" gives id 5,
                                // remainder "120,5", tare "30" and bunker_sehi "".
                                if (m1_saralangan.size() > 6) {
                                    String id = m1_saralangan.get(0);
                                    // Single and double quotes in the name become backticks before
                                    // the name is stored or shown.
                                    String nomi = m1_saralangan.get(1).replace("'", "`").replace("\"", "`");
                                    String qoldiq = m1_saralangan.get(2);
                                    String tarasi = m1_saralangan.get(3);
                                    String vaqti = m1_saralangan.get(4);
                                    String shrup_id = m1_saralangan.get(5);
                                    String shrup_nomi = m1_saralangan.get(6);
                                    String bunker_sehi = m1_saralangan.size() > 7 ? m1_saralangan.get(7) : "";

                                    // An empty remainder is stored as "0", so it parses and adds
                                    // nothing to the total.
                                    if(qoldiq.equals("")){
                                        qoldiq = "0";
                                    }

                                    try{
                                        // Whitespace is stripped and a comma is taken as the
                                        // decimal point, so "1 200,5" adds 1200.5. A value that
                                        // still fails to parse is logged and left out of the
                                        // total, but its row is still added below.
                                        jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+","").replace(",", ".").replace(" ", ""));
                                    }catch (Exception e){
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }

                                    try {
                                        olingan_list.add(new Boyash_bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi, bunker_sehi));
                                    }catch (Exception e){
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }

                                }
                            }
                        }catch (Exception e){
                            // A failure in one record is logged and the loop moves on, so one bad
                            // record does not discard the others.
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                    }
                    // Returns "ok" once the loop finishes, even if no record was usable; the
                    // picker then opens with an empty grid and a total of 0.
                    return "ok";
                }else{
                    // An answer made only of '^' separators, such as "^", splits into no elements
                    // and ends up here with "no".
                    tugadi = false;
                }
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try{
                if(dialog2 != null){
                    // The progress dialog is dismissed before anything else, so it closes for
                    // every result, errors included.
                    dialog2.dismiss();
                }
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            try{
                if(result.equals("ok")){
                    // The worker thread only touches olingan_list; replacing the shared list's
                    // contents here keeps every change to it on the UI thread.
                    rezba_bunker_list.clear();
                    rezba_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);

                    // "#.###" prints at most three decimals and drops trailing zeros, so 1234.5
                    // becomes "1234.5" and 120.12345 becomes "120.123"; that string is then passed
                    // to Decimal_formatter.
                    DecimalFormat df = new DecimalFormat("#.###");

                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString(df.format(jami_kilo) + "")));

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The grid adapter is bound to rezba_bunker_list, which was refilled just
                    // above.
                    final Boyash_bunker_adapter adapter = new Boyash_bunker_adapter(shu_context, R.layout.item_bunker_bosh, rezba_bunker_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a row fills the screen and every field the save uses; until
                            // this runs, bunker_id stays null and saving is refused.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Boyash_bunker_list list = adapter.getItem(position);
                                txt_bunker.setText(list.getNomi());

                                // Tare is stored normalised (spaces removed, comma turned into a
                                // dot), while bunker_ostatka below keeps the raw remainder text.
                                bunker_tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                                bunker_sehi = list.getBunker_sehi();

                                txt_bunker_qoldiq.setText(String.format("%s " , Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));

                                String qold = list.getQoldiq().replace(" ", "").replace(",", ".");

                                // Empty strings become "0" before parsing, and a parse failure
                                // leaves the value at 0, so a bad field lowers the gross rather
                                // than stopping the pick.
                                if(qold.equals("")) qold = "0";

                                double tara = 0, qol = 0;

                                try {
                                    qol = Double.parseDouble(qold.replace(" ", "").replace(",", "."));
                                }catch (Exception e){
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }

                                if(bunker_tarasi.equals("")) bunker_tarasi = "0";

                                try {
                                    tara = Double.parseDouble(bunker_tarasi.replace(" ", "").replace(",", "."));
                                }catch (Exception e){
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }

                                // Gross is tare plus remainder: tare "30" and remainder "120,5"
                                // give 30 + 120.5 = 150.5.
                                double bruto = tara + qol;

                                // bruto + "" uses Double's own string form, so 150.5 becomes
                                // "150.5" before Decimal_formatter formats it.
                                txt_bunker_qoldiq_bruto.setText(String.format("%s " , Decimal_formatter.getDecimalFormattedString(bruto + "")));

                                txt_bunker_vaqti.setText(list.getVaqti());

                                // These are the values Saqlash_jonat later sends; picking another
                                // row simply overwrites them.
                                bunker_id = list.getId();
                                bunker_nomi = list.getNomi();
                                bunker_ostatka = list.getQoldiq();
                                txt_shrup.setText(list.getShrup_nomi());
                                shrup_id = list.getShrup_id();
                                shrup_nomi = list.getShrup_nomi();

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    Splash.hideKeyboard(shu_context);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same rule as in the operator picker: a trailing space does not
                            // refilter, and empty text filters on "".
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) { }
                    });

                    dialog.show();

                }else if(result.equals("inter")){
                    // Shown for the "inter" result, when the connectivity check failed during
                    // polling.
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }else{
                    // Any other result, including "no" after the progress dialog was cancelled,
                    // shows the server message.
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Posts the finished record once. On an accepted answer it records the save locally and closes
     * the screen.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        volatile boolean tugadi = true;
        /**
         * bolim and jarayon hold the same values that the click handler passes to
         * Splash.Saqlash_dialog2, and both are posted with the record.
         */
        String jarayon = "Бункер тўкиш", bolim = "Қадоқлаш", malumot = "", doc_vaqti = "", smena = "", izox = "";

        Saqlash_jonat(Context context, String smena, String izox, String malumot){
            this.context = context;
            this.smena = smena;
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                String mazmun = "Маълумот сақланмоқда...";
                dialog2 = new Prog_dialog(context, mazmun, false);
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
            String url, sorov = null;
            try{
                // The record is one string: the prefix "99_1^" followed by eight '|'-separated
                // fields in a fixed order (user, bunker, remainder, shrup, operator, shift,
                // bunker_sehi, note). Pipes in the note become spaces, so "a|b" is sent as "a b"
                // and the field count stays eight.
                sorov = "99_1^" + user_id + "|" + bunker_id + "|" + bunker_ostatka + "|" + shrup_id + "|" + tanlangan_operator_id + "|" + smena + "|" + bunker_sehi + "|" + izox.replace("|", " ");
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
            try {
                url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // The record string, user name, section, process label and plain summary are sent
                // as separate form fields.
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // Form fields are URL-encoded as UTF-8, so the Cyrillic summary and labels are
                // sent intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response;
                try {
                    // BasicResponseHandler returns the body for a success status and throws for a
                    // status of 300 or above; the outer catch turns that into "no".
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    // The connection manager is shut down in finally, so the client's connections
                    // are released whether execute returns or throws.
                    httpclient.getConnectionManager().shutdown();
                }

                if (response == null || response.equals("") || response.equals("no_c") || response.equals("no")) {
                    return "no";
                } else {
                    // Any other non-empty response is kept as doc_vaqti and later written as the
                    // vaqti value of the history row.
                    doc_vaqti = response;
                    return "ok";
                }

            }catch (Exception z){
                try{
                    Splash.XATOLIK_YOZISH(z, context);
                }catch (Exception e){
                    try{
                        Splash.XATOLIK_YOZISH(e, context);
                    }catch (Exception x){
                        Splash.XATOLIK_YOZISH(x, context);
                        return "no";
                    }
                }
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

                    // On success the summary goes to Splash.Doc_saqlandi, then a local history row
                    // is inserted between Mal_ulanish and Mal_uzish.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // Id is given as NULL; tarix_qoshish receives the six values for the
                    // placeholders in the statement's column order, with doc_vaqti last as vaqti.
                    String insert = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";

                    try{
                        // A failed insert is logged but does not stop the success toast and
                        // finish, since the server has already accepted the record.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, insert);
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, context);
                    }

                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen closes only on success; on any other result the user stays with
                    // every selection intact and can save again.
                    finish();

                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    // "no" covers a rejected record, an HTTP error status and any exception during
                    // the post.
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
