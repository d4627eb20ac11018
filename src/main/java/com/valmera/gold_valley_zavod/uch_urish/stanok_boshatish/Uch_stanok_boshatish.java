/*
 * Lets the user pick a busy machine record fetched from the server, an operator from the local
 * database, a shift and a note, then posts them together as one document. Tapping btn_stanok runs
 * Stanok_olish, which registers a request, polls for its answer, parses the records into
 * stanok_list and shows a searchable grid. A tap in that grid fills the detail views and sets
 * tanlangan_band_stanok. btn_saqlash checks machine, operator and shift in that order, builds
 * plain and HTML summaries, and passes a Saqlash_jonat to Splash.Saqlash_dialog2. Both tasks read
 * user_id and user_fio, which onResume loads from shared preferences.
 */
package com.valmera.gold_valley_zavod.uch_urish.stanok_boshatish;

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
import com.valmera.gold_valley_zavod.uch_urish.mahsulot.Uch_band_stanok_adapter;
import com.valmera.gold_valley_zavod.uch_urish.mahsulot.Uch_band_stanok_list;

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

public class Uch_stanok_boshatish extends AppCompatActivity {
    // region Global o'zgaruvchilar
    ImageView btn_ortga;
    CardView btn_stanok;
    FButton btn_saqlash;
    LinearLayout btn_smena;
    Activity shu_context;
    /**
     * These detail views are written only by the machine grid's item click, so they stay at their
     * layout defaults until a machine is picked.
     */
    TextView txt_stanok_soni, txt_bunker, txt_shrup, txt_stanok_qoldiq, txt_bunker_qoldiq, txt_bunker_vaqti,
            txt_bunker_brutto, txt_bunker_tarasi,txt_stanok;
    EditText edt_izox;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3;

    CardView btn_operator;
    TextView txt_operator;
    /**
     * An empty string means no operator has been chosen yet; btn_saqlash compares it with "" and
     * refuses to save until the operator dialog sets it together with tanlangan_operator_fio.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    /**
     * Holds the records of the latest successful fetch. Stanok_olish clears it in onPreExecute and
     * refills it in onPostExecute on the UI thread, and the machine grid adapter is built directly
     * on this same list instance, which is why it is final and cleared rather than replaced.
     */
    final ArrayList<Uch_band_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Stays null until a row in the machine grid is tapped; btn_saqlash blocks saving while it is
     * null, and Saqlash_jonat later reads the ids and residues it sends from this object.
     */
    Uch_band_stanok_list tanlangan_band_stanok = null;
    /**
     * Residue string of the selected record; an empty value is turned into "0" before it is parsed
     * for the piece count.
     */
    String stanok_qoldiq = "";
    /**
     * The pattern keeps at most three fraction digits and drops trailing zeros, e.g. 1200.5 + 30
     * formats as "1230.5" and 1.23456 as "1.235"; the decimal sign follows the default locale, so
     * callers replace a comma with a dot afterwards.
     */
    DecimalFormat formatter = new DecimalFormat("#.###");
    /**
     * Gets the first look at every touch in dispatchTouchEvent, so it must be created in onCreate
     * before any touch arrives.
     */
    private SwipeBackController swipeBackController;
    /**
     * Set to "1", "2" or "3" by the three shift buttons; while it is empty btn_saqlash refuses to
     * save, and once set it goes into both summaries and the request string.
     */
    String qaysi_smena = "";

    /**
     * Filled in onResume from shared preferences, with "" when a key is missing; both background
     * tasks read these values.
     */
    String user_id = "", user_fio = "";
    // endregion

    // region Swipe Construction
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the controller reports that it consumed the event, the event is not dispatched to
        // the views, so a swipe gesture is not also delivered as a tap.
        if (swipeBackController.processEvent(event)) return true;
        return super.dispatchTouchEvent(event);
    }

    // endregion

    // region Oncreate metodi
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uch_stanok_boshatish);

        // The activity itself is used as the context for every dialog, task, adapter and error log
        // below.
        shu_context = Uch_stanok_boshatish.this;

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
        txt_bunker_brutto = (TextView) findViewById(R.id.txt_bunker_brutto);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        edt_izox = (EditText) findViewById(R.id.edt_izox);


        // Consuming the Enter key-down hides the keyboard and stops the field from handling that
        // key itself.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });

        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without saving anything; the selections are simply dropped.
                finish();
            }
        });

        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);

        // The operator picker is rebuilt from the local table on every tap, so operators added to
        // the table since the last tap appear without restarting the screen.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // A touch outside the dialog does not close it, but the back key and the dialog's
                // own back button do.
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

                // The adapter is built on this list before it is filled, so notifyDataSetChanged
                // after the cursor loop is what makes the rows appear.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only operators whose liniya_id equals '3' are listed; the value is fixed in the
                // query text rather than passed as a parameter.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '3'";
                // Splash.Mal_ulanish is called before the query and Splash.Mal_uzish only after
                // the cursor is closed, keeping the cursor's use between the two calls.
                Splash.Mal_ulanish(shu_context);

                Cursor cursor = Splash.databaseHelper.getData(sql);
                // The count check guarantees moveToFirst lands on a row before the do-while reads
                // it; a null or empty cursor leaves the list empty and the dialog opens with no
                // rows.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position refers to the adapter's current, possibly filtered, rows,
                        // so getItem returns the row the user actually saw and tapped.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            // The id is what the save request sends and what btn_saqlash checks
                            // for; the name is shown on the card and used in both summaries.
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                // region Izlash funksiyasi
                EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                // Enter in the search field only hides the keyboard; filtering happens as the text
                // changes, not on Enter.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Filtering is skipped when the last typed character is a space, so typing "ab
                    // " keeps the results for "ab"; an inner space still filters, e.g. "ab c"
                    // filters by "ab c", and clearing the field calls the filter with "".
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }

                    public void afterTextChanged(Editable s) {

                    }
                });
                // endregion

                dialog.show();
            }
        });

        // The three shift buttons act as one radio group: each paints itself with its selected
        // drawable, resets the other two, and overwrites qaysi_smena, so only the last tapped
        // shift counts.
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

        // A new task is created on every tap because an AsyncTask instance can run only once; on
        // Honeycomb and later it is put on the thread pool so it is not queued behind other tasks
        // started with execute(), such as the update check from onResume.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    final Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in a fixed order (machine, then operator, then shift), so each
                // tap reports only the first missing item, with a short vibration, a shake of that
                // item's control and a snackbar.
                if (tanlangan_band_stanok == null) {
                    try {
                        // Vibration is skipped on devices without a vibrator; any failure is
                        // logged and the shake and message below still run.
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        // The snackbar is anchored to btn_ortga; the shake is played on the card
                        // or row that is missing a value.
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    try {
                        // The note is trimmed, so a note of only spaces becomes "" and still
                        // passes; a note is never required.
                        String izox = edt_izox.getText().toString().trim();

                        String jarayon = "Станок бўшатиш";
                        String bolim = "Уч уриш";
                        // Plain-text summary that Saqlash_jonat sends as malumot and later stores
                        // in the local history; residues are inserted as the raw strings received
                        // from the server, followed by kg.
                        String malumot = String.format("Станок -> %s\n" +
                                        "Шруп -> %s\n" +
                                        "Станок қолдиғи -> %s кг\n" +
                                        "Бункер -> %s\n" +
                                        "Бункер қолдиғи -> %s кг\n" +
                                        "Смена -> %s\n" +
                                        "Оператор -> %s\n" +
                                        "Изох -> %s",
                                tanlangan_band_stanok.getStanok_nomi(),
                                tanlangan_band_stanok.getShrup_nomi(),
                                tanlangan_band_stanok.getStanok_qoldiq(),
                                tanlangan_band_stanok.getBunker_nomi(),
                                tanlangan_band_stanok.getBunker_ostatka(),
                                qaysi_smena,
                                tanlangan_operator_fio,
                                izox);

                        // HTML version of the same eight lines for the confirmation dialog; the
                        // arrow is written as -&gt; so it shows as text inside the pre block.
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br />" +
                                        "<strong>Шруп -&gt;</strong> %s<br />" +
                                        "<strong>Станок қолдиғи -&gt;</strong> %s кг<br />" +
                                        "<strong>Бункер -&gt;</strong> %s<br />" +
                                        "<strong>Бункер қолдиғи -&gt;</strong> %s кг<br />" +
                                        "<strong>Смена -&gt;</strong> %s<br />" +
                                        "<strong>Оператор -&gt;</strong> %s<br />" +
                                        "<strong>Изох -&gt;</strong> %s</pre>",
                                tanlangan_band_stanok.getStanok_nomi(),
                                tanlangan_band_stanok.getShrup_nomi(),
                                tanlangan_band_stanok.getStanok_qoldiq(),
                                tanlangan_band_stanok.getBunker_nomi(),
                                tanlangan_band_stanok.getBunker_ostatka(),
                                qaysi_smena,
                                tanlangan_operator_fio,
                                izox);

                        // The task is only constructed here and handed to Splash.Saqlash_dialog2
                        // together with the HTML summary; nothing in this method executes it.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                }
            }
        });
    }

    // endregion

    // region onResume metodi
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // User id and name are reloaded on every resume, so returning to the screen picks up
            // the current values; missing keys give "".
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // A new update-check task is started on every resume.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }

    // endregion

    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled on the background thread and copied into stanok_list only in onPostExecute on the
         * UI thread, so the list the grid adapter uses is never changed from the background.
         */
        final ArrayList<Uch_band_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Controls the polling loop; it is volatile because the progress dialog's cancel listener
         * writes it on the UI thread while doInBackground reads it on the worker thread.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The shared list is cleared before each fetch, because onPostExecute refills
                // it and the picker adapter is built on this same list.
                stanok_list.clear();

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);

                // Cancelling the progress dialog sets tugadi to false, which ends the polling loop
                // on its next check and makes the task return "no".
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first published string is shown; each publishProgress call below passes
            // exactly one.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String sorov_id = "", user_info_url = "";

                // The first call registers the request and its answer is used as the request id;
                // if building the URL or downloading throws, sorov_id stays "" and the task
                // returns "no".
                try {
                    user_info_url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                            Splash.encodeUrlParam(user_id) + "&sorov_turi=2_3&sorov_izox=";
                    sorov_id = Splash.downloadText(user_info_url);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                // null, "", "no_c" and "no" are all treated as failure and produce the same "no"
                // result and server snackbar.
                if (sorov_id == null) {
                    return "no";
                } else if (sorov_id.equals("")) {
                    return "no";
                } else if (sorov_id.equals("no_c")) {
                    return "no";
                } else if (sorov_id.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    // Each pass first checks connectivity, then asks for the answer to the
                    // registered request; the loop ends by a parsed answer, by going offline, or
                    // by the user cancelling the dialog.
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            // Losing connectivity returns "inter", which onPostExecute shows as an
                            // internet message rather than a server message.
                            return "inter";
                        } else {
                            // Poll the server for the answer to the request sent above
                            String javob_url = "";
                            String javob = "";
                            try {
                                javob_url = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" +
                                        Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, context);
                            }
                            try {
                                javob = Splash.downloadText(javob_url);
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, context);
                            }

                            // null, "no" and "no_c" wait 500 ms before polling again; "0" and "1"
                            // only change the progress text and poll again at once without
                            // waiting; any other text is taken as the data answer.
                            if (javob == null) {
                                Thread.sleep(500);
                            } else if (javob.equals("no")) {
                                Thread.sleep(500);
                            } else if (javob.equals("no_c")) {
                                Thread.sleep(500);
                            } else if (javob.equals("0")) {
                                publishProgress("Сервер қабул қилияпти...");
                            } else if (javob.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {
                                try {
                                    // Records are separated by '^' and fields by '~'; split takes
                                    // a regular expression, so '^' is escaped. Java's split drops
                                    // trailing empty strings, so a record whose last fields are
                                    // empty may end up with fewer than eleven fields.
                                    List<String> myList = Arrays.asList(javob.split("\\^"));

                                    if (myList.size() > 0) {
                                        for (int j = 0; j < myList.size(); j++) {
                                            String shu_value2 = myList.get(j);

                                            // Empty records and records equal to "0" are skipped
                                            // without being logged.
                                            if (!shu_value2.equals("") && !shu_value2.equals("0")) {
                                                try {
                                                    List<String> myList2 = Arrays.asList(shu_value2.split("~"));
                                                    // A record needs at least eleven fields (indices 0
                                                    // to 10) to be used. For example
                                                    // "7~M1~12,5~3~S1~2,5~9~B1~1 200,5~30~t~1" gives
                                                    // stanok_id "7", shrup_gram "2.5", bunker_ostatka
                                                    // "1200.5", bunker_tarasi "30" and konstanta "1".
                                                    if (myList2.size() > 10) {
                                                        String stanok_id = myList2.get(0);
                                                        // Single and double quotes in names are replaced
                                                        // with a backtick before they are displayed or
                                                        // stored.
                                                        String stanok_nomi = myList2.get(1).replace("'", "`").replace("\"", "`");
                                                        // The machine residue at index 2 is kept exactly as
                                                        // received; spaces and commas in it are only dealt
                                                        // with when the picker parses it.
                                                        String stanok_kilosi = myList2.get(2);

                                                        String shrup_id = myList2.get(3);
                                                        String shrup_nomi = myList2.get(4).replace("'", "`").replace("\"", "`");
                                                        // Numeric fields lose their spaces and have commas
                                                        // turned into dots, so "1 200,5" becomes "1200.5";
                                                        // an empty value becomes "0" just below.
                                                        String shrup_gram = myList2.get(5).replace(" ", "").replace(",", ".");

                                                        String bunker_id = myList2.get(6);
                                                        String bunker_nomi = myList2.get(7).replace("'", "`").replace("\"", "`");
                                                        String bunker_ostatka = myList2.get(8).replace(" ", "").replace(",", ".");
                                                        String bunker_tarasi = myList2.get(9).replace(" ", "").replace(",", ".");
                                                        String bunker_vaqti = myList2.get(10);
                                                        String konstanta = "0";

                                                        // The twelfth field is optional: when it is absent,
                                                        // get(11) throws, the exception is logged, and
                                                        // konstanta keeps its default "0".
                                                        try {
                                                            konstanta = myList2.get(11);
                                                        } catch (Exception ex) {
                                                            Splash.XATOLIK_YOZISH(ex, context);
                                                        }

                                                        if (shrup_gram.equals("")) {
                                                            shrup_gram = "0";
                                                        }

                                                        if (bunker_ostatka.equals("")) {
                                                            bunker_ostatka = "0";
                                                        }

                                                        if (bunker_tarasi.equals("")) {
                                                            bunker_tarasi = "0";
                                                        }

                                                        // Note the argument order: konstanta is passed
                                                        // fourth, right after the machine residue, not at
                                                        // the end.
                                                        olingan_list.add(new Uch_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi, konstanta,
                                                                shrup_id, shrup_nomi, shrup_gram,
                                                                bunker_id, bunker_nomi, bunker_ostatka,
                                                                bunker_tarasi, bunker_vaqti));
                                                    }
                                                } catch (Exception ex) {
                                                    Splash.XATOLIK_YOZISH(ex, context);
                                                }
                                            }
                                        }
                                        // Any data answer returns "ok", even when every record was
                                        // skipped, in which case the grid opens with no rows.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            // Reached when the loop ends through cancellation or when an unexpected exception
            // escapes the inner handlers.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed before any result is handled, so it closes on
                // success and on every failure.
                if (dialog2 != null) dialog2.dismiss();

                if (result.equals("ok")) {
                    // The shared list's contents are replaced, not the list itself, so the adapter
                    // created below and any older adapter all see the new records.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // The machine picker is built fresh for each successful fetch; a failed fetch
                    // shows a snackbar and leaves the previous selection untouched.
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

                    // The adapter wraps stanok_list directly, and its filter decides which rows
                    // positions refer to.
                    final Uch_band_stanok_adapter adapter = new Uch_band_stanok_adapter(shu_context, R.layout.item_stanok_bosh, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // getItem uses the filtered position, so the record read is the one
                            // the user tapped even after a search.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Uch_band_stanok_list list = (Uch_band_stanok_list) adapter.getItem(position);

                                txt_stanok.setText(list.getStanok_nomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_bunker.setText(list.getBunker_nomi());

                                // Residue and tare are normalized again here with empty values
                                // turned into "0"; if parsing still fails, the value stays 0 and
                                // the error is logged.
                                String bun_qoldiq = list.getBunker_ostatka().replace(" ", "").replace(",", ".");
                                String tarasi = list.getBunker_tarasi().replace(" ", "").replace(",", ".");

                                if (bun_qoldiq.equals("")) {
                                    bun_qoldiq = "0";
                                }

                                if (tarasi.equals("")) {
                                    tarasi = "0";
                                }

                                double qoldi = 0, tara = 0;

                                try {
                                    qoldi = Double.parseDouble(bun_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }

                                try {
                                    tara = Double.parseDouble(tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }

                                // The residue line shows the server value formatted by
                                // Decimal_formatter; the gross line is residue plus tare, e.g.
                                // 1200.5 + 30 gives "1230.5" before formatting.
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka().replace(" ", "").replace(",", "."))));

                                txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));

                                txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                // Tare is shown exactly as received, without normalization.
                                txt_bunker_tarasi.setText(list.getBunker_tarasi());
                                // Setting the selection here is what lets the first check in
                                // btn_saqlash pass.
                                tanlangan_band_stanok = list;

                                // The residue string is kept in the field and falls back to "0"
                                // when empty before parsing.
                                stanok_qoldiq = list.getStanok_qoldiq();
                                String gram_shrup = list.getShrup_gram().replace(" ", "").replace(",", ".");

                                double gram = 0, qoldiq = 0;
                                int son = 0;

                                if (!gram_shrup.equals("")) {
                                    try {
                                        gram = Double.parseDouble(gram_shrup.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                    }
                                }

                                if (stanok_qoldiq.equals("")) {
                                    stanok_qoldiq = "0";
                                }

                                try {
                                    qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }

                                // The piece count is residue divided by the shrup weight, times
                                // 1000, then truncated toward zero, e.g. 12.5 / 2.5 * 1000 = 5000,
                                // and 12.5 / 2.4 * 1000 = 5208.33 gives 5208. With a weight of 0,
                                // a positive residue gives Infinity and the int cast gives
                                // 2147483647, while a zero residue gives NaN, which casts to 0.
                                double soni = (((qoldiq / gram) * 1000));

                                son = (int) soni;

                                // The residue is displayed as the raw server string, not the
                                // parsed value.
                                txt_stanok_qoldiq.setText(String.format("%s ", list.getStanok_qoldiq()));
                                txt_stanok_soni.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString((son + ""))));

                                // The picker closes only after a valid row is handled; a tap that
                                // fails the guard leaves it open.
                                dialog.dismiss();
                            }
                        }
                    });

                    // region Izlash funksiyasi
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });

                    // Same search rule as in the operator picker: a trailing space skips
                    // filtering, and the text is trimmed before it is passed to the filter.
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        public void afterTextChanged(Editable s) {

                        }
                    });
                    // endregion

                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    /**
     * Posts the filled-in form as one document and, on success, writes it to the local history and
     * closes the screen.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;
        /**
         * jarayon and bolim repeat the same literals as btn_saqlash, so the posted document and
         * the history row match the summary shown in the dialog.
         */
        String jarayon = "Станок бўшатиш", bolim = "Уч уриш", malumot = "", doc_vaqti = "", izox = "";

        Saqlash_jonat(Context context, String izox, String malumot) {
            this.context = context;
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cancelling this progress dialog sets tugadi to false, the same way as in
                // Stanok_olish.
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);

                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The request is a code followed by nine pipe-separated fields in a fixed order
                // that the receiving end depends on, e.g. "22_3^4|2|7|12.5|3|9|1200.5|11|note".
                // Pipes in the note are replaced by spaces so the note cannot add fields.
                String sorov = "22_3^" +
                        user_id + "|" +
                        qaysi_smena + "|" +
                        tanlangan_band_stanok.getStanok_id() + "|" +
                        tanlangan_band_stanok.getStanok_qoldiq() + "|" +
                        tanlangan_band_stanok.getShrup_id() + "|" +
                        tanlangan_band_stanok.getBunker_id() + "|" +
                        tanlangan_band_stanok.getBunker_ostatka() + "|" +
                        tanlangan_operator_id + "|" +
                        izox.replace("|", " ");
                try {
                    String URLL = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The five values are sent as a UTF-8 URL-encoded form body, so the Cyrillic
                    // summary survives the transfer.
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(URLL);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response;
                    // The connection manager is shut down in finally even when execute throws;
                    // BasicResponseHandler throws for a status of 300 or above, and that exception
                    // is caught below, leaving the result "no".
                    try {
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    // Any response other than null, "", "no_c" or "no" counts as success, and its
                    // text is kept as doc_vaqti, which becomes the vaqti column of the history
                    // row.
                    if (response != null) {
                        if (!response.equals(""))
                            if (!response.equals("no_c"))
                                if (!response.equals("no")) {
                                    doc_vaqti = response;
                                    return "ok";
                                }
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
            }
            // Reached on any failure; this task never returns "inter", so a failed save shows the
            // server message.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();

                if (result.equals("ok")) {
                    // On success the plain summary goes to Splash.Doc_saqlandi first, then a
                    // history row is written between Splash.Mal_ulanish and Splash.Mal_uzish.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // Values are bound as parameters, so quotes in the note or names do not break
                    // the statement; Id is NULL so the database assigns it.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) " +
                            "VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    // A failed history insert is logged only; the document is already saved on the
                    // server, so the toast and finish still follow.
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim,
                                jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful save; on failure it stays open
                    // with every selection intact so the user can try again.
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

}
