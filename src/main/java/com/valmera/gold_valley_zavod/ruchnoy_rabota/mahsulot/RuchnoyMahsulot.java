/*
 * Runs a manual-assembly output entry screen. The user picks a stanok, then a shrup fetched for
 * that stanok, then a bunker fetched for that shrup. They type a gross weight and a brak weight on
 * a keypad dialog, pick an operator from the local database and a smena, and post one record to
 * the server. Stanok, shrup and bunker lists come from AsyncTasks that send a request, get back a
 * request id, and poll for a '^'-separated, '~'-split answer behind a cancellable progress dialog.
 * Selections live in activity fields that the dialogs, QoldiqHisoblash and Saqlash_jonat all read,
 * and changing the stanok or shrup clears whatever depends on it.
 */
package com.valmera.gold_valley_zavod.ruchnoy_rabota.mahsulot;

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
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
import com.valmera.gold_valley_zavod.q_r_l_c;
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

/**
 * Activity whose state is held in plain fields rather than in the views alone. Dialog handlers,
 * the three fetch tasks and the save task all read and write the same fields, so the order of
 * picks matters: stanok, then shrup, then bunker, then weights. Every handler catches its own
 * exceptions and passes them to Splash.XATOLIK_YOZISH, so a failed step usually leaves the screen
 * open with the earlier values kept.
 */
public class RuchnoyMahsulot extends AppCompatActivity {
    ImageView btn_ortga;
    CardView btn_stanok, btn_shrup;
    FButton btn_saqlash;
    TextView txt_stanok_qoldiq, txt_shrup_gram, txt_bunker_tarasi, txt_bunker_brutto;
    /**
     * edt_shrup_soni holds the gross (brutto) weight typed in the keypad dialog, txt_jami_hajmi
     * the net weight derived from it, and txt_brak_kilo the brak weight. Each is read back as text
     * by QoldiqHisoblash and by the save handler, so their text must stay parseable once spaces
     * are stripped and commas become dots.
     */
    TextView txt_stanok, edt_shrup_soni, txt_jami_hajmi, txt_brak_kilo, txt_operator;
    CardView btn_operator;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;

    TextView txt_shrup, txt_bunker_qoldiq, txt_bunker_vaqti, txt_qolgan_shrup;
    TextView txt_bunker;
    CardView btn_bunker_olish;
    /**
     * The StanokOlish dialog's adapter is built directly on this list. The task clears it in
     * onPreExecute and refills it from its private olingan_list only when the answer is "ok".
     */
    final ArrayList<Rezba_band_stanok_list> stanok_list = new ArrayList<>(); // stanoklar olinib qo'yiladi
    /**
     * Backing list for the shrup dialog's Sim_adapter. It is cleared when a fetch starts and
     * replaced only on a successful answer.
     */
    final ArrayList<Sim_list> shrup_list = new ArrayList<>();
    /**
     * Backing list for the bunker dialog's Bunker_adapter, managed the same way as the other two
     * lists.
     */
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();
    /**
     * Null until a stanok is picked in the stanok dialog. The save handler checks it first, and
     * Shrup_olish reads its id to build the shrup request.
     */
    Rezba_band_stanok_list tanlangan_band_stanok = null;
    /**
     * Null until a shrup is picked. The brak, brutto and bunker buttons refuse to open while it is
     * null, and Bunker_olish and Saqlash_jonat read its id, name and qoldiq.
     */
    Sim_list tanlangan_shrup = null;
    /**
     * Filled only from the operator dialog. An empty id blocks saving, and the fio goes into both
     * summaries sent with the record.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Raw text from server records or from entry; an empty string means not chosen yet. bunker_id
     * == "" blocks the brak and brutto dialogs. umumiy_qoldiq is set only when a brutto entry is
     * accepted and is cleared when a shrup is picked.
     */
    String stanok_qoldiq = "", bunker_tarasi = "", bunker_qoldiq = "", bunker_id = "", bunker_nomi = "",
            qaysi_smena = "", umumiy_qoldiq = "";
    /**
     * Reloaded from shared preferences in every onResume, so each request built after that uses
     * the current stored id and fio.
     */
    String user_id = "", user_fio = "";
    /**
     * Points at the amount field of whichever keypad dialog was opened last. Toldirish and the
     * keypad buttons write through it, so only one keypad dialog is expected on screen at a time.
     */
    TextView edt_raqam_miqdori;
    /**
     * The activity itself, kept as the Context for dialogs, tasks and error reporting.
     */
    Activity shu_context;
    /**
     * Pattern "#.###" gives at most three fraction digits and no grouping. It uses the default
     * locale's decimal separator, which is why its output is passed through replace(",", ".")
     * before display.
     */
    DecimalFormat formatter;
    /**
     * Gets first look at every touch through dispatchTouchEvent.
     */
    private SwipeBackController swipeBackController;

    /**
     * When the swipe controller reports it consumed the event, it returns true and the event never
     * reaches the child views. Otherwise normal dispatch runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Binds every view, then wires one click handler per zone: smena, stanok, shrup, brak,
     * operator, brutto, bunker and save. No data is loaded here; user id and fio arrive in
     * onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruchnoy_mahsulot);
        // Must be set before any handler or task runs, since they all use it as their Context.
        shu_context = this;

        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.###");
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        txt_bunker_tarasi = findViewById(R.id.txt_bunker_tarasi);
        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);
        txt_qolgan_shrup = findViewById(R.id.txt_qolgan_shrup);
        txt_brak_kilo = findViewById(R.id.txt_brak_kilo);
        txt_bunker_brutto = findViewById(R.id.txt_bunker_brutto);
        btn_shrup = findViewById(R.id.btn_shrup);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_smena = findViewById(R.id.btn_smena);
        txt_bunker = findViewById(R.id.txt_bunker);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_shrup_gram = findViewById(R.id.txt_shrup_gram);
        txt_stanok = findViewById(R.id.txt_stanok);
        edt_shrup_soni = findViewById(R.id.edt_shrup_soni);
        txt_jami_hajmi = findViewById(R.id.txt_jami_hajmi);
        txt_operator = findViewById(R.id.txt_operator);
        btn_operator = findViewById(R.id.btn_operator);

        // The back arrow closes the screen without saving anything.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //region SMENA ZONASI
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three smena tiles act as a radio group by swapping backgrounds. Each handler
                // highlights its own tile, resets the other two, and stores the smena number as a
                // string.
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                // qaysi_smena stays "" until a tile is tapped, and "" blocks saving.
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
        //endregion

        //region STANOK OLISH ZONASI
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Each tap starts a new Stanok_olish. On API 11 and above it runs on the thread
                // pool executor, so it does not queue behind other AsyncTasks on the default
                // serial executor.
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else stanok_olish.execute(new String[0]);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        //endregion

        //region SHRUP OLISH ZONASI
        btn_shrup.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    // Nothing here checks that a stanok was picked. If none was, Shrup_olish
                    // throws inside doInBackground on tanlangan_band_stanok.getStanok_id(), its
                    // outer catch returns "no", and the user sees the weak-server message.
                    Shrup_olish stanok_olish = new Shrup_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else stanok_olish.execute(new String[0]);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        //endregion

        //region BRAK KILO ZONASI
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Brak entry is gated on a shrup and then a bunker. Each failed check vibrates for
                // 50 ms when a vibrator exists, shakes the button that needs attention, and shows
                // a Snackbar. Each step has its own try so one failure does not stop the other.
                if (tanlangan_shrup == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    if (bunker_id.equals("")) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        try {
                            Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_bunker_olish.startAnimation(shake);
                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    } else {
                        // Builds a fresh numeric keypad dialog on every tap. It is cancelable with
                        // back but not by touching outside, so a stray tap cannot dismiss it
                        // mid-entry.
                        final Dialog dialog = new Dialog(shu_context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_raqam);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);

                        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                        // The shared field now points at this dialog's amount view, so Toldirish
                        // writes here until another keypad opens.
                        edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
                        Button btn_1 = dialog.findViewById(R.id.btn_bir);
                        Button btn_2 = dialog.findViewById(R.id.btn_ikki);
                        Button btn_3 = dialog.findViewById(R.id.btn_uch);
                        Button btn_4 = dialog.findViewById(R.id.btn_tort);
                        Button btn_5 = dialog.findViewById(R.id.btn_besh);
                        Button btn_6 = dialog.findViewById(R.id.btn_olti);
                        Button btn_7 = dialog.findViewById(R.id.btn_yetti);
                        Button btn_8 = dialog.findViewById(R.id.btn_sakkiz);
                        Button btn_9 = dialog.findViewById(R.id.btn_toqqiz);
                        Button btn_0 = dialog.findViewById(R.id.btn_nol);
                        Button btn_x = dialog.findViewById(R.id.btn_delete);
                        Button btn_ok = dialog.findViewById(R.id.btn_ok);
                        Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);
                        TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                        txt_oyna_nomi.setText("Брак шуруп (кг)");
                        // Seeds the keypad with the current brak label after removing spaces and
                        // turning commas into dots, so an existing value can be edited rather than
                        // retyped.
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString((txt_brak_kilo.getText().toString()
                                .replace(" ", "")).replace(",", ".")));

                        // The ten digit buttons below differ only in the digit they append through
                        // Toldirish.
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
                                    String txt = edt_raqam_miqdori.getText().toString();
                                    // The dot is appended only when the raw text has no '.'. The
                                    // result is normalised and reformatted, so "12" becomes "12."
                                    // and a second tap does nothing.
                                    if (!txt.contains(".")) {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        });

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // An empty field counts as "0", so confirming a blank keypad
                                    // sets brak to zero.
                                    String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").
                                            replace(",", ".");
                                    if (soni_ra.equals("")) {
                                        soni_ra = "0";
                                    }
                                    // bbrak and jami start at 0. A parse failure is reported and
                                    // the value stays 0, so an unparseable net weight makes any
                                    // positive brak count as too large.
                                    double bbrak = 0, jami = 0;
                                    try {
                                        bbrak = Double.parseDouble(soni_ra.replaceAll("\\s+", "")
                                                .replace(" ", "").replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    try {
                                        jami = Double.parseDouble(txt_jami_hajmi.getText().toString().trim()
                                                .replaceAll("\\s+", "").replace(" ", "")
                                                .replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    // Brak may not exceed the current net weight. Example: net 43
                                    // and brak 45 shows the error and keeps the dialog open, while
                                    // brak 2 is accepted. Right after a shrup pick the net label
                                    // is "0", so any brak above zero is rejected until a brutto is
                                    // entered.
                                    if (bbrak > jami) {
                                        Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", Snackbar.LENGTH_SHORT);
                                        snackbar1.show();
                                    } else {
                                        // The accepted value is formatted to at most three
                                        // decimals, for example 2.3456 becomes "2.346", before it
                                        // is shown.
                                        txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak)
                                                .replace(" ", "").replace(",", ".")));
                                        // Recomputes the remaining shrup so the label reflects the
                                        // new brak before the dialog closes.
                                        QoldiqHisoblash();
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        });

                        // Backspace removes the last character of the normalised text. One
                        // character or fewer resets to "0". Example: "12.5" becomes "12." and "7"
                        // becomes "0".
                        btn_x.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String raqam = (edt_raqam_miqdori.getText().toString()).replace(" ", "")
                                            .replace(",", ".");
                                    // Because "0" is restored rather than "", the field never goes
                                    // blank, which matches Toldirish, where a lone "0" is replaced
                                    // by the next digit.
                                    if (raqam.length() <= 1) {
                                        edt_raqam_miqdori.setText("0");
                                    } else {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        });

                        // The dialog's own back arrow dismisses without touching txt_brak_kilo.
                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // Nothing is saved until OK passes its check; closing any other way leaves
                        // the brak label as it was.
                        dialog.show();
                    }
                }
            }
        });
        //endregion

        //region OPERATOR TANLASH ZONASI
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The operator list comes from the local database rather than the server, so this
                // dialog opens synchronously with no progress dialog.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The adapter is attached to the empty list first and told about the rows after
                // the cursor loop fills it.
                ArrayList<Press_royh_list> yuk_tushirish_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, yuk_tushirish_lists);
                gridView.setAdapter(adapter);

                // Only operators whose liniya_id is '8' are offered. The query is a fixed string
                // with no user input in it.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '8'";
                // Splash.Mal_ulanish is called before the query and Splash.Mal_uzish after the
                // cursor is closed, keeping the two calls paired around every database access in
                // this class.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // A null or empty cursor leaves the list empty, so the dialog opens with no rows.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String Id = cursor.getString(0);
                            String nomi = cursor.getString(1);
                            yuk_tushirish_lists.add(new Press_royh_list(Id, nomi));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();
                // Picking a row copies its id and name into the operator fields and the label,
                // then closes the dialog. The count and position checks skip taps that arrive
                // while a filter has emptied the list.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                Press_royh_list daraja_list = (Press_royh_list) adapter.getItem(position);
                                txt_operator.setText(daraja_list.getNomi());
                                tanlangan_operator_id = daraja_list.getId();
                                tanlangan_operator_fio = daraja_list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    }
                });
                EditText edt_search = dialog.findViewById(R.id.edt_search);

                // Enter hides the keyboard and consumes the key so it is not typed into the search
                // box.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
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
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Filtering is skipped while the text ends in a space. Example: "ab "
                        // leaves the list as filtered for "ab", and "ab c" filters on "ab c". The
                        // text is trimmed before it reaches the adapter's filter.
                        boolean bool = s.length() > 0 && (s.toString()).substring(s.length() - 1).equals(" ");
                        if (!bool) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }
                });

                dialog.show();
            }
        });
        //endregion

        //region SHRUP SONI ZONASI
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Brutto entry follows the same gate as brak: a shrup first, then a bunker, with
                // the same vibrate, shake and Snackbar feedback.
                if (tanlangan_shrup == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    if (bunker_id.equals("")) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        try {
                            Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_bunker_olish.startAnimation(shake);
                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    } else {
                        // Same keypad layout as the brak dialog, titled for the gross weight. Its
                        // OK handler derives the net weight and the remainder.
                        final Dialog dialog = new Dialog(shu_context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_raqam);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);

                        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                        // Rebinds the shared amount field to this dialog, so the digit buttons and
                        // Toldirish now edit the brutto value.
                        edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
                        Button btn_1 = dialog.findViewById(R.id.btn_bir);
                        Button btn_2 = dialog.findViewById(R.id.btn_ikki);
                        Button btn_3 = dialog.findViewById(R.id.btn_uch);
                        Button btn_4 = dialog.findViewById(R.id.btn_tort);
                        Button btn_5 = dialog.findViewById(R.id.btn_besh);
                        Button btn_6 = dialog.findViewById(R.id.btn_olti);
                        Button btn_7 = dialog.findViewById(R.id.btn_yetti);
                        Button btn_8 = dialog.findViewById(R.id.btn_sakkiz);
                        Button btn_9 = dialog.findViewById(R.id.btn_toqqiz);
                        Button btn_0 = dialog.findViewById(R.id.btn_nol);
                        Button btn_x = dialog.findViewById(R.id.btn_delete);
                        Button btn_ok = dialog.findViewById(R.id.btn_ok);
                        Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);
                        TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                        txt_oyna_nomi.setText("Брутто (кг)");

                        // Seeds the keypad with the current gross weight, which is "0" right after
                        // a shrup pick and "" right after a stanok change.
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString((edt_shrup_soni.getText().toString()
                                .replace(" ", "")).replace(",", ".")));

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

                        // Here the check runs on normalised text, so a comma already present also
                        // counts as a dot. The appended text is passed to the formatter without
                        // normalising.
                        btn_nuqta.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String txt = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                    if (!txt.contains(".")) {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        });

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").
                                        replace(",", ".");
                                // Each input defaults to 0 when its string is empty or fails to
                                // parse. Only a parse failure is reported, so an unset tare or
                                // bunker remainder counts as zero weight.
                                double tara = 0;
                                if (!bunker_tarasi.equals("")) {
                                    try {
                                        tara = Double.parseDouble(bunker_tarasi.replaceAll("\\s+", "").
                                                replace(" ", "").replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }
                                double soni = 0;
                                if (!soni_ra.equals("")) {
                                    try {
                                        soni = Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }
                                double bun_qoldiq = 0;
                                if (!bunker_qoldiq.equals("")) {
                                    try {
                                        bun_qoldiq = Double.parseDouble(bunker_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }
                                // An unset stanok_qoldiq is written back as "0", so the field is
                                // left as "0" after this dialog even if the parse below fails.
                                if (stanok_qoldiq.equals("")) {
                                    stanok_qoldiq = "0";
                                }
                                double qoldiq = 0;
                                try {
                                    qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll(" ", "")
                                            .replaceAll("\\s+", "")
                                            .replace(",", "."));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }

                                // net weight = gross - bunker tare - what was already in the bunker
                                double jami = soni - tara - bun_qoldiq;
                                // A net weight of zero or less is refused and the raw double is
                                // shown. Example: gross 15, tare 5 and bunker remainder 12 gives
                                // -2.0, and the dialog stays open.
                                if (jami <= 0) {
                                    try {
                                        Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган шуруп миқдори нотўғри! Вазни = " + jami, Snackbar.LENGTH_SHORT);
                                        snackbar1.show();
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                } else {
                                    // aa is the shrup remainder before brak. Example: qoldiq 100,
                                    // gross 60, tare 5 and bunker remainder 12 give net 43 and aa
                                    // 57.
                                    double aa = qoldiq - jami;
                                    try {
                                        // The gross label gets the typed text as entered, while
                                        // the net and remainder labels get values rounded to three
                                        // decimals.
                                        edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                        txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(jami)
                                                .replace(" ", "").replace(",", ".")));
                                        txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(aa)
                                                .replace(" ", "").replace(",", ".")));
                                        // umumiy_qoldiq keeps the unrounded double text, for
                                        // example "57.0". It is sent as the last field of the save
                                        // request and excludes brak.
                                        umumiy_qoldiq = String.valueOf(aa);
                                        // Overwrites the remainder label just set with qoldiq
                                        // minus net minus brak. With brak 2 in the example it
                                        // shows 55, while umumiy_qoldiq stays "57.0".
                                        QoldiqHisoblash();
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }
                            }
                        });

                        // Same backspace rule as the brak keypad: drop the last character of the
                        // normalised text, or fall back to "0".
                        btn_x.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String raqam = (edt_raqam_miqdori.getText().toString()).replace(" ", "").replace(",", ".");
                                    if (raqam.length() <= 1) {
                                        edt_raqam_miqdori.setText("0");
                                    } else {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        });

                        // Dismissing here keeps the previous gross, net and remainder values.
                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            }
        });
        //endregion

        //region BUNKER OLISH
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bunker can only be looked up for a chosen shrup, because Bunker_olish puts the
                // shrup id in its request.
                if (tanlangan_shrup == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        // The task is built here but not started. It is handed to
                        // Splash.Show_bunker_dialog, and Bunker_olish.doInBackground reads
                        // strings[0], so whatever starts it must pass at least one argument.
                        Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, bunker_olish);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
        //endregion

        //region SAQLASH
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three weights are read as displayed text and trimmed. They reach the server
                // in that form, apart from an empty brak, which Saqlash_jonat turns into "0".
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();
                // Checks run in a fixed order: stanok, shrup, operator, gross weight, smena. Only
                // the first failure is reported, and the matching control is shaken.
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
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_shrup == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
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
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (shrup_soni.matches("[0., ]*")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(shake);
                        Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT).show();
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
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    // Builds two summaries of the same record. The plain one also lists the bunker
                    // remainder and tare and travels with the save request; the HTML one goes to
                    // Splash.Saqlash_dialog2 for display.
                    try {
                        String jarayon = "Махсулот чиқариш";
                        String bolim = "Ручная сборка";
                        // Format arguments are positional, so the ten values must stay in the
                        // order of the labels in the pattern.
                        String malumot = String.format("Станок -> %s\nШруп -> %s\nҚолдиғи -> %s кг\nБункер -> %s\nБункер қолдиғи -> %s кг\nБункер тараси -> %s кг\nШруп вазни -> %s кг\nБрак Шруп -> %s кг\nСмена -> %s\nОператор -> %s",
                                tanlangan_band_stanok.getStanok_nomi(),
                                tanlangan_shrup.getNomi(),
                                tanlangan_shrup.getQoldiq(),
                                bunker_nomi,
                                bunker_qoldiq,
                                bunker_tarasi,
                                shrup_soni,
                                brak_kilo,
                                qaysi_smena,
                                tanlangan_operator_fio);
                        // Eight placeholders and eight arguments; the bunker remainder and tare
                        // are left out of this version.
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Қолдиғи -&gt;</strong> %s кг<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Шруп вазни -&gt;</strong> %s кг<br /><strong>Брак Шруп -&gt;</strong> %s кг<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                                tanlangan_band_stanok.getStanok_nomi(),
                                tanlangan_shrup.getNomi(),
                                tanlangan_shrup.getQoldiq(),
                                bunker_nomi,
                                shrup_soni,
                                brak_kilo,
                                qaysi_smena,
                                tanlangan_operator_fio);
                        // The constructor captures the net weight, gross weight, brak and plain
                        // summary as they are now. The ids, bunker values, smena and umumiy_qoldiq
                        // are read from the fields later, when the request is built.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, jami_hajm, shrup_soni, brak_kilo, malumot);
                        // Splash.Saqlash_dialog2 receives the unstarted task together with the
                        // labels and HTML summary.
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
        //endregion
    }

    /**
     * Remaining shrup = stanok_qoldiq - net weight - brak, shown rounded to three decimals.
     * Example: 120 - 35.5 - 2 = 82.5. Values come from the field and the two labels, not from the
     * keypad, so callers must update the labels before calling it.
     */
    public void QoldiqHisoblash() {
        // An empty remainder is stored back as "0", so the field is non-empty after every call.
        if (stanok_qoldiq.equals("")) {
            stanok_qoldiq = "0";
        }
        double qoldiq = 0, brak = 0, bun_qoldiq = 0;
        try {
            qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll(" ", "")
                    .replaceAll("\\s+", "")
                    .replace(",", "."));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
        // bun_qoldiq here holds the net weight label, not the bunker remainder. An empty label
        // leaves it at 0 without reporting anything.
        if (!txt_jami_hajmi.getText().toString().equals("")) {
            try {
                bun_qoldiq = Double.parseDouble(txt_jami_hajmi.getText().toString().replaceAll("\\s+", "")
                        .replace(" ", "").replace(",", "."));
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        }
        // An empty brak label makes parseDouble throw. The exception is reported and brak stays 0,
        // so the remainder is still computed.
        try {
            brak = Double.parseDouble(txt_brak_kilo.getText().toString().replaceAll(" ", "")
                    .replaceAll("\\s+", "")
                    .replace(",", "."));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
        // A negative result is shown as is. Example: remainder 10 with net 12 shows -2.
        double jami = qoldiq - bun_qoldiq - brak;
        txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(jami).replace(" ", "").replace(",", ".")));
    }

    /** Forgets the chosen bunker, which the bunker list gives per shrup. */
    private void Bunker_tozalash() {
        // Clears the stored bunker values and all five bunker labels together, so the brak and
        // brutto gates, which test bunker_id, close again.
        bunker_id = "";
        bunker_nomi = "";
        bunker_tarasi = "";
        bunker_qoldiq = "";
        txt_bunker.setText("");
        txt_bunker_tarasi.setText("");
        txt_bunker_brutto.setText("");
        txt_bunker_qoldiq.setText("");
        txt_bunker_vaqti.setText("");
    }

    /**
     * Appends one digit to the active keypad field. A field showing exactly "0" is treated as
     * empty, so "0" then "5" gives "5", while "12" then "3" gives "123". The text is normalised
     * and passed through Decimal_formatter before being written back.
     */
    private void Toldirish(String raqam) {
        try {
            String eski_soni = edt_raqam_miqdori.getText().toString();
            if (eski_soni.equals("0")) {
                eski_soni = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski_soni, raqam)
                    .replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Runs on first show and on every return to this screen. The user id and fio are reloaded each
     * time, and a Splash.Check_update task is started with the default execute.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Missing keys give "", which then goes into every request URL and the save record as
            // an empty user id.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute(new String[0]);
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    //region STANOK OLISH SINFI ZONASI
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Records parsed in the background are collected here and copied into stanok_list only in
         * onPostExecute on the UI thread, so the adapter's list is never changed from the worker
         * thread.
         */
        final ArrayList<Rezba_band_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Loop flag shared between the UI thread, through the cancel listener, and the worker,
         * hence volatile. Clearing it ends the polling loop on its next check.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context mcontext) {
            context = mcontext;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Clears the shared list before the request goes out, so a stale list is not shown
                // if this fetch fails.
                stanok_list.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog only stops the poll loop. doInBackground then
                // returns "no", and the weak-server Snackbar appears.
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
            // Progress texts from publishProgress replace the dialog's message on the UI thread.
            dialog2.set_Text(values[0]);
        }

        /**
         * Two-step exchange: the first call returns a request id, then gt_jvb is polled with that
         * id. "0" and "1" are progress states. Any other answer is parsed as '^'-separated records
         * of '~'-separated fields. Returns "ok", "inter" when the device is offline, or "no" for
         * any other failure or cancellation.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Request type 12_3 carries an empty sorov_izox, so the stanok list does not
                // depend on any earlier pick.
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id="+Splash.encodeUrlParam(user_id)+"&sorov_turi=12_3&sorov_izox=";
                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(manzil);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // An empty, null, "no" or "no_c" first answer skips polling and ends in "no".
                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // poll the server with the request id until the answer is ready or the dialog is cancelled
                    while (tugadi) {
                        // Connectivity is checked on every pass, so losing the network mid-poll
                        // ends the task with "inter" instead of continuing to loop.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id="+Splash.encodeUrlParam(user_id)+"&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // The 500 ms pause runs only when the poll answer is null, "no" or
                            // "no_c". The "0" and "1" states send the next poll straight after the
                            // progress update.
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Example: "5~Stanok A^7~Stanok B" gives two records. An
                                        // empty or "0" record is skipped, and so is one with fewer
                                        // than two fields.
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        if (javob.size() > 1) {
                                                            String stanok_id = javob.get(0);
                                                            // Quotes in names become backticks before the record
                                                            // is stored.
                                                            String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            // Only the id and name come from the server; the
                                                            // other nine constructor arguments are filled with
                                                            // "".
                                                            olingan_list.add(new Rezba_band_stanok_list(stanok_id,
                                                                    stanok_nomi,
                                                                    "",
                                                                    "",
                                                                    "",
                                                                    "",
                                                                    "",
                                                                    "",
                                                                    "",
                                                                    "",
                                                                    ""));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // "ok" is returned after one parse even if every
                                            // record was skipped, which opens an empty stanok
                                            // dialog.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                Thread.sleep(500);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception that escapes, including an interrupted sleep, ends the task with
                // "no".
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        /**
         * Always dismisses the progress dialog first, then shows either the stanok picker or a
         * Snackbar matching the result code.
         */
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
                    // The task's own list replaces the shared list here on the UI thread.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The grid adapter works on the shared list, so the search filter below
                    // narrows what is offered without refetching.
                    final Rezba_band_stanok_adapter adapter = new Rezba_band_stanok_adapter(context, R.layout.item_stanok_bosh, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Rezba_band_stanok_list list = (Rezba_band_stanok_list) adapter.getItem(position);
                                    txt_stanok.setText(list.getStanok_nomi());
                                    // Picking another stanok clears the shrup, its remainder and weights
                                    // and the bunker, since the shrup list is fetched per machine.
                                    if (tanlangan_band_stanok == null || !Objects.equals(tanlangan_band_stanok.getStanok_id(), list.getStanok_id())) {
                                        tanlangan_shrup = null;
                                        txt_shrup.setText("");
                                        stanok_qoldiq = "";
                                        txt_stanok_qoldiq.setText("");
                                        edt_shrup_soni.setText("");
                                        txt_jami_hajmi.setText("");
                                        txt_qolgan_shrup.setText("");
                                        umumiy_qoldiq = "";
                                        Bunker_tozalash();
                                    }
                                    // Stored after the comparison above so the old id is still
                                    // available for it. Picking the same stanok again keeps the
                                    // shrup, weights and bunker.
                                    tanlangan_band_stanok = list;
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    // Same search rule as the operator dialog: no refiltering while the text ends
                    // in a space.
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            boolean bool = s.length() > 0 && (s.toString()).substring(s.length() - 1).equals(" ");
                            if (!bool) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga,
                            "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga,
                            "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    //endregion

    //region SHRUP OLISH SINFI ZONASI
    private class Shrup_olish extends AsyncTask<String, String, String> {
        /**
         * Parsed shrup records for one stanok. They reach shrup_list only on "ok".
         */
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;

        Shrup_olish(Context mcontext) {
            context = mcontext;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clears the shared list as the fetch starts, like Stanok_olish does with its
                // list.
                tugadi = true;
                shrup_list.clear();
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
                // Request type 12_5_2 sends the chosen stanok id unencoded in sorov_izox. This
                // line is inside the outer try, so a missing stanok ends the task with "no".
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id="+Splash.encodeUrlParam(user_id)+"&sorov_turi=12_5_2&sorov_izox=" + tanlangan_band_stanok.getStanok_id();
                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(manzil);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // poll the server with the request id until the answer is ready or the dialog is cancelled
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id="+Splash.encodeUrlParam(user_id)+"&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        // Shrup records need at least three fields: id, name
                                                        // and qoldiq. Example: "3~Name~120,5" gives qoldiq
                                                        // "120,5", which is normalised only when the shrup
                                                        // is picked.
                                                        if (javob.size() > 2) {
                                                            String shrup_id = javob.get(0);
                                                            String shrup_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String shrup_qoldiq = javob.get(2);

                                                            olingan_list.add(new Sim_list(shrup_id,
                                                                    shrup_nomi,
                                                                    shrup_qoldiq));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // As with stanoks, one parse pass returns "ok" even
                                            // when no record qualified.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                Thread.sleep(500);
                            }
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
                if (result.equals("ok")) {
                    shrup_list.clear();
                    shrup_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шруплар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The list adapter is built on the shared list; picking a row feeds the
                    // remainder calculation.
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, shrup_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Sim_list list = (Sim_list) adapter.getItem(position);
                                    txt_shrup.setText(list.getNomi());
                                    tanlangan_shrup = list;
                                    // Picking a shrup resets the gross and net weights to "0",
                                    // clears umumiy_qoldiq and loads its qoldiq, so a gross weight
                                    // entered for a previous shrup no longer counts. The brak
                                    // label is kept; the bunker, listed per shrup, is cleared.
                                    txt_jami_hajmi.setText("0");
                                    edt_shrup_soni.setText("0");
                                    umumiy_qoldiq = "";
                                    Bunker_tozalash();
                                    // The shrup's qoldiq becomes stanok_qoldiq after removing
                                    // spaces and turning commas into dots. Example: "1 250,5"
                                    // becomes "1250.5", and an empty qoldiq becomes "0".
                                    stanok_qoldiq = list.getQoldiq().replace(" ", "").replace(",", ".");
                                    if (stanok_qoldiq.equals("")) {
                                        stanok_qoldiq = "0";
                                    }
                                    // A trailing space is appended for display only; the field
                                    // keeps the unpadded value.
                                    txt_stanok_qoldiq.setText(String.format("%s ", stanok_qoldiq));
                                    // With net weight "0" and the kept brak label, the remainder
                                    // starts at qoldiq minus brak.
                                    QoldiqHisoblash();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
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
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            boolean bool = s.length() > 0 && (s.toString()).substring(s.length() - 1).equals(" ");
                            if (!bool) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga,
                            "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga,
                            "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    //endregion

    //region BUNKER OLISH SINFI ZONASI
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * Sum of the qoldiq of every record that is added, shown as the total in the bunker
         * dialog. A qoldiq that fails to parse is reported and left out of the sum.
         */
        double jami_kilo = 0;

        Bunker_olish(Context mcontext) {
            context = mcontext;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Empties the shared bunker list before the request goes out; the previously
                // chosen bunker fields are not touched here.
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
            // The caller's first argument picks the request type: "0" asks 12_5 for the shrup id
            // alone, and any other value asks 12_5_1 for the shrup id joined by '^' to the
            // URL-encoded value.
            String mal = strings[0];
            try {
                String manzil;
                if (mal.equals("0")) {
                    manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id="+Splash.encodeUrlParam(user_id)+"&sorov_turi=12_5&sorov_izox=" + tanlangan_shrup.getId();
                } else {
                    manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id="+Splash.encodeUrlParam(user_id)+"&sorov_turi=12_5_1&sorov_izox=" + tanlangan_shrup.getId() + "^" + Splash.encodeUrlParam(mal);
                }
                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(manzil);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // poll the server with the request id until the answer is ready or the dialog is cancelled
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id="+Splash.encodeUrlParam(user_id)+"&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        // Bunker records need at least five fields: id,
                                                        // name, qoldiq, tarasi and vaqti. Shorter records
                                                        // are skipped and not counted in jami_kilo.
                                                        if (javob.size() > 4) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob.get(2);
                                                            String tarasi = javob.get(3);
                                                            String vaqti = javob.get(4);
                                                            // Empty qoldiq and tarasi become "0" before the sum
                                                            // and before storage, so later parses of the stored
                                                            // values do not fail on empty text.
                                                            if (qoldiq.equals("")) {
                                                                qoldiq = "0";
                                                            }
                                                            if (tarasi.equals("")) {
                                                                tarasi = "0";
                                                            }
                                                            // Example: records with qoldiq "10.5" and "4" give
                                                            // jami_kilo 14.5, shown as "Жами шруп: 14.5 кг".
                                                            try {
                                                                jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "")
                                                                        .replace(",", ".")
                                                                        .replace(" ", ""));
                                                            } catch (Exception e) {
                                                                Splash.XATOLIK_YOZISH(e, shu_context);
                                                            }
                                                            try {
                                                                // Each bunker record also carries the name of the
                                                                // shrup it was fetched for.
                                                                olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi, vaqti, tanlangan_shrup.getNomi()));
                                                            } catch (Exception e) {
                                                                Splash.XATOLIK_YOZISH(e, shu_context);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                                }
                                            }
                                            // Returns "ok" after one pass even when no bunker
                                            // qualified, which opens an empty grid with a total of
                                            // 0.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            } else {
                                Thread.sleep(500);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            return "no";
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
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            try {
                if (result.equals("ok")) {
                    // Copies the parsed bunkers into the shared list on the UI thread before the
                    // grid adapter is created over it.
                    bunker_lists.clear();
                    bunker_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Bunker_adapter adapter = new Bunker_adapter(shu_context, R.layout.item_bunker_bosh, bunker_lists);
                    gridView.setAdapter(adapter);
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // jami_kilo is rounded to three decimals before Decimal_formatter formats it
                    // for the total label.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг",
                            Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Bunker_list list = (Bunker_list) adapter.getItem(position);
                                    // The stored qoldiq and tarasi are normalised and empty ones
                                    // set to "0" once more, so the brutto label below can add
                                    // them.
                                    String qoldiq = list.getQoldiq().replace(" ", "").replace(",", ".");
                                    String tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                                    if (qoldiq.equals("")) {
                                        qoldiq = "0";
                                    }
                                    if (tarasi.equals("")) {
                                        tarasi = "0";
                                    }
                                    double tara = 0, qoldi = 0;
                                    try {
                                        qoldi = Double.parseDouble(qoldiq
                                                .replace(" ", "")
                                                .replace(",", ".")
                                                .replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    try {
                                        tara = Double.parseDouble(tarasi
                                                .replace(" ", "")
                                                .replace(",", ".")
                                                .replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                    // The brutto label shows remainder plus tare. Example: qoldiq
                                    // 12 and tara 5 shows 17. A value that fails to parse counts
                                    // as 0.
                                    txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));
                                    txt_bunker_vaqti.setText(list.getVaqti());
                                    txt_bunker_tarasi.setText(list.getTarasi());
                                    txt_bunker.setText(list.getNomi());
                                    // The raw server strings are stored. The brutto keypad
                                    // normalises them when it parses them, and the save request
                                    // sends bunker_qoldiq as stored.
                                    bunker_id = list.getId();
                                    bunker_nomi = list.getNomi();
                                    bunker_tarasi = list.getTarasi();
                                    bunker_qoldiq = list.getQoldiq();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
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
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            boolean bool = s.length() > 0 && (s.toString()).substring(s.length() - 1).equals(" ");
                            if (!bool) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    // This offline message is anchored to the bunker button; the other messages
                    // use the back arrow.
                    Snackbar snackbar1 = Snackbar.make(btn_bunker_olish,
                            "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga,
                            "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    //endregion

    //region SAQLASH SINFI ZONASI
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        /**
         * Posts one finished record as form fields and, on a non-empty answer that is neither "no"
         * nor "no_c", records it in local history and closes the screen. Unlike the fetch tasks it
         * makes a single request with no polling.
         */
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Махсулот чиқариш";
        String bolim = "Ручная сборка";
        String malumot = "";
        /**
         * Set to the server's answer on success and stored as the vaqti column of the local
         * history row.
         */
        String doc_vaqti = "";
        String brak = "";
        String jami_vazn = "";
        String miqdor = "";

        /**
         * Only these four values are fixed at construction; everything else in the request is read
         * from the activity's fields when doInBackground runs.
         */
        Saqlash_jonat(Context mcontext, String jami_hajm, String shrup_soni, String brak_kilo, String malumot) {
            context = mcontext;
            miqdor = shrup_soni;
            jami_vazn = jami_hajm;
            brak = brak_kilo;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Unlike the fetch tasks, the progress dialog is created with false as its third
                // argument.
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
                String manzil;
                // An empty brak is sent as "0"; any other brak text is sent exactly as it was
                // displayed.
                if (brak.equals("")) {
                    brak = "0";
                }
                // Request type 120_2 followed by thirteen '|'-separated values: user id, stanok
                // id, shrup qoldiq, shrup id, a literal "0", bunker id, bunker remainder, gross
                // weight, operator id, brak, net weight, smena and umumiy_qoldiq. Positions
                // matter, so inserting or reordering a value shifts every later slot.
                String sorov = "120_2^" + user_id + "|" +
                        tanlangan_band_stanok.getStanok_id() + "|" +
                        tanlangan_shrup.getQoldiq() + "|" +
                        tanlangan_shrup.getId() + "|" +
                        "0|" +
                        bunker_id + "|" +
                        bunker_qoldiq + "|" +
                        miqdor + "|" +
                        tanlangan_operator_id + "|" +
                        brak + "|" +
                        jami_vazn + "|" +
                        qaysi_smena + "|" + umumiy_qoldiq;
                String server_javobi = null;
                try {
                    // Sent as a form POST rather than in the URL. The values travel as UTF-8 form
                    // fields, so Cyrillic labels and the multi-line summary arrive intact.
                    manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(manzil);
                    // HTTP.UTF_8 sets the charset used to percent-encode every form field in the
                    // entity.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response;
                    // BasicResponseHandler throws for status codes of 300 and above. The exception
                    // falls to the catch below, and the task returns "no".
                    try {
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        // The client's connection manager is shut down whether the call returns or
                        // throws, because each save creates its own DefaultHttpClient.
                        httpclient.getConnectionManager().shutdown();
                    }
                    server_javobi = response;
                    // The same rejection set as the fetch tasks: null, "", "no" and "no_c" count
                    // as failure.
                    if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                        doc_vaqti = server_javobi;
                        return "ok";
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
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
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            try {
                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi gets the plain summary before the history row is
                    // written.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // Parameterised insert with six bound values; Id is passed as NULL.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) " +
                            "VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed history insert is reported but does not stop the success path;
                        // the toast and finish still follow.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();
                    // The application context is used so the toast is still shown after finish()
                    // closes this activity.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful save. Every failure leaves all
                    // picks in place so the user can retry.
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga,
                            "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga,
                            "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
//endregion
}
