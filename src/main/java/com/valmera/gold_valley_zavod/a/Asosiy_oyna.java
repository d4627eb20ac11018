/*
 * Drives the main screen: cards open each section's activity, the lock icon closes the screen, and
 * the bunker card opens a form whose name and tare fields are filled through an on-screen numeric
 * keypad. Saving checks both fields and hands them to the Saqlash_jonat AsyncTask. That task posts
 * them as a form to an address built from Splash and q_r_l_c. On an accepted reply it writes a
 * history row to the local database and closes the form. onResume loads the user id and name that
 * the task sends and stores, and the keypads share the edt_raqam_miqdori field that the digit
 * helpers write into.
 */
package com.valmera.gold_valley_zavod.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.boyash.Boyash_bolimi;
import com.valmera.gold_valley_zavod.d.Dastur_haqida;
import com.valmera.gold_valley_zavod.fosfat.Fosfat_bolimi;
import com.valmera.gold_valley_zavod.galvanika.Galvanika_bolimi;
import com.valmera.gold_valley_zavod.pech.Pech_bolimi;
import com.valmera.gold_valley_zavod.press.Press_bolimi;
import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.qadoqlash.Qadoqlash_bolimi;
import com.valmera.gold_valley_zavod.rezba.Rezba_bolimi;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.RuchnoyRabotaActivity;
import com.valmera.gold_valley_zavod.shayba.Shayba_bolimi;
import com.valmera.gold_valley_zavod.uch_urish.Uch_urish_bolim;

import java.util.ArrayList;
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
 * Hub activity: every listener is wired once in onCreate, while user data, the update check and
 * the battery warning are refreshed in onResume each time the screen comes to the front.
 */
public class Asosiy_oyna extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners and the save task can use it as a Context
     * without writing Asosiy_oyna.this.
     */
    Activity shu_context;
    /**
     * Cards that open the sections; btn_bunker_qoshish instead opens the bunker form dialog and is
     * also the anchor for the save task's failure messages.
     */
    CardView btn_qadoqlash, btn_press, btn_uch_urish, btn_fosfat, btn_rezba, btn_galvanika, btn_pech, btn_bunker_qoshish,
            btn_ruchnoy_rabota, btn_boyash, btn_shayba;
    /**
     * btn_lock finishes the activity; btn_about opens Dastur_haqida and is the anchor for the
     * low-battery message shown in onResume.
     */
    ImageView btn_lock, btn_about;
    TextView txt_fio, txt_versiya;
    /**
     * Created in onCreate and asked first about every touch in dispatchTouchEvent.
     */
    private SwipeBackController swipeBackController;
    /**
     * Display of whichever keypad dialog opened last: each keypad rebinds it on opening, and
     * Toldirish and Toldirish2 write into it, so digit presses always land in the most recent
     * keypad.
     */
    TextView edt_raqam_miqdori;
    /**
     * Loaded from shared preferences in onResume; the save task sends user_fio and stores both
     * values in the history row, so they stay empty strings until the first resume has run.
     */
    String user_id = "", user_fio = "";

    /**
     * Offers each touch to swipeBackController before normal dispatch; when the controller reports
     * the event as handled, returning true keeps it from reaching any view, otherwise the activity
     * dispatches it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asosiy_oyna2);
        this.shu_context = this;
        btn_lock = (ImageView) findViewById(R.id.btn_lock);
        btn_about = (ImageView) findViewById(R.id.btn_about);
        btn_qadoqlash = (CardView) findViewById(R.id.btn_qadoqlash);
        btn_press = (CardView) findViewById(R.id.btn_press);
        btn_uch_urish = (CardView) findViewById(R.id.btn_uch_urish);
        btn_fosfat = (CardView) findViewById(R.id.btn_fosfat);
        btn_rezba = (CardView) findViewById(R.id.btn_rezba);
        txt_fio = (TextView) findViewById(R.id.txt_fio);
        btn_galvanika = (CardView) findViewById(R.id.btn_galvanika);
        btn_pech = (CardView) findViewById(R.id.btn_pech);
        btn_bunker_qoshish = (CardView) findViewById(R.id.btn_bunker_qoshish);
        btn_shayba = (CardView) findViewById(R.id.btn_shayba);
        btn_boyash = (CardView) findViewById(R.id.btn_boyash);
        btn_ruchnoy_rabota = (CardView) findViewById(R.id.btn_ruchnoy_rabota);
        // Must be assigned here, because dispatchTouchEvent calls into it for every touch that
        // follows.
        swipeBackController = new SwipeBackController(this);

        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_versiya = (TextView) findViewById(R.id.txt_versiya);
        // The version label is formatted from q_r_l_c.version as it stands, with no further
        // checks.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        btn_ruchnoy_rabota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP together with SINGLE_TOP reuses an instance of the target activity
                // already in the task: activities above it are removed, and it receives the intent
                // through onNewIntent instead of a second copy being stacked. Every card below
                // uses the same pair of flags.
                Intent ini = new Intent(Asosiy_oyna.this, RuchnoyRabotaActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_uch_urish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(Asosiy_oyna.this, Uch_urish_bolim.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_pech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Pech_bolimi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_press.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Press_bolimi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Dastur_haqida.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_rezba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Rezba_bolimi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_galvanika.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Galvanika_bolimi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_fosfat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Fosfat_bolimi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_shayba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Shayba_bolimi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_boyash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Boyash_bolimi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        btn_qadoqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ini = new Intent(shu_context, Qadoqlash_bolimi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ini);
            }
        });
        // Builds the bunker form afresh on each tap, so nothing typed survives closing it; the
        // name and tare fields open keypad dialogs, and the save card starts the upload.
        btn_bunker_qoshish.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                // This form is named dialog1. The keypad listeners below declare their own dialog1
                // and btn_ortga, which shadow these names, so inside those listeners both refer to
                // the keypad and not to this form.
                final Dialog dialog1 = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog1.requestWindowFeature(1); //no header
                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_bunker_qoshish);
                final TextView edt_bunker_nomi = (TextView) dialog1.findViewById(R.id.edt_bunker_nomi);
                final TextView edt_tara = (TextView) dialog1.findViewById(R.id.edt_tara);
                final CardView btn_saqlash = (CardView) dialog1.findViewById(R.id.btn_saqlash);
                // The back key may still cancel the form, but a tap outside it does not, so a
                // stray touch cannot throw away the values already entered.
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(true);
                final ImageView btn_ortga = (ImageView) dialog1.findViewById(R.id.btn_ortga);
                // Tare keypad: it loads the current tare, edits it through Toldirish2 and the
                // decimal-formatting helpers, and on OK writes the formatted result back into
                // edt_tara.
                edt_tara.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog.requestWindowFeature(1); //no header
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_raqam);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);
                        final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                        // Rebinds the shared field to this keypad's display; the digit handlers
                        // reach it only through this field, which is why Toldirish2 takes no view
                        // argument.
                        edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                        Button btn_1 = (Button) dialog.findViewById(R.id.btn_bir);
                        Button btn_2 = (Button) dialog.findViewById(R.id.btn_ikki);
                        Button btn_3 = (Button) dialog.findViewById(R.id.btn_uch);
                        Button btn_4 = (Button) dialog.findViewById(R.id.btn_tort);
                        Button btn_5 = (Button) dialog.findViewById(R.id.btn_besh);
                        Button btn_6 = (Button) dialog.findViewById(R.id.btn_olti);
                        Button btn_7 = (Button) dialog.findViewById(R.id.btn_yetti);
                        Button btn_8 = (Button) dialog.findViewById(R.id.btn_sakkiz);
                        Button btn_9 = (Button) dialog.findViewById(R.id.btn_toqqiz);
                        Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                        Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                        Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                        TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                        txt_oyna_nomi.setText("Бункер тараси (кг)");
                        // Starts editing from the current tare with spaces removed and commas
                        // turned into dots, so the keypad works on plain digits and a single dot.
                        edt_raqam_miqdori.setText(edt_tara.getText().toString().replace(" ", "").replace(",", "."));
                        // Digits go through Toldirish2, which replaces a lone leading "0" instead
                        // of appending to it.
                        btn_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("0");
                            }
                        });
                        btn_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("1");
                            }
                        });
                        btn_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("2");
                            }
                        });
                        btn_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("3");
                            }
                        });
                        btn_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("4");
                            }
                        });
                        btn_5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("5");
                            }
                        });
                        btn_6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("6");
                            }
                        });
                        btn_7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("7");
                            }
                        });
                        btn_8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("8");
                            }
                        });
                        btn_9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish2("9");
                            }
                        });
                        // Adds a decimal point only when the text has none, so repeated presses
                        // cannot produce a second dot; the result is passed through the same
                        // formatter as the digits.
                        btn_nuqta.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        });
                        // Local alias so the OK and back listeners can dismiss this keypad; it
                        // shadows the form's dialog1 inside this listener.
                        final Dialog dialog1 = dialog;
                        // Reformats the typed value before copying it into edt_tara, so the form
                        // always shows the formatter's version, which the save check and the
                        // upload later read.
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edt_tara.setText(Decimal_formatter.getDecimalFormattedString(edt_raqam_miqdori.getText().toString().trim()));
                                dialog1.dismiss();
                            }
                        });
                        // Backspace for the tare: the text is normalised first, then its last
                        // character is dropped and the rest reformatted; a text of one character
                        // or less becomes "0" instead of empty. For example, "45" becomes "4", and
                        // "4" becomes "0".
                        btn_x.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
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
                        // Closes only the keypad; edt_tara keeps its previous value because
                        // nothing is copied back.
                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                        dialog1.show();
                    }
                });
                // Name keypad: it uses the same digit layout as the tare keypad, but keeps the
                // text raw, with no decimal formatting, so a name such as "07" keeps its leading
                // zero.
                edt_bunker_nomi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog.requestWindowFeature(1); //no header
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_raqam);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);
                        final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                        edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                        Button btn_1 = (Button) dialog.findViewById(R.id.btn_bir);
                        Button btn_2 = (Button) dialog.findViewById(R.id.btn_ikki);
                        Button btn_3 = (Button) dialog.findViewById(R.id.btn_uch);
                        Button btn_4 = (Button) dialog.findViewById(R.id.btn_tort);
                        Button btn_5 = (Button) dialog.findViewById(R.id.btn_besh);
                        Button btn_6 = (Button) dialog.findViewById(R.id.btn_olti);
                        Button btn_7 = (Button) dialog.findViewById(R.id.btn_yetti);
                        Button btn_8 = (Button) dialog.findViewById(R.id.btn_sakkiz);
                        Button btn_9 = (Button) dialog.findViewById(R.id.btn_toqqiz);
                        Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                        Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                        Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                        TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                        txt_oyna_nomi.setText("Бункер номи");
                        // Loads the current name with spaces stripped and commas turned into dots,
                        // matching how Toldirish builds the text.
                        edt_raqam_miqdori.setText(edt_bunker_nomi.getText().toString().replace(" ", "").replace(",", "."));
                        // Digits go through Toldirish, which appends the digit with no zero
                        // handling or formatting; for example, "12" followed by 3 gives "123".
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
                        // Appends a dot only when none is present, leaving the text unformatted,
                        // unlike the tare keypad.
                        btn_nuqta.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", "."));
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        });
                        final Dialog dialog1 = dialog;
                        // Copies the trimmed keypad text into the form's name field and closes
                        // this keypad.
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edt_bunker_nomi.setText(edt_raqam_miqdori.getText().toString().trim());
                                dialog1.dismiss();
                            }
                        });
                        // Backspace for the name: it drops the last character of the normalised
                        // text, and an empty text stays empty instead of becoming "0".
                        btn_x.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                    if (raqam.length() <= 0) {
                                        edt_raqam_miqdori.setText("");
                                    } else {
                                        edt_raqam_miqdori.setText(raqam.substring(0, raqam.length() - 1));
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        });
                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                        dialog1.show();
                    }
                });
                // Closes the bunker form itself, since at this level dialog1 is the form and not a
                // keypad.
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });
                // Validates, then uploads: an empty name or a missing tare stops here with
                // feedback; otherwise both trimmed strings go to Saqlash_jonat in the order name,
                // tare.
                btn_saqlash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nomi = edt_bunker_nomi.getText().toString().trim();
                        String tarasi = edt_tara.getText().toString().trim();
                        // A missing name vibrates the device briefly, shakes the name field and
                        // shows a short message, then returns without contacting the server.
                        if (nomi.equals("")) {
                            try {
                                // Each feedback step has its own try, so a failure to vibrate
                                // still lets the shake animation and the message run.
                                Vibrator v2 = (Vibrator) Asosiy_oyna.this.getSystemService(Context.VIBRATOR_SERVICE);
                                if (v2.hasVibrator()) { // Vibrator availability checking
                                    v2.vibrate(50L);
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            try {
                                final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                edt_bunker_nomi.startAnimation(animShake);
                                // The message is anchored to a view inside the form, so it appears
                                // over the dialog instead of the screen behind it.
                                Snackbar snackbar1 = Snackbar.make(btn_ortga,
                                        "Илтимос бункер номини киритинг!"
                                        , Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            return;
                        }
                        // The tare counts as missing when it is empty or exactly "0"; only that
                        // exact text is rejected, so a value such as "0.5" passes.
                        if (tarasi.equals("") || tarasi.equals("0")) {
                            try {
                                Vibrator v2 = (Vibrator) Asosiy_oyna.this.getSystemService(Context.VIBRATOR_SERVICE);
                                if (v2.hasVibrator()) { // Vibrator availability checking
                                    v2.vibrate(50L);
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            try {
                                final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                edt_tara.startAnimation(animShake);
                                Snackbar snackbar1 = Snackbar.make(btn_ortga,
                                        "Илтимос бункер тарасини киритинг!"
                                        , Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            return;
                        }
                        // Passes the form so the task can close it after a successful save; on
                        // failure the form stays open with its values, ready for another try.
                        final Saqlash_jonat doc_jonat = new Saqlash_jonat(shu_context, dialog1);
                        // On Honeycomb and later, THREAD_POOL_EXECUTOR lets the upload run
                        // alongside other AsyncTasks, such as the update check, instead of queuing
                        // behind them on the serial default executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            doc_jonat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nomi, tarasi);
                        else
                            doc_jonat.execute(nomi, tarasi);
                    }
                });
                dialog1.show();
            }
        });
    }

    /**
     * Appends a digit to the shared keypad display as plain text, normalising spaces and commas; a
     * failure is passed to Splash.XATOLIK_YOZISH, leaving the display unchanged.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            edt_raqam_miqdori.setText(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", "."));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends a digit for numeric input: a display of exactly "0" is treated as empty, so pressing
     * 5 gives "5" rather than "05". The joined text is normalised and then passed through
     * Decimal_formatter before being shown.
     */
    private void Toldirish2(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Runs on every return to this screen: it reloads the user from preferences, starts an update
     * check and warns when the battery is low.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            // Missing keys fall back to empty strings, which the save task then sends and stores
            // as they are.
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            txt_fio.setText(user_fio);
            // A new Splash.Check_update task is started on each resume, not only the first one.
            new Splash.Check_update(shu_context).execute();

            // At 20 percent charge or below, the warning branch runs on every resume until the
            // device is charged.
            if (Splash.getBatteryPercentage(shu_context) <= 20) {
                AudioManager mgr = (AudioManager) Asosiy_oyna.this.getSystemService(Context.AUDIO_SERVICE);
                // Sets the media, alarm, notification and system streams to volume index 15 with
                // no flags, so no volume UI is shown.
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
                mgr.setStreamVolume(AudioManager.STREAM_ALARM, 15, 0);
                mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 15, 0);
                mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, 15, 0);
                try {
                    // Vibrates for one second; this has its own try so a vibrator failure still
                    // lets the message appear.
                    Vibrator v2 = (Vibrator) Asosiy_oyna.this.getSystemService(Context.VIBRATOR_SERVICE);
                    if (v2.hasVibrator()) { // Vibrator availability checking
                        v2.vibrate(1000L);
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                // Long message anchored to btn_about, asking the user to put the device on charge.
                Snackbar snackbar1 = Snackbar.make(btn_about,
                        "Илтимос курилмани зарядкага уланг!"
                        , Snackbar.LENGTH_LONG);
                snackbar1.show();
            }
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Uploads one bunker entry. A progress dialog is shown on the UI thread, the form is posted in
     * the background, and the result is "ok" or "no". On "ok" the UI thread records history and
     * closes the form; on any other result it only shows a message.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        /**
         * Progress dialog created in onPreExecute and dismissed in onPostExecute, whatever the
         * result.
         */
        Prog_dialog dialog2;
        /**
         * Set to true when the task starts and to false when the progress dialog is cancelled.
         */
        volatile boolean tugadi = true;
        Context context;
        Dialog dialog;
        /**
         * Fixed labels for this action and section, sent with the request and stored in the
         * history row.
         */
        String jarayon = "Бункер кўшиш";
        String bolim = "Асосий";
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible there. They stay empty if the device was offline.
         */
        String malumot = "";
        String doc_vaqti = "";
        String bunker_nomi = "";
        String tarasi = "";

        /**
         * dialog is the bunker form to dismiss on success, not the progress dialog.
         */
        Saqlash_jonat(Context context, Dialog dialog) {
            this.context = context;
            this.dialog = dialog;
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
        protected String doInBackground(String... params) {
            try {
                // When Splash.isOnline is false, nothing is sent and the result is "no".
                if (Splash.isOnline(context)) {
                    // Expects exactly two parameters, name first and tare second, as passed by the
                    // save listener.
                    bunker_nomi = params[0];
                    tarasi = params[1];
                    // Builds the readable two-line summary that is sent as malumot and later
                    // stored in history.
                    this.malumot = String.format("Бункер: %s \nТараси: %s кг", bunker_nomi, tarasi);
                    // Builds the request key: a fixed prefix, the name, "|" and the tare. For
                    // example, name "7" and tare "45" give "00_1^7|45".
                    String sorov = "00_1^" + bunker_nomi + "|" + tarasi;
                    try {
                        String manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                        // Five form fields are sent URL-encoded as UTF-8, so Cyrillic labels and
                        // names survive the transfer.
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                        nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                        nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                        nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                        nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                        // Create a new HttpClient and Post Header
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(manzil);
                        // Add your data
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        // Execute HTTP Post Request
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        String server_javobi;
                        try {
                            // BasicResponseHandler returns the body as a string and throws for
                            // HTTP statuses of 300 and above; that exception reaches the catch
                            // below, so the result is "no".
                            server_javobi = httpclient.execute(httppost, responseHandler);
                        } finally {
                            // Shutting down the connection manager in finally releases the
                            // connection whether execute returned or threw.
                            httpclient.getConnectionManager().shutdown();
                        }
                        // A reply is accepted unless it is null, empty, "no_c" or "no"; any other
                        // body is taken as success.
                        if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                            // The accepted body is kept as the time value for the history row.
                            doc_vaqti = server_javobi;
                            return "ok";
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi receives the readable summary before the local history
                    // is written.
                    Splash.Doc_saqlandi(malumot);
                    // Opens the database through Splash.Mal_ulanish; the insert has its own try,
                    // so Splash.Mal_uzish below still runs when the insert fails.
                    Splash.Mal_ulanish(context);
                    // The six placeholders take user_id, fio, bolim, jarayon, malumot and vaqti in
                    // that order, matching the argument order of tarix_qoshish; Id is NULL.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();
                    // Uses the application context for the success toast, then closes the bunker
                    // form passed to the constructor.
                    Toast.makeText(getApplicationContext(),
                            "Мувафаққиятли сақланди!",
                            Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_bunker_qoshish,
                            "Интернет билан алоқа паст ёки алоқа йўқ!"
                            , Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Every unsuccessful result, including being offline, lands here and shows the
                    // server message anchored to the bunker card, leaving the form open.
                    Snackbar snackbar1 = Snackbar.make(btn_bunker_qoshish,
                            "Сервер билан алоқа паст!"
                            , Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

}
