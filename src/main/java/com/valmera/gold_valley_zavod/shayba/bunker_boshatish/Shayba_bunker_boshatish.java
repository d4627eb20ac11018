/*
 * Records how much screw stock is taken out of a bunker: the user picks a bunker, a machine, an
 * operator, a shift and a weight, then sends one save request. The bunker and machine lists come
 * from the server through Bunker_olish and Stanok_olish. Each of these submits a request, gets
 * back a job id, and polls for the answer on a background thread. Operators come from the local
 * database instead. The picks are held in the activity's string fields; the save button checks
 * them in a fixed order, and Saqlash_jonat reads them when it builds its request. onResume loads
 * user_id and user_fio from shared preferences, and every server URL and the save request depend
 * on them.
 */
package com.valmera.gold_valley_zavod.shayba.bunker_boshatish;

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
import android.widget.Button;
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

public class Shayba_bunker_boshatish extends AppCompatActivity {
    ImageView btn_ortga;
    FButton btn_saqlash;

    /**
     * Points at the amount field of the keypad dialog that is currently open. It is reassigned
     * each time that dialog opens, so Toldirish always writes into the latest one.
     */
    TextView edt_raqam_miqdori;

    TextView txt_shrup;
    TextView txt_stanok;
    TextView txt_bunker_vaqti;
    TextView txt_bunker_qoldiq;
    TextView txt_bunker;
    TextView txt_bunker_tarasi;
    CardView btn_stanok;
    CardView btn_bunker_olish;
    TextView txt_stanok_qoldiq;

    TextView edt_shrup_soni;
    TextView txt_bunker_qoldiq_bruto;

    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;

    CardView btn_operator;
    TextView txt_operator;

    LinearLayout btn_smena;

    /**
     * The activity itself, set first in onCreate. The anonymous listeners and inner tasks use it
     * as the Context for dialogs, database access and error logging.
     */
    Activity shu_context;
    /**
     * Backing list for the bunker grid adapter. Bunker_olish clears it before fetching and refills
     * it from its own collected list only when the fetch ends with "ok"; otherwise it is left
     * empty.
     */
    final ArrayList<Uch_bunker_list> shayba_bunker_list = new ArrayList<>();
    /**
     * Backing list for the machine grid adapter. Stanok_olish clears and refills it the same way
     * Bunker_olish handles the bunker list.
     */
    final ArrayList<Shayba_stanok_list> shayba_stanok_list = new ArrayList<>();

    /**
     * Stays null until a bunker is chosen in the bunker grid. The save button stops at its first
     * check while this is null.
     */
    String bunker_id=null;
    String bunker_nomi=null;
    String shrup_id="";
    String shrup_nomi="";
    /**
     * Null until a machine is chosen. Both the weight keypad and the save button refuse to
     * continue while it is null.
     */
    String stanok_id=null;
    String stanok_nomi=null;
    /**
     * Net remaining weight of the chosen bunker, with spaces removed and commas turned into dots.
     * The keypad rejects any weight larger than this, and it is sent unchanged as one field of the
     * save request.
     */
    String bunker_ostatka="";
    /**
     * Empty until an operator is picked from the list dialog. The save button compares it with ""
     * to decide whether an operator is still missing.
     */
    String tanlangan_operator_id="";
    String tanlangan_operator_fio="";
    /**
     * Holds "1", "2" or "3" once a shift button is pressed. The empty string means no shift has
     * been chosen, and saving is blocked.
     */
    String qaysi_smena="";
    /**
     * Both user values are filled in onResume from shared preferences and fall back to an empty
     * string when a key is absent. user_id goes into every request URL and the save payload;
     * user_fio is sent as the fio field and stored in history.
     */
    String user_id="";
    String user_fio="";
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Gives the swipe-back controller the first look at every touch. When it returns true the
        // event is consumed here, and no view on the screen receives it.
        if (swipeBackController.processEvent(event) == true)
        {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }
    /**
     * Created in onCreate. dispatchTouchEvent calls it without a null check, so it must exist
     * before any touch is delivered.
     */
    private SwipeBackController swipeBackController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayba_bunker_boshatish);
        shu_context = Shayba_bunker_boshatish.this;
        swipeBackController = new SwipeBackController(this);

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_saqlash =  (FButton) findViewById(R.id.btn_saqlash);

        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_bunker_olish = (CardView) findViewById(R.id.btn_bunker_olish);
        txt_stanok_qoldiq= (TextView) findViewById(R.id.txt_stanok_qoldiq);

        edt_shrup_soni = (TextView) findViewById(R.id.edt_shrup_soni);
        txt_bunker_qoldiq_bruto = (TextView) findViewById(R.id.txt_bunker_qoldiq_bruto);

        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);

        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shayba_bunker_boshatish.this.finish();
            }
        });

        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);

        // Opens a searchable list of operators read from the local database. The chosen row fills
        // both the visible text and the id and name fields used by the save step.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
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
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Loads operators whose liniya_id is '8' from the local operator table. The read
                // is bracketed by Splash.Mal_ulanish and Splash.Mal_uzish, the same pair the save
                // task wraps around its history insert.
                String sql="SELECT user_id, fio FROM " + Splash.tb_operator+" WHERE liniya_id = '8'";
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);

                // The count check keeps an empty result from reading a row that does not exist.
                // moveToFirst is needed because the do-while body reads the current row before it
                // advances.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id =cursor.getString(0);
                        String nomi= cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    }while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                Splash.Mal_uzish();
                // The adapter is attached before the rows are added, so it is told to redraw only
                // after the whole cursor has been copied into its list.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // On a tap the id becomes the operator id sent in the save request. The
                        // name goes into the text and HTML summaries.
                        if (adapter.getCount()>0) {
                            if(position>=0) {
                                Press_royh_list list = adapter.getItem(position);

                                txt_operator.setText(list.getNomi());
                                tanlangan_operator_id = list.getId();
                                tanlangan_operator_fio = list.getNomi();
                                dialog.dismiss();
                            }
                        };
                    }
                });
                EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter on key-down only hides the keyboard. Returning true consumes the
                        // key, so the search field never acts on it.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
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
                        // Re-filters unless the last character typed is a space. Typing "ab " does
                        // not run the filter, but "ab c" filters on "ab c". Clearing the field,
                        // length 0, re-filters with an empty string.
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
        // The three shift buttons work as a radio group. Each click gives its own button the
        // selected background, resets the other two, and stores its number in qaysi_smena.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena="1";
            }
        });
        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena="2";
            }
        });
        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qaysi_smena="3";
            }
        });
        // Bunker_olish is built here but not started. It is handed to Splash.Show_bunker_dialog,
        // which decides whether and with which argument it runs.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, bunker_olish);
                }
                catch (Exception er){
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        // The machine fetch starts directly. From Honeycomb on it runs on the thread pool, so it
        // does not queue behind other AsyncTasks on the default serial executor.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        stanok_olish.execute();
                }
                catch (Exception er){
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        // The checks run in a fixed order: bunker, operator, weight, machine, shift. They stop at
        // the first one missing, which vibrates for 50 ms if the device can and shakes the
        // matching control with a snackbar. Only when all pass are the summaries built and the
        // save task created.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bunker_id==null){
                    try {
                        // Vibration and animation sit in separate try blocks. A failure in the
                        // vibrator lookup therefore still lets the shake and the snackbar appear.
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    }
                    catch (Exception er){
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    }

                    catch (Exception er){
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
                else if(tanlangan_operator_id.equals("")){
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    }
                    catch (Exception er){
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    }

                    catch (Exception er){
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
                else {
                    // Only the exact strings "" and "0" are rejected here. A value such as "0.0"
                    // passes this check, and the upper bound was already enforced when the keypad
                    // accepted the value.
                    String shrup_kg = edt_shrup_soni.getText().toString().trim();
                    if(shrup_kg.equals("") || shrup_kg.equals("0")){
                        try {
                            Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (v2.hasVibrator()) {
                                v2.vibrate(50);
                            }
                        }
                        catch (Exception er){
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                        try {
                            Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_shrup_soni.startAnimation(shake);
                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шуруп вазни киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        }

                        catch (Exception er){
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }

                    }
                    else {
                        if (stanok_id == null) {
                            try {
                                Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (v2.hasVibrator()) {
                                    v2.vibrate(50);
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            try {
                                Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_stanok.startAnimation(shake);
                                Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        } else {
                            if(qaysi_smena.equals("")){
                                try {
                                    Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    if (v2.hasVibrator()) {
                                        v2.vibrate(50);
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                                try {
                                    Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                    btn_smena.startAnimation(shake);
                                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            else {
                                try {
                                    String jarayon = "Бункер тўкиш";
                                    String bolim = "Шайба";
                                    // Plain-text summary that Saqlash_jonat sends as the malumot
                                    // form field and later stores in local history. It lists the
                                    // net remainder only.
                                    String malumot = String.format("Станок -> %s\nБункер -> %s\nБункер қолдиғи -> %s кг\nШруп -> %s\nВазни -> %s кг\nСмена -> %s\nОператор -> %s",
                                            stanok_nomi,bunker_nomi,bunker_ostatka,shrup_nomi,shrup_kg,qaysi_smena,tanlangan_operator_fio);

                                    // HTML version for the confirmation step. Besides the plain
                                    // fields it shows the brutto text currently on screen and
                                    // bunker_ostatka as the netto value.
                                    String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s кг<br /><strong>Нетто -&gt;</strong> %s кг<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Вазни -&gt;</strong> %s кг<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                                            stanok_nomi,bunker_nomi,txt_bunker_qoldiq_bruto.getText().toString(),bunker_ostatka,shrup_nomi,shrup_kg,qaysi_smena,tanlangan_operator_fio);
                                    // The save task is created with the entered weight and the
                                    // plain summary but not started. Splash.Saqlash_dialog2
                                    // receives it together with the section, user name, process
                                    // name and HTML summary.
                                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context,shrup_kg,malumot);
                                    Splash.Saqlash_dialog2(shu_context,saqlash_jonat,bolim,user_fio,jarayon,html_malumot);
                                }
                                catch (Exception er){
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Tapping the weight field opens a numeric keypad dialog, but only after a machine is
        // chosen. Otherwise it gives the same vibrate, shake and snackbar feedback as the save
        // button.
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (stanok_id == null) {
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
                else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);

                    Button btn_1 = (Button) dialog.findViewById(R.id.btn_bir);
                    Button btn_2 = (Button) dialog.findViewById(R.id.btn_ikki);

                    Button btn_3 = (Button) dialog.findViewById(R.id.btn_uch);
                    Button btn_4 = (Button) dialog.findViewById(R.id.btn_tort);
                    Button btn_5 = (Button) dialog.findViewById(R.id.btn_besh);
                    Button btn_6 = (Button) dialog.findViewById(R.id.btn_olti);
                    Button btn_7 = (Button) dialog.findViewById(R.id.btn_yetti);
                    Button btn_8 = (Button) dialog.findViewById(R.id.btn_sakkiz);
                    Button btn_9 = (Button) dialog.findViewById(R.id.btn_toqqiz);
                    final Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                    Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шуруп вазни (кг)");

                    // Rebinds the shared field to this dialog's amount view before any keypad
                    // button can call Toldirish.
                    edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);

                    // The keypad starts from the current weight. After a bunker pick that equals
                    // the bunker's whole remaining weight.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_shrup_soni.getText().toString().replace(" ","").replace(",", ".")));
                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("0");
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("1");
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("2");
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("3");
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("4");
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("5");
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("6");
                        }
                    });
                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("7");
                        }
                    });
                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("8");
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("9");
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Adds a decimal point only if the value has none yet. "12"
                                // becomes "12.", while "12.5" stays unchanged.
                                if (edt_raqam_miqdori.getText().toString().replace(" ","").replace(",", ".").contains(".")) {

                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                                }
                            }
                            catch (Exception er){
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Spaces are dropped and commas turned into dots before parsing. An
                            // empty string leaves soni at 0, and a value that fails to parse is
                            // logged and also counts as 0.
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ","").replace(",", ".");
                            double soni = 0;
                            if (!soni_ra.equals("")) {
                                try {
                                    soni = Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            // When no bunker remainder is known the limit is 0. In that case only
                            // a weight of 0 is accepted.
                            double bun_qoldiq=0;
                            if (!bunker_ostatka.equals("")) {
                                try {
                                    bun_qoldiq=Double.parseDouble(bunker_ostatka.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            try {
                                // Rejects weights above the bunker remainder. With a remainder of
                                // 25.5, an entry of 30 shows the snackbar and keeps the dialog
                                // open, while 20 closes it and fills the weight field.
                                if(soni>bun_qoldiq){
                                    Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган шуруп миқдори бункер қолдиғидан ортиқ!", Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                }
                                else {
                                    // Stores the formatted raw text, not the parsed double. The
                                    // value sent on save is therefore the digits as typed.
                                    edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));

                                    dialog.dismiss();
                                }
                            }
                            catch (Exception er){
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    // Backspace removes the last character of the cleaned text. "12.5" becomes
                    // "12.", and a single character such as "7" becomes "0" instead of an empty
                    // field.
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ","").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                }
                            }
                            catch (Exception er){
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Appends one keypad digit to the amount in the open keypad dialog. A lone "0" is replaced
     * instead of extended, so "0" plus 5 gives "5" and "12" plus 3 gives "123".
     */
    private void Toldirish(String raqam){
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            // Spaces are removed and commas turned into dots before the value is re-formatted.
            // Each press rebuilds the display from the raw number rather than from earlier
            // formatted text.
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ","").replace(",", ".")));
        }
        catch (Exception er){
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Fetches the bunker list in two steps. First it submits a request and gets a job id. Then it
     * polls for the answer until data arrives, Splash.isOnline returns false, or the progress
     * dialog is cancelled. The result "ok", "inter" or "no" selects what onPostExecute shows.
     */
    private class Bunker_olish extends AsyncTask<String,String,String> {
        /**
         * Rows are gathered here on the background thread. They are copied into the activity's
         * list only in onPostExecute on the UI thread, and only on "ok".
         */
        final ArrayList<Uch_bunker_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Polling continues while this is true. The UI thread clears it from the cancel listener
         * while doInBackground reads it, and volatile makes that write visible to the background
         * loop.
         */
        volatile boolean tugadi = true;

        /**
         * Running total of the remaining weight of every accepted bunker row. It is shown as the
         * total line in the bunker dialog.
         */
        double jami_kilo=0;

        Bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared list is emptied before the request starts. A failed or cancelled
                // fetch therefore leaves no stale bunkers behind.
                shayba_bunker_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...",true);
                // Cancelling only clears the flag. A download already in progress still finishes,
                // then the loop exits at its next check and the task returns "no".
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi=false;
                    }
                });
                dialog2.show();
            }
            catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread for each publishProgress call and shows the newest status text
            // in the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String mal = strings[0];
                String url = "";
                // The single argument selects the request type. "0" sends sorov_turi 7_1 with an
                // empty sorov_izox, and any other value sends 7_1_1 with that value URL-encoded as
                // sorov_izox.
                if (mal.equals("0")) {
                    try {
                        url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=7_1&sorov_izox=";
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        return "no";
                    }

                } else {
                    try {
                        url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=7_1_1&sorov_izox=" + Splash.encodeUrlParam(mal);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        return "no";
                    }
                }
                String jobId = null;
                try {
                    jobId = "";
                    // jobId is set to "" before the call. If the download throws, the empty string
                    // is treated below as a failed submission.
                    jobId = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                // An empty, "no" or "no_c" reply to the submission ends the task with "no" without
                // polling.
                if (jobId == null || jobId.equals("") || jobId.equals("no_c") || jobId.equals("no")) {
                    return "no";
                } else {
                    this.publishProgress("Маълумот жўнатилди...");
                    // poll the server for the answer to the request until it arrives or the user cancels
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            String q = null;
                            try {
                                q = "";
                                // Each pass asks for the answer to the saved job id. If building
                                // the URL fails, q stays "" and that pass's download is attempted
                                // with it.
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(jobId);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            String qur = null;
                            try {
                                qur = "";
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // A null, "no" or "no_c" reply means no answer yet. The loop waits 500
                            // ms and asks again.
                            if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                                Thread.sleep(500);
                            } else {
                                try {
                                    // "0" and "1" are status replies. They only change the
                                    // progress text, and the loop asks again at once without the
                                    // 500 ms pause.
                                    if (qur.equals("0")) {
                                        this.publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        this.publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Any other reply is the data. Records are separated by
                                        // '^' and fields by '~', so
                                        // "5~B1~40~12~t~3~M6^6~B2~~10~t~3~M6" gives two bunkers,
                                        // the second with a blank remainder.
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    // Empty records and records equal to "0" are skipped
                                                    // without logging.
                                                    if (qiy.equals("") || qiy.equals("0")) {

                                                    } else {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                            // Records with fewer than seven fields are dropped
                                                            // silently. The fields are id, name, remainder,
                                                            // tare, time, screw id and screw name.
                                                            if(javob.size()>6) {
                                                                String id = javob.get(0);
                                                                // Single and double quotes in the name become
                                                                // backticks.
                                                                String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                                String qoldiq = javob.get(2);
                                                                String tarasi = javob.get(3);
                                                                String vaqti = javob.get(4);
                                                                String shrup_id = javob.get(5);
                                                                String shrup_nomi = javob.get(6);

                                                                // A blank remainder is stored as "0". It then parses
                                                                // into the total and shows as zero in the grid.
                                                                if(qoldiq.equals("")){
                                                                    qoldiq="0";
                                                                }

                                                                try {
                                                                    // Adds this row's remainder to the total. Rows of 40
                                                                    // and 12.5 give 52.5; an unparseable remainder is
                                                                    // logged, adds nothing, and the row is still listed.
                                                                    jami_kilo+=Double.parseDouble(qoldiq.replaceAll("\\s+","").replace(",",".").replace(" ",""));
                                                                }
                                                                catch (Exception er){
                                                                    Splash.XATOLIK_YOZISH(er, context);

                                                                }

                                                                try {
                                                                    olingan_list.add(new Uch_bunker_list(id, nomi, qoldiq, tarasi, vaqti,shrup_id, shrup_nomi));
                                                                } catch (Exception er) {
                                                                    Splash.XATOLIK_YOZISH(er, context);
                                                                }
                                                            }
                                                    }
                                                } catch (Exception er) {
                                                    Splash.XATOLIK_YOZISH(er, context);
                                                }
                                            }
                                            // Returns "ok" once every record has been looked at,
                                            // even if none was accepted. The dialog then opens
                                            // with an empty grid and a total of 0.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                        } else {
                            // When Splash.isOnline returns false, polling stops with "inter".
                            tugadi = false;
                            return "inter";
                        }
                    }
                }
            }
            catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Reached when polling ends because of a cancel, or after an exception. onPostExecute
            // then shows the server-connection snackbar.
            return "no";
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
                // Only "ok" opens the bunker picker. "inter" and every other result show a
                // snackbar on the activity instead.
                if (result.equals("ok")) {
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

                    // "#.###" keeps at most three decimals and no trailing zeros, using the
                    // default locale's separator. A total of 52.5 shows as "52.5", and 1.23456 as
                    // "1.235".
                    DecimalFormat formatter = new DecimalFormat("#.###");

                    TextView txt_jami_kilo= (TextView) dialog.findViewById(R.id.txt_jami_kilo);

                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг",Decimal_formatter.getDecimalFormattedString(formatter.format(jami_kilo)+"")));

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Uch_bunker_adapter adapter = new Uch_bunker_adapter(shu_context, R.layout.item_bunker_bosh, shayba_bunker_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Selecting a bunker fills every bunker-related view and field used
                            // later: name, tare, remainder, gross weight, time, screw, and the
                            // pre-filled weight.
                            if (adapter.getCount()>0) {
                                if(position>=0) {
                                    Uch_bunker_list list = adapter.getItem(position);
                                    txt_bunker.setText(list.getNomi());

                                    txt_bunker_tarasi.setText(list.getTarasi().replace(" ","").replace(",", "."));
                                    String bunker_tarasi= list.getTarasi().replace(" ","").replace(",", ".");

                                    // The remainder is cleaned twice: once for display here, and
                                    // again into qold for arithmetic. A blank value becomes 0
                                    // before parsing.
                                    txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ","").replace(",", "."))));
                                    String qold=list.getQoldiq().replace(" ","").replace(",", ".");
                                    if(qold.equals("")){
                                        qold="0";
                                    }
                                    double tara=0, qol=0;
                                    try {
                                        qol=Double.parseDouble(qold.replace(" ","").replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e,shu_context);
                                    }

                                    if(bunker_tarasi.equals("")){
                                        bunker_tarasi="0";
                                    }
                                    try {
                                        tara=Double.parseDouble(bunker_tarasi.replace(" ","").replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e,shu_context);
                                    }

                                    // Gross weight is tare plus remainder. A tare of 12 and a
                                    // remainder of 40.5 give 52.5, and either value that fails to
                                    // parse counts as 0.
                                    double bruto=tara+qol;

                                    txt_bunker_qoldiq_bruto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(bruto+"")));

                                    txt_bunker_vaqti.setText(list.getVaqti());

                                    // These fields are what the save button checks and what
                                    // Saqlash_jonat sends. Picking another bunker overwrites all
                                    // of them.
                                    bunker_id=list.getId();
                                    bunker_nomi=list.getNomi();
                                    bunker_ostatka=list.getQoldiq().replace(" ","").replace(",", ".");

                                    txt_shrup.setText(list.getShrup_nomi());
                                    shrup_id=list.getShrup_id();
                                    shrup_nomi=list.getShrup_nomi();

                                    // The weight defaults to the full remainder. Saving without
                                    // opening the keypad sends the whole remaining weight.
                                    edt_shrup_soni.setText(bunker_ostatka);
                                    dialog.dismiss();
                                }
                            };
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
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
                            if (s.length() == 0 || !s.toString().substring(s.length()-1).equals(" ")){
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
     * Fetches the machine list the same way Bunker_olish fetches bunkers: submit, receive a job
     * id, poll until data, offline or cancel. It uses a fixed request type and two-field records
     * and keeps no total.
     */
    private class Stanok_olish extends AsyncTask<String,String,String> {
        final ArrayList<Shayba_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Cleared by the progress dialog's cancel listener on the UI thread and read by the
         * polling loop. volatile keeps the background thread from missing that change.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                shayba_stanok_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...",true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi=false;
                    }
                });
                dialog2.show();
            }
            catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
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
                // Ignores any task arguments and always sends sorov_turi 7_2 with an empty
                // sorov_izox.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=7_2&sorov_izox=";

                String jobId = "";
                try {
                    jobId = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                if (jobId == null || jobId.equals("") || jobId.equals("no_c") || jobId.equals("no")) {
                    return "no";
                } else {
                    this.publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            String q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb  + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(jobId);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // No answer yet, or a "no"/"no_c" reply: wait 500 ms before asking
                            // again.
                            if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                                Thread.sleep(500);
                            } else {
                                try {
                                    // Status replies "0" and "1" only update the progress text,
                                    // and the loop asks again without pausing.
                                    if (qur.equals("0")) {
                                        this.publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        this.publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (qiy.equals("") || qiy.equals("0")) {

                                                    } else {

                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        // A machine record needs at least an id and a name.
                                                        // Shorter records are dropped, and any fields after
                                                        // the second are ignored.
                                                        if(javob.size()>1) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            olingan_list.add(new Shayba_stanok_list(id, nomi));
                                                        }
                                                    }
                                                } catch (Exception er) {
                                                    Splash.XATOLIK_YOZISH(er, context);
                                                }
                                            }
                                            // Returns "ok" after scanning all records, even when
                                            // none produced a machine.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                        } else {
                            // Stops polling as soon as Splash.isOnline reports no connection, and
                            // reports "inter" so the user sees the connection message.
                            tugadi = false;
                            return "inter";
                        }
                    }
                }
            }
            catch (Exception er){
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                // On "ok" the collected machines replace the shared list, and a searchable grid
                // dialog opens. A tap stores the machine id and name for the weight and save
                // checks.
                if (result.equals("ok")) {
                    shayba_stanok_list.clear();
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
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Shayba_stanok_adapter adapter = new Shayba_stanok_adapter(context, R.layout.item_stanok_bosh, shayba_stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount()>0) {
                                if(position>=0) {
                                    Shayba_stanok_list list = adapter.getItem(position);
                                    txt_stanok.setText(list.getNomi());
                                    // Setting stanok_id unlocks both the weight keypad and the
                                    // machine step of the save checks.
                                    stanok_id=list.getId();
                                    stanok_nomi=list.getNomi();

                                    dialog.dismiss();
                                }
                            };
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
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
                            // Same filtering rule as the other search fields: a trailing space
                            // does not re-filter, and the trimmed text is the filter.
                            if (s.length() == 0 || !s.toString().substring(s.length()-1).equals(" ")){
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
     * Sends the finished record to the server in one form POST, without job ids or polling. On
     * success it writes a local history row and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String,String,String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon="Бункер тўкиш";
        String bolim="Шайба";
        String malumot="";
        String doc_vaqti="";
        String shrup_kilo="";

        /**
         * Only the weight and the plain summary are captured when the task is created. The ids,
         * remainder, operator and shift are read from the activity fields when doInBackground
         * runs.
         */
        Saqlash_jonat(Context context,String shrup_kg, String malumot) {
            this.context = context;
            this.shrup_kilo=shrup_kg;
            this.malumot=malumot;
        }

        @Override
        protected void onPreExecute() {
            try {

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...",false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi=false;
                    }
                });
                dialog2.show();
            }
            catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Builds the request as "77_1^" followed by the fields joined with '|' and ending
                // in "| ". For user 4, machine 2, bunker 9, remainder 40.5, weight 20, screw 3,
                // operator 11 and shift 1, the result is "77_1^4|2|9|40.5|20|3|11|1| ".
                String sorov = "77_1" + "^" + user_id + "|" + stanok_id + "|" + bunker_id + "|" + bunker_ostatka + "|" + shrup_kilo + "|" + shrup_id + "|" + tanlangan_operator_id + "|" +  qaysi_smena  + "| ";
                try {
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2  + q_r_l_c.p_s;

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost(url);

                    // The form is encoded as UTF-8, so the Cyrillic summary, section and process
                    // names reach the server intact.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response;
                    try {
                        // BasicResponseHandler throws for HTTP status 300 or above. The outer
                        // catch turns that into "no", and finally shuts the client down whether
                        // the call succeeds or throws.
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }

                    // Any reply other than null, "", "no" or "no_c" counts as success. The reply
                    // is kept as doc_vaqti and becomes the time column of the history row.
                    if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                        doc_vaqti = response;
                        return "ok";
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
            }
            catch (Exception er){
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {

                    // After a successful save the summary goes to Splash.Doc_saqlandi. A row is
                    // then inserted into the local history table through parameter placeholders,
                    // with Id left NULL and the server's reply as vaqti.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id,user_fio,bolim,jarayon,malumot,doc_vaqti,sql);

                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    Splash.Mal_uzish();
                    // Uses the application context for the toast because the activity finishes on
                    // the next line.
                    Toast.makeText(getApplicationContext(),"Муваффақиятли сақланди!",Toast.LENGTH_SHORT).show();
                    Shayba_bunker_boshatish.this.finish();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, and the first time right after onCreate, so the user
        // values are set before any button can send a request. It also starts Splash.Check_update
        // each time.
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id=setting2.getString("id", "");
            user_fio=setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        }
        catch (Exception er){
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }
}
