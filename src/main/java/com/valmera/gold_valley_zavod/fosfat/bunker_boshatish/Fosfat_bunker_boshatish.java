/*
 * A form screen that records emptying a bunker into a machine. The user picks an operator from the
 * local database, a bunker and then a machine from the server, and a shift, with an optional note.
 * The two server lookups use the same pattern: submit a request, get back a job id, then poll a
 * status URL until a record list arrives. Choosing a bunker stores its shrup id, which the machine
 * lookup sends, so the bunker has to be chosen before the machine. Saving checks bunker, operator,
 * machine and shift in that order, then posts one pipe-delimited record and logs it to local
 * history.
 */
package com.valmera.gold_valley_zavod.fosfat.bunker_boshatish;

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
 * Selection state lives in plain fields. Null or empty values mean "not chosen yet", and the save
 * handler and the machine button test for exactly those values.
 */
public class Fosfat_bunker_boshatish extends AppCompatActivity {
    ImageView btn_ortga;
    FButton btn_saqlash;
    CardView btn_operator;
    CardView btn_stanok;
    CardView btn_bunker_olish;
    EditText edt_izox;
    Activity shu_context;
    /**
     * Empty until a row is tapped in the operator dialog; the save handler rejects an empty id.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Shared with the bunker grid adapter. Bunker_olish clears it in onPreExecute and refills it
     * from its own list in onPostExecute, so the adapter only sees the list while on the UI
     * thread.
     */
    final ArrayList<Rezba_bunker_list> bunker_list = new ArrayList<>();
    final ArrayList<Rezba_stanok_list> rezbastanok_list = new ArrayList<>();
    LinearLayout btn_smena;
    TextView txt_operator, txt_bunker, txt_stanok, txt_bunker_qoldiq, txt_bunker_qoldiq_bruto, txt_stanok_qoldiq, txt_shrup, txt_bunker_tarasi, txt_bunker_vaqti;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * Null until a bunker is picked; both the machine button and the save button refuse to go on
     * while it is null.
     */
    String bunker_id = null;
    String bunker_nomi = null;
    /**
     * Starts empty, so the first bunker pick always counts as a shrup change and clears any
     * machine selection.
     */
    String shrup_id = "", shrup_nomi = "";
    String stanok_id = null;
    String stanok_nomi = null;
    String stanok_qoldiq = null;
    /**
     * Holds the bunker's remaining amount exactly as the server sent it, spaces and commas
     * included; only the on-screen copies are normalised.
     */
    String bunker_ostatka = "";
    String bunker_tarasi = "";
    /**
     * Set to "1", "2" or "3" by the shift buttons; empty means no shift chosen yet.
     */
    String qaysi_smena = "";
    String user_id = "", user_fio = "";
    private SwipeBackController swipeBackController;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The swipe controller sees every touch first; when it consumes the event, the views never
        // get it.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fosfat_bunker_boshatish);
        shu_context = this;
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = findViewById(R.id.txt_bunker);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);
        txt_stanok_qoldiq = findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq_bruto = findViewById(R.id.txt_bunker_qoldiq_bruto);
        txt_bunker_tarasi = findViewById(R.id.txt_bunker_tarasi);
        swipeBackController = new SwipeBackController(this);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        edt_izox = findViewById(R.id.edt_izox);
        // Enter in the note field only hides the keyboard. Returning true consumes the key, so no
        // newline is added.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });
        btn_smena = findViewById(R.id.btn_smena);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                // Builds a fresh operator dialog on each tap. The list, adapter and listeners are
                // all local to this click.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // Only operators whose liniya_id is '7' are listed, read from the local operator
                // table.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '7'";
                // The helper is opened before the query and closed by Splash.Mal_uzish after the
                // cursor is closed, so reads stay between that pair.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // A null or empty cursor skips the loop and the dialog opens with an empty list.
                // moveToFirst is needed before the do-while, which reads the current row before
                // advancing.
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
                        // Reads the item from the adapter rather than the backing list, so a tap
                        // on a filtered view maps to the filtered row and not the original index.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });
                final EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Perform action on key press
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
                        // Filtering is skipped while the last typed character is a space. For
                        // example, typing "ab " leaves the "ab" filter in place, and adding "c"
                        // filters on "ab c". The filter text is always trimmed.
                        final String s1 = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                        if (!s1.equals(" ")) {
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
        // The three shift buttons act as one radio group: each click highlights its own drawable,
        // resets the other two and writes its number into qaysi_smena.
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
        // The task is handed to Splash.Show_bunker_dialog rather than run here. Any exception
        // while building it is logged and the screen stays as it was.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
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
            public void onClick(View v) {
                // Machines are fetched by the chosen bunker's shrup id, so without a bunker the
                // tap only vibrates for 50 ms, shakes the bunker card and shows a prompt.
                if (bunker_id == null) {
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
                        btn_bunker_olish.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                        // On HONEYCOMB and later the task is put on the thread pool, so it does
                        // not queue behind other AsyncTasks on the default serial executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            stanok_olish.execute();
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: bunker, operator, machine, shift. Only the
                // first missing item is reported, by a short vibration, a shake of its card and a
                // snackbar.
                if (bunker_id == null) {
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
                        btn_bunker_olish.startAnimation(animShake);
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
                } else if (stanok_id == null) {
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
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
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
                        // The note is trimmed before being put into both summaries and into the
                        // posted record.
                        final String izox = edt_izox.getText().toString().trim();
                        String jarayon = "Бункер тўкиш";
                        String bolim = "Фосфатизация";
                        // The plain-text summary is passed to the save task and becomes the
                        // history text. Its remaining-amount line uses the raw bunker_ostatka
                        // string.
                        String malumot = String.format("Станок -> %s\nҚолдиқ -> %s\nБункер -> %s\nҚолдиғи -> %s кг\nТараси -> %s кг\nШруп -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s", stanok_nomi, stanok_qoldiq, bunker_nomi, bunker_ostatka, bunker_tarasi, shrup_nomi, qaysi_smena, tanlangan_operator_fio, izox);
                        // The HTML summary shown for confirmation also carries the gross figure,
                        // read back from the gross TextView, and labels bunker_ostatka as net.
                        // Arrows are written as "-&gt;" so they show as text inside the pre block.
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s кг<br /><strong>Нетто -&gt;</strong> %s кг<br /><strong>Тараси -&gt;</strong> %s кг<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                stanok_nomi, stanok_qoldiq, bunker_nomi, txt_bunker_qoldiq_bruto.getText().toString().trim(), bunker_ostatka, bunker_tarasi, shrup_nomi, qaysi_smena, tanlangan_operator_fio, izox);
                        // The save task gets the shift, note and summary here. The ids it posts
                        // are read from the activity fields when it runs, not copied now.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, izox, malumot);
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
            // User id and name are reloaded from the settings store on every resume and default to
            // empty strings. Every request below sends user_id, so they are refreshed before any
            // button can start one.
            SharedPreferences setting2 = this.getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // An update check is started on each resume; an exception from it is only logged.
            Splash.Check_update asyncTask = new Splash.Check_update(shu_context);
            asyncTask.execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Fetches the bunker list in two steps: the first request returns a job id, then a status URL
     * is polled until the job returns "^"-separated records. On "ok" the bunkers are shown in a
     * searchable grid, and a tap writes the chosen bunker into the activity fields.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_bunker_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        /**
         * Loop flag for the polling. Cancelling the progress dialog sets it false from the UI
         * thread, and volatile lets the background loop see that change.
         */
        volatile boolean tugadi = true;
        /**
         * Running total of the parsed remaining amounts of all records, shown as the grid header.
         */
        double jami_kilo = 0;

        Bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clears the shared list before the request so the adapter never shows stale rows
                // from an earlier fetch.
                bunker_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the dialog does not cancel the task. It only ends the polling loop,
                // which then returns "no".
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
            // The first argument picks the request. "0" sends sorov_turi 6_1 with an empty
            // sorov_izox; any other value sends 6_1_1 with that value URL-encoded as sorov_izox.
            String mal = strings[0];
            try {
                String url;
                if (mal.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=6_1&sorov_izox=";
                } else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=6_1_1&sorov_izox=" + Splash.encodeUrlParam(mal);
                }
                String jobId = null;
                // jobId is set to "" before the download, so a thrown download ends up in the same
                // "no" branch as an empty reply.
                try {
                    jobId = "";
                    jobId = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // An empty reply, "no_c" or "no" means the job was not accepted, and the task
                // returns "no" without polling.
                if (jobId == null || jobId.equals("") || jobId.equals("no_c") || jobId.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");

                // Each pass first checks connectivity and returns "inter" as soon as the device is
                // offline.
                while (tugadi) {
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String statusUrl = null;
                    try {
                        statusUrl = "";
                        statusUrl = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(jobId);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    String statusResponse = null;
                    try {
                        // Set to "" before the call. A failed download ends the task with "no",
                        // the same as a failed request.
                        statusResponse = "";
                        statusResponse = Splash.downloadText(statusUrl);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                        return "no";
                    }
                    // Null, "no" or "no_c" means the result is not ready: wait 500 ms and poll
                    // again.
                    if (statusResponse == null || statusResponse.equals("no") || statusResponse.equals("no_c")) {
                        Thread.sleep(500);
                        continue;
                    }
                    try {
                        // "0" and "1" are progress states. They update the dialog text and poll
                        // again at once, with no sleep in between.
                        if (statusResponse.equals("0")) {
                            publishProgress("Сервер қабул қиляпти...");
                            continue;
                        }
                        if (statusResponse.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }
                        List<String> v_list;
                        // split drops trailing empty strings. A reply made only of "^" characters,
                        // such as "^^", gives an empty list, which takes the else branch and ends
                        // the loop.
                        v_list = Arrays.asList(statusResponse.split("\\^"));
                        if (v_list.size() > 0) {
                            for (int i = 0; i < v_list.size(); i++) {
                                String qiy = v_list.get(i);
                                try {
                                    // Empty segments and a bare "0" are skipped. Any other segment
                                    // is one bunker record with "~"-separated fields.
                                    if (qiy.equals("") || qiy.equals("0")) {
                                        //none
                                    } else {
                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                        // A record needs at least seven fields: id, name,
                                        // remaining, tare, time, shrup id and shrup name. Shorter
                                        // records are dropped without an error.
                                        if (javob.size() > 6) {
                                            final String id = javob.get(0);
                                            final String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                            String qoldiq = javob.get(2);
                                            final String tarasi = javob.get(3);
                                            final String vaqti = javob.get(4);
                                            final String shrup_id = javob.get(5);
                                            final String shrup_nomi = javob.get(6);
                                            // An empty remaining amount is stored and summed as
                                            // "0".
                                            if (qoldiq.equals("")) {
                                                qoldiq = "0";
                                            }
                                            try {
                                                // Whitespace is removed and a comma becomes a
                                                // decimal point before parsing. For example, "1
                                                // 234,5" becomes "1234.5" and adds 1234.5 to the
                                                // total. A value that still fails to parse is logged
                                                // and left out of the total, but its record is still
                                                // listed.
                                                String qoldiq2 = qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", "");
                                                jami_kilo = jami_kilo + Double.parseDouble(qoldiq2);
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, shu_context);
                                            }
                                            try {
                                                olingan_list.add(new Rezba_bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi));
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, shu_context);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            // Returns "ok" after the first reply that holds records, even if every
                            // segment was skipped and the list is empty.
                            return "ok";
                        } else {
                            tugadi = false;
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
            // Reached when the loop ends without "ok", either by cancel or by an all-separator
            // reply, so both count as a server failure.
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
                // Only "ok" opens the grid. "inter" shows the connection snackbar, and any other
                // result shows the server snackbar.
                if (result.equals("ok")) {
                    bunker_list.clear();
                    bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);
                    final TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // The total is first rounded to at most three decimals, so 1234.56789 becomes
                    // "1234.568", and then passed to Decimal_formatter for display.
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));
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
                            try {
                                // The adapter's own item is used, so a tap on a filtered grid
                                // picks the row that is shown.
                                if (adapter.getCount() > 0 && position >= 0) {
                                    Rezba_bunker_list list = (Rezba_bunker_list) adapter.getItem(position);
                                    txt_bunker.setText(list.getNomi());
                                    // Tare is normalised (spaces removed, comma to point) before
                                    // being stored, because bunker_tarasi is parsed below and also
                                    // shown in the summaries.
                                    bunker_tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                                    txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                    String qold = list.getQoldiq().replace(" ", "").replace(",", ".");
                                    if (qold.equals("")) {
                                        qold = "0";
                                    }
                                    // Gross is tare plus remaining. Empty values count as 0 and a
                                    // value that fails to parse stays 0 after being logged. For
                                    // example, remaining "120,5" and tare "30" give 150.5.
                                    double tara = 0, qol = 0, bruto = 0;
                                    try {
                                        qol = Double.parseDouble(qold.replace(" ", "").replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    if (bunker_tarasi.equals("")) {
                                        bunker_tarasi = "0";
                                    }
                                    try {
                                        tara = Double.parseDouble(bunker_tarasi.replace(" ", "").replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    bruto = tara + qol;
                                    txt_bunker_qoldiq_bruto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString("" + bruto)));
                                    txt_bunker_tarasi.setText(list.getTarasi().replace(" ", "").replace(",", "."));
                                    txt_bunker_vaqti.setText(list.getVaqti());
                                    bunker_id = list.getId();
                                    bunker_nomi = list.getNomi();
                                    // Unlike the tare, the raw remaining string is kept here; this
                                    // is the value posted by the save task.
                                    bunker_ostatka = list.getQoldiq();
                                    txt_shrup.setText(list.getShrup_nomi());
                                    // The machine list depends on the shrup, so a bunker with a
                                    // different shrup clears the chosen machine and the user has
                                    // to pick one again. Re-picking a bunker with the same shrup
                                    // keeps the machine.
                                    if (!shrup_id.equals(list.getShrup_id())) {
                                        stanok_id = null;
                                        stanok_nomi = null;
                                        stanok_qoldiq = null;
                                        txt_stanok.setText("");
                                        txt_stanok_qoldiq.setText("");
                                    }
                                    // Shrup id and name are updated only after the comparison
                                    // above, so the check compares the previous shrup with the new
                                    // one.
                                    shrup_id = list.getShrup_id();
                                    shrup_nomi = list.getShrup_nomi();
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                        }
                    });
                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                // Perform action on key press
                                Splash.hideKeyboard(context);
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
                            // Same rule as the operator search: a trailing space does not
                            // refilter, and the text is trimmed before filtering.
                            final String s1 = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!s1.equals(" ")) {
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
     * Fetches the machines for the current shrup_id with the same submit-then-poll exchange as the
     * bunker lookup, then shows them in a searchable grid. A tap sets the activity's machine id,
     * name and remaining amount.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Empties the shared machine list before the request, as the bunker task does with
                // its list.
                rezbastanok_list.clear();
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
            try {
                // sorov_turi 6_2 asks for machines, and the current shrup_id is sent as
                // sorov_izox. It is read when the task runs, so a bunker chosen earlier decides
                // the list.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=6_2&sorov_izox=" + shrup_id;
                String jobId = "";
                try {
                    jobId = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // A missing job id ends the task with "no" before any polling.
                if (jobId == null || jobId.equals("") || jobId.equals("no_c") || jobId.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // Runs until the user cancels the progress dialog, the device goes offline
                // ("inter") or a reply with records arrives ("ok").
                while (tugadi) {
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String statusUrl = "";
                    try {
                        statusUrl = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(jobId);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    // Starts as "". If the download throws, it stays "" and falls through to
                    // parsing: "".split gives one empty segment, which is skipped, so the task
                    // returns "ok" with an empty list.
                    String statusResponse = "";
                    try {
                        statusResponse = Splash.downloadText(statusUrl);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    // Not-ready replies wait 500 ms before the next poll. "0" and "1" below poll
                    // again at once.
                    if (statusResponse == null || statusResponse.equals("no") || statusResponse.equals("no_c")) {
                        Thread.sleep(500);
                    } else {
                        try {
                            if (statusResponse.equals("0")) {
                                publishProgress("Сервер қабул қиляпти...");
                                continue;
                            }
                            if (statusResponse.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                                continue;
                            }
                            // Records are "^"-separated. A reply of only separators gives an empty
                            // list, which ends the loop with "no".
                            List<String> v_list = Arrays.asList(statusResponse.split("\\^"));
                            if (v_list.size() > 0) {
                                for (int i = 0; i < v_list.size(); i++) {
                                    String qiy = v_list.get(i);
                                    try {
                                        if (qiy.equals("") || qiy.equals("0")) {
                                            //none
                                        } else {
                                            List<String> javob = Arrays.asList(qiy.split("~"));
                                            // A machine record needs at least three "~"-separated
                                            // fields: id, name and remaining amount. Quotes in the
                                            // name and amount are turned into backticks.
                                            if (javob.size() > 2) {
                                                // These locals shadow the activity fields of the
                                                // same name, so parsing never changes the current
                                                // selection.
                                                String stanok_id = javob.get(0);
                                                String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");
                                                olingan_list.add(new Rezba_stanok_list(stanok_id, stanok_nomi, qoldiq));
                                            }
                                        }
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }
                                }
                                // Returns "ok" after the first reply with records, whether or not
                                // any of them parsed.
                                return "ok";
                            } else {
                                tugadi = false;
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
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
                // Replaces the shared list with the parsed records only on success, so the adapter
                // built next shows this fetch alone.
                if (result.equals("ok")) {
                    rezbastanok_list.clear();
                    rezbastanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(context, R.layout.item_stanok_bosh, rezbastanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reads from the adapter so a filtered grid maps taps to the rows
                            // shown.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_stanok_list list = (Rezba_stanok_list) adapter.getItem(position);
                                txt_stanok.setText(list.getNomi());
                                stanok_id = list.getId();
                                stanok_nomi = list.getNomi();
                                // The machine's remaining amount comes from the item's tara getter
                                // and fills both the field and its label.
                                stanok_qoldiq = list.getTara();
                                txt_stanok_qoldiq.setText(list.getTara());
                                dialog.dismiss();
                            }
                        }
                    });
                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                // Perform action on key press
                                Splash.hideKeyboard(context);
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
                            final String s1 = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!s1.equals(" ")) {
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
     * Posts the finished record once as a form POST. On success it logs it to local history and
     * closes the screen. Entries must be prepared and validated by the save button before the task
     * runs.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        volatile boolean tugadi = true;
        String jarayon = "Бункер тўкиш";
        String bolim = "Фосфатизация";
        String malumot = "";
        String doc_vaqti = "";
        String smena = "", izox = "";

        /**
         * Shift, note and summary are copied in when the task is built. Operator, bunker, machine
         * and shrup ids are read from the activity fields inside doInBackground.
         */
        Saqlash_jonat(Context context, String smena, String izox, String malumot) {
            this.context = context;
            this.smena = smena;
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                // tugadi is reset and set false on cancel as in the lookup tasks, but this task
                // sends one request and has no loop.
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
            String sorov;
            String url;
            try {
                // One record: "66_1^" followed by eight "|"-separated fields in a fixed order.
                // Pipes in the note are replaced by spaces so the field count stays eight. For
                // example, a note "a|b" is sent as "a b".
                sorov = "66_1^" + user_id + "|" + stanok_id + "|" + bunker_id + "|" + bunker_ostatka + "|" + shrup_id + "|" + tanlangan_operator_id + "|" + smena + "|" + izox.replace("|", " ");
                url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                // A new client is created per save and its connection manager is shut down in the
                // finally block, whether or not execute throws.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String jobId;
                try {
                    // BasicResponseHandler returns the body as a string for a success status. A
                    // non-success status throws, and the catch below turns it into "no".
                    jobId = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                // An empty body, "no_c" or "no" means the record was not stored, and the screen
                // stays open.
                if (jobId == null || jobId.equals("") || jobId.equals("no_c") || jobId.equals("no")) {
                    return "no";
                }
                // On success the body is kept and later written as the history row's vaqti value.
                doc_vaqti = jobId;
                return "ok";
            } catch (Exception e) {
                try {
                    Splash.XATOLIK_YOZISH(e, context);
                } catch (Exception er) {
                    try {
                        Splash.XATOLIK_YOZISH(er, context);
                    } catch (Exception e1) {
                        Splash.XATOLIK_YOZISH(e1, context);
                    }
                }
                return "no";
            }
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
                // On "ok" the summary is passed to Splash.Doc_saqlandi, a history row is inserted
                // and the activity finishes. Any other result only shows a snackbar and keeps the
                // form filled in.
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // Id is NULL so the table assigns it; the six placeholders are filled by
                    // tarix_qoshish from its arguments.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed history insert is only logged. The server save has already
                        // succeeded, so the toast and finish still run.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // Closing the activity ends the form; a new record starts from an empty screen
                    // with no selections.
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
