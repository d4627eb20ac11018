/*
 * Records one press output entry on a single screen. The user picks a stanok and then a bunker
 * (both fetched from the server), an operator (read from the local database) and a smena, and keys
 * in a brutto weight; netto is brutto minus the bunker's tare. Stanok_olish and Bunker_olish each
 * send a request, get back a request id, poll for the answer and then open a searchable picker.
 * The bunker request is keyed by the chosen stanok's shrup id, so a stanok must be chosen first.
 * All choices live in activity fields that the click handlers, pickers and Saqlash_jonat read and
 * write. Saqlash_jonat posts the entry, inserts a row into Splash.tb_tarixi and closes the screen.
 */
package com.valmera.gold_valley_zavod.press.mahsulot;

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

import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Stanok_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Stanok_list;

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

public class Press_mahsulot_oyna extends AppCompatActivity {
    /**
     * The activity itself, kept as a field so the anonymous listeners and inner tasks can use it
     * as the Context for dialogs, animations and Splash.XATOLIK_YOZISH; inside a listener, `this`
     * is the listener, not the activity.
     */
    Activity shu_context;
    ImageView btn_ortga;
    FButton btn_saqlash;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    CardView btn_stanok, btn_bunker_olish, btn_operator;
    /**
     * Despite its name, edt_brutto is a TextView, not an editable field. It gets a non-empty value
     * only from the OK button of the keypad dialog it opens. Stanok and bunker selection can reset
     * it to "", together with txt_netto.
     */
    TextView txt_shrup, txt_sim, txt_stanok, txt_shrup_gram, edt_brutto, txt_operator, txt_bunker_qoldiq,
            txt_bunker_tarasi, txt_bunker_vaqti, txt_bunker_brutto, txt_bunker, txt_netto;
    /**
     * formatter ("#.###") keeps at most three fraction digits and has no grouping. It formats with
     * the default locale, so the decimal separator may come out as a comma; that is why its output
     * is passed through replace(",", ".") before display.
     */
    DecimalFormat formatter, formatter2;
    private SwipeBackController swipeBackController;
    /**
     * Backing lists for the stanok and bunker pickers. The matching task clears one in
     * onPreExecute and refills it in onPostExecute; both run on the UI thread, so the adapters
     * never see the list change from the background thread.
     */
    final ArrayList<Stanok_list> stanok_lists = new ArrayList<>();
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();
    /**
     * Stays null until an entry is picked in the stanok dialog. The bunker button and saving both
     * refuse to proceed while it is null, because the bunker request and the save request read its
     * ids in the background.
     */
    Stanok_list tanlangan_band_stanok2=null;
    /**
     * An empty string means "not chosen yet" and is what the save checks test for. The bunker_*
     * fields are always set together in the bunker picker and cleared together when a stanok with
     * a different shrup id is picked. user_id and user_fio are reloaded in every onResume.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio="", qaysi_smena = "", bunker_ostatka="", bunker_nomi="",
            bunker_tarasi="", bunker_id="", user_id="", user_fio="";
    /**
     * Display of the keypad dialog opened most recently. Toldirish and the keypad buttons write
     * through this field, so only the latest dialog's display is updated.
     */
    TextView edt_raqam_miqdori;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_mahsulot_oyna);
        shu_context=this;
        // Created before the views are looked up so that dispatchTouchEvent never sees a null
        // controller.
        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.###");
        formatter2 = new DecimalFormat("#.#");
        btn_ortga=(ImageView)findViewById(R.id.btn_ortga);
        btn_stanok=(CardView)findViewById(R.id.btn_stanok);
        btn_saqlash=(FButton)findViewById(R.id.btn_saqlash);
        txt_shrup=(TextView)findViewById(R.id.txt_shrup);
        txt_sim=(TextView)findViewById(R.id.txt_sim);
        txt_stanok=(TextView)findViewById(R.id.txt_stanok);
        txt_shrup_gram=(TextView)findViewById(R.id.txt_shrup_gram);
        edt_brutto=(TextView)findViewById(R.id.edt_shrup_soni);
        txt_operator=(TextView)findViewById(R.id.txt_operator);
        btn_operator=(CardView) findViewById(R.id.btn_operator);
        btn_smena_1=(LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2=(LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3=(LinearLayout) findViewById(R.id.btn_smena_3);
        btn_bunker_olish=(CardView) findViewById(R.id.btn_bunker_olish);
        txt_bunker_qoldiq=(TextView)findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_tarasi=(TextView)findViewById(R.id.txt_bunker_tarasi);
        txt_bunker_vaqti=(TextView)findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_brutto=(TextView)findViewById(R.id.txt_bunker_brutto);
        txt_bunker=(TextView)findViewById(R.id.txt_bunker);
        btn_smena=(LinearLayout)findViewById(R.id.btn_smena);
        txt_netto=(TextView)findViewById(R.id.txt_jami_hajmi);

        // The three smena buttons act as a radio group. Each click gives its own button the
        // "tanlangan" drawable, resets the other two, and stores "1", "2" or "3" in qaysi_smena.
        // The field stays "" until one is clicked, which blocks saving.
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
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stanok is required first because Bunker_olish builds its URL from
                // tanlangan_band_stanok2.getShrup_id(). Instead of starting the task, the handler
                // vibrates for 50 ms, shakes the stanok card and shows a snackbar. Each feedback
                // step has its own try, so a failure to vibrate does not suppress the animation.
                if(tanlangan_band_stanok2==null){
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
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
                }else{
                    try{
                        // The task is not started here. Its doInBackground reads strings[0] to
                        // pick the request type, so whatever code executes it must pass at least
                        // one parameter.
                        Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, bunker_olish);
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // On API 11 and later, executeOnExecutor runs the fetch on the thread pool
                    // instead of the default serial executor. This keeps it from queueing behind
                    // another AsyncTask started with execute(), such as Splash.Check_update from
                    // onResume.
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
        edt_brutto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brutto keypad only opens once a bunker is chosen, because OK subtracts
                // bunker_tarasi from the keyed value. Without a bunker the tare would count as 0
                // and netto would equal brutto.
                if(bunker_id==null || bunker_id.equals("")){
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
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
                }else{
                    // Builds the numeric keypad dialog. A touch outside does not close it, but the
                    // back key does, and so does the dialog's own back arrow (a local btn_ortga
                    // that shadows the activity field inside this block).
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final Dialog dialog1 = dialog;
                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // Assigned to the field rather than a local so that Toldirish, a separate
                    // method, can append digits to this dialog's display.
                    edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                    Button btn_1=(Button) dialog.findViewById(R.id.btn_bir);
                    Button btn_2=(Button) dialog.findViewById(R.id.btn_ikki);
                    Button btn_3=(Button) dialog.findViewById(R.id.btn_uch);
                    Button btn_4=(Button) dialog.findViewById(R.id.btn_tort);
                    Button btn_5=(Button) dialog.findViewById(R.id.btn_besh);
                    Button btn_6=(Button) dialog.findViewById(R.id.btn_olti);
                    Button btn_7=(Button) dialog.findViewById(R.id.btn_yetti);
                    Button btn_8=(Button) dialog.findViewById(R.id.btn_sakkiz);
                    Button btn_9=(Button) dialog.findViewById(R.id.btn_toqqiz);
                    Button btn_0=(Button) dialog.findViewById(R.id.btn_nol);
                    Button btn_x=(Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok=(Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta=(Button) dialog.findViewById(R.id.btn_nuqta);
                    TextView txt_oyna_nomi=(TextView)dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Бункер вазни (кг)");
                    // The keypad starts from the current brutto, with spaces removed and commas
                    // turned into dots so Decimal_formatter gets a plain number string. An empty
                    // brutto is passed through as "".
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString((edt_brutto.getText().toString()
                            .replace(" ","").replace(",","."))));
                    // Every digit button calls Toldirish with its digit, so the append and
                    // leading-zero logic lives in one place.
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
                                // A point is appended only if the normalized text has none yet.
                                // For example, "12" becomes "12." but "12.5" stays as it is, so a
                                // number never gets two decimal points.
                                if (!edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".").contains(".")) {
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
                            // Gets the keyed brutto with spaces removed and commas normalized to
                            // dots. Then it parses both the keyed brutto and the bunker tare. A
                            // value that is empty or fails to parse stays 0; the error is logged
                            // and the calculation goes on.
                            String soni_ra=edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            double tara=0., soni=0.;
                            if(!bunker_tarasi.equals("")){
                                try {
                                    tara=Double.parseDouble(bunker_tarasi.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                }catch (Exception e){
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            if(!soni_ra.equals("")){
                                try {
                                    soni=Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                }catch (Exception e){
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            // Worked example: keyed 150.5 with bunker_tarasi "20" gives jami =
                            // 130.5. An empty entry gives 0 - 20 = -20, which the next check
                            // rejects.
                            double jami=soni-tara;
                            try {
                                // A netto of zero or less is refused and the dialog stays open.
                                // The snackbar is anchored to btn_0 so it appears inside the
                                // dialog rather than behind it on the activity.
                                if (jami <= 0.) {
                                    Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган шуруп миқдори нотўғри! Вазни = "+jami, Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                }
                                else{
                                    // Only on a positive netto are both fields written and the
                                    // dialog closed. So after this point brutto and netto on
                                    // screen always agree with the tare of the bunker chosen at
                                    // that time.
                                    edt_brutto.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                    // jami goes through formatter first to round it to at most
                                    // three fraction digits. For example, 130.50000000000003
                                    // becomes "130.5".
                                    txt_netto.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(jami).replace(" ", "").replace(",", ".")));
                                    dialog1.dismiss();
                                }
                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    View.OnClickListener deleteListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                // Backspace works on the normalized text. A single remaining
                                // character becomes "0" instead of "". Longer text loses its last
                                // character: "1250" becomes "125", and "12." becomes "12".
                                if (raqam.length()<=1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    };
                    // btn_ortga here is the dialog's own back arrow, not the activity's, so it
                    // only dismisses the keypad.
                    btn_x.setOnClickListener(deleteListener);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });
                    dialog1.show();
                }
            }
        });
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read from the screen at click time and trimmed. They are
                // captured into Saqlash_jonat, so edits made after the task is created do not
                // reach the request.
                final String brutto=edt_brutto.getText().toString().trim();
                final String netto=txt_netto.getText().toString().trim();
                // The checks run in a fixed order: stanok, operator, brutto, smena. Only the first
                // failing one is reported, with vibration, a shake of the related control and a
                // snackbar.
                if(tanlangan_band_stanok2==null){
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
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
                }
                else if(tanlangan_operator_id.equals("")){
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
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
                }
                else if(brutto.matches("[0., ]*")){
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_brutto.startAnimation(shake);
                        Snackbar.make(btn_ortga, "Илтимос бункер бруттосини киритинг!", Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else if(qaysi_smena.equals("")){
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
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
                }
                else
                {
                    try{
                        final String jarayon="Махсулот чиқариш";
                        final String bolim="Пресс";
                        // malumot is the plain-text summary. It travels with the task, is posted
                        // as the "malumot" form field and is later stored in the local history
                        // row.
                        String malumot= String.format("Станок -> %s\nБункер -> %s\nҚолдиғи -> %s кг\nТараси -> %s кг\nБрутто -> %s кг\nНетто -> %s кг\nШруп -> %s\nСмена -> %s\nОператор -> %s",
                                tanlangan_band_stanok2.getNomi(), bunker_nomi, bunker_ostatka, bunker_tarasi, brutto, netto, tanlangan_band_stanok2.getShrup_nomi(), qaysi_smena, tanlangan_operator_fio);
                        // html_malumot carries a shorter subset of the same values with HTML
                        // markup and goes only to Splash.Saqlash_dialog2. The task itself never
                        // sees it.
                        String html_malumot= String.format("<pre><strong>Станок <span style=\"color: #ff0000;\">-&gt;</span></strong> %s<br />" +
                                        "<strong>Бункер <span style=\"color: #ff0000;\">-&gt;</span></strong> %s<br />"+
                                        "<strong>Брутто <span style=\"color: #ff0000;\">-&gt;</span></strong> %s кг<br />" +
                                        "<strong>Нетто <span style=\"color: #ff0000;\">-&gt;</span></strong> %s кг<br />" +
                                        "<strong>Смена <span style=\"color: #ff0000;\">-&gt;</span></strong> %s<br />"+
                                        "<strong>Оператор <span style=\"color: #ff0000;\">-&gt;</span></strong> %s</pre>",
                                tanlangan_band_stanok2.getNomi(), bunker_nomi, brutto, netto, qaysi_smena, tanlangan_operator_fio);
                        // The task is constructed here but not executed. It is handed to
                        // Splash.Saqlash_dialog2 together with bolim, user_fio, jarayon and the
                        // HTML summary.
                        Saqlash_jonat saqlash_jonat=new Saqlash_jonat(shu_context, brutto, netto, qaysi_smena, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Builds the operator picker from the local database instead of the server. The
                // query, cursor walk and connection close all run synchronously on the UI thread
                // before the dialog is shown.
                final Dialog dialog=new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                final ImageView btn_ortga=(ImageView)dialog.findViewById(R.id.btn_ortga);
                ListView gridView =(ListView)dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // The query returns user_id and fio from Splash.tb_operator, limited to rows whose
                // liniya_id equals '2'. Column 0 becomes the operator id and column 1 the
                // displayed name.
                String sql="SELECT user_id, fio FROM "+ Splash.tb_operator+" WHERE liniya_id = '2'";
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // The count check before moveToFirst keeps the do-while from reading a row from an
                // empty cursor. The cursor is closed whether or not it had rows, and the
                // connection is closed even when the cursor is null.
                if (cursor != null ) {
                    if  (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do{
                            String Id = cursor.getString(0);
                            String nomi = cursor.getString(1);
                            pressroyh_lists.add(new Press_royh_list(Id, nomi));
                        }while ((cursor.moveToNext()));
                    }
                    cursor.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing an operator sets the visible name, the id used by the save
                        // request and the fio used in the summaries, then closes the picker.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list=(Press_royh_list)adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id=list.getId();
                            tanlangan_operator_fio=list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });
                EditText edt_search = (EditText)dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                        if ((event.getAction() == android.view.KeyEvent.ACTION_DOWN) &&
                                (keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
                            // Enter only hides the keyboard. Returning true consumes the key so it
                            // does not reach the EditText.
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filtering is skipped when the last typed character is a space. Typing
                        // "ab " keeps the "ab" results, and the next letter filters on "ab c". An
                        // emptied box filters on "" again.
                        if(s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                dialog.show();
            }
        });
    }

    /**
     * Appends one digit to the keypad display. A lone "0" is dropped first, so pressing 7 on "0"
     * gives "7", not "07", while "12" plus 3 gives "123". The combined text is normalized (spaces
     * removed, commas to dots) before Decimal_formatter formats it.
     */
    private void Toldirish(String i) {
        try {
            String eski=edt_raqam_miqdori.getText().toString();
            if(eski.equals("0"))
                eski="";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString((String.format("%s%s", eski, i)).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Fetches the stanok list in two phases: a request that returns a request id, then a polling
     * loop against that id. onPostExecute turns the result ("ok", "inter" or "no") into either the
     * picker dialog or a snackbar.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Stanok_list> olingan_list = new ArrayList<>();
        /**
         * tugadi is the polling loop's run flag. The progress dialog's cancel listener sets it to
         * false on the UI thread, and volatile makes the background loop see that change.
         */
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        Stanok_olish(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before onPostExecute refills it, so a repeated
                // fetch does not append to the previous list.
                stanok_lists.clear();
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
            // Called on the UI thread for each publishProgress call in doInBackground. It swaps
            // the progress dialog's text to the latest phase of the request.
            dialog2.set_Text(values[0]);
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The user id goes through Splash.encodeUrlParam, while sorov_turi is fixed at 1_7
                // with an empty sorov_izox. The reply to this first call is a request id, not the
                // data.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_7&sorov_izox=";
                String requestId = "";
                try {
                    requestId = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // An empty reply, null, "no_c" or "no" skips polling entirely and ends in "no". A
                // download exception is logged and handled the same way, because requestId stays
                // "".
                if (requestId != null && !requestId.equals("") && !requestId.equals("no_c") && !requestId.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // poll the server for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {
                        // Connectivity is checked on every round. Going offline mid-poll returns
                        // "inter" at once, which shows the connection snackbar.
                        if (Splash.isOnline(context)) {
                            String q = "", qur = null;
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(requestId);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // A null, "no" or "no_c" reply sleeps 500 ms before the next poll.
                            // After "0" or "1" only the progress text changes, and the next poll
                            // follows without a pause.
                            if(qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0"))
                                        publishProgress("Сервер қабул қиляпти...");
                                    else if (qur.equals("1"))
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    else {
                                        // Any other reply is the data: records separated by '^',
                                        // each record split on '~'. Records that are empty or
                                        // equal to "0" are skipped.
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        // A record needs at least six fields: id, name,
                                                        // shrup id, shrup name, sim id and sim name. The
                                                        // seventh field, shrup_gram, is optional and
                                                        // defaults to "". For example, "12~P1~3~M6~5~W2"
                                                        // becomes
                                                        // Stanok_list("12","P1","3","M6","5","W2","").
                                                        // Apostrophes and double quotes in the name become
                                                        // backticks.
                                                        if (javob.size() > 5) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String shrup_id = javob.get(2);
                                                            String shrup_nomi = javob.get(3);
                                                            String sim_id = javob.get(4);
                                                            String sim_nomi = javob.get(5);
                                                            String shrup_gram = javob.size() > 6 ? javob.get(6) : "";
                                                                olingan_list.add(new Stanok_list(id, nomi, shrup_id, shrup_nomi, sim_id, sim_nomi, shrup_gram));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // "ok" is returned after the first data reply even if
                                            // no record parsed, so the picker can open with an
                                            // empty grid. A bad record is logged and skipped
                                            // without stopping the others.
                                            return "ok";
                                        } else
                                            tugadi = false;
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else
                                Thread.sleep(500);
                        } else {
                            tugadi = false;
                            return "inter";
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // This is reached on a failed first request, on cancellation (tugadi false) and on any
            // exception such as an interrupted sleep. onPostExecute shows the server snackbar for
            // all of these.
            return "no";
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed before the result is handled, so it never stays
                // on screen behind the picker or a snackbar.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // The picker adapter is built only here, over the list refilled from olingan_list.
                // Choosing an entry sets tanlangan_band_stanok2, which unlocks the bunker picker
                // and saving.
                if (result.equals("ok")) {
                    stanok_lists.clear();
                    stanok_lists.addAll(olingan_list);
                    final Dialog dialog;
                    dialog=new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga=(ImageView)dialog.findViewById(R.id.btn_ortga);
                    GridView gridView =(GridView)dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The adapter works on stanok_lists, the activity field just refilled from
                    // olingan_list, so the list the picker filters is the one the activity owns.
                    final Stanok_adapter adapter = new Stanok_adapter(shu_context, R.layout.item_stanok_bosh, stanok_lists);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Stanok_list list=(Stanok_list)adapter.getItem(position);
                                txt_stanok.setText(list.getNomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_shrup_gram.setText(list.getShrup_gram());
                                txt_sim.setText(list.getSim_nomi());
                                // Bunkers are fetched per shrup id. So when the newly picked
                                // stanok has a different shrup id from the previous one, the
                                // chosen bunker and the brutto/netto based on its tare are all
                                // cleared. The first pick (tanlangan_band_stanok2 still null) and
                                // a pick with the same shrup id keep them.
                                if (tanlangan_band_stanok2 != null && !tanlangan_band_stanok2.getShrup_id().equals(list.getShrup_id())) {
                                    bunker_id = "";
                                    bunker_nomi = "";
                                    bunker_tarasi = "";
                                    bunker_ostatka = "";
                                    txt_bunker.setText("");
                                    txt_bunker_qoldiq.setText("");
                                    txt_bunker_tarasi.setText("");
                                    txt_bunker_vaqti.setText("");
                                    txt_bunker_brutto.setText("");
                                    edt_brutto.setText("");
                                    txt_netto.setText("");
                                }
                                tanlangan_band_stanok2=list;
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = (EditText)dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                            if ((event.getAction() == android.view.KeyEvent.ACTION_DOWN) &&
                                    (keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same search rule as the operator picker: a trailing space does not
                            // refilter, and the text is trimmed before filtering.
                            if(s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_saqlash, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_saqlash, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Posts the finished entry once and stores the server's reply as doc_vaqti. It has no polling
     * loop, so the tugadi flag set by the dialog's cancel listener does not stop the request.
     * brutto, netto, smena and malumot are fixed at construction.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        String jarayon = "Махсулот чиқариш";
        String bolim = "Пресс";
        String malumot = "";
        String doc_vaqti = "";
        String smena = "";
        String brutto = "";
        String netto = "";
        /**
         * Only brutto, netto, smena and malumot are captured here. The stanok, bunker and operator
         * ids are read from the activity fields when doInBackground runs.
         */
        Saqlash_jonat(Context context, String brutto, String netto, String qaysi_smena, String malumot) {
            this.context = context;
            this.brutto = brutto;
            this.netto = netto;
            this.smena = qaysi_smena;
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
                String requestId = "";
                // The request is "11_9^" followed by ten '|'-separated values in this order: user,
                // stanok, sim, shrup, bunker id, bunker remainder, brutto, netto, operator, smena.
                // For example, with smena "2", the string ends in "|2".
                String sorov = "11_9^" + user_id + "|" + tanlangan_band_stanok2.getId() + "|" + tanlangan_band_stanok2.getSim_id() + "|" + tanlangan_band_stanok2.getShrup_id() + "|" + bunker_id + "|" + bunker_ostatka + "|" + brutto + "|" + netto + "|" + tanlangan_operator_id + "|" + this.smena;
                try {
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", this.bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", this.jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", this.malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    // The fields are sent as a UTF-8 url-encoded form body. Cyrillic text in fio,
                    // bolim, jarayon and malumot is percent-encoded rather than sent raw.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    try {
                        // BasicResponseHandler returns the body as a string and throws on a
                        // non-2xx status. Either way, finally shuts down the connection manager of
                        // this single-use client.
                        requestId = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    // An acceptable reply is any value except null, "", "no_c" and "no". It is
                    // kept as doc_vaqti, which becomes the vaqti column of the local row. Every
                    // other outcome, including exceptions, falls through to "no".
                    if(requestId!=null && !requestId.equals("")&&!requestId.equals("no_c")&&!requestId.equals("no")) {
                        this.doc_vaqti = requestId;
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
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            try{
                // Only on "ok" does the task call Splash.Doc_saqlandi with the summary and then
                // write the local row. The toast and finish() follow even if that insert threw,
                // because its exception is caught and logged first.
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The statement has six placeholders, bound in the order user_id, fio, bolim,
                    // jarayon, malumot, vaqti. Id is NULL so the database assigns it.
                    String sql="INSERT INTO "+Splash.tb_tarixi+" (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio
                                , bolim, jarayon, malumot, doc_vaqti, sql);
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // Closing the activity after a successful save ensures the same entry cannot
                    // be submitted again from this screen.
                    finish();
                } else if(result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
                else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the bunkers for the chosen stanok's shrup id with the same request-then-poll pattern
     * as Stanok_olish. It also sums the remainders of the returned bunkers for the picker's
     * header.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        /**
         * A running total of parsed remainders for this task instance. A new Bunker_olish is
         * created for every button press, so each list starts its sum at 0.
         */
        double jami_kilo=0;
        Bunker_olish(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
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
            // strings[0] selects the request. "0" sends sorov_turi 1_3 with only the shrup id. Any
            // other value sends 1_3_1 with the shrup id and the encoded value joined by '^', for
            // example "7^abc" for shrup id 7 and value "abc".
            String mal=strings[0];
            String requestId = "";
            try {
                String url;
                if(mal.equals("0"))
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_3&sorov_izox=" + tanlangan_band_stanok2.getShrup_id();
                else
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_3_1&sorov_izox="+ tanlangan_band_stanok2.getShrup_id()+"^"+ Splash.encodeUrlParam(mal);
                try {
                    requestId = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                if (requestId != null && !requestId.equals("") && !requestId.equals("no_c") && !requestId.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // poll the server for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            String q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(requestId);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            String qur = null;
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0"))
                                        publishProgress("Сервер қабул қиляпти...");
                                    else if (qur.equals("1"))
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        // A bunker record needs at least five '~'-separated
                                                        // fields: id, name, remainder, tare and time. Extra
                                                        // fields are ignored. The Bunker_list also gets the
                                                        // stanok's shrup name, which is not part of the
                                                        // record.
                                                        if (javob.size() > 4) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob.get(2);
                                                            String tarasi = javob.get(3);
                                                            String vaqti = javob.get(4);
                                                            double jami=0;
                                                            // An empty remainder counts as "0", so it still adds
                                                            // to the total. One that fails to parse adds 0 to
                                                            // jami_kilo, is logged, and the bunker is still
                                                            // listed with its original text.
                                                            if (qoldiq.equals("")) qoldiq = "0";
                                                            try{
                                                                jami = Double.parseDouble(qoldiq.replaceAll("\\s+","").replace(",", ".").replace(" ", ""));
                                                            }catch (Exception e){
                                                                Splash.XATOLIK_YOZISH(e, shu_context);
                                                            }
                                                            try {
                                                                // Worked example: remainders "120,5" and "80" parse
                                                                // to 120.5 and 80, so jami_kilo is 200.5 and the
                                                                // header shows that sum through formatter.
                                                                jami_kilo+=jami;
                                                                olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi, vaqti, tanlangan_band_stanok2.getShrup_nomi()));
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
                                        } else
                                            tugadi = false;
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            } else
                                Thread.sleep(500);
                        } else {
                            tugadi = false;
                            return "inter";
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
                    bunker_lists.clear();
                    bunker_lists.addAll(olingan_list);
                    final Dialog dialog;
                    dialog=new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga2=(ImageView)dialog.findViewById(R.id.btn_ortga);
                    GridView gridView2 =(GridView)dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo=(TextView)dialog.findViewById(R.id.txt_jami_kilo);
                    // The total goes through formatter first, so it shows at most three fraction
                    // digits before Decimal_formatter formats it.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString(""+formatter.format(jami_kilo))));
                    btn_ortga2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v2) {
                            dialog.dismiss();
                        }
                    });
                    final Bunker_adapter adapter2 = new Bunker_adapter(shu_context, R.layout.item_bunker_bosh, bunker_lists);
                    gridView2.setAdapter(adapter2);
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter2.getCount() > 0 && position >= 0) {
                                Bunker_list list=(Bunker_list)adapter2.getItem(position);
                                txt_bunker.setText(list.getNomi());
                                // Remainder and tare are normalized, and an empty one becomes "0"
                                // for the arithmetic. The raw texts are still what gets displayed
                                // and stored in the activity fields.
                                String qoldiq=list.getQoldiq().replace(" ","").replace(",",".");
                                String tarasi=list.getTarasi().replace(" ","").replace(",",".");
                                if(qoldiq.equals("")) qoldiq="0";
                                if(tarasi.equals("")) tarasi="0";
                                double qoldi=0, tara=0;
                                try {
                                    qoldi = Double.parseDouble(qoldiq.replace(" ","").replace(",",".").replaceAll("\\s+",""));
                                }catch (Exception e){
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                try {
                                    tara = Double.parseDouble(tarasi.replace(" ","").replace(",",".").replaceAll("\\s+",""));
                                }catch (Exception e){
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                txt_bunker_qoldiq.setText(String.format("%s ",Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ","").replace(",","."))));
                                // The bunker's brutto shown in the summary is remainder plus tare.
                                // For example, 120.5 and 15 give 135.5. A value that fails to
                                // parse counts as 0.
                                txt_bunker_brutto.setText(String.format("%s ",Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi+tara).replace(" ","").replace(",","."))));
                                txt_bunker_vaqti.setText((list.getVaqti()));
                                txt_bunker_tarasi.setText((list.getTarasi()));
                                // These four fields are what the keypad (tare), the summaries and
                                // the save request (id, name, remainder) read later, so they
                                // change only together, here.
                                bunker_id=list.getId();
                                bunker_nomi=list.getNomi();
                                bunker_tarasi=list.getTarasi();
                                bunker_ostatka=list.getQoldiq();
                                // Picking a bunker, even the same one again, clears brutto and
                                // netto, because the old netto was worked out against the previous
                                // tare.
                                edt_brutto.setText("");
                                txt_netto.setText("");
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search2 = (EditText)dialog.findViewById(R.id.edt_search);
                    edt_search2.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                            if ((event.getAction() == android.view.KeyEvent.ACTION_DOWN) &&
                                    (keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if(s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter2.getFilter().filter(s.toString().trim());
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    // Offline results anchor the snackbar to the bunker card; every other failure,
                    // cancellation included, anchors it to the back arrow.
                    Snackbar snackbar1 = Snackbar.make(btn_bunker_olish, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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
