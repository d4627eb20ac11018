/*
 * Activity that builds one record and sends it to the server. The user picks an entry from the
 * Stanok_olish list, then one from the Shrup_olish list fetched for that entry, then a bunker from
 * Bosh_bunker_olish. Weights are typed on an in-dialog keypad, an operator is picked from the
 * local database and a shift is tapped before saving. The three list tasks share one exchange: a
 * first GET returns a request id, then a reply URL is polled until it returns records separated by
 * ^ with fields separated by ~. Picks are kept in activity fields that the keypad arithmetic and
 * Saqlash_jonat read later. So the stanok comes before the shrup and bunker, and a bunker before
 * any weight.
 */
package com.valmera.gold_valley_zavod.fosfat.mahsulot;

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
import android.widget.CheckBox;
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
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
import com.valmera.gold_valley_zavod.q_r_l_c;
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
import org.apache.http.protocol.HTTP;

public class Fosfat_mahsulot extends AppCompatActivity {
    /**
     * Created in onCreate and consulted by dispatchTouchEvent on every touch, so it has to exist
     * before the first event arrives.
     */
    private SwipeBackController swipeBackController;

    /**
     * This activity, kept as an Activity reference so anonymous listeners and the inner tasks can
     * build dialogs, animations and snackbars from it.
     */
    Activity shu_context;

    ImageView btn_ortga;
    FButton btn_saqlash;

    CardView btn_stanok, btn_shrup, btn_bunker_olish, btn_operator;
    TextView edt_shrup_soni, txt_jami_hajmi, txt_brak_kilo, txt_qolgan_shrup;

    /**
     * Pattern #.### prints at most three fraction digits and no grouping. For example, 73.25 stays
     * 73.25 and 1/3 becomes 0.333. It uses the default locale's decimal separator, which is why
     * every formatted result has commas turned into dots afterwards.
     */
    DecimalFormat formatter;

    TextView txt_stanok, txt_shrup, txt_bunker, txt_bunker_qoldiq, txt_bunker_vaqti,
            txt_stanok_qoldiq, txt_operator, txt_bunker_brutto, txt_bunker_tarasi;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    CheckBox check_tugadimi;

    /**
     * Display field of whichever keypad dialog was opened last. It is reassigned each time the
     * brak or Брутто dialog opens, and Toldirish and the dialog buttons all write through this
     * single reference.
     */
    TextView edt_raqam_miqdori;

    /**
     * Backing list of the Shrup_olish picker adapter. It is cleared when that task starts and
     * refilled only when the task returns ok.
     */
    final ArrayList<Sim_list> sim_lists = new ArrayList<>();
    /**
     * Backing list of the Bosh_bunker_olish picker. The third field of each record is read back
     * through getTara() as the bunker tara.
     */
    final ArrayList<Rezba_stanok_list> bosh_bunker_list = new ArrayList<>();
    /**
     * Backing list of the Stanok_olish picker. The third field of each record is read through
     * getTara() as an allowance added to the stanok remainder in the Брутто check.
     */
    final ArrayList<Rezba_stanok_list> rezbastanok_list = new ArrayList<>();

    /**
     * Null until an entry is picked in the Stanok_olish dialog, and never set back to null. The
     * shrup and bunker buttons refuse to act while it is null, and Shrup_olish and Saqlash_jonat
     * read its id.
     */
    Rezba_stanok_list tanlangan_band_stanok = null;
    /**
     * Empty until a shift button is tapped, then "1", "2" or "3". Saving is refused while it is
     * empty.
     */
    String qaysi_smena = "";
    /**
     * Picks from the Shrup_olish and Bosh_bunker_olish dialogs. stanok_qoldiq holds the picked
     * shrup record's third field with spaces removed and commas turned into dots, so
     * Double.parseDouble accepts it. All of these are reset to empty when a different stanok is
     * picked.
     */
    String tanlangan_shrup_id = "", tanlangan_shrup_nomi = "", bunker_id = "", bunker_nomi = "", stanok_qoldiq = "";
    /**
     * Remainder after the entered weights: stanok_qoldiq minus net weight minus brak. Both keypad
     * OK handlers recompute it, and it is sent as the last field of the save payload.
     */
    double umumiy_qoldiq = 0;

    /**
     * Third field of the picked bunker record, already normalised to dots and no spaces when it is
     * set, so the Брутто handler only strips whitespace before parsing it.
     */
    String bunker_tarasi = "";

    /**
     * Set by the operator picker. An empty id blocks saving, and the name goes into both
     * summaries.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";

    /**
     * Reloaded from shared preferences on every onResume, defaulting to "". user_id is put into
     * every request URL and into the save payload; both values go into the history row.
     */
    String user_id = "";
    String user_fio = "";

    /**
     * When the swipe controller reports the event as handled, it is consumed here and no child
     * view sees it; otherwise normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event))
            return true;
        else
            return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which would otherwise
        // return null and make every later setOnClickListener throw.
        setContentView(R.layout.activity_fosfat_mahsulot);

        shu_context = Fosfat_mahsulot.this;

        formatter = new DecimalFormat("#.###");

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_operator = findViewById(R.id.btn_operator);
        check_tugadimi = findViewById(R.id.check_tugadimi);
        txt_bunker_tarasi = findViewById(R.id.txt_bunker_tarasi);

        // Constructed during onCreate, before any touch can reach dispatchTouchEvent, which
        // dereferences it without a null check.
        swipeBackController = new SwipeBackController(Fosfat_mahsulot.this);

        btn_smena = findViewById(R.id.btn_smena);
        txt_bunker = findViewById(R.id.txt_bunker);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_stanok = findViewById(R.id.txt_stanok);
        btn_shrup = findViewById(R.id.btn_shrup);
        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);
        edt_shrup_soni = findViewById(R.id.edt_shrup_soni);
        txt_operator = findViewById(R.id.txt_operator);
        txt_jami_hajmi = findViewById(R.id.txt_jami_hajmi);
        txt_qolgan_shrup = findViewById(R.id.txt_qolgan_shrup);
        txt_bunker_brutto = findViewById(R.id.txt_bunker_brutto);
        txt_brak_kilo = findViewById(R.id.txt_brak_kilo);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);

        // ISHLAR

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The three shift buttons act as a radio group. Each one paints itself with its _tanlangan
        // drawable, resets the other two to the plain drawables, and stores its number in
        // qaysi_smena.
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


        // Opens the keypad for brak weight. While no bunker is picked it refuses with a vibration,
        // a shake of the bunker button and a snackbar, because the remainder it computes subtracts
        // the bunker tara.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Both null and empty count as no bunker; picking a different stanok resets
                // bunker_id to "".
                if (bunker_id == null || bunker_id.equals("")) {
                    try {
                        // Vibration is attempted only when the device reports a vibrator. Any
                        // failure is passed to Splash.XATOLIK_YOZISH, and the shake and snackbar
                        // below still run.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }
                // Keypad dialog with no title and a transparent window. It ignores touches outside
                // but can still be cancelled with back, which leaves every field as it was.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                // Shadows the activity's btn_ortga for the rest of this listener; here it only
                // closes the dialog.
                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Rebinds the shared keypad field to this dialog, so Toldirish and the buttons
                // below edit this dialog's text.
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

                // The keypad starts from the brak value already shown, with spaces stripped and
                // commas turned into dots so it can be formatted again.
                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_brak_kilo.getText().toString()
                        .replace(" ", "").replace(",", ".")));

                // Each digit button appends its digit through Toldirish, which also replaces a
                // lone leading zero.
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

                // A point is added only when the text has none, so repeated taps cannot produce
                // "1.." or a second decimal point.
                btn_nuqta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s",
                                        edt_raqam_miqdori.getText().toString(), ".").replace(" ", "")
                                        .replace(",", ".")));
                            }
                        } catch (Exception ignored) {
                            Splash.XATOLIK_YOZISH(ignored, shu_context);
                        }

                    }
                });
                // Parses the keypad value as brak, then recomputes the remainder as qoldiq - (soni
                // - tara) - brak, where soni is the gross value already shown in edt_shrup_soni.
                // For example, qoldiq 100, gross 30, tara 5 and brak 2 give 100 - 25 - 2 = 73. Any
                // value that is empty or fails to parse counts as 0, so with no gross entered yet
                // the result is qoldiq + tara - brak.
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            // An empty keypad is treated as zero brak rather than rejected.
                            if (soni_ra.equals("")) {
                                soni_ra = "0";
                            }
                            double qoldiq = 0, bbrak = 0, tara = 0, soni = 0;

                            try {
                                bbrak = Double.parseDouble(soni_ra.replaceAll("\\s+", "")
                                        .replace(" ", "").replace(",", "."));
                            } catch (Exception ignored) {
                                Splash.XATOLIK_YOZISH(ignored, shu_context);
                            }

                            // With no bunker tara stored, tara stays 0 and the gross value counts
                            // in full.
                            if (!bunker_tarasi.equals("")) {
                                try {
                                    tara = Double.parseDouble(bunker_tarasi.replace(" ", "")
                                            .replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception ignored) {
                                    Splash.XATOLIK_YOZISH(ignored, shu_context);
                                }
                            }
                            // Writes "0" back into the field, so later readers, including the save
                            // payload, see a number instead of an empty string.
                            if (stanok_qoldiq.equals("")) {
                                stanok_qoldiq = "0";
                            }
                            try {
                                qoldiq = Double.parseDouble(stanok_qoldiq.replace(" ", "").replace(",", ".")
                                        .replaceAll("\\s+", ""));
                            } catch (Exception ignored) {
                                Splash.XATOLIK_YOZISH(ignored, shu_context);
                            }
                            // The gross weight is taken from the main screen, not from this
                            // keypad, so brak can be entered before or after the Брутто dialog.
                            String shrup_so = edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".");
                            if (!shrup_so.equals("")) {
                                try {
                                    soni = Double.parseDouble(shrup_so.replace(" ", "").replace(",", ".")
                                            .replaceAll("\\s+", ""));
                                } catch (Exception ignored) {
                                    Splash.XATOLIK_YOZISH(ignored, shu_context);
                                }
                            }

                            umumiy_qoldiq = qoldiq - (soni - tara) - bbrak;

                            // Both results pass through formatter, so at most three fraction
                            // digits are shown, and commas from the locale are turned back into
                            // dots.
                            txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak)
                                    .replace(" ", "").replace(",", ".")));
                            txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(umumiy_qoldiq)
                                    .replace(" ", "").replace(",", ".")));

                            // The dialog closes only after both displays are updated; if anything
                            // above throws, it stays open with its text intact.
                            dialog.dismiss();
                        } catch (Exception ignored) {
                            Splash.XATOLIK_YOZISH(ignored, shu_context);
                        }
                    }
                });
                // Backspace drops the last character of the normalised text. A value of one
                // character or less becomes "0": "12.5" is cut to "12." before formatting, and "7"
                // becomes "0".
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
                        } catch (Exception ignored) {
                            Splash.XATOLIK_YOZISH(ignored, shu_context);
                        }
                    }
                });
                // Closes without applying the keypad value; brak, remainder and umumiy_qoldiq keep
                // their previous values.
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // Operator picker filled from the local operator table filtered by liniya_id = '7'. A pick
        // sets the shown name, tanlangan_operator_id and tanlangan_operator_fio, which saving
        // requires.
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

                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The list is created empty and bound to the adapter first, then filled from the
                // cursor, and notifyDataSetChanged refreshes the view afterwards.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '7'";
                // Mal_ulanish comes before the query and Mal_uzish after it, once the cursor is
                // closed, so the database helper is used only between the two calls.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // A null or empty cursor leaves the list empty. Otherwise each row adds its first
                // two columns, as id and name, in cursor order.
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
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Guards against a click arriving on an empty list; the picked entry is
                        // read through the adapter rather than from pressroyh_lists.
                        if (adapter.getCount() > 0 && i >= 0) {
                            Press_royh_list press_royh_list = adapter.getItem(i);
                            // OK bo'ldi

                            txt_operator.setText(press_royh_list.getNomi());
                            tanlangan_operator_id = press_royh_list.getId();
                            tanlangan_operator_fio = press_royh_list.getNomi();


                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter on key-down only hides the keyboard and is consumed, so it neither adds a
                // newline nor closes the dialog.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // An emptied search field resets the filter
                        String aa = charSequence.length() > 0
                                ? charSequence.toString().substring(charSequence.length() - 1) : "";
                        // When the last character of the text is a space, no filter runs.
                        // Otherwise the trimmed text is applied, so typing "ab " keeps the "ab"
                        // filter and then "ab c" filters on "ab c".
                        if (!aa.equals(" ")) {
                            adapter.getFilter().filter(charSequence.toString().trim());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                dialog.show();
            }
        });

        // Starts Stanok_olish. On API 11 and above it runs on THREAD_POOL_EXECUTOR, so it does not
        // queue behind other tasks on AsyncTask's serial default executor.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception ignored) {
                    Splash.XATOLIK_YOZISH(ignored, shu_context);
                }
            }
        });

        // Bunker picking needs a stanok and then a shrup, and each missing pick shakes its own
        // button. The Bosh_bunker_olish task is not executed here but handed to
        // Splash.Show_bunker_dialog.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }
                if (tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }
                try {
                    Bosh_bunker_olish bosh_bunker_olish = new Bosh_bunker_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, bosh_bunker_olish);
                } catch (Exception ignored) {
                    Splash.XATOLIK_YOZISH(ignored, shu_context);
                }
            }
        });

        // The shrup list is fetched for the picked stanok, whose id Shrup_olish reads on the
        // background thread, so this check has to come before the task is started.
        btn_shrup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }
                try {
                    // A new task is built on every tap, since an AsyncTask instance can be
                    // executed only once.
                    Shrup_olish shrup_olish = new Shrup_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        shrup_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        shrup_olish.execute();
                    }
                } catch (Exception ignored) {
                    Splash.XATOLIK_YOZISH(ignored, shu_context);
                }
            }
        });

        // Opens the keypad titled Брутто (кг) for gross weight. Like the brak keypad, it needs a
        // bunker first, because the net weight subtracts the bunker tara.
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (bunker_id == null || bunker_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }

                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                // Shadows the activity field of the same name for the rest of this listener; the
                // OK handler anchors its snackbars to btn_0 inside the dialog.
                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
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
                // Final so the OK handler can anchor its refusal snackbars to a view inside this
                // dialog.
                final Button btn_0 = dialog.findViewById(R.id.btn_nol);
                Button btn_x = dialog.findViewById(R.id.btn_delete);
                Button btn_ok = dialog.findViewById(R.id.btn_ok);
                Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);
                TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);

                txt_oyna_nomi.setText("Брутто (кг)");

                // The keypad starts from the gross weight already shown, normalised so
                // Decimal_formatter can reformat it.
                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_shrup_soni.getText().toString().replace(" ", "")
                        .replace(",", ".")));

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

                // The dot check runs on the normalised text, so a decimal shown with a comma also
                // counts as already having a point.
                btn_nuqta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String miqdor = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            if (!miqdor.contains(".")) {
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s",
                                        edt_raqam_miqdori.getText().toString(), ".")));
                            }
                        } catch (Exception ignored) {
                            Splash.XATOLIK_YOZISH(ignored, shu_context);
                        }
                    }
                });
                // Validates and applies the gross weight. Net is gross minus tara; it must be
                // positive and no more than stanok_qoldiq plus the stanok's getTara() allowance.
                // For example, qoldiq 100, allowance 10, gross 120 and tara 5 give net 115, which
                // is over 110 and refused. Gross 50 instead gives net 45 and a remainder of 100 -
                // 45 - brak.
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tanlangan_band_stanok is non-null here: this dialog needs a bunker, a
                        // bunker can only be picked after a stanok, and picking a stanok never
                        // sets it back to null.
                        String qoshimcha = tanlangan_band_stanok.getTara().replace(" ", "")
                                .replace(",", ".");

                        String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");

                        double soni = 0, qoldiq = 0, qoshim = 0, brak = 0, tara = 0;

                        // bunker_tarasi is stored already normalised, so only whitespace is
                        // stripped before parsing.
                        if (!bunker_tarasi.equals("")) {
                            try {
                                tara = Double.parseDouble(bunker_tarasi.replaceAll("\\s+", ""));
                            } catch (Exception ignored) {
                                Splash.XATOLIK_YOZISH(ignored, shu_context);
                            }
                        }

                        // An empty remainder is written back as "0", which also becomes the value
                        // later sent in the payload.
                        if (stanok_qoldiq.equals("")) {
                            stanok_qoldiq = "0";
                        }
                        try {
                            qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll("\\s+", "")
                                    .replace(" ", "").replace(",", "."));
                        } catch (Exception ignored) {
                            Splash.XATOLIK_YOZISH(ignored, shu_context);
                        }
                        if (!soni_ra.equals("")) {
                            try {
                                soni = Double.parseDouble(soni_ra.replaceAll("\\s+", ""));
                            } catch (Exception ignored) {
                                Splash.XATOLIK_YOZISH(ignored, shu_context);
                            }
                        }

                        // Brak comes from the text shown in txt_brak_kilo, so a brak entered
                        // earlier is included, and empty text counts as 0.
                        String brak_kilo = txt_brak_kilo.getText().toString();
                        if (!brak_kilo.equals("")) {
                            try {
                                brak = Double.parseDouble(brak_kilo.replace(" ", "")
                                        .replace(",", ".").replaceAll("\\s+", ""));
                            } catch (Exception ignored) {
                                Splash.XATOLIK_YOZISH(ignored, shu_context);
                            }
                        }

                        // An empty allowance on the stanok record counts as 0, so the check
                        // becomes net <= qoldiq.
                        if (qoshimcha.equals("")) {
                            qoshimcha = "0";
                        }
                        try {
                            qoshim = Double.parseDouble(qoshimcha.replaceAll("\\s+", ""));
                        } catch (Exception ignored) {
                            Splash.XATOLIK_YOZISH(ignored, shu_context);
                        }

                        double jami = soni - tara;

                        // The allowance lets net exceed qoldiq by up to qoshim, so the remainder
                        // below can go negative. For example, qoldiq 100, allowance 10 and net 108
                        // give -8.
                        if ((qoldiq + qoshim) < jami) {
                            try {
                                Snackbar snackbar = Snackbar.make(btn_0,
                                        "Киритилган шуруп миқдори станок қолдиғидан ортиқ!", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            } catch (Exception ignored) {
                                Splash.XATOLIK_YOZISH(ignored, shu_context);
                            }
                            return;
                        }
                        // A zero or negative net, such as gross 5 with tara 5, is refused, and the
                        // snackbar shows the computed value.
                        if (jami <= 0) {
                            try {
                                Snackbar snackbar = Snackbar.make(btn_0,
                                        "Киритилган шуруп миқдори нотўғри! Вазни = " + jami, Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            } catch (Exception ignored) {
                                Splash.XATOLIK_YOZISH(ignored, shu_context);
                            }
                            return;
                        }
                        // Same formula as the brak handler, but with the new net value in place of
                        // the gross already shown.
                        double aa = qoldiq - jami - brak;

                        try {
                            // The raw keypad text, not the parsed number, is shown as the gross
                            // weight; net and remainder go through formatter.
                            edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                            txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(
                                    formatter.format(jami)
                                            .replace(" ", "").replace(",", ".")));
                            txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(aa)
                                    .replace(" ", "").replace(",", ".")));
                            // Stored only after both refusals have been passed, so a refused entry
                            // leaves the previous remainder in place.
                            umumiy_qoldiq = aa;
                            dialog.dismiss();
                        } catch (Exception ignored) {
                            Splash.XATOLIK_YOZISH(ignored, shu_context);
                        }
                    }
                });
                // Same backspace rule as the brak keypad: one character or less becomes "0", and
                // otherwise the last character is dropped.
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
                        } catch (Exception ignored) {
                            Splash.XATOLIK_YOZISH(ignored, shu_context);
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
        });

        // Saving checks bunker, gross weight, operator and shift in that order, and stops at the
        // first missing one by shaking its control and showing a snackbar.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read as shown on screen and trimmed; they go into the summaries and
                // the payload as text, not as parsed numbers.
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();

                if (bunker_id == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }

                // The pattern rejects text made only of zeros, dots, commas and spaces, such as
                // "", "0" or "0.00", while "0.5" or "12" passes.
                if (shrup_soni.matches("[0., ]*")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }

                if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }

                if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, shu_context);
                    }
                    return;
                }

                // The checkbox becomes "1" or "0"; this value appears in both summaries and as a
                // payload field.
                String tugadimi = "0";
                if (check_tugadimi.isChecked()) {
                    tugadimi = "1";
                }

                try {
                    String jarayon = "Махсулот чиқариш";
                    String bolim = "Фосфатизация";
                    // Plain-text summary passed to Saqlash_jonat as malumot. It is sent with the
                    // request and stored in the local history row. The Қолдиғи slot is always the
                    // literal "0".
                    String malumot = String.format("Станок -> %s\nШруп -> %s\nҚолдиқ -> %s\nБункер -> %s\nҚолдиғи -> %s кг\nТараси -> %s кг\nВазни -> %s кг\nУсадка -> %s\nСмена -> %s\nОператор -> %s",
                            tanlangan_band_stanok.getNomi(),
                            tanlangan_shrup_nomi,
                            stanok_qoldiq,
                            bunker_nomi,
                            "0",
                            bunker_tarasi,
                            jami_hajm,
                            tugadimi, qaysi_smena, tanlangan_operator_fio);
                    // HTML version of the summary, with the arrows escaped as -&gt;. It is given
                    // only to Splash.Saqlash_dialog2, not to the task.
                    String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Вазни -&gt;</strong> %s кг<br /><strong>Усадка -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                            tanlangan_band_stanok.getNomi(),
                            tanlangan_shrup_nomi,
                            bunker_nomi,
                            jami_hajm,
                            tugadimi, qaysi_smena, tanlangan_operator_fio);

                    // The gross text goes in as miqdor and the net text as jami_vazn. The task is
                    // only constructed here; Splash.Saqlash_dialog2 receives it along with the
                    // HTML summary.
                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, jami_hajm, shrup_soni, qaysi_smena, tugadimi, malumot, brak_kilo);
                    Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                } catch (Exception ignored) {
                    Splash.XATOLIK_YOZISH(ignored, shu_context);
                }
            }
        });
    }

    /**
     * Appends a digit to the keypad text. A lone "0" is replaced rather than extended, so "0" plus
     * "5" gives "5", while "0." plus "5" gives "0.5". The joined text is normalised before
     * Decimal_formatter reformats it.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam)
                    .replace(" ", "").replace(",", ".")));
        } catch (Exception ignored) {
            Splash.XATOLIK_YOZISH(ignored, shu_context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User id and name are reloaded on every resume, so a change to the shared preferences is
        // seen when the user returns here; Splash.Check_update is started each time too.
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            Splash.Check_update check_update = new Splash.Check_update(shu_context);
            check_update.execute();
        } catch (Exception ignored) {
            Splash.XATOLIK_YOZISH(ignored, shu_context);
        }
    }

    /**
     * Fetches the stanok list through the request-then-poll exchange and, on ok, shows a
     * searchable grid. Picking an entry sets tanlangan_band_stanok and clears every pick that
     * depends on it.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled on the background thread and copied into rezbastanok_list only in onPostExecute
         * on the UI thread, so the adapter's list is never changed from the background.
         */
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        /**
         * Polling continues while this is true; cancelling the progress dialog or going offline
         * sets it false. It is volatile because the UI thread writes it while doInBackground reads
         * it.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shown list is emptied before the fetch and stays empty if the fetch fails.
                rezbastanok_list.clear();
                tugadi = true;

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog stops polling at the loop's next check, after
                // which the task returns "no" unless that pass had already parsed a result.
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread for each publishProgress call and replaces the dialog text
            // with the newest status.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // First request: its reply is taken as a request id. A null or empty reply, "no"
                // or "no_c" skips polling and ends the task with "no".
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=6_2&sorov_izox=0";
                String qur;
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception ignored) {
                    Splash.XATOLIK_YOZISH(ignored, context);
                }
                if (sorov_id != null) {
                    if (!sorov_id.equals("")) {
                        if (!sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                            publishProgress("Маълумот жўнатилди...");

                            // Each pass checks connectivity, then fetches the reply for sorov_id.
                            // "0" and "1" only update the progress text and poll again straight
                            // away; null, "no" and "no_c" wait 500 ms; any other reply is parsed
                            // as the result.
                            while (tugadi) {
                                if (!Splash.isOnline(context)) {
                                    tugadi = false;
                                    // Going offline ends the task with "inter", which
                                    // onPostExecute maps to the connection snackbar.
                                    return "inter";
                                }
                                qur = "";
                                String url_javob = "";
                                try {
                                    url_javob = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                            + "?user_id=" + Splash.encodeUrlParam(user_id)
                                            + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                                } catch (Exception ignored) {
                                    Splash.XATOLIK_YOZISH(ignored, context);
                                }
                                try {
                                    qur = Splash.downloadText(url_javob);
                                } catch (Exception e) {
                                    // A failed download becomes null, so this pass counts as no
                                    // reply and waits 500 ms before the next one.
                                    qur = null;
                                    Splash.XATOLIK_YOZISH(e, context);
                                }
                                if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                    try {
                                        if (qur.equals("0")) {
                                            publishProgress("Сервер қабул қиляпти...");
                                        } else {
                                            if (qur.equals("1")) {
                                                publishProgress("Сервердан маълумот келмоқда...");
                                            } else {
                                                // Records are split on ^ and fields on ~, and a
                                                // record needs at least three fields. For example,
                                                // "12~Name~3.5" gives id 12, name Name and third
                                                // field 3.5. Shorter records, empty ones and "0" are
                                                // skipped. An empty reply splits into one empty
                                                // record and still returns ok with nothing added; a
                                                // reply made only of ^ splits into nothing and ends
                                                // the loop.
                                                List<String> v_list = Arrays.asList(qur.split("\\^"));
                                                if (v_list.size() > 0) {
                                                    for (int i = 0; i < v_list.size(); i++) {
                                                        String javob = v_list.get(i);
                                                        try {
                                                            if (!javob.equals("") && !javob.equals("0")) {
                                                                List<String> java2 = Arrays.asList(javob.split("~"));
                                                                if (java2.size() > 2) {
                                                                    String id = java2.get(0);
                                                                    // Single and double quotes in the name and third
                                                                    // field are replaced with backticks.
                                                                    String nomi = java2.get(1).replace("'", "`")
                                                                            .replace("\"", "`");
                                                                    String qoshimcha = java2.get(2).replace("'", "`")
                                                                            .replace("\"", "`");
                                                                    Rezba_stanok_list rs = new Rezba_stanok_list(id, nomi, qoshimcha);
                                                                    olingan_list.add(rs);
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                            Splash.XATOLIK_YOZISH(ignored, context);
                                                        }
                                                    }
                                                    // Returns ok after a single parse, even if every
                                                    // record was skipped, so the picker can open empty.
                                                    return "ok";
                                                } else {
                                                    tugadi = false;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }
                                } else {
                                    Thread.sleep(500);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
            // Reached when the first request fails, when polling stops through cancellation or an
            // empty split, or when an exception escapes; onPostExecute then shows the server
            // snackbar.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String matn) {
            try {
                if (dialog2 != null) {
                    // The progress dialog is dismissed first, so it never stays over the picker or
                    // the snackbar.
                    dialog2.dismiss();
                }
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
            try {
                if (matn.equals("ok")) {
                    // The list is replaced only on ok, on the UI thread, before the adapter is
                    // built from it.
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
                    // The adapter is built over the activity-level list rather than olingan_list,
                    // so the picked item is one of the objects kept in rezbastanok_list.
                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_stanok_bosh, rezbastanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                Rezba_stanok_list rezba_stanok_list = adapter.getItem(i);
                                // OK bo'ldi

                                txt_stanok.setText(rezba_stanok_list.getNomi());
                                // Picking a different stanok, or the first one, wipes the shrup,
                                // bunker and weight state, because those values were entered for
                                // the previous stanok; picking the same id again keeps them.
                                if (tanlangan_band_stanok == null || !tanlangan_band_stanok.getId().equals(rezba_stanok_list.getId())) {
                                    tanlangan_shrup_id = "";
                                    tanlangan_shrup_nomi = "";
                                    stanok_qoldiq = "";
                                    bunker_id = "";
                                    bunker_nomi = "";
                                    bunker_tarasi = "";
                                    txt_shrup.setText("");
                                    txt_stanok_qoldiq.setText("");
                                    txt_bunker.setText("");
                                    txt_bunker_tarasi.setText("");
                                    txt_bunker_brutto.setText("");
                                    edt_shrup_soni.setText("");
                                    txt_jami_hajmi.setText("");
                                    txt_qolgan_shrup.setText("");
                                    umumiy_qoldiq = 0;
                                }
                                // Assigned after the comparison above, which needs the previous
                                // pick.
                                tanlangan_band_stanok = rezba_stanok_list;

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // An emptied search field resets the filter
                            String aa = charSequence.length() > 0
                                    ? charSequence.toString().substring(charSequence.length() - 1) : "";
                            if (!aa.equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                } else {
                    if (matn.equals("inter")) {
                        // In this branch btn_ortga is the activity's back button, because the
                        // dialog's local of that name exists only in the ok branch.
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

    /**
     * Same exchange as Stanok_olish, but the first request carries the picked stanok id, and
     * records become Sim_list entries whose third field is a remainder. Picking one sets
     * stanok_qoldiq and the shrup id and name.
     */
    private class Shrup_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        Shrup_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Cleared at the start, so a failed fetch never leaves a list that belongs to an
                // earlier stanok.
                sim_lists.clear();

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Replaces the progress text on the UI thread with each status from doInBackground.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=6_3&sorov_izox=" + tanlangan_band_stanok.getId();
                String qur;
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception ignored) {
                    Splash.XATOLIK_YOZISH(ignored, context);
                }
                if (sorov_id != null) {
                    if (!sorov_id.equals("")) {
                        if (!sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                            publishProgress("Маълумот жўнатилди...");

                            // Same polling rules as Stanok_olish: offline returns "inter", "0" and
                            // "1" poll again at once, and null, "no" or "no_c" wait 500 ms.
                            while (tugadi) {
                                if (!Splash.isOnline(context)) {
                                    tugadi = false;
                                    return "inter";
                                }
                                qur = "";
                                String url_javob = "";
                                try {
                                    url_javob = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                            + "?user_id=" + Splash.encodeUrlParam(user_id)
                                            + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                                } catch (Exception ignored) {
                                    Splash.XATOLIK_YOZISH(ignored, context);
                                }
                                try {
                                    qur = Splash.downloadText(url_javob);
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, context);
                                }
                                if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                    try {
                                        if (qur.equals("0")) {
                                            publishProgress("Сервер қабул қиляпти...");
                                        } else {
                                            if (qur.equals("1")) {
                                                publishProgress("Сервердан маълумот келмоқда...");
                                            } else {
                                                // Records are split on ^ and fields on ~; records
                                                // with fewer than three fields, empty ones and "0"
                                                // are skipped.
                                                List<String> v_list = Arrays.asList(qur.split("\\^"));
                                                if (v_list.size() > 0) {
                                                    for (int i = 0; i < v_list.size(); i++) {
                                                        String javob = v_list.get(i);
                                                        try {
                                                            if (!javob.equals("") && !javob.equals("0")) {
                                                                List<String> java2 = Arrays.asList(javob.split("~"));
                                                                if (java2.size() > 2) {
                                                                    String id = java2.get(0);
                                                                    String nomi = java2.get(1).replace("'", "`")
                                                                            .replace("\"", "`");
                                                                    // An empty third field is stored as "0", so the
                                                                    // stanok_qoldiq taken from it always parses to a
                                                                    // number.
                                                                    String qoldiq = java2.get(2);
                                                                    if (qoldiq.equals("")) {
                                                                        qoldiq = "0";
                                                                    }
                                                                    Sim_list olingan = new Sim_list(id, nomi, qoldiq);
                                                                    olingan_list.add(olingan);
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                            Splash.XATOLIK_YOZISH(ignored, context);
                                                        }
                                                    }
                                                    return "ok";
                                                } else {
                                                    tugadi = false;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }
                                } else {
                                    Thread.sleep(500);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
            // Any path other than a parsed reply or going offline ends here, which shows the
            // server snackbar.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String matn) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
            try {
                // Items are swapped into sim_lists only on ok, and the adapter below is built over
                // that shared list.
                if (matn.equals("ok")) {
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шуруплар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, sim_lists);
                    gridView.setAdapter(adapter);

                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Guards against a click arriving on an empty list; the entry is read
                            // through the adapter.
                            if (adapter.getCount() > 0 && i >= 0) {
                                Sim_list sim_list = adapter.getItem(i);
                                // OK bo'ldi

                                txt_shrup.setText(sim_list.getNomi());
                                // Shows the remainder with a trailing space, and keeps a
                                // normalised copy in stanok_qoldiq for both keypads and the save
                                // payload.
                                txt_stanok_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(sim_list.getQoldiq()
                                        .replace(" ", "").replace(",", "."))));

                                stanok_qoldiq = sim_list.getQoldiq().replace(" ", "").replace(",", ".");

                                // Setting the shrup id is what lets btn_bunker_olish open the
                                // bunker picker. Choosing another shrup under the same stanok
                                // keeps any bunker and weights already entered.
                                tanlangan_shrup_id = sim_list.getId();
                                tanlangan_shrup_nomi = sim_list.getNomi();

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                                // Same Enter handling as the other pickers: the keyboard is hidden
                                // and the key is consumed.
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // An emptied search field resets the filter
                            String aa = charSequence.length() > 0
                                    ? charSequence.toString().substring(charSequence.length() - 1) : "";
                            // Same space rule as the other pickers: no filter runs when the text
                            // ends with a space.
                            if (!aa.equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                } else {
                    if (matn.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

    /**
     * Same exchange as the other list tasks, returning bunker records whose third field is the
     * tara. Picking one sets bunker_id, bunker_nomi and bunker_tarasi, and shows the tara in both
     * the tara and brutto fields.
     */
    private class Bosh_bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        /**
         * Shown in the picker header through formatter, starting from 0.00.
         */
        double jami_kilo = 0.00;

        Bosh_bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared at the start, so a failed fetch leaves no earlier bunkers in the shared
                // list.
                bosh_bunker_list.clear();
                tugadi = true;

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Replaces the progress text on the UI thread with each status from doInBackground.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Needs one argument. "0" selects the 6_4 request with an empty sorov_izox; any
                // other value selects 6_4_1 with that value encoded. Running the task with no
                // argument throws here, which is caught and ends the task with "no".
                String mal = strings[0];
                String url;
                if (mal.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                            + "?user_id=" + Splash.encodeUrlParam(user_id)
                            + "&sorov_turi=6_4&sorov_izox=";
                } else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                            + "?user_id=" + Splash.encodeUrlParam(user_id)
                            + "&sorov_turi=6_4_1&sorov_izox=" + Splash.encodeUrlParam(mal);
                }
                String qur;
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception ignored) {
                    Splash.XATOLIK_YOZISH(ignored, context);
                }
                if (sorov_id != null) {
                    if (!sorov_id.equals("")) {
                        if (!sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                            publishProgress("Маълумот жўнатилди...");

                            // Same polling rules as the other list tasks: offline returns "inter",
                            // "0" and "1" poll again at once, and null, "no" or "no_c" wait 500
                            // ms.
                            while (tugadi) {
                                if (!Splash.isOnline(context)) {
                                    tugadi = false;
                                    return "inter";
                                }
                                qur = "";
                                String url_javob = "";
                                try {
                                    url_javob = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                            + "?user_id=" + Splash.encodeUrlParam(user_id)
                                            + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                                } catch (Exception ignored) {
                                    Splash.XATOLIK_YOZISH(ignored, context);
                                }
                                try {
                                    qur = Splash.downloadText(url_javob);
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, context);
                                }
                                if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                    try {
                                        if (qur.equals("0")) {
                                            publishProgress("Сервер қабул қиляпти...");
                                        } else {
                                            if (qur.equals("1")) {
                                                publishProgress("Сервердан маълумот келмоқда...");
                                            } else {
                                                // Records are split on ^ and fields on ~. The third
                                                // field, with quotes replaced by backticks, becomes
                                                // the tara returned by getTara().
                                                List<String> v_list = Arrays.asList(qur.split("\\^"));
                                                if (v_list.size() > 0) {
                                                    for (int i = 0; i < v_list.size(); i++) {
                                                        String javob = v_list.get(i);
                                                        try {
                                                            if (!javob.equals("") && !javob.equals("0")) {
                                                                List<String> java2 = Arrays.asList(javob.split("~"));
                                                                if (java2.size() > 2) {
                                                                    String id = java2.get(0);
                                                                    String nomi = java2.get(1).replace("'", "`")
                                                                            .replace("\"", "`");
                                                                    String tarasi = java2.get(2).replace("'", "`")
                                                                            .replace("\"", "`");
                                                                    Rezba_stanok_list rs = new Rezba_stanok_list(id, nomi, tarasi);
                                                                    olingan_list.add(rs);
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                            Splash.XATOLIK_YOZISH(ignored, context);
                                                        }
                                                    }
                                                    return "ok";
                                                } else {
                                                    tugadi = false;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }
                                } else {
                                    Thread.sleep(500);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
            // Reached after cancellation, an empty split, a failed first request or an escaped
            // exception, and shows the server snackbar.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String matn) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
            try {
                if (matn.equals("ok")) {
                    bosh_bunker_list.clear();
                    // Items are copied into bosh_bunker_list on the UI thread only on ok, before
                    // the adapter is built from it.
                    bosh_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // The header formats jami_kilo with formatter, so at most three fraction
                    // digits appear.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг",
                            Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_bunker_bosh, bosh_bunker_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Guards against a click arriving on an empty list; the picked record
                            // is read through the adapter.
                            if (adapter.getCount() > 0 && i >= 0) {
                                Rezba_stanok_list rezba_stanok_list = adapter.getItem(i);
                                // OK bo'ldi

                                txt_bunker.setText(rezba_stanok_list.getNomi());
                                bunker_id = rezba_stanok_list.getId();
                                bunker_nomi = rezba_stanok_list.getNomi();
                                // Normalised once here, so later readers only need to strip
                                // whitespace. Choosing a bunker does not clear weights already
                                // entered, and the next keypad OK uses the new tara.
                                bunker_tarasi = rezba_stanok_list.getTara().replace(" ", "").replace(",", ".");

                                txt_bunker_tarasi.setText(bunker_tarasi);
                                // The brutto display starts at the tara value, the gross that
                                // gives a net weight of zero.
                                txt_bunker_brutto.setText(bunker_tarasi);

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                                // Enter is consumed and only hides the keyboard, as in the other
                                // pickers.
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // An emptied search field resets the filter
                            String aa = charSequence.length() > 0
                                    ? charSequence.toString().substring(charSequence.length() - 1) : "";
                            // The filter is skipped when the text ends with a space; otherwise the
                            // trimmed text is applied.
                            if (!aa.equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                } else {
                    if (matn.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

    /**
     * Posts the finished record as a form to the server. When the reply is a non-empty value other
     * than "no" or "no_c", the task records it locally and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        String jarayon = "Махсулот чиқариш";
        String bolim = "Фосфатизация";
        /**
         * Form text captured when the save is requested. The picked ids, stanok_qoldiq and
         * umumiy_qoldiq are instead read from the activity when doInBackground runs.
         */
        String malumot = "", doc_vaqti = "", smena = "", miqdor = "", jami_vazn = "", tugadimi = "", brak_kilo = "";

        Saqlash_jonat(Context context, String jami_vazn, String miqdor, String smena,
                      String tugadimi, String malumot, String brak_kilo) {
            this.context = context;
            this.jami_vazn = jami_vazn;
            this.miqdor = miqdor;
            this.smena = smena;
            this.tugadimi = tugadimi;
            this.malumot = malumot;
            this.brak_kilo = brak_kilo;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Reset before the dialog is shown, so the cancel listener below starts from a
                // clean state.
                tugadi = true;

                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Pipe-separated payload after the 66_2^ prefix, in this order: user, stanok id,
                // shrup id, stanok_qoldiq, bunker id, gross text, operator id, net text, shift,
                // brak text, tugadimi, umumiy_qoldiq. Fields are positional, so inserting or
                // reordering one shifts every later field. The double is appended by string
                // concatenation, so 73 appears as "73.0", not through formatter.
                String sorov = "66_2^" + user_id + "|" + tanlangan_band_stanok.getId() + "|" + tanlangan_shrup_id
                        + "|" + stanok_qoldiq + "|" + bunker_id + "|" + miqdor + "|" + tanlangan_operator_id
                        + "|" + jami_vazn + "|" + smena + "|" + brak_kilo + "|" + tugadimi + "|" + umumiy_qoldiq;

                try {
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();

                    // The five fields are sent as a UTF-8 url-encoded form, so the Cyrillic
                    // summary, section and user name are encoded intact.
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String qur;
                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes of 300 and above; that lands in the catch below and ends the task with
                    // "no". The finally block shuts the connection manager down either way.
                    try {
                        qur = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    // Any other non-empty reply is kept as doc_vaqti and written as the vaqti
                    // column of the history row.
                    if (qur != null && !qur.equals("") && !qur.equals("no_c") && !qur.equals("no")) {
                        doc_vaqti = qur;
                        return "ok";
                    }
                } catch (Exception ignored) {
                    Splash.XATOLIK_YOZISH(ignored, context);
                }
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
            return "no";
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String matn) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception ignored) {
                Splash.XATOLIK_YOZISH(ignored, context);
            }
            try {
                if (matn.equals("ok")) {
                    // On success, Splash.Doc_saqlandi receives the plain summary, one history row
                    // is inserted between Mal_ulanish and Mal_uzish, and the activity finishes. A
                    // failed insert is passed on but does not stop the toast or finish.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // The statement has six ? placeholders, matching the six values passed to
                    // tarix_qoshish in column order: user id, name, section, process, summary and
                    // the server reply.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) "
                            + "VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception ignored) {
                        Splash.XATOLIK_YOZISH(ignored, context);
                    }

                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!",
                            Toast.LENGTH_SHORT).show();
                    // Finishing closes this screen only after the local history row is attempted,
                    // so a repeated save needs the form to be opened and filled again.
                    finish();
                } else {
                    if (matn.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

}
