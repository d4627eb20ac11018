/*
 * Records one galvanika output entry: the user picks a machine, a screw, a bunker, an operator and
 * a shift, types brutto and scrap weights on a digit pad, then saves. Machine, screw and bunker
 * lists come from the server through three AsyncTasks. Each sends a request, gets back a request
 * id, polls with it, and parses '^'-separated records of '~'-separated fields before opening a
 * pick dialog. Picks live in activity fields that later steps read, and click guards enforce the
 * order machine, screw, bunker, weights. Saving posts every value in one form request, logs it to
 * a local history table and closes the screen.
 */
package com.valmera.gold_valley_zavod.galvanika.mahsulot;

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

import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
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
 * Every selection and computed weight lives in plain instance fields shared by the click listeners
 * and the inner tasks. This class writes none of them to a saved-instance Bundle, so a newly
 * created instance starts with all of them empty.
 */
public class Galvanika_mahsulot_chiqarish extends AppCompatActivity {
    ImageView btn_ortga;
    CardView btn_stanok;
    FButton btn_saqlash;
    CardView btn_operator;
    TextView txt_bunker_tarasi;
    CheckBox check_tugadimi;
    LinearLayout btn_smena;
    TextView txt_bunker;
    TextView txt_shrup;
    TextView txt_stanok_qoldiq;
    TextView txt_bunker_qoldiq;
    TextView txt_bunker_vaqti;
    TextView txt_stanok;
    CardView btn_shrup;
    CardView btn_bunker_olish;
    TextView edt_shrup_soni;
    TextView txt_operator;
    TextView txt_jami_hajmi;
    /**
     * Created in onCreate with the pattern '#.###', so it prints at most three decimals and drops
     * trailing zeros: 30.0 becomes '30' and 88.12345 becomes '88.123'. DecimalFormat uses the
     * default locale's symbols, and that decimal separator may be a comma, which is why every
     * format call here is followed by replace(',', '.').
     */
    DecimalFormat formatter;
    TextView txt_qolgan_shrup;
    TextView edt_raqam_miqdori;
    TextView txt_brak_kilo;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    TextView txt_bunker_brutto;
    /**
     * Created in onCreate and consulted in dispatchTouchEvent before any view on the screen sees a
     * touch.
     */
    private SwipeBackController swipeBackController;
   /**
    * Backing list of the screw pick dialog. Shrup_olish clears it in onPreExecute and refills it
    * in onPostExecute, and the Sim_adapter built there reads this same list object, so it must
    * stay this one final instance rather than be reassigned.
    */
   final ArrayList<Sim_list> sim_lists = new ArrayList<>();
    /**
     * Backing list of the bunker pick dialog, cleared and refilled by Bosh_bunker_olish; each
     * entry carries an id, a name and a tare that becomes bunker_tarasi when picked.
     */
    final ArrayList<Rezba_stanok_list> bosh_bunker_list = new ArrayList<>();
    /**
     * Backing list of the machine pick dialog, filled by Stanok_olish; each entry's third field is
     * the machine's own tare, read later through getTara() in the brutto check.
     */
    final ArrayList<Rezba_stanok_list> rezbastanok_list = new ArrayList<>();
    /**
     * The activity itself, kept so anonymous listeners and the inner tasks can build dialogs,
     * snackbars and adapters and pass a Context to the Splash helpers.
     */
    Activity shu_context;
    /**
     * Null until a machine is tapped in the Stanok_olish dialog. The screw and bunker buttons
     * refuse to act while it is null, the brutto OK reads its tare, and saving reads its id and
     * name, so every later step assumes it is already set.
     */
    Rezba_stanok_list tanlangan_band_stanok = null;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Holds '1', '2' or '3' once a shift button is tapped; the empty string means no shift was
     * chosen and makes save stop at its shift check.
     */
    String qaysi_smena = "";
    /**
     * Screw id and name, set when a row in the screw dialog is tapped and reset to empty when a
     * different machine is picked. An empty id makes the bunker button shake the screw button
     * instead of fetching.
     */
    String tanlangan_shrup_id = "";
    String tanlangan_shrup_nomi = "";
    /**
     * Empty until a bunker is picked. Both the brutto and scrap fields test it for empty before
     * opening their digit pads, and picking a different machine resets it to empty.
     */
    String bunker_id = "";
    String bunker_nomi = "";
    /**
     * The picked screw's stock on the machine, stored with spaces removed and a comma turned into
     * a point. Both weight handlers turn an empty value into '0' before parsing, and the save
     * request sends it as stored.
     */
    String stanok_qoldiq = "";
    /**
     * Remaining stock after this entry, computed as stock minus net weight minus scrap by the OK
     * button of either digit pad; it is sent as the last field of the save request and reset to 0
     * on a machine change.
     */
    double umumiy_qoldiq = 0;
    /**
     * Tare of the picked bunker, normalized to a point decimal; an empty value counts as zero tare
     * in both weight formulas.
     */
    String bunker_tarasi = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galvanika_mahsulot_chiqarish);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        // Built once here and used by the pads and the bunker dialog to print computed doubles
        // before Decimal_formatter reformats them.
        formatter = new DecimalFormat("#.###");

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);
        check_tugadimi = (CheckBox) findViewById(R.id.check_tugadimi);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        btn_shrup = (CardView) findViewById(R.id.btn_shrup);
        btn_bunker_olish = (CardView) findViewById(R.id.btn_bunker_olish);
        edt_shrup_soni = (TextView) findViewById(R.id.edt_shrup_soni);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        txt_jami_hajmi = (TextView) findViewById(R.id.txt_jami_hajmi);
        txt_qolgan_shrup = (TextView) findViewById(R.id.txt_qolgan_shrup);
        txt_bunker_brutto = (TextView) findViewById(R.id.txt_bunker_brutto);
        txt_brak_kilo = (TextView) findViewById(R.id.txt_brak_kilo);

        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);

        // The toolbar back arrow just closes the screen; nothing entered so far is kept.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three shift buttons act as a radio group by hand: each click gives its own button
        // the selected background, resets the other two to plain, and stores its number in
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

        // The operator list is read from the local database, not the server, each time this button
        // is clicked, and shown in a searchable list dialog. Tapping a row stores the operator id
        // and name that save checks and sends.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // The dialog ignores touches outside it but can still be closed with the back key;
                // the transparent window background leaves the layout's own shape visible.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // Only rows whose liniya_id equals '6' are listed; user_id becomes each row's id
                // and fio its shown name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '6'";
                // The query runs between Splash.Mal_ulanish and Splash.Mal_uzish, and the cursor
                // is closed before Mal_uzish is called.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor_ = Splash.databaseHelper.getData(sql);
                // moveToFirst followed by do-while reads a row before testing, so the count check
                // keeps an empty result from reading a missing row; with zero rows the dialog
                // opens with an empty list.
                if (cursor_ != null && cursor_.getCount() > 0) {
                    cursor_.moveToFirst();
                    do {
                        String Id = cursor_.getString(0);
                        String nomi = cursor_.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cursor_.moveToNext());
                }
                if (cursor_ != null) {
                    cursor_.close();
                }
                Splash.Mal_uzish();
                // The rows were added after the adapter was attached, so the adapter is told its
                // data changed.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions refer to the adapter, which may be filtered by the search box,
                        // so the row is fetched with adapter.getItem rather than from
                        // pressroyh_lists by index.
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
                // Enter on the search field hides the keyboard and is consumed so it inserts
                // nothing; every other key passes through.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_ENTER:
                                    Splash.hideKeyboard(shu_context);
                                    return true;
                                default:
                                    break;
                            }
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Filtering is skipped when the last typed character is a space and otherwise
                    // runs on the trimmed text: typing 'ab ' leaves the earlier filter in place,
                    // then 'ab c' filters on 'ab c'. Clearing the field filters on the empty
                    // string.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String probel = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                        if (!probel.equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }

                });
                dialog.show();
            }
        });


        // Scrap weight entry. It needs a bunker first, then opens the shared digit pad; its OK
        // recomputes remaining stock from the scrap typed here and the brutto already on screen.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // With no bunker, the phone vibrates for 50 ms when it has a vibrator, the bunker
                // button shakes and a snackbar asks for a bunker. Each part sits in its own try,
                // so a failure in one is logged and does not stop the other.
                if (bunker_id == null||bunker_id.equals("")){
                    try {
                        Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibr.hasVibrator()) {
                            vibr.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(anim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // Points the shared display field at this dialog's number view, so Toldirish
                    // and the point and backspace keys all write into the pad just opened.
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
                    final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брак шуруп (кг)");
                    // Prefills the pad with the current scrap text, with spaces removed and a
                    // comma turned into a point before formatting.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));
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
                                // Adds a point only if the display has none yet, so '12' becomes
                                // '12.' and a second tap does nothing.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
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
                                // An empty display counts as '0'. Tare, stock and brutto are read
                                // afresh from the fields at this moment, so the result reflects
                                // the latest picks and entries.
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) {
                                    soni_ra = "0";
                                }
                                double bbrak = 0;
                                try {
                                    // A parse failure is logged and leaves the value at 0, so
                                    // unreadable input counts as no scrap instead of aborting the
                                    // calculation.
                                    bbrak = Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                                double tara = 0;
                                if (!bunker_tarasi.equals("")) {
                                    try {
                                        tara = Double.parseDouble(bunker_tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception er) {
                                        Splash.XATOLIK_YOZISH(er, shu_context);
                                    }
                                }
                                double qoldiq = 0;
                                if (stanok_qoldiq.equals(""))
                                    stanok_qoldiq = "0";
                                try {
                                    qoldiq = Double.parseDouble(stanok_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                                // Brutto is taken from the brutto field on the main screen; if
                                // none was entered yet it stays 0, which makes the net term minus
                                // the tare.
                                String shrup_so = edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".");
                                double soni = 0;
                                if (!shrup_so.equals("")) {
                                    try {
                                        soni = Double.parseDouble(shrup_so.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception er) {
                                        Splash.XATOLIK_YOZISH(er, shu_context);
                                    }
                                }
                                // Remaining stock is stock minus net weight (brutto minus bunker
                                // tare) minus scrap. Example: stock 120, brutto 35, tare 5, scrap
                                // 2 gives 120 - (35 - 5) - 2 = 88.
                                umumiy_qoldiq = (qoldiq - (soni - tara)) - bbrak;

                                // The scrap field and remaining stock are both written back
                                // through formatter and Decimal_formatter before the pad closes;
                                // this pad runs no range check of its own.
                                txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).replace(" ", "").replace(",", ".")));
                                txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(umumiy_qoldiq).replace(" ", "").replace(",", ".")));
                                dialog.dismiss();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                // Backspace on a display of one character or fewer shows '0';
                                // otherwise the last character is removed, so '12.5' becomes '12.'
                                // and '7' becomes '0'.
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


        // Picking a machine always fetches a fresh list from the server; Stanok_olish opens the
        // pick dialog itself when its fetch ends.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                    try {
                        Stanok_olish olish = new Stanok_olish(shu_context);
                        // From API 11 on, plain execute runs tasks one at a time on a shared
                        // serial executor, so executeOnExecutor with the thread pool lets this
                        // fetch run beside other tasks; older versions use execute.
                        if (Build.VERSION.SDK_INT >= 11) {
                            olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            olish.execute();
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

            }
        });

        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bunker needs both a machine and a screw; the first one missing is the control
                // that shakes and the one the snackbar names.
                if (tanlangan_band_stanok == null) {
                        try {
                            Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vibr.hasVibrator()) {
                                vibr.vibrate(50);
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        try {
                            Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_stanok.startAnimation(anim);
                            Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                }else if (tanlangan_shrup_id.equals("")){
                    try {
                        Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibr.hasVibrator()) {
                            vibr.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(anim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else{
                    try {
                        // The task is created here but handed to Splash.Show_bunker_dialog rather
                        // than executed by this class, so the argument that reaches its
                        // doInBackground is decided there.
                        Bosh_bunker_olish olish = new Bosh_bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context,olish);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });

        btn_shrup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screw list is per machine, so without one the machine button shakes;
                // otherwise Shrup_olish fetches the screws for tanlangan_band_stanok.
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibr.hasVibrator()) {
                            vibr.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(anim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else {
                    try {
                        Shrup_olish olish = new Shrup_olish(shu_context);
                        if (Build.VERSION.SDK_INT >= 11) {
                            olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            olish.execute();
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });

        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Brutto entry needs a bunker because the net weight subtracts the bunker tare;
                // without one the bunker button shakes.
                if (bunker_id == null||bunker_id.equals("")){
                    try {
                        Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibr.hasVibrator()) {
                            vibr.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(anim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брутто (кг)");
                    // Prefills with the brutto already shown, normalized the same way as in the
                    // scrap pad.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".")));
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
                                // Unlike the scrap pad, the point test runs after spaces are
                                // removed and a comma is turned into a point, so a comma already
                                // on the display also counts as the decimal mark.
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
                            // The machine's own tare, read from tanlangan_band_stanok; it only
                            // widens the stock check below and is never subtracted from the net
                            // weight.
                            String qoshimcha = tanlangan_band_stanok.getTara().replace(" ", "").replace(",", ".");
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            double tara = 0;
                            if (!bunker_tarasi.equals("")) {
                                try {
                                    tara = Double.parseDouble(bunker_tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            double qoldiq = 0;
                            if (stanok_qoldiq.equals(""))
                                stanok_qoldiq = "0";
                            try {
                                qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            if (qoshimcha.equals(""))
                                qoshimcha = "0";
                            double qoshim = 0;
                            try {
                                qoshim = Double.parseDouble(qoshimcha.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            double soni = 0;
                            if (!soni_ra.equals("")) {
                                try {
                                    soni = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            // Scrap is read from the scrap field as currently shown, so scrap
                            // entered before brutto is still counted in the remaining stock here.
                            String brak_kilo = txt_brak_kilo.getText().toString();
                            double brak = 0;
                            if (!brak_kilo.equals("")) {
                                try {
                                    brak = Double.parseDouble(brak_kilo.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            // Net weight is brutto minus bunker tare; for brutto 35 and tare 5 it
                            // is 30.
                            double jami = soni - tara;
                            try {
                                // Rejects a net weight above stock plus machine tare. Example:
                                // stock 20, machine tare 3, net 30 gives 23 < 30, so a snackbar
                                // shows and the pad stays open; a net of 23 would pass.
                                if (qoldiq + qoshim < jami) {
                                    Snackbar snackbar = Snackbar.make(btn_0, "Киритилган шуруп миқдори станок қолдиғидан ортиқ!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                } else {
                                    // A net weight of zero or less, as when brutto is equal to or
                                    // below the bunker tare, is rejected with the computed weight
                                    // in the message, and the pad stays open for a new value.
                                    if (jami <= 0) {
                                        Snackbar snackbar = Snackbar.make(btn_0, "Киритилган шуруп миқдори нотўғри! Вазни = " + jami, Snackbar.LENGTH_SHORT);
                                        snackbar.show();
                                    }else {
                                        // On success remaining stock is stock minus net minus
                                        // scrap: stock 120, brutto 35, bunker tare 5 and scrap 2
                                        // give net 30 and remaining 88. The brutto, net and
                                        // remaining fields and umumiy_qoldiq are all updated
                                        // before the pad closes.
                                        double aa = (qoldiq - jami) - brak;
                                        edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                        txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(jami).replace(" ", "").replace(",", ".")));
                                        txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(aa).replace(" ", "").replace(",", ".")));
                                        umumiy_qoldiq=aa;
                                        dialog.dismiss();
                                    }
                                }
                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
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
        // Save validates, then builds a plain-text and an HTML summary and hands a Saqlash_jonat
        // task for them to Splash.Saqlash_dialog2 instead of executing it here.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: bunker, brutto
                // (rejecting any text of only zeros, points, commas and spaces), operator, smena. Only
                // the first missing item shakes.
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                // Net weight and scrap travel as the trimmed text shown on screen, so the request
                // carries them exactly as formatted for display.
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();
                if (bunker_id==null){
                    try {
                        Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibr.hasVibrator()) {
                            vibr.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(anim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else if(shrup_soni.matches("[0., ]*")){
                    try {
                        Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibr.hasVibrator()) {
                            vibr.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(anim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else if (tanlangan_operator_id.equals("")){
                    try {
                        Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibr.hasVibrator()) {
                            vibr.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(anim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else if (qaysi_smena.equals("")){
                    try {
                        Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibr.hasVibrator()) {
                            vibr.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation anim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(anim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else {
                    // The checkbox maps to '1' when ticked and '0' otherwise; that one value fills
                    // a line of both summaries and a slot of the request.
                    String tugadimi = "0";
                    if (check_tugadimi.isChecked())
                        tugadimi = "1";
                    try {
                        String jarayon = "Махсулот чиқариш";
                        String bolim = "Галваника";
                        // The plain-text summary becomes the malumot form field and is also what
                        // Saqlash_jonat stores in local history after a successful save.
                        String malumot = String.format("Станок -> %s\nШруп -> %s\nҚолдиқ -> %s\nБункер -> %s\nҚолдиғи -> %s кг\n" +
                                        "Тараси -> %s кг\nВазни -> %s кг\nУсадка -> %s\nСмена -> %s\nОператор -> %s",
                                tanlangan_band_stanok.getNomi(), tanlangan_shrup_nomi, stanok_qoldiq,
                                bunker_nomi, "0", bunker_tarasi, jami_hajm, tugadimi, qaysi_smena,
                                tanlangan_operator_fio);
                        // The HTML version writes the arrows as '-&gt;' so they render as text
                        // inside the pre block; it holds fewer lines than the plain summary and is
                        // only passed to Splash.Saqlash_dialog2.
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Вазни -&gt;</strong> %s кг<br /><strong>Усадка -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                                tanlangan_band_stanok.getNomi(), tanlangan_shrup_nomi, bunker_nomi, jami_hajm, tugadimi,
                                qaysi_smena, tanlangan_operator_fio);
                        // Net weight, brutto, shift, flag, summary and scrap are copied into the
                        // task now; ids, stock, bunker, operator and umumiy_qoldiq are read from
                        // the activity fields when the task runs.
                        Saqlash_jonat jonat = new Saqlash_jonat(shu_context,jami_hajm,shrup_soni,qaysi_smena,tugadimi,malumot,brak_kilo);
                        Splash.Saqlash_dialog2(shu_context,jonat, bolim, user_fio, jarayon,html_malumot);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Appends one digit to the open pad's display. A display of exactly '0' is dropped first, so
     * '0' then 5 gives '5' rather than '05', and '12' then 3 gives '123'. Spaces are removed and a
     * comma turned into a point before Decimal_formatter reformats the text.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0"))
                eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Runs on every return to the screen, so user id and name follow the current SharedPreferences
     * entry; missing keys give empty strings, which the tasks then send as they are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_fio = setting2.getString("fio", "");
            user_id = setting2.getString("id", "");
            // A Splash.Check_update task is started with plain execute on every resume.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Operator id and name stay empty until a row is tapped in the operator dialog, and an empty
     * id stops save. user_id and user_fio are filled in onResume before any button can start a
     * task.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    String user_id = "";
    String user_fio = "";
    /**
     * Fetches the bunker list with the two-step exchange shared by the three fetch tasks: one
     * request returns a request id, then the task polls with that id until data arrives, the
     * device goes offline, or the user cancels.
     */
    private class Bosh_bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        /**
         * Written by the progress dialog's cancel listener on the UI thread and read by the
         * polling loop on the worker thread; volatile makes the cancel visible to the loop, which
         * stops after its current pass.
         */
        volatile boolean tugadi = true;
        double jami_kilo = 0;
        Context context;

        Bosh_bunker_olish(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The list is cleared on the UI thread before onPostExecute refills it, so
                // the adapter never sees rows from an earlier fetch.
                bosh_bunker_list.clear();
                tugadi = true;
                // Showing progress dialog
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        /**
         * Runs on the UI thread with each publishProgress text and shows it in the progress
         * dialog, so dialog2 must already exist from onPreExecute.
         */
        @Override
        @SuppressWarnings("deprecation")
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The first parameter chooses the request: '0' sends sorov_turi 5_4 with an empty
            // sorov_izox, and any other value sends 5_4_1 with that value URL-encoded.
            String mal = strings[0];
            try {
                String url = "";
                if (mal.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                            Splash.encodeUrlParam(user_id) + "&sorov_turi=5_4&sorov_izox=";
                } else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                            Splash.encodeUrlParam(user_id) + "&sorov_turi=5_4_1&sorov_izox=" +
                            Splash.encodeUrlParam(mal);
                }
                String sorov_id = "";
                try {
                    // The first reply is taken as the request id; an exception is logged and
                    // leaves it empty.
                    sorov_id = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                // A null, empty, 'no' or 'no_c' reply skips polling, and the task ends with 'no',
                // which shows the server snackbar.
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    String natija = "";
                    // Each pass first quits with 'inter' when Splash.isOnline reports offline,
                    // then polls with the request id. The loop ends on a data reply, on cancel, or
                    // on going offline.
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            natija = "inter";
                            return natija;
                        }
                        String q = "";
                        try {
                            q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" +
                                    Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        String qur = "";
                        try {
                            qur = Splash.downloadText(q);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        // A null, empty, 'no' or 'no_c' poll reply waits 500 ms before the next
                        // pass; '0' and '1' only update the progress text and poll again without
                        // that wait.
                        if (qur != null && !qur.equals("") && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    natija = "no";
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (qur.equals("1")) {
                                    natija = "no";
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    natija = qur;
                                    // Any other reply is data: records are split on '^' and fields
                                    // on '~'. For '7~B-1~2.5^8~B-2~3' two entries are made, (7,
                                    // B-1, 2.5) and (8, B-2, 3). Records that are empty or '0', or
                                    // have fewer than three fields, are skipped.
                                    List<String> v_list = Arrays.asList(qur.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    if (javob.size() > 2) {
                                                        String id = javob.get(0);
                                                        // Single and double quotes in name and tare are
                                                        // turned into backticks before the entry is stored.
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String tarasi = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        olingan_list.add(new Rezba_stanok_list(id, nomi, tarasi));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        // The result is 'ok' as soon as a data reply is parsed,
                                        // even if every record was skipped, so the dialog can open
                                        // with an empty grid.
                                        natija = "ok";
                                        return natija;
                                    } else {
                                        tugadi = false;
                                        natija = "no";
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            natija = "no";
                            Thread.sleep(500);
                        }
                    }
                    // When the loop ends through cancel, natija holds the last pass's value,
                    // normally 'no', so the server snackbar follows.
                    return natija;
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed first, whatever the result.
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                if (result.equals("ok")) {
                    // The shared list is replaced only on 'ok', from the task's own olingan_list
                    // filled on the worker thread, so the list the adapter reads changes only on
                    // the UI thread.
                    bosh_bunker_list.clear();
                    bosh_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
                    final TextView txt_jami_kilo=(TextView)dialog.findViewById(R.id.txt_jami_kilo);
                    // The total line shows jami_kilo passed through formatter and then
                    // Decimal_formatter.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг",Decimal_formatter.getDecimalFormattedString(""+formatter.format(jami_kilo))));
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_bunker_bosh, bosh_bunker_list);
                    // The adapter reads bosh_bunker_list directly, so the list refilled just above
                    // is what the grid shows.
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_stanok_list list = (Rezba_stanok_list) adapter.getItem(position);
                                txt_bunker.setText(list.getNomi());
                                // Picking a bunker stores its id, name and normalized tare; the
                                // tare is also shown as the starting brutto, which equals a net
                                // weight of zero until a real brutto is entered.
                                bunker_id = list.getId();
                                bunker_nomi = list.getNomi();
                                bunker_tarasi = list.getTara().replace(" ", "").replace(",", ".");
                                txt_bunker_tarasi.setText(bunker_tarasi);
                                txt_bunker_brutto.setText(bunker_tarasi);
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(shu_context);
                                        return true;
                                    default:
                                        break;
                                }
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String probel = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!probel.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * Fetches the screws of the picked machine with the same request-and-poll exchange, sending
     * sorov_turi 5_3 with the machine id as sorov_izox.
     */
    private class Shrup_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;

        Shrup_olish(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            try {
                sim_lists.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog sets tugadi to false, which ends the polling loop
                // after its current pass.
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
        @SuppressWarnings("deprecation")
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Reads tanlangan_band_stanok on the worker thread; the screw button only starts
                // this task once a machine has been picked.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                        Splash.encodeUrlParam(user_id) + "&sorov_turi=5_3&sorov_izox=" +
                        tanlangan_band_stanok.getId();
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    String natija = "";
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            natija = "inter";
                            return natija;
                        }
                        String q = "";
                        try {
                            q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" +
                                    Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        String qur = "";
                        try {
                            qur = Splash.downloadText(q);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        if (qur != null && !qur.equals("") && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    natija = "no";
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (qur.equals("1")) {
                                    natija = "no";
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    natija = qur;
                                    List<String> v_list = Arrays.asList(qur.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    if (javob.size() > 2) {
                                                        String id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        // The third field is the screw's stock on the
                                                        // machine; an empty one is stored as '0' so the
                                                        // weight formulas can parse it later.
                                                        String qoldiq = javob.get(2);
                                                        if (qoldiq.equals(""))
                                                            qoldiq = "0";
                                                        olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        natija = "ok";
                                        return natija;
                                    } else {
                                        tugadi = false;
                                        natija = "no";
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            natija = "no";
                            Thread.sleep(500);
                        }
                    }
                    return natija;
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
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // On 'ok' the shared list is refilled and a searchable list of screws opens;
                // tapping a row stores its id, name and stock.
                if (result.equals("ok")) {
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шуруплар рўйхати");
                    final Sim_adapter adapter = new Sim_adapter(shu_context, R.layout.item_sim, sim_lists);
                    gridView.setAdapter(adapter);
                    // The adapter was built over sim_lists after it was refilled, and it is told
                    // its data changed before the dialog shows.
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(position);
                                txt_shrup.setText(list.getNomi());
                                // The stock is shown with a trailing space and stored normalized,
                                // spaces removed and a comma turned into a point, for the weight
                                // formulas to parse.
                                txt_stanok_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                stanok_qoldiq = list.getQoldiq().replace(" ", "").replace(",", ".");
                                tanlangan_shrup_id = list.getId();
                                tanlangan_shrup_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(shu_context);
                                        return true;
                                    default:
                                        break;
                                }
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String probel = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!probel.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * Fetches the machine list with the same exchange, sending sorov_turi 5_2 and sorov_izox '0';
     * each record is an id, a name and the machine's tare.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;

        Stanok_olish(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            try {
                rezbastanok_list.clear();
                tugadi = true;
                // Showing progress dialog
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
        @SuppressWarnings("deprecation")
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                        Splash.encodeUrlParam(user_id) + "&sorov_turi=5_2&sorov_izox=0";
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    String natija = "";
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            natija = "inter";
                            return natija;
                        }
                        String q = "";
                        try {
                            q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" +
                                    Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        String qur = "";
                        try {
                            qur = Splash.downloadText(q);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        if (qur != null && !qur.equals("") && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    natija = "no";
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (qur.equals("1")) {
                                    natija = "no";
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    natija = qur;
                                    List<String> v_list = Arrays.asList(qur.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    if (javob.size() > 2) {
                                                        String stanok_id = javob.get(0);
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        // The third field is kept as the machine's tare and
                                                        // read back with getTara() in the brutto check.
                                                        String qoshimcha = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        olingan_list.add(new Rezba_stanok_list(stanok_id, stanok_nomi, qoshimcha));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        natija = "ok";
                                        return natija;
                                    } else {
                                        tugadi = false;
                                        natija = "no";
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            natija = "no";
                            Thread.sleep(500);
                        }
                    }
                    return natija;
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
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                if (result.equals("ok")) {
                    rezbastanok_list.clear();
                    rezbastanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_stanok_bosh, rezbastanok_list);
                    // The adapter reads rezbastanok_list directly, so the list refilled on 'ok' is
                    // what the grid shows.
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_stanok_list list = (Rezba_stanok_list) adapter.getItem(position);
                                txt_stanok.setText(list.getNomi());
                                // Picking a different machine, or the first one, clears screw,
                                // stock, bunker, tare, brutto, net and remaining stock, since they
                                // belong to the earlier machine; picking the same machine again
                                // keeps them. Scrap, operator and shift are left as they are.
                                if (tanlangan_band_stanok == null || !Objects.equals(tanlangan_band_stanok.getId(), list.getId())) {
                                    tanlangan_shrup_id = "";
                                    tanlangan_shrup_nomi = "";
                                    stanok_qoldiq = "";
                                    txt_shrup.setText("");
                                    txt_stanok_qoldiq.setText("");
                                    bunker_id = "";
                                    bunker_nomi = "";
                                    bunker_tarasi = "";
                                    txt_bunker.setText("");
                                    txt_bunker_tarasi.setText("");
                                    txt_bunker_brutto.setText("");
                                    edt_shrup_soni.setText("");
                                    txt_jami_hajmi.setText("");
                                    txt_qolgan_shrup.setText("");
                                    umumiy_qoldiq = 0;
                                }
                                // The reference is updated only after the comparison above, which
                                // needs the old id.
                                tanlangan_band_stanok = list;
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(shu_context);
                                        return true;
                                    default:
                                        break;
                                }
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String probel = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!probel.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * Sends the finished entry in one form POST and, on success, writes the plain summary to the
     * local history table and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Махсулот чиқариш";
        String bolim = "Галваника";
        String malumot = "";
        String doc_vaqti = "";
        String smena = "";
        String miqdor = "";
        String jami_vazn = "";
        String tugadimi = "";
        String brak_kilo = "";
        Context context;

        /**
         * Takes the on-screen texts fixed at save time; everything else in the request is read
         * from activity fields in doInBackground.
         */
        Saqlash_jonat(Context c,String jami_hajm,String shrup_soni,String qaysi_smena,String tugadimi,String malumot,String brak_kilo) {
            context = c;
            jami_vazn = jami_hajm;
            miqdor = shrup_soni;
            smena = qaysi_smena;
            this.tugadimi = tugadimi;
            this.malumot = malumot;
            this.brak_kilo = brak_kilo;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Showing progress dialog
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
                // Builds the request as '55_2^' followed by twelve values joined by '|': user,
                // machine id, screw id, stock, bunker id, brutto, operator id, net weight, shift,
                // scrap, finished flag and remaining stock. Position is each value's only label,
                // so inserting or reordering one shifts every later slot. umumiy_qoldiq is a
                // double and prints like '88.0'.
                String sorov = "55_2^" + user_id + "|" + tanlangan_band_stanok.getId() + "|" + tanlangan_shrup_id +
                        "|" + stanok_qoldiq + "|" + bunker_id + "|" + miqdor + "|" + tanlangan_operator_id +
                        "|" + jami_vazn + "|" + smena + "|" + brak_kilo + "|" + tugadimi + "|" + umumiy_qoldiq;
                try {
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    // The form is encoded as UTF-8 so the Cyrillic name and summary fields are
                    // sent intact.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String javob;
                    try {
                        // BasicResponseHandler returns the body as a String and throws for a
                        // status of 300 or above, which the catch below logs and turns into 'no'.
                        javob = httpclient.execute(httppost, responseHandler);
                    } finally {
                        // The connection manager is shut down whether execute returned or threw.
                        httpclient.getConnectionManager().shutdown();
                    }
                    // Any reply other than null, empty, 'no' or 'no_c' counts as success, and the
                    // reply text itself is kept as doc_vaqti for the history row.
                    if (javob != null && !javob.equals("") && !javob.equals("no_c") && !javob.equals("no")) {
                        doc_vaqti = javob;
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
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                if (result.equals("ok")) {
                    // After success Splash.Doc_saqlandi gets the summary, then a history row is
                    // inserted between Mal_ulanish and Mal_uzish; a failed insert is only logged,
                    // and the save still counts as done.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // Id is given as NULL, and the six '?' placeholders are left for tarix_qoshish
                    // to fill with user, name, section, process, summary and the server reply.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The activity closes only on success; on failure it stays open with every
                    // entry intact, so save can be pressed again.
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
