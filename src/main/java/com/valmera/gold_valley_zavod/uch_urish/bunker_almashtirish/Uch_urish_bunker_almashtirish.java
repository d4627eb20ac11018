/*
 * Records a bunker change for one machine. The user picks a machine record fetched from the
 * server, optionally a replacement bunker fetched for that record's shrup, an operator from the
 * local database and a shift; the result is then posted to the server and logged locally.
 * Stanok_olish and Bunker_olish share a two-step read: one GET returns a request id, then a loop
 * polls with that id until a data reply arrives, the device goes offline or the progress dialog is
 * cancelled. The inner tasks read and write the activity's selection fields directly. Bunker
 * picking, clearing and saving are refused until a machine is chosen, and saving also needs an
 * operator and a shift.
 */
package com.valmera.gold_valley_zavod.uch_urish.bunker_almashtirish;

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
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_list;
import com.valmera.gold_valley_zavod.q_r_l_c;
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

/**
 * Screen state lives in the fields below and is shared with the three inner AsyncTask classes,
 * which read the current selections on their background threads and write results back on the UI
 * thread. A save needs tanlangan_band_stanok set, a non-empty tanlangan_operator_id and a
 * non-empty qaysi_smena; the new-bunker fields may still be empty when the save runs.
 */
public class Uch_urish_bunker_almashtirish extends AppCompatActivity {

    ImageView btn_ortga, btn_bunker_clear;
    CardView btn_bunker_yangi, btn_operator, btn_stanok, btn_shrup;
    FButton btn_saqlash;
    TextView txt_shrup, txt_stanok, txt_bunker_vaqti, txt_bunker_qoldiq, txt_bunker, txt_operator;
    TextView txt_bunker_yangi, txt_bunker_yangi_qoldiq, txt_bunker_yangi_vaqti, txt_stanok_qoldiq;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    EditText edt_izox;
    DecimalFormat formatter;
    /**
     * Holds the activity itself. It is used as the Context for dialogs, database access, feedback
     * animations and the inner tasks.
     */
    Activity shu_context;
    private SwipeBackController swipeBackController;

    /**
     * Empty means no operator has been picked, which is the condition the save button tests. It is
     * set together with the name below, from the operator dialog.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    /**
     * Backs the machine grid adapter. Stanok_olish clears it before each fetch and refills it only
     * when the fetch returns "ok", so a failed fetch leaves it empty.
     */
    final ArrayList<Uch_band_stanok_list> band_stanok_lists = new ArrayList<>();
    /**
     * Stays null until a machine is picked from the grid. Each click handler that acts on a
     * machine checks it first, and Bunker_olish and Saqlash_jonat dereference it without a null
     * check.
     */
    Uch_band_stanok_list tanlangan_band_stanok = null;
    /**
     * Backs the bunker grid adapter, with the same clear-then-refill-on-"ok" rule as
     * band_stanok_lists.
     */
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();
    /**
     * These four fields describe the replacement bunker. They stay empty until one is picked and
     * are emptied again by the clear button or by picking a machine with a different shrup. Only
     * the id and the remainder go into the request sent to the server; the name and tare appear
     * only in the text summary.
     */
    String yangi_bunker_id = "";
    String yangi_bunker_nomi = "";
    String yangi_bunker_ostatka = "";
    String yangi_bunker_tarasi = "";
    /**
     * Holds "1", "2" or "3" after a shift button is pressed, or empty before that. It is sent as
     * the first field of the save request.
     */
    String qaysi_smena = "";
    /**
     * Both values are reloaded from shared preferences on every onResume, defaulting to empty, and
     * are sent with every server request.
     */
    String user_id = "";
    String user_fio = "";


    /**
     * The swipe controller sees each touch first. When it reports the event as handled, the views
     * in the layout never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // If swipeBackController were still null this would throw, so it must be created in
        // onCreate before any touch can arrive.
        if (swipeBackController.processEvent(event)) return true;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only binds views and attaches listeners; no network or database work runs until the user
     * taps something.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uch_urish_bunker_almashtirish);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.###");

        btn_bunker_yangi = (CardView) findViewById(R.id.btn_bunker_yangi);
        txt_bunker_yangi = (TextView) findViewById(R.id.txt_bunker_yangi);
        txt_bunker_yangi_qoldiq = (TextView) findViewById(R.id.txt_bunker_yangi_qoldiq);
        txt_bunker_yangi_vaqti = (TextView) findViewById(R.id.txt_bunker_yangi_vaqti);
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_shrup = (CardView) findViewById(R.id.btn_shrup);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        btn_bunker_clear = (ImageView) findViewById(R.id.btn_bunker_clear);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        // An Enter key press hides the keyboard and is consumed, so it never reaches the text
        // field. Every other key returns false and behaves normally.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });
        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);


        // ОРТГА КЛИК
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // ОПЕРАТОР ТАНЛАШ ДИАЛОГ
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        // Each click builds a fresh dialog and reloads the operator list from the local database,
        // so the list always reflects the current table contents.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The dialog can be dismissed with the back key or its own back icon, but a touch
                // outside it does nothing.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

                // The list is created per dialog, and its adapter is filtered by the search box
                // below.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);


                // Only operators whose liniya_id column equals '3' are offered. Their user_id
                // becomes tanlangan_operator_id and their fio becomes the displayed and stored
                // name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '3'";
                // Splash.Mal_ulanish is called before the query and Splash.Mal_uzish after the
                // cursor is closed. The same pair also brackets the history insert in
                // Saqlash_jonat.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // A null or empty cursor leaves the list empty. The count check makes the do-while
                // safe, because moveToFirst is only called when at least one row exists.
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
                        // The guard stops a click on an empty (for example fully filtered-out)
                        // list from reaching getItem.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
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
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filtering is skipped while the last typed character is a space and
                        // resumes on the next non-space character. Typing "ali " does not
                        // refilter, "ali b" filters on "ali b", and clearing the box filters on
                        // "", which passes through the filter on an empty string.
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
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


        // СМЕНА ЯНГИ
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


        // БАНД СТАНОК ЯНГИ
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });


        // БУНКЕРНИНГ ЯНГИ ҚОЛДИҒИНИ ТОЗАЛАШ
        btn_bunker_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibration and the animation are wrapped in separate try blocks, so a failure in
                // one still lets the other and the Snackbar run.
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            // The vibration lasts 50 ms. The card that shakes is the machine card,
                            // pointing the user at the missing choice.
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    txt_bunker_yangi.setText("Танланг");
                    txt_bunker_yangi_qoldiq.setText("0");
                    txt_bunker_yangi_vaqti.setText("00:00:00 00.00.0000");
                    yangi_bunker_id = "";
                    yangi_bunker_nomi = "";
                    yangi_bunker_ostatka = "";
                    yangi_bunker_tarasi = "";
                }
            }
        });


        // ЯНГИ БУНКЕРНИ ТАНЛАШНИ ЮКЛАБ ОЛИШ
        btn_bunker_yangi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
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
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        // The task is created but not started here; it is handed to
                        // Splash.Show_bunker_dialog. Its doInBackground reads strings[0] as the
                        // query text, with "0" selecting the unfiltered request, so whoever runs
                        // it must pass exactly that argument.
                        Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, bunker_olish);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });


        // САҚЛАШ
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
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
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                } else {
                    try {
                        String jarayon = "Бункер алмаштириш";
                        String bolim = "Уч уриш";
                        // The trimmed note goes into both summaries and into the request. A pipe
                        // inside it is replaced later, inside Saqlash_jonat.
                        String izox = edt_izox.getText().toString().trim();
                        // The plain-text summary has twelve values, including the shrup, machine
                        // remainder and both tares. It is sent to the server as "malumot" and
                        // stored unchanged in the local history row.
                        String malumot = String.format("Станок -> %s\nШруп -> %s\nСтанок Қолдиғи -> %s кг\nБункер -> %s\n" +
                                        "Бункер Қолдиғи -> %s кг\nБункер Тараси -> %s кг\nЯнги Бункер -> %s\n" +
                                        "Янги Бункер Қолдиғи -> %s кг\nЯнги Бункер тараси -> %s\n" +
                                        "Смена -> %s\nОператор -> %s\nИзох -> %s",
                                tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getShrup_nomi(),
                                tanlangan_band_stanok.getStanok_qoldiq(), tanlangan_band_stanok.getBunker_nomi(),
                                tanlangan_band_stanok.getBunker_ostatka(), tanlangan_band_stanok.getBunker_tarasi(),
                                yangi_bunker_nomi, yangi_bunker_ostatka, yangi_bunker_tarasi, qaysi_smena, tanlangan_operator_fio, izox);
                        // The HTML version keeps eight of those values. The arrows are written as
                        // &gt; so they display as text inside the pre block. It is passed only to
                        // Splash.Saqlash_dialog2.
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Бункер Қолдиғи -&gt;</strong> %s кг<br /><strong>Янги Бункер -&gt;</strong> %s<br /><strong>Янги Бункер Қолдиғи -&gt;</strong> %s кг<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getBunker_nomi(),
                                tanlangan_band_stanok.getBunker_ostatka(), yangi_bunker_nomi, yangi_bunker_ostatka,
                                qaysi_smena, tanlangan_operator_fio, izox);
                        // Like Bunker_olish, the task is only created here; Splash.Saqlash_dialog2
                        // receives it unstarted.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });

    }

    /**
     * The user is reloaded on each resume, so requests use whatever id and fio are currently
     * stored. An update check also starts each time with plain execute().
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            Splash.Check_update check_update = new Splash.Check_update(shu_context);
            check_update.execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    /**
     * Fetches the machines available for selection. Step one sends sorov_turi=2_3 and receives a
     * request id; step two polls for the answer with that id. Parsed rows collect in olingan_list
     * and reach band_stanok_lists only in onPostExecute, so the UI thread never sees a half-filled
     * list.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Uch_band_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        /**
         * Set to false when the progress dialog is cancelled on the UI thread, or by the loop
         * itself when it goes offline. volatile makes the cancel visible to the polling thread,
         * which then returns "no" on its next pass.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing before the fetch means the grid shows nothing stale if the new fetch
                // fails.
                band_stanok_lists.clear();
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
        protected String doInBackground(String... strings) {
            try {
                // The user id is URL-encoded. sorov_izox is sent empty because this request has no
                // extra parameter.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=2_3&sorov_izox=";
                String sorov_id = "";

                try {
                    // If the download throws, sorov_id stays "" and the request is abandoned as
                    // "no" below.
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // null, "", "no_c" and "no" are all refusals. Any other reply is taken as the
                // request id to poll for.
                if (sorov_id == null) {
                    return "no";
                }
                if (sorov_id.equals("")) {
                    return "no";
                }
                if (sorov_id.equals("no_c")) {
                    return "no";
                }
                if (sorov_id.equals("no")) {
                    return "no";
                }

                publishProgress("Маълумот жўнатилди...");


                // Сервер жавоби тайёр бўлгунча сўраб туриш
                while (true) {
                    if (tugadi) {
                        // Going offline ends polling with "inter", which onPostExecute reports
                        // with its own Snackbar.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String server_javob = "";
                        try {
                            String url2 = "";
                            try {
                                url2 = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                                        + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            try {
                                server_javob = Splash.downloadText(url2);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            if (server_javob == null) {
                                Thread.sleep(500);
                            } else if (server_javob.equals("no")) {
                                Thread.sleep(500);
                            } else if (server_javob.equals("no_c")) {
                                Thread.sleep(500);
                            } else if (server_javob.equals("0")) {
                                publishProgress("Сервер қабул қиляпти...");
                            } else if (server_javob.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {
                                // Records are separated by ^ and fields by ~. Empty records and a
                                // bare "0" are skipped, as is any record with fewer than eleven
                                // fields. A reply whose records all fail these tests still returns
                                // "ok", which yields an empty grid.
                                List<String> v_list = Arrays.asList(server_javob.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (String v_str : v_list) {
                                        try {
                                            if (!v_str.equals("") && !v_str.equals("0")) {
                                                List<String> javob = Arrays.asList(v_str.split("~"));
                                                if (javob.size() > 10) {
                                                    // Worked example: "5~A~120~7~B~1,5~9~C~3 4,5~2~t"
                                                    // has eleven fields. It gives shrup_gram "1.5",
                                                    // bunker_ostatka "34.5", bunker_tarasi "2" and
                                                    // bunker_vaqti "t", while konstanta stays "0"
                                                    // because index 11 does not exist.
                                                    String stanok_id = javob.get(0);
                                                    // Single and double quotes in names are replaced
                                                    // with a backtick before display and storage.
                                                    String stanok_nomi = javob.get(1).replace("\'", "`").replace("\"", "`");
                                                    String stanok_kilosi = javob.get(2);
                                                    String shrup_id = javob.get(3);
                                                    String shrup_nomi = javob.get(4).replace("\'", "`").replace("\"", "`");
                                                    // Spaces are removed and a decimal comma becomes a
                                                    // dot. For example, "1 234,5" becomes "1234.5". The
                                                    // machine weight in field 2 is left as received.
                                                    String shrup_gram = javob.get(5).replace(" ", "").replace(",", ".");
                                                    String bunker_id = javob.get(6);
                                                    String bunker_nomi = javob.get(7).replace("\'", "`").replace("\"", "`");
                                                    String bunker_ostatka = javob.get(8).replace(" ", "").replace(",", ".");
                                                    String bunker_tarasi = javob.get(9).replace(" ", "").replace(",", ".");
                                                    String bunker_vaqti = javob.get(10);
                                                    String konstanta = "0";
                                                    try {
                                                        // The twelfth field is optional. With exactly eleven
                                                        // fields, get(11) throws IndexOutOfBoundsException,
                                                        // which is logged, and konstanta keeps "0".
                                                        konstanta = javob.get(11);
                                                    } catch (Exception e) {
                                                        Splash.XATOLIK_YOZISH(e, context);
                                                    }

                                                    try {
                                                        // Empty numeric fields become "0", so later
                                                        // formatting and the save request always get a
                                                        // number string.
                                                        if (shrup_gram.equals("")) {
                                                            shrup_gram = "0";
                                                        }
                                                        if (bunker_ostatka.equals("")) {
                                                            bunker_ostatka = "0";
                                                        }
                                                        if (bunker_tarasi.equals("")) {
                                                            bunker_tarasi = "0";
                                                        }
                                                        // The constructor takes konstanta fourth, right
                                                        // after the machine weight, not in reply order.
                                                        olingan_list.add(new Uch_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi, konstanta, shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti));
                                                    } catch (Exception e) {
                                                        Splash.XATOLIK_YOZISH(e, context);
                                                    }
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
                        } catch (InterruptedException e) {
                            Splash.XATOLIK_YOZISH(e, context);
                            return "no";
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                    } else {
                        return "no";
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached only when an exception escapes the outer try, because every path inside the
            // loop returns.
            return "no";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread with each publishProgress text. dialog2 is created in
            // onPreExecute before any progress can be published.
            dialog2.set_Text(values[0]);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();
                if (result.equals("ok")) {
                    band_stanok_lists.clear();
                    band_stanok_lists.addAll(olingan_list);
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
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps the shared band_stanok_lists, so the grid shows exactly
                    // what this fetch loaded.
                    final Uch_band_stanok_adapter adapter = new Uch_band_stanok_adapter(context, R.layout.item_stanok_band, band_stanok_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Uch_band_stanok_list list = (Uch_band_stanok_list) adapter.getItem(position);
                                txt_stanok.setText(list.getStanok_nomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                // Both remainders are normalized to dot-decimal without spaces
                                // before Decimal_formatter formats them. The trailing space in the
                                // format is part of the displayed text.
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                txt_stanok_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getStanok_qoldiq().replace(" ", "").replace(",", "."))));
                                txt_bunker.setText(list.getBunker_nomi());
                                // Picking a machine replaces the current machine. A new bunker chosen
                                // earlier is cleared when the new machine has a different shrup.
                                if (tanlangan_band_stanok != null && !tanlangan_band_stanok.getShrup_id().equals(list.getShrup_id())) {
                                    yangi_bunker_id = "";
                                    yangi_bunker_nomi = "";
                                    yangi_bunker_ostatka = "";
                                    yangi_bunker_tarasi = "";
                                    txt_bunker_yangi.setText("");
                                    txt_bunker_yangi_qoldiq.setText("");
                                    txt_bunker_yangi_vaqti.setText("");
                                }
                                // The assignment comes after the shrup comparison so the
                                // comparison sees the previous machine. On the first pick the old
                                // value is null, so a new bunker is never cleared then. The
                                // cleared labels get "" rather than the placeholders the clear
                                // button uses.
                                tanlangan_band_stanok = list;
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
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
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

    /**
     * Sends the finished bunker change as one form POST and, on success, records it in the local
     * history table and closes the activity. It reads the activity's selection fields at run time,
     * not when it is constructed.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        volatile boolean tugadi = true;
        /**
         * These match the bolim and jarayon strings passed to Splash.Saqlash_dialog2, so the
         * server form and the history row use the same labels as the confirmation step.
         */
        String jarayon = "Бункер алмаштириш";
        String bolim = "Уч уриш";
        String malumot = "";
        /**
         * Filled with the server's success reply and stored as the vaqti column of the history
         * row.
         */
        String doc_vaqti = "";
        String izox = "";

        Saqlash_jonat(Context context, String izox, String malumot) {
            this.context = context;
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The cancel listener only sets tugadi; the POST below runs to completion either
                // way.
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
                // The request is "22_4^" followed by eleven pipe-separated fields: shift, user,
                // machine id, machine remainder, shrup id, old bunker id, old bunker remainder,
                // new bunker id, new bunker remainder, operator id and note. For example:
                // "22_4^2|15|5|120|7|9|34.5|12|80|31|note". Pipes in the note become spaces so the
                // field count stays eleven, and empty new-bunker fields still keep their
                // positions.
                String sorov = "22_4" + "^"
                        + qaysi_smena + "|"
                        + user_id + "|"
                        + tanlangan_band_stanok.getStanok_id() + "|"
                        + tanlangan_band_stanok.getStanok_qoldiq() + "|"
                        + tanlangan_band_stanok.getShrup_id() + "|"
                        + tanlangan_band_stanok.getBunker_id() + "|"
                        + tanlangan_band_stanok.getBunker_ostatka() + "|"
                        + yangi_bunker_id + "|"
                        + yangi_bunker_ostatka + "|"
                        + tanlangan_operator_id + "|"
                        + izox.replace("|", " ");
                try {
                    // The form is URL-encoded as UTF-8 and carries the request plus user name,
                    // labels and plain-text summary. The finally block shuts down the client's
                    // connection manager even when execute throws.
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String doc_id;
                    try {
                        // BasicResponseHandler throws for HTTP status 300 and above. That
                        // exception is caught below and the task returns "no".
                        doc_id = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }

                    // Uses the same refusal strings as the polling tasks. Any other body counts as
                    // success and is kept in doc_vaqti.
                    if (doc_id == null) {
                        return "no";
                    }
                    if (doc_id.equals("")) {
                        return "no";
                    }
                    if (doc_id.equals("no_c")) {
                        return "no";
                    }
                    if (doc_id.equals("no")) {
                        return "no";
                    }
                    doc_vaqti = doc_id;
                    return "ok";
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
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
                if (dialog2 != null) dialog2.dismiss();
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The six placeholders receive, in order, user_id, fio, bolim, jarayon,
                    // malumot and the server reply as vaqti. Id is NULL so the table assigns it.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id,
                                user_fio,
                                bolim,
                                jarayon,
                                malumot,
                                doc_vaqti,
                                sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();
                    // The application context is used because the activity finishes on the next
                    // line while the toast is still showing.
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

    /**
     * Fetches the bunkers that can replace the current one, for the chosen machine's shrup, and
     * totals their remainders for the dialog header. It uses the same request-then-poll flow as
     * Stanok_olish.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        volatile boolean tugadi = true;
        /**
         * Accumulates the remainders parsed in this run. An AsyncTask instance can execute only
         * once, so the total always starts from zero.
         */
        double jami_kilo = 0;

        Bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Emptied up front so a failed fetch leaves no stale bunkers behind.
                bunker_lists.clear();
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
        protected String doInBackground(String... strings) {

            // "0" requests sorov_turi=2_4 with the shrup id alone. Any other text requests 2_4_1
            // with "shrupId^query", and only the query part is URL-encoded. For example, shrup 7
            // and query "abc" give sorov_izox=7^abc.
            String sorov = strings[0];
            String url = null;
            try {
                if (sorov.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                            + "?user_id=" + Splash.encodeUrlParam(user_id)
                            + "&sorov_turi=2_4&sorov_izox=" + tanlangan_band_stanok.getShrup_id();
                } else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                            + "?user_id=" + Splash.encodeUrlParam(user_id)
                            + "&sorov_turi=2_4_1&sorov_izox=" + tanlangan_band_stanok.getShrup_id()
                            + "^" + Splash.encodeUrlParam(sorov);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
                return "no";
            }

            String sorov_id = "";
            try {
                sorov_id = Splash.downloadText(url);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }

            // null, "", "no_c" and "no" abort before polling. Anything else is used as the request
            // id.
            if (sorov_id == null) {
                return "no";
            }
            if (sorov_id.equals("")) {
                return "no";
            }
            if (sorov_id.equals("no_c")) {
                return "no";
            }
            if (sorov_id.equals("no")) {
                return "no";
            }

            publishProgress("Маълумот жўнатилди...");


            // Сервер жавоби тайёр бўлгунча сўраб туриш
            while (true) {
                if (tugadi) {
                    try {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                        return "no";
                    }

                    String server_javob = "";
                    try {
                        String url2 = "";
                        try {
                            url2 = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                    + "?user_id=" + Splash.encodeUrlParam(user_id)
                                    + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        try {
                            server_javob = Splash.downloadText(url2);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        if (server_javob == null) {
                            Thread.sleep(500);
                        } else if (server_javob.equals("no")) {
                            Thread.sleep(500);
                        } else if (server_javob.equals("no_c")) {
                            Thread.sleep(500);
                        } else if (server_javob.equals("0")) {
                            publishProgress("Сервер қабул қиляпти...");
                        } else if (server_javob.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                        } else {
                            List<String> v_list = Arrays.asList(server_javob.split("\\^"));
                            if (v_list.size() > 0) {
                                for (String v_str : v_list) {
                                    try {
                                        if (!v_str.equals("") && !v_str.equals("0")) {
                                            List<String> javob = Arrays.asList(v_str.split("~"));
                                            // At least five fields are needed: id, name,
                                            // remainder, tare and time; any extra fields are
                                            // ignored. Only quotes in the name are replaced. The
                                            // remainder and tare are stored as received, with only
                                            // an empty remainder turned into "0".
                                            if (javob.size() > 4) {
                                                String id = javob.get(0);
                                                String nomi = javob.get(1).replace("\'", "`").replace("\"", "`");
                                                String qoldiq = javob.get(2);
                                                String tarasi = javob.get(3);
                                                String vaqti = javob.get(4);

                                                try {
                                                    if (qoldiq.equals(""))
                                                        qoldiq = "0";
                                                    // Whitespace is removed and a comma becomes a dot
                                                    // before parsing. For example, "1 234,5" adds
                                                    // 1234.5. An unparsable value is logged and left out
                                                    // of the total, but its bunker is still listed
                                                    // because the add has its own try block.
                                                    jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                                }

                                                try {
                                                    // Each row carries the current machine's shrup name,
                                                    // since every bunker in this reply was requested for
                                                    // that shrup.
                                                    olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi, vaqti, tanlangan_band_stanok.getShrup_nomi()));
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }
                                return "ok";
                            } else {
                                tugadi = false;
                            }
                        }
                    } catch (InterruptedException e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                        return "no";
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    return "no";
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // On "ok" the parsed rows replace bunker_lists and a searchable bunker grid opens,
                // headed by the total remainder.
                if (dialog2 != null) dialog2.dismiss();
                if (result.equals("ok")) {
                    bunker_lists.clear();
                    bunker_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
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

                    final Bunker_adapter adapter = new Bunker_adapter(shu_context, R.layout.item_bunker_bosh, bunker_lists);
                    gridView.setAdapter(adapter);

                    // "#.###" keeps at most three decimals and drops trailing zeros, using the
                    // default locale's symbols. For example, a total of 0.1 + 0.2 =
                    // 0.30000000000000004 is shown as "0.3", and 1314.75 as "1314.75".
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Choosing a bunker fills all four new-bunker fields used by the save.
                            // The label shows the remainder normalized, while yangi_bunker_ostatka
                            // keeps the raw text that is sent to the server.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Bunker_list list = (Bunker_list) adapter.getItem(position);
                                txt_bunker_yangi.setText(list.getNomi());
                                txt_bunker_yangi_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                txt_bunker_yangi_vaqti.setText(list.getVaqti());
                                yangi_bunker_id = list.getId();
                                yangi_bunker_nomi = list.getNomi();
                                yangi_bunker_ostatka = list.getQoldiq();
                                yangi_bunker_tarasi = list.getTarasi();
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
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
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    // Only this message is anchored to the new-bunker card; the other messages in
                    // this activity are anchored to the back icon.
                    Snackbar snackbar = Snackbar.make(btn_bunker_yangi, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

}
