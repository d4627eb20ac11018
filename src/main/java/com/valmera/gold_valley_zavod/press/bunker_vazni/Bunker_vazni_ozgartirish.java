/*
 * Lets a press operator record a new weight for a chosen bunker and send it to the server. Picking
 * a bunker runs Bunker_olish, which sends a request, polls for the answer, parses the bunker
 * records and shows them in a searchable grid; a pick copies that record into the activity fields.
 * The weight is typed on a keypad dialog whose OK button turns the gross figure into a net weight
 * and a percent change against the bunker's remainder. Saving checks that a bunker, a weight and a
 * shift are set, then builds two summaries and hands a Saqlash_jonat task to
 * Splash.Saqlash_dialog2. On success that task writes a local history row and closes the screen.
 */
package com.valmera.gold_valley_zavod.press.bunker_vazni;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.q_r_l_c;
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

/**
 * Nearly all state lives in the activity fields. The dialogs, the background tasks and the save
 * handler read and write those same fields instead of passing values to each other, so changing
 * one field can affect all of them.
 */
public class Bunker_vazni_ozgartirish extends AppCompatActivity {
    Context shu_context;
    /**
     * Sees every touch before the views do; see dispatchTouchEvent.
     */
    private SwipeBackController swipeBackController;
    ImageView btn_ortga;
    TextView txt_shrup, txt_bunker_vaqti, txt_bunker_qoldiq, txt_bunker_tarasi, txt_bunker;
    TextView txt_foiz, txt_jami_hajmi, edt_bunker_vazni;
    CardView btn_bunker_olish;
    FButton btn_saqlash;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    /**
     * Points at the amount display of the keypad dialog and is set again each time that dialog
     * opens. Toldirish, the point key and the backspace key all read it, so they only work while a
     * keypad dialog has been built.
     */
    TextView edt_raqam_miqdori;
    /**
     * The pattern "#.##" keeps at most two decimals and drops trailing zeros. Its symbols come
     * from the default locale and may include a comma, which is why its output is passed through
     * replace(",", ".") before display.
     */
    DecimalFormat formatter;
    EditText edt_izox;

    /**
     * Backs the bunker grid adapter. Bunker_olish clears it when it starts and refills it only on
     * an "ok" result, so a failed fetch leaves it empty.
     */
    final ArrayList<Uch_bunker_list> uch_bunker_list = new ArrayList<>();

    /**
     * A null bunker_id means no bunker has been picked, and both the weight field and the save
     * button refuse to go on in that case. The other strings keep the server's raw text; in the OK
     * handler an empty remainder or tare is read as 0.
     */
    String bunker_id = null, bunker_ostatka = "", bunker_tarasi = "", bunker_nomi = null, shrup_id = "", shrup_nomi = "";
    /**
     * Stays "" until a shift button is tapped, then holds "1", "2" or "3". Save refuses to go on
     * while it is empty.
     */
    String qaysi_smena = "";
    /**
     * Reloaded in onResume. The fetch URLs, the save request and the history row all use these
     * values.
     */
    String user_id = "", user_fio = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that the swipe controller claims as a back swipe is consumed here and never
        // reaches the views.
        if (swipeBackController.processEvent(event))
            return true;

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bunker_vazni_ozgartirish);

        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.##");

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        txt_shrup = findViewById(R.id.txt_shrup);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_tarasi = findViewById(R.id.txt_bunker_tarasi);
        txt_bunker = findViewById(R.id.txt_bunker);

        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);

        txt_foiz = findViewById(R.id.txt_foiz);
        txt_jami_hajmi = findViewById(R.id.txt_jami_hajmi);
        edt_bunker_vazni = findViewById(R.id.edt_bunker_vazni);
        edt_izox = findViewById(R.id.edt_izox);
        // Enter on the note field only hides the keyboard and consumes the key, so the note never
        // gets a line break.
        edt_izox.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                Splash.hideKeyboard(shu_context);
                return true;
            }
            return false;
        });

        btn_smena = findViewById(R.id.btn_smena);

        btn_ortga.setOnClickListener(v -> {
            finish();
        });

        // The three shift buttons act as a radio group. Each one sets its own selected background,
        // resets the other two and records its number in qaysi_smena.
        btn_smena_1.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

            qaysi_smena = "1";
        });

        btn_smena_2.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

            qaysi_smena = "2";
        });

        btn_smena_3.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);

            qaysi_smena = "3";
        });

        // A new task is built on every tap because an AsyncTask instance can execute only once.
        // Show_bunker_dialog receives the task; its doInBackground expects a first argument that
        // is either "0" or a search text.
        btn_bunker_olish.setOnClickListener(v -> {
            try {
                Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                Splash.Show_bunker_dialog(shu_context, bunker_olish);
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
        });

        edt_bunker_vazni.setOnClickListener(v -> {

            // Without a chosen bunker there is no tare or remainder to work against. The user gets
            // a vibration, a shake on the bunker card and a snackbar, and no keypad opens.
            if (bunker_id == null) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }

                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_bunker_olish.startAnimation(animShake);

                    Snackbar snackbar = Snackbar.make(btn_ortga,
                            "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
                return;
            }

            // The keypad dialog is built fresh on each tap, so edt_raqam_miqdori and every key
            // listener are bound to the newest dialog.
            Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_raqam);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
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

            txt_oyna_nomi.setText("Бункер вазни (кг)");
            // The keypad starts with the current gross weight, after spaces are removed and commas
            // changed to points.
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_bunker_vazni.getText().toString().replace(" ", "").replace(",", ".")));

            // Each digit key appends through Toldirish, which also replaces a lone leading "0".
            btn_0.setOnClickListener(view -> {
                Toldirish("0");
            });
            btn_1.setOnClickListener(view -> {
                Toldirish("1");
            });
            btn_2.setOnClickListener(view -> {
                Toldirish("2");
            });
            btn_3.setOnClickListener(view -> {
                Toldirish("3");
            });
            btn_4.setOnClickListener(view -> {
                Toldirish("4");
            });
            btn_5.setOnClickListener(view -> {
                Toldirish("5");
            });
            btn_6.setOnClickListener(view -> {
                Toldirish("6");
            });
            btn_7.setOnClickListener(view -> {
                Toldirish("7");
            });
            btn_8.setOnClickListener(view -> {
                Toldirish("8");
            });
            btn_9.setOnClickListener(view -> {
                Toldirish("9");
            });
            btn_nuqta.setOnClickListener(view -> {

                try {
                    // A point is appended only if the amount has none yet, so "12" becomes "12."
                    // and a second tap does nothing.
                    if (!edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".").contains(".")) {
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }

            });
            btn_ok.setOnClickListener(view -> {
                // The OK handler parses three numbers. A blank value stays 0, and a value that
                // fails to parse is logged and also stays 0, so the calculation still runs.
                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                double tara = 0;
                if (!bunker_tarasi.equals("")) {
                    try {
                        tara = Double.parseDouble(bunker_tarasi.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
                double soni = 0;
                if (!soni_ra.equals("")) {
                    try {
                        soni = Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }

                double bun_qoldiq = 0;
                if (!bunker_ostatka.equals("")) {
                    try {
                        bun_qoldiq = Double.parseDouble(bunker_ostatka.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }

                // The net weight is the typed gross minus the bunker tare. For example, 1250 typed
                // with a tare of 50 gives 1200.
                double jami = soni - tara;
                // A net weight of zero or less shows a snackbar and returns before dismiss, so the
                // keypad stays open for a correction.
                if (jami <= 0) {

                    try {
                        Snackbar snackbar = Snackbar.make(btn_0,
                                "Киритилган шуруп миқдори нотўғри! Вазни = " + jami, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    return;
                }
                // This gives the percent difference between the net weight and the recorded
                // remainder. For a net of 1200 and a remainder of 1000: foiz = 1200/1000*100 - 100
                // = 20, ayir = 200, shown as "+20% (200 кг)". A remainder of 0 makes the double
                // division infinite.
                double foiz = ((jami / bun_qoldiq) * 100) - 100;
                double ayir = jami - bun_qoldiq;

                try {
                    // The weight field keeps the gross figure as typed, while txt_jami_hajmi gets
                    // the net. Save later sends the net text as the new weight.
                    edt_bunker_vazni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                    txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(jami).replace(" ", "").replace(",", ".")));
                    // A negative value is shown in red and already carries its own minus sign. A
                    // zero or positive value is shown in green and gets an explicit "+".
                    if (foiz < 0) {
                        txt_foiz.setTextColor(Color.RED);
                        txt_foiz.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(foiz).replace(" ", "").replace(",", ".")) + "% (" + formatter.format(ayir) + " кг)");
                    } else {
                        txt_foiz.setTextColor(Color.parseColor("#27ae60"));
                        txt_foiz.setText(Decimal_formatter.getDecimalFormattedString("+" + formatter.format(foiz).replace(" ", "").replace(",", ".")) + "% (" + formatter.format(ayir) + " кг)");
                    }

                    dialog.dismiss();
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }

            });

            // Backspace drops the last character of the normalized amount. When one character or
            // none is left, the display becomes "0" instead of empty.
            btn_x.setOnClickListener(view -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                    if (raqam.length() <= 1)
                        edt_raqam_miqdori.setText("0");
                    else
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            });
            // This local btn_ortga hides the activity's back button inside the lambda. It closes
            // only the keypad and leaves the screen fields unchanged.
            btn_ortga.setOnClickListener(view -> {
                dialog.dismiss();
            });
            dialog.show();

        });
        btn_saqlash.setOnClickListener(v -> {

            // The values are read from the displayed texts, so the save uses exactly what the last
            // OK wrote, including the sign and the kg suffix in foiz.
            String bunker_vazni = edt_bunker_vazni.getText().toString().trim();
            String jami_hajm = txt_jami_hajmi.getText().toString().trim();
            String foiz = txt_foiz.getText().toString().trim();

            if (bunker_id == null) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }

                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_bunker_olish.startAnimation(animShake);

                    Snackbar snackbar = Snackbar.make(btn_ortga,
                            "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
                return;
            }

            // Text made only of zeros, points, commas and spaces counts as a missing weight.
            if (bunker_vazni.matches("[0., ]*")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }

                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    edt_bunker_vazni.startAnimation(animShake);

                    Snackbar snackbar = Snackbar.make(btn_ortga,
                            "Илтимос бункер вазнини киритинг!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
                return;
            }

            // The checks run in a fixed order (bunker, then weight, then shift), so only the first
            // missing item is reported.
            if (qaysi_smena.equals("")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }

                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_smena.startAnimation(animShake);

                    Snackbar snackbar = Snackbar.make(btn_ortga,
                            "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
                return;
            }

            try {
                // Apostrophes in the note are swapped for backticks before it goes into the
                // summaries and the request.
                String izox = edt_izox.getText().toString().trim().replace("'", "`");
                String jarayon = "Бункер вазнини ўзгартириш";
                String bolim = "Пресс";

                // The plain and HTML summaries carry the same eight values in the same order, so a
                // change to one must be made to the other. The HTML arrows use &gt; because a raw
                // ">" would be read as markup.
                String malumot = String.format("Бункер -> %s\nҚолдиғи -> %s кг\nТараси -> %s кг\nШруп -> %s\nЯнги вазни -> %s кг\nОрасидаги фоиз -> %s \nСмена -> %s\nИзох -> %s",
                        bunker_nomi, bunker_ostatka, bunker_tarasi, shrup_nomi, jami_hajm, foiz, qaysi_smena, izox);

                String html_malumot = String.format("<pre><strong>Бункер -&gt;</strong> %s<br /><strong>Қолдиғи -&gt;</strong> %s кг<br /><strong>Тараси -&gt;</strong> %s кг<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Янги вазни -&gt;</strong> %s кг<br /><strong>Орасидаги фоиз -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        bunker_nomi, bunker_ostatka, bunker_tarasi, shrup_nomi, jami_hajm, foiz, qaysi_smena, izox);

                // The task is built here but not executed; it is handed to Splash.Saqlash_dialog2
                // together with the HTML summary, the section, the user and the process name.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, foiz, jami_hajm, izox, malumot);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);

            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }

        });
    }

    /**
     * Appends one digit to the keypad amount and reformats it. A display of exactly "0" is treated
     * as empty, so "0" then "5" gives "5" and not "05", while "12" then "3" gives "123".
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0"))
                eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Sends the weight change with a POST and then updates local history. Its result is "ok" or
     * "no", and onPostExecute acts on it on the UI thread.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        String jarayon = "Бункер вазнини ўзгартириш", bolim = "Пресс";
        String malumot = "", doc_vaqti = "", jami_vazn = "", izox = "", foiz = "";

        /**
         * Only the displayed texts are captured here. bunker_id, the remainder, the tare,
         * shrup_id, the shift and user_id are read from the activity fields when doInBackground
         * runs.
         */
        Saqlash_jonat(Context con, String foiz, String jami_hajm, String izox, String malumot) {
            this.context = con;
            this.foiz = foiz;
            this.jami_vazn = jami_hajm;
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The progress dialog is created with false, unlike the fetch task's dialog, and
                // is dismissed in onPostExecute.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // The request is a fixed prefix followed by eight values joined with "|". Pipes in
                // the note become spaces so that free text cannot add a field.
                final String sorov = ("11_7^" + user_id + "|" + bunker_id + "|" + bunker_ostatka + "|" + bunker_tarasi + "|" + shrup_id + "|" + jami_vazn + "|" + qaysi_smena + "|" + izox.replace("|", " "));
                try {

                    String manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(manzil);
                    // The form is sent as URL-encoded UTF-8, so the Cyrillic values in fio, bolim,
                    // jarayon and malumot are kept.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();

                    String server_javobi;
                    // BasicResponseHandler throws for any status of 300 or above. The outer catch
                    // then logs the error and the method returns "no".
                    try {
                        server_javobi = httpclient.execute(httppost, responseHandler);
                    } finally {
                        // The connection manager is shut down in finally, so it is released
                        // whether execute returns or throws.
                        httpclient.getConnectionManager().shutdown();
                    }
                    // A null, empty, "no_c" or "no" answer counts as a failure.
                    if (server_javobi == null || server_javobi.equals("") || server_javobi.equals("no_c") || server_javobi.equals("no")) {
                        return "no";
                    }

                    // Any other answer is kept as doc_vaqti and later stored as the vaqti column
                    // of the history row.
                    doc_vaqti = server_javobi;
                    return "ok";

                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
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
                // The progress dialog is closed first, in its own try block, so a failure there
                // does not stop the result from being handled.
                if (dialog2 != null){
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            try {
                if (result.equals("ok")) {
                    // On success the summary goes to Splash.Doc_saqlandi, then one history row is
                    // inserted between the Splash.Mal_ulanish and Splash.Mal_uzish calls. The six
                    // placeholders take user_id, user_fio, bolim, jarayon, malumot and doc_vaqti.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // After a successful save the screen closes. Any other result leaves it open
                    // with a snackbar, so the user can retry.
                    finish();

                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga,
                            "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga,
                            "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

        }
    }

    /**
     * Fetches the bunker list in two steps. The first download returns a request id, and the task
     * then polls the answer URL with that id until a record list comes back, the device goes
     * offline, or the progress dialog is cancelled.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Uch_bunker_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        /**
         * Sum of the parsed remainders, shown as the total in the grid dialog.
         */
        double jami_kilo = 0;

        Bunker_olish(Context con) {
            this.context = con;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The shared list is emptied before any download starts, so the grid never shows
                // records from an earlier fetch.
                uch_bunker_list.clear();

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog sets tugadi to false, which ends the polling loop
                // at its next check. doInBackground then returns "no".
                dialog2.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Progress values come only from publishProgress in doInBackground and replace the
            // text of the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {

            String mal = strings[0];
            String manzil = null;
            try {
                // A first argument of "0" sends the plain list request. Any other value is
                // URL-encoded and sent as the search text of a second request type.
                if (mal.equals("0")) {
                    manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_5&sorov_izox=";
                } else {
                    manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_5_1&sorov_izox=" + Splash.encodeUrlParam(mal);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
                return "no";
            }

            // The text of the first download is used as the request id for polling. A failed
            // download is logged and falls into the null-or-empty check below.
            String server_javobi = null;
            try {
                server_javobi = "";
                server_javobi = Splash.downloadText(manzil);
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

            try {
                if (server_javobi == null || server_javobi.equals("") || server_javobi.equals("no_c") || server_javobi.equals("no"))
                    return "no";

                publishProgress("Маълумот жўнатилди...");
                // Poll the server for the answer to the sent request
                while (tugadi) {
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String q = null;
                    try {
                        q = "";
                        q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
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

                    // A missing, "no" or "no_c" answer waits 500 ms and asks again.
                    if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                        Thread.sleep(500);
                        continue;
                    }
                    try {

                        // An answer of "0" or "1" only updates the progress text and polls again.
                        if (qur.equals("0")) {
                            publishProgress("Сервер қабул қиляпти...");
                            continue;
                        }

                        if (qur.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }

                        // Any other answer is taken as the record list: records are separated by
                        // "^" and fields by "~".
                        List<String> v_list = Arrays.asList(qur.split("\\^"));

                        if (v_list.size() <= 0) {
                            tugadi = false;
                            continue;
                        }

                        for (int i = 0; i < v_list.size(); i++) {
                            String qiy = v_list.get(i);
                            try {
                                if (qiy.equals("") || qiy.equals("0"))
                                    continue;

                                List<String> javob = Arrays.asList(qiy.split("~"));
                                // A record needs at least seven fields, in the order id, name,
                                // remainder, tare, time, shrup id, shrup name. Shorter records and
                                // records that are empty or "0" are skipped.
                                if (javob.size() <= 6) {
                                    continue;
                                }

                                String id = javob.get(0);
                                // Quotes and apostrophes in the name are swapped for backticks.
                                String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                String qoldiq = javob.get(2);
                                String tarasi = javob.get(3);
                                String vaqti = javob.get(4);
                                String shrup_id = javob.get(5);
                                String shrup_nomi = javob.get(6);
                                // An empty remainder is stored as "0" so that both the list item
                                // and the total get a number.
                                if (qoldiq.equals(""))
                                    qoldiq = "0";

                                try {
                                    // For example, remainders "120" and "80,5" add 200.5 to
                                    // jami_kilo. A remainder that fails to parse is logged and
                                    // left out of the total, but its record is still listed.
                                    jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }

                                try {
                                    olingan_list.add(new Uch_bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }

                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                        }
                        // The first answer that gets past the status checks ends the task with
                        // "ok", even when every record in it was skipped.
                        return "ok";

                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }

            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // This is reached when polling is cancelled or a step throws outside its own catch,
            // and the result is treated as a server failure.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null)
                    dialog2.dismiss();

                if (result.equals("ok")) {
                    // The parsed records replace the contents of the shared list, and the grid
                    // adapter is built on that list.
                    uch_bunker_list.clear();
                    uch_bunker_list.addAll(olingan_list);
                    Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // The total is formatted with two decimals at most and then run through
                    // Decimal_formatter for display.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                    btn_ortga.setOnClickListener(view -> {
                        dialog.dismiss();
                    });

                    Uch_bunker_adapter adapter = new Uch_bunker_adapter(context, R.layout.item_bunker_bosh, uch_bunker_list);
                    gridView.setAdapter(adapter);
                    // Picking a bunker copies its raw strings into the screen fields and replaces
                    // any earlier pick. The entered weight, txt_jami_hajmi and txt_foiz are reset
                    // here, so the weight must be entered again for the new bunker.
                    gridView.setOnItemClickListener((adapterView, view, i, l) -> {

                        // Clicks are ignored when the adapter is empty or the position is
                        // negative.
                        if (adapter.getCount() <= 0 || i < 0)
                            return;

                        // Reading the item from the adapter, and not from uch_bunker_list, keeps
                        // the pick correct when the search filter has changed the positions.
                        Uch_bunker_list list = (Uch_bunker_list) adapter.getItem(i);

                        txt_bunker.setText(list.getNomi());
                        txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                        txt_bunker_tarasi.setText(list.getTarasi());
                        txt_bunker_vaqti.setText(list.getVaqti());

                        bunker_id = list.getId();
                        bunker_nomi = list.getNomi();
                        bunker_ostatka = list.getQoldiq();
                        bunker_tarasi = list.getTarasi();

                        edt_bunker_vazni.setText("");
                        txt_jami_hajmi.setText("");
                        txt_foiz.setText("");

                        txt_shrup.setText(list.getShrup_nomi());
                        shrup_id = list.getShrup_id();
                        shrup_nomi = list.getShrup_nomi();

                        dialog.dismiss();
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    // Enter in the search field only hides the keyboard and consumes the key.
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The filter runs on the trimmed text unless the last character typed
                            // is a space. Typing "ab " therefore keeps the result for "ab", and
                            // clearing the field runs the filter with "".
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
                    Snackbar snackbar = Snackbar.make(btn_ortga,
                            "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga,
                            "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

}
