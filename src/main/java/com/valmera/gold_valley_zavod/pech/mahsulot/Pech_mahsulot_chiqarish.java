/*
 * Records one screw-output entry. The user picks a machine, then a screw on that machine, then a
 * bunker. The gross weight and the reject kilograms are entered on an on-screen keypad, and the
 * user then chooses an operator and a shift. Machine, screw and bunker lists come from the server
 * through AsyncTasks that submit a request, poll every 500 ms for its answer and then show a pick
 * dialog; the operator list is read from the local database. Each pick is stored in an activity
 * field that later steps and the save task read, and the click handlers refuse to open a step
 * until the earlier picks exist. Saqlash_jonat posts a pipe-joined record, writes a local history
 * row when the server answers and then closes the screen.
 */
package com.valmera.gold_valley_zavod.pech.mahsulot;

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
import android.widget.CompoundButton;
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

public class Pech_mahsulot_chiqarish extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for every dialog, Snackbar helper and task this
     * screen creates.
     */
    Activity shu_context;
    ImageView btn_ortga;
    CardView btn_stanok, btn_operator, btn_shrup, btn_bunker_olish;
    FButton btn_saqlash;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    TextView txt_bunker, txt_shrup, txt_stanok_qoldiq, txt_bunker_qoldiq;
    TextView txt_bunker_vaqti, txt_stanok, edt_shrup_soni, txt_operator, txt_jami_hajmi;
    /**
     * Display of whichever numeric keypad dialog was opened most recently. Both keypad dialogs
     * reassign this field when they open, and Toldirish and the point and delete handlers write to
     * it. A keypad handler is therefore correct only while its own dialog is the one that last
     * assigned the field; these dialogs are modal, so only one is on screen at a time.
     */
    TextView txt_qolgan_shrup, edt_raqam_miqdori;
    TextView txt_bunker_brutto, txt_bunker_tarasi, txt_brak_kilo;
    CheckBox check_tugadimi;
    private SwipeBackController swipeBackController;
    /**
     * Backing lists for the screw, bunker and machine pick dialogs. Each task clears its list in
     * onPreExecute and refills it in onPostExecute on the UI thread from its private olingan_list,
     * so an adapter never sees its list change from the background thread.
     */
    final ArrayList<Sim_list> sim_lists = new ArrayList<>();
    final ArrayList<Rezba_stanok_list> bosh_bunker_list = new ArrayList<>();
    final ArrayList<Rezba_stanok_list> rezbastanok_list = new ArrayList<>();
    /**
     * Null until a machine is picked in the Stanok_olish dialog. The screw and bunker buttons
     * refuse to run while it is null. The gross-weight OK handler and the save code dereference
     * it; both run only after a bunker exists, which in turn needs this field.
     */
    Rezba_stanok_list tanlangan_band_stanok = null;

    /**
     * qaysi_smena stays "" until one of the three shift buttons sets "1", "2" or "3", and saving
     * is refused while it is empty. tanlangan_shrup_id stays "" until a screw is picked, and the
     * bunker button checks for that empty value.
     */
    String qaysi_smena = "", sim_tugadimi = "", tanlangan_shrup_id = "";
    /**
     * An empty bunker_id means no bunker is chosen. The gross-weight and reject dialogs open only
     * when it is non-empty, and picking a different machine resets it, and the bunker name, to "".
     */
    String tanlangan_shrup_nomi = "", bunker_id = "", bunker_nomi = "";
    /**
     * stanok_qoldiq holds the picked screw's remaining amount, with spaces removed and commas
     * turned into points. Both OK handlers treat "" as 0 and write "0" back into this field. An
     * empty bunker_tarasi is parsed as a tare of 0.
     */
    String stanok_qoldiq = "", bunker_tarasi = "";
    /**
     * Set together from the operator dialog; the save handler refuses to continue while the id is
     * empty.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Reloaded from shared preferences on every onResume. Every server URL and the saved record
     * use them.
     */
    String user_id = "", user_fio = "";
    /**
     * Remaining screw after this output. It is recomputed by each keypad OK handler and reset to 0
     * when the machine changes. Saqlash_jonat sends it as the last field of the record.
     */
    double umumiy_qoldiq = 0;

    /**
     * Number pattern "#.###": at most three fraction digits and no grouping. The decimal separator
     * follows the device locale, which is why every formatted result has commas replaced by points
     * before display.
     */
    DecimalFormat formatter;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pech_mahsulot_chiqarish);
        shu_context = this;
        // Formats computed weights, for example 45.5 -> "45.5", 73.0 -> "73" and 1.23456 ->
        // "1.235".
        formatter = new DecimalFormat("#.###");
        // Created before any touch can arrive, because dispatchTouchEvent calls it without a null
        // check.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        check_tugadimi = (CheckBox) findViewById(R.id.check_tugadimi);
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

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three shift buttons act as one radio group. Every click resets all three
        // backgrounds, so exactly one shows as selected, and stores its shift number as a string.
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

        // Only the background changes here. The checked state is read again at save time and sent
        // as "1" or "0".
        check_tugadimi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
                } else {
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka);
                }
            }
        });

        // Builds a searchable operator list from the local table, filtered to rows whose liniya_id
        // is '5'. Picking a row fills the operator label and both operator fields, then closes the
        // dialog.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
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

                // The adapter is bound to the list while it is still empty. The list is filled
                // from the cursor below, and notifyDataSetChanged then makes the list view show
                // the rows.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '5'";
                // Splash.Mal_ulanish and Splash.Mal_uzish bracket the read. The cursor is closed
                // before Mal_uzish, and a null cursor skips both the loop and the close.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // The count check is what makes the do-while safe: the loop body reads the first
                // row before moveToNext is called, so an empty cursor must never reach it.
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
                        // The row is taken from the adapter rather than the backing list, so the
                        // position refers to what the list view shows after any search filtering.
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                Press_royh_list press_royh_list = adapter.getItem(position);
                                txt_operator.setText(press_royh_list.getNomi());

                                tanlangan_operator_id = press_royh_list.getId();
                                tanlangan_operator_fio = press_royh_list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    }
                });
                // Enter on the search field hides the keyboard and returns true, so the key event
                // is consumed instead of going into the text.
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
            }
        });

        // Keypad dialog for the reject weight in kilograms. Its OK handler recomputes the
        // remaining screw from the current gross weight. Without a bunker, the code vibrates,
        // shakes the bunker button and shows a Snackbar instead.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (bunker_id != null && !bunker_id.equals("")) {
                    // dialog chiqdi
                    Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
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
                    txt_oyna_nomi.setText("Брак шуруп (кг)");

                    // The keypad starts from the current reject value, with spaces removed and
                    // commas turned into points so the typed digits continue a plain decimal
                    // number.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                            txt_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")
                    ));

                    // Each digit button appends its digit through Toldirish, which also replaces a
                    // lone "0".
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
                            // A decimal point is added only when the display has none yet, so "12"
                            // becomes "12." and a second press leaves "12." unchanged.
                            try {
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.
                                            getDecimalFormattedString
                                                    (String.format("%s%s",
                                                            edt_raqam_miqdori.getText().toString(), "."
                                                    ).replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Parses four numbers: the typed reject weight, the bunker tare, the
                            // screw's remaining amount and the gross weight shown on the main
                            // screen. A parse failure is passed to Splash.XATOLIK_YOZISH and
                            // leaves that number at 0, so the calculation still runs.
                            try {
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                // An empty display counts as a reject weight of 0.
                                if (soni_ra.equals("")) soni_ra = "0";

                                double qoldiq = 0;
                                double bbrak = 0;
                                try {
                                    bbrak = Double.parseDouble(
                                            soni_ra.replaceAll("\\s+", "").replace(" ", "").replace(",", ".")
                                    );
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }

                                double tara = 0;
                                if (!bunker_tarasi.equals("")) {
                                    try {
                                        tara = Double.parseDouble(
                                                bunker_tarasi.replace(" ", "")
                                                        .replace(",", ".")
                                                        .replaceAll("\\s+", "")
                                        );
                                    } catch (Exception er) {
                                        Splash.XATOLIK_YOZISH(er, shu_context);
                                    }
                                }
                                // Writes "0" back into the shared field, so later readers see "0"
                                // instead of an empty string.
                                if (stanok_qoldiq.equals("")) stanok_qoldiq = "0";
                                try {
                                    qoldiq = Double.parseDouble(
                                            stanok_qoldiq.replace(" ", "")
                                                    .replace(",", ".")
                                                    .replaceAll("\\s+", "")
                                    );
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                                // The gross weight comes from the main-screen label, not from this
                                // dialog. It therefore reflects the last gross weight accepted by
                                // the other keypad, and it is 0 if none has been entered.
                                String shrup_so = edt_shrup_soni.getText().toString()
                                        .replace(" ", "").replace(",", ".");
                                double soni = 0;
                                if (!shrup_so.equals("")) {
                                    try {
                                        soni = Double.parseDouble(
                                                shrup_so
                                                        .replace(" ", "")
                                                        .replace(",", ".")
                                                        .replaceAll("\\s+", "")
                                        );
                                    } catch (Exception er) {
                                        Splash.XATOLIK_YOZISH(er, shu_context);
                                    }
                                }
                                // qolgan shurup = stanok qoldig'i - (brutto - tara) - brak
                                umumiy_qoldiq = qoldiq - (soni - tara) - bbrak;
                                // Example: remaining 120, gross 60, tare 15 and reject 3 give 120
                                // - (60 - 15) - 3 = 72. With no gross weight yet, soni is 0, so
                                // the result is 120 - (0 - 15) - 3 = 132. This handler applies no
                                // upper or lower limit.
                                txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(
                                        formatter.format(bbrak)
                                                .replace(" ", "")
                                                .replace(",", ".")));
                                txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(
                                        formatter.format(umumiy_qoldiq)
                                                .replace(" ", "")
                                                .replace(",", ".")));
                                dialog.dismiss();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    btn_x.setOnClickListener(new View.OnClickListener() {
                        // Deletes the last character. A display of one character or less becomes
                        // "0", so the display is never left empty. Example: "125" -> "12", and "7"
                        // -> "0".
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ",
                                        "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                            raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception er) {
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
                    // The early return keeps the "choose a bunker" feedback below from running
                    // after the dialog opens.
                    dialog.show();
                    return;
                }
                // Reached only when no bunker is chosen. The vibration and the shake are in
                // separate try blocks, so a failure in one still lets the other and the Snackbar
                // run.
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator()) vibrator.vibrate(50);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_bunker_olish.startAnimation(animShake);
                    Snackbar.make(btn_ortga, "Илтимос бункер танланг!",
                            Snackbar.LENGTH_SHORT).show();
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Loads the machine list from the server. Nothing needs to be picked first.
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // From API 11 on, executeOnExecutor runs the task on the shared thread pool,
                    // so it does not wait behind other AsyncTasks queued on the default serial
                    // executor.
                    if (Build.VERSION.SDK_INT >= 11) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bunker step needs a machine first and then a screw. The machine check comes
                // first, so with nothing picked the user is pointed at the machine button.
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос станок танланг!",
                                Snackbar.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    return;
                }

                if (tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос шуруп танланг!",
                                Snackbar.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    return;
                }

                try {
                    // The bunker task is not started here. It is handed to
                    // Splash.Show_bunker_dialog, which supplies the argument its doInBackground
                    // reads as strings[0].
                    Bosh_bunker_olish bunker_olish = new Bosh_bunker_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, bunker_olish);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        btn_shrup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screw list request carries the picked machine's id, so the task must not
                // start without a machine.
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос станок танланг!",
                                Snackbar.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    return;
                }

                try {
                    Shrup_olish shrup_olish = new Shrup_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        shrup_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        shrup_olish.execute();
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        // Keypad dialog for the gross weight of the bunker. Its OK handler accepts the value only
        // if the net weight is positive and within the machine's remaining amount. It needs a
        // chosen bunker, because its tare is subtracted from the gross weight.
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (bunker_id != null && !bunker_id.equals("")) {
                    // dialog chiqdi
                    Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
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
                    // The keypad starts from the gross weight already shown, so reopening the
                    // dialog edits the previous value.
                    txt_oyna_nomi.setText("Брутто (кг)");

                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                            edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".")
                    ));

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
                                // Commas are turned into points before the check, so a display
                                // that already shows a comma separator also blocks a second point.
                                if (!edt_raqam_miqdori.getText().toString().replace(" ", "")
                                        .replace(",", ".").contains(".")) {
                                    edt_raqam_miqdori.setText(
                                            Decimal_formatter.getDecimalFormattedString(
                                                    String.format("%s%s",
                                                            edt_raqam_miqdori.getText()
                                                                    .toString(), ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selected machine's getTara() value, "" counted as 0, is added to
                            // the screw's remaining amount to form the upper limit checked below.
                            String qoshimcha = tanlangan_band_stanok.getTara().replace(" ", "")
                                    .replace(",", ".");
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "")
                                    .replace(",", ".");
                            double tara = 0;
                            if (!bunker_tarasi.equals("")) {
                                try {
                                    tara = Double.parseDouble(
                                            bunker_tarasi.replace(" ", "")
                                                    .replace(",", ".")
                                                    .replaceAll("\\s+", "")
                                    );
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }

                            if (qoshimcha.equals("")) qoshimcha = "0";
                            double qoshim = 0;
                            try {
                                qoshim = Double.parseDouble(
                                        qoshimcha.replace(" ", "").replace(",", ".").replaceAll("\\s+", "")
                                );
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            if (stanok_qoldiq.equals("")) stanok_qoldiq = "0";
                            double qoldiq = 0;
                            try {
                                qoldiq = Double.parseDouble(
                                        stanok_qoldiq.replaceAll("\\s+", "")
                                                .replace(" ", "").replace(",", ".")
                                );
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }

                            double brak = 0;
                            // The reject weight already entered through the other keypad also
                            // lowers the remaining amount computed here; "" counts as 0.
                            String brak_kilo = txt_brak_kilo.getText().toString();
                            if (!brak_kilo.equals("")) {
                                try {
                                    brak = Double.parseDouble(
                                            brak_kilo
                                                    .replace(" ", "")
                                                    .replace(",", ".")
                                                    .replaceAll("\\s+", "")
                                    );
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            double soni = 0;
                            if (!soni_ra.equals("")) {
                                try {
                                    soni = Double.parseDouble(
                                            soni_ra.replace(" ", "")
                                                    .replace(",", ".")
                                                    .replaceAll("\\s+", "")
                                    );
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            // The net weight is the gross weight minus the bunker tare; for
                            // example, 60 - 15 = 45.
                            double jami = soni - tara;
                            // Rejects a net weight above the remaining amount plus the machine's
                            // getTara() value. For example, remaining 120, extra 0, gross 150 and
                            // tare 15 give 135 > 120, so the Snackbar shows and nothing is stored.
                            if (qoldiq + qoshim < jami) {
                                try {
                                    Snackbar.make(btn_0, "Киритилган шуруп миқдори станок қолдиғидан ортиқ!",
                                            Snackbar.LENGTH_SHORT).show();
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                                return;
                            }
                            // Also rejects a net weight of zero or less, such as an empty gross
                            // weight, or a gross weight of 10 with a tare of 15, which gives -5.
                            if (jami <= 0) {
                                try {
                                    Snackbar.make(btn_0, "Киритилган шуруп миқдори нотўғри! " +
                                            "Вазни = " + jami, Snackbar.LENGTH_SHORT).show();
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                                return;
                            }

                            // qolgan shurup = stanok qoldig'i - sof vazn - brak
                            double aa = qoldiq - jami - brak;
                            // Example: remaining 120, gross 60, tare 15 and reject 2 give net 45
                            // and remaining 120 - 45 - 2 = 73. The raw gross text, the net weight
                            // and the remaining amount are displayed, and umumiy_qoldiq is set
                            // only after all three labels are written.
                            try {
                                edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(
                                        formatter.format(jami).replace(" ", "").replace(",", ".")));
                                txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(
                                        formatter.format(aa).replace(" ", "").replace(",", ".")));
                                umumiy_qoldiq = aa;
                                dialog.dismiss();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Same backspace rule as the reject keypad: one character or less
                                // becomes "0".
                                String raqam = edt_raqam_miqdori.getText().toString()
                                        .replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                            raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception er) {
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
                    return;
                }
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator()) vibrator.vibrate(50);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_bunker_olish.startAnimation(animShake);
                    Snackbar.make(btn_ortga, "Илтимос бункер танланг!",
                            Snackbar.LENGTH_SHORT).show();
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three displayed strings are trimmed and passed to the save task as they
                // appear on screen.
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();

                // bunker_id starts as "" and is reset to "", so an empty bunker id passes this
                // null check. That case is stopped by the weight check below: within this class,
                // edt_shrup_soni gets text only from the gross-weight OK handler, which needs a
                // bunker.
                if (bunker_id == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос станок танланг!",
                                Snackbar.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    return;
                }

                // Every spelling of zero made only of zeros, points, commas and spaces, such as
                // "0.00", counts as a missing weight.
                if (shrup_soni.matches("[0., ]*")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!",
                                Snackbar.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    return;
                }

                // After the bunker and weight checks, the operator and the shift are checked in
                // that order. Each failed check vibrates, shakes the related control and returns
                // before anything is sent.
                if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос оператор танланг!",
                                Snackbar.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    return;
                }

                if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос смена танланг!",
                                Snackbar.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    return;
                }

                // Converts the checkbox into the "1"/"0" flag used both in the summary and as the
                // qaysi field of the record.
                if (check_tugadimi.isChecked()) {
                    sim_tugadimi = "1";
                } else {
                    sim_tugadimi = "0";
                }
                try {
                    // The plain summary goes into the record as malumot and, on success, into the
                    // local history row. The bunker remainder slot is always "0", which matches
                    // the "0" the bunker pick writes into its remainder label.
                    String jarayon = "Махсулот чиқариш";
                    String bolim = "Печ";
                    String malumot = String.format("Станок -> %s\n" +
                                    "Шруп -> %s\n" +
                                    "Қолдиқ -> %s\n" +
                                    "Бункер -> %s\n" +
                                    "Қолдиғи -> %s кг\n" +
                                    "Тараси -> %s кг\n" +
                                    "Вазни -> %s кг\n" +
                                    "Усадка -> %s\n" +
                                    "Смена -> %s\n" +
                                    "Оператор -> %s",
                            tanlangan_band_stanok.getNomi(),
                            tanlangan_shrup_nomi,
                            stanok_qoldiq,
                            bunker_nomi,
                            "0",
                            bunker_tarasi,
                            jami_hajm,
                            sim_tugadimi,
                            qaysi_smena,
                            tanlangan_operator_fio);
                    // The HTML summary uses "-&gt;" so the arrow renders in markup. Values are
                    // inserted without escaping.
                    String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br />" +
                                    "<strong>Шруп -&gt;</strong> %s<br />" +
                                    "<strong>Бункер -&gt;</strong> %s<br />" +
                                    "<strong>Вазни -&gt;</strong> %s кг<br />" +
                                    "<strong>Усадка -&gt;</strong> %s<br />" +
                                    "<strong>Смена -&gt;</strong> %s<br />" +
                                    "<strong>Оператор -&gt;</strong> %s</pre>",
                            tanlangan_band_stanok.getNomi(),
                            tanlangan_shrup_nomi,
                            bunker_nomi,
                            jami_hajm,
                            sim_tugadimi,
                            qaysi_smena,
                            tanlangan_operator_fio);
                    // The constructor takes a snapshot of the displayed totals, shift, flag,
                    // summary and reject weight. The ids, stanok_qoldiq and umumiy_qoldiq are read
                    // from the activity fields later, when doInBackground builds the record.
                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context,
                            jami_hajm, shrup_soni, qaysi_smena,
                            sim_tugadimi, malumot, brak_kilo);
                    // The task is given to Splash.Saqlash_dialog2 together with the section name,
                    // the user's name, the process label and the HTML summary; this handler does
                    // not execute it.
                    Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio,
                            jarayon, html_malumot);

                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

    }

    /**
     * Appends one character to the open keypad display, for example "12" + "3" -> "123". Spaces
     * are removed and commas turned into points after the join, so grouping or a locale separator
     * in the display does not end up inside the number.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            // A lone "0" is a placeholder: typing "5" gives "5", not "05".
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                    String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")
            ));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Fetches the machine list from the server and shows it in a searchable grid dialog. Picking a
     * machine sets tanlangan_band_stanok, and choosing a different machine clears everything
     * chosen after it.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {

        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        /**
         * Loop flag for the polling loop. It is written on the UI thread when the progress dialog
         * is cancelled and read on the background thread, hence volatile. Cancelling ends the
         * loop, and the task then returns "no".
         */
        volatile boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The old machine list is cleared before the request, so an existing grid does not
                // keep showing stale rows while the task runs.
                rezbastanok_list.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the newest progress message in the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl
                        + q_r_l_c.p_s + "?user_id="
                        + Splash.encodeUrlParam(user_id) + "&sorov_turi=4_6&sorov_izox=0";
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                // A null, empty, "no" or "no_c" reply means the request was not accepted; the loop
                // is skipped and the task returns "no".
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c")
                        && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        // Connectivity is checked before every poll, so losing the network ends
                        // the wait with "inter" instead of retrying forever.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String uurl = "";
                        try {
                            uurl = Splash.getBaseUrl() + q_r_l_c.gt_jvb
                                    + q_r_l_c.p_s + "?user_id="
                                    + Splash.encodeUrlParam(user_id) + "&sorov_id="
                                    + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        String javob = null;
                        try {
                            javob = Splash.downloadText(uurl);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        // A null, "no" or "no_c" answer waits 500 ms and polls again. "0" and "1"
                        // are status replies that update the progress text and repeat the loop at
                        // once, with no pause.
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                if (javob.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Any other answer is data: records separated by "^", fields
                                    // by "~". Records that are empty or "0" are skipped, and
                                    // records with fewer than three fields are ignored. Example:
                                    // "7~Line A~120^0" adds one machine (7, "Line A", "120").
                                    List<String> javoblar = Arrays.asList(javob.split("\\^"));
                                    if (javoblar.size() > 0) {
                                        for (int j = 0; j < javoblar.size(); j++) {
                                            String item = javoblar.get(j);
                                            try {
                                                if (!item.equals("") && !item.equals("0")) {
                                                    List<String> xulosa = Arrays.asList(item.split("~"));
                                                    if (xulosa.size() > 2) {
                                                        String Id = xulosa.get(0);
                                                        // Both kinds of quote are replaced by a backtick, so
                                                        // the names and values later placed in labels and in
                                                        // the saved summary contain no quotes.
                                                        String nomi = xulosa.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = xulosa.get(2).replace("'", "`").replace("\"", "`");
                                                        olingan_list.add(new Rezba_stanok_list(Id, nomi, qoldiq));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        // The first data answer ends the task with "ok", even if
                                        // every record in it was skipped, in which case the dialog
                                        // opens empty.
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Reached on a rejected request, on cancellation and on any exception escaping the
            // outer try.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed before the result is handled, on every outcome.
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    // The list is replaced only on "ok", on the UI thread, just before the adapter
                    // is created over it.
                    rezbastanok_list.clear();
                    rezbastanok_list.addAll(olingan_list);
                    Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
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

                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(context, R.layout.item_stanok_bosh, rezbastanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Rezba_stanok_list rezba_stanok_list = adapter.getItem(position);
                                    txt_stanok.setText(rezba_stanok_list.getNomi());
                                    // Choosing a different machine clears the screw, the bunker
                                    // and the gross weight chosen for the previous machine.
                                    if (tanlangan_band_stanok != null && !rezba_stanok_list.getId()
                                            .equals(tanlangan_band_stanok.getId())) {
                                        tanlangan_shrup_id = "";
                                        tanlangan_shrup_nomi = "";
                                        stanok_qoldiq = "";
                                        bunker_id = "";
                                        bunker_nomi = "";
                                        bunker_tarasi = "";
                                        txt_shrup.setText("");
                                        txt_stanok_qoldiq.setText("");
                                        txt_bunker.setText("");
                                        txt_bunker_qoldiq.setText("");
                                        txt_bunker_brutto.setText("");
                                        txt_bunker_tarasi.setText("");
                                        edt_shrup_soni.setText("");
                                        txt_jami_hajmi.setText("");
                                        txt_qolgan_shrup.setText("");
                                        umumiy_qoldiq = 0;
                                    }
                                    // The very first pick, while tanlangan_band_stanok is still
                                    // null, clears nothing. Picking the same machine again also
                                    // keeps the screw, bunker and weights.
                                    tanlangan_band_stanok = rezba_stanok_list;
                                    dialog.dismiss();
                                }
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
                    Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!",
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(btn_ortga, "Сервер билан алоқа паст!",
                            Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the screws for the selected machine with request type 4_4 and shows them in a
     * searchable list. Picking one sets the screw id, its name and stanok_qoldiq, the remaining
     * amount that limits the gross weight.
     */
    private class Shrup_olish extends AsyncTask<String, String, String> {

        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;

        Shrup_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                sim_lists.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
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
                // Reads tanlangan_band_stanok on the background thread. The screw button starts
                // this task only when a machine is picked; unlike user_id, the machine id is
                // appended without Splash.encodeUrlParam.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl
                        + q_r_l_c.p_s + "?user_id="
                        + Splash.encodeUrlParam(user_id) + "&sorov_turi=4_4&sorov_izox="
                        + tanlangan_band_stanok.getId();
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c")
                        && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            // Going offline during polling returns "inter", which onPostExecute
                            // reports as the internet message.
                            return "inter";
                        }
                        String uurl = "";
                        try {
                            uurl = Splash.getBaseUrl() + q_r_l_c.gt_jvb
                                    + q_r_l_c.p_s + "?user_id="
                                    + Splash.encodeUrlParam(user_id) + "&sorov_id="
                                    + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        String javob = null;
                        try {
                            javob = Splash.downloadText(uurl);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                if (javob.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> javoblar = Arrays.asList(javob.split("\\^"));
                                    if (javoblar.size() > 0) {
                                        for (int j = 0; j < javoblar.size(); j++) {
                                            String item = javoblar.get(j);
                                            try {
                                                if (!item.equals("") && !item.equals("0")) {
                                                    List<String> xulosa = Arrays.asList(item.split("~"));
                                                    if (xulosa.size() > 2) {
                                                        String Id = xulosa.get(0);
                                                        String nomi = xulosa.get(1).replace("'", "`").replace("\"", "`");
                                                        // The remaining amount keeps its quote characters,
                                                        // unlike the name, and an empty value becomes "0",
                                                        // so every screw row carries a number.
                                                        String qoldiq = xulosa.get(2);
                                                        if (qoldiq.equals("")) qoldiq = "0";
                                                        olingan_list.add(new Sim_list(Id, nomi, qoldiq));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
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
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Sim_list sim_list = adapter.getItem(position);
                                    txt_shrup.setText(sim_list.getNomi());
                                    // The label shows the remaining amount with a trailing space.
                                    // The field keeps a plain decimal, with commas turned into
                                    // points, for the OK handlers to parse.
                                    txt_stanok_qoldiq.setText(String.format("%s ",
                                            Decimal_formatter.getDecimalFormattedString(
                                                    sim_list.getQoldiq()
                                                            .replace(" ", "")
                                                            .replace(",", "."))));
                                    stanok_qoldiq = sim_list.getQoldiq()
                                            .replace(" ", "").replace(",", ".");
                                    tanlangan_shrup_id = sim_list.getId();
                                    tanlangan_shrup_nomi = sim_list.getNomi();
                                    dialog.dismiss();
                                }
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
                    Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!",
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(btn_ortga, "Сервер билан алоқа паст!",
                            Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches bunkers and shows them in a searchable grid. strings[0] chooses between the full
     * list and one bunker. Picking a row sets bunker_id, the bunker name and bunker_tarasi, which
     * unlocks the weight and reject keypads.
     */
    private class Bosh_bunker_olish extends AsyncTask<String, String, String> {

        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        double jami_kilo = 0;
        Context context;

        Bosh_bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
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
            } catch (Exception er) {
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
            // This local bunker_id hides the activity field of the same name. It comes from
            // strings[0], which Splash.Show_bunker_dialog supplies; with no argument, reading
            // strings[0] throws, the exception is passed to Splash.XATOLIK_YOZISH and the task
            // returns "no".
            String bunker_id = strings[0];
            try {
                String url;
                // "0" sends request type 4_5 with an empty sorov_izox. Any other value sends type
                // 4_5_1 with the encoded id.
                if (bunker_id.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl
                            + q_r_l_c.p_s + "?user_id="
                            + Splash.encodeUrlParam(user_id) + "&sorov_turi=4_5&sorov_izox=";
                } else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl
                            + q_r_l_c.p_s + "?user_id="
                            + Splash.encodeUrlParam(user_id) + "&sorov_turi=4_5_1&sorov_izox="
                            + Splash.encodeUrlParam(bunker_id);
                }
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c")
                        && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String uurl = "";
                        try {
                            uurl = Splash.getBaseUrl() + q_r_l_c.gt_jvb
                                    + q_r_l_c.p_s + "?user_id="
                                    + Splash.encodeUrlParam(user_id) + "&sorov_id="
                                    + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        String javob = null;
                        try {
                            javob = Splash.downloadText(uurl);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                if (javob.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> javoblar = Arrays.asList(javob.split("\\^"));
                                    if (javoblar.size() > 0) {
                                        for (int j = 0; j < javoblar.size(); j++) {
                                            String item = javoblar.get(j);
                                            try {
                                                if (!item.equals("") && !item.equals("0")) {
                                                    List<String> xulosa = Arrays.asList(item.split("~"));
                                                    if (xulosa.size() > 2) {
                                                        String Id = xulosa.get(0);
                                                        String nomi = xulosa.get(1).replace("'", "`").replace("\"", "`");
                                                        String tarasi = xulosa.get(2).replace("'", "`").replace("\"", "`");
                                                        // The third field is stored as the bunker's tare,
                                                        // which both keypad OK handlers subtract from the
                                                        // gross weight.
                                                        olingan_list.add(new Rezba_stanok_list(Id, nomi, tarasi));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    bosh_bunker_list.clear();
                    bosh_bunker_list.addAll(olingan_list);
                    Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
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

                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context,
                            R.layout.item_bunker_bosh, bosh_bunker_list);
                    gridView.setAdapter(adapter);
                    TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);
                    // The dialog header shows jami_kilo, passed through the "#.###" formatter.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг",
                            Decimal_formatter.getDecimalFormattedString(
                                    "" + formatter.format(jami_kilo))));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Rezba_stanok_list rezba_stanok_list = adapter.getItem(position);
                                    txt_bunker.setText(rezba_stanok_list.getNomi());
                                    // The bunker remainder label is set to "0". The brutto and
                                    // tare labels both show the row's getTara() value.
                                    txt_bunker_qoldiq.setText("0");
                                    txt_bunker_brutto.setText(String.format("%s ",
                                            Decimal_formatter.getDecimalFormattedString(
                                                    rezba_stanok_list
                                                            .getTara()
                                                            .replace(" ", "")
                                                            .replace(",", "."))));

                                    txt_bunker_tarasi.setText(rezba_stanok_list.getTara());
                                    // These three fields are what the keypads and the save task
                                    // read. They are written only here and cleared only when the
                                    // machine changes.
                                    bunker_id = rezba_stanok_list.getId();
                                    bunker_nomi = rezba_stanok_list.getNomi();
                                    bunker_tarasi = rezba_stanok_list.getTara();
                                    dialog.dismiss();
                                }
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
                    Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!",
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(btn_ortga, "Сервер билан алоқа паст!",
                            Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Posts the finished record to the server. On success, it stores the returned value as the
     * history time, adds a local history row, shows a toast and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Махсулот чиқариш", bolim = "Печ", malumot = "", qaysi = "",
                doc_vaqti = "", smena = "", miqdor = "", jami_vazn = "",
                brak_kilo = "";
        Context context;

        /**
         * Maps the caller's snapshot onto the fields: jami_hajm becomes jami_vazn, shrup_soni
         * becomes miqdor, qaysi_smena becomes smena and the finished flag becomes qaysi.
         */
        Saqlash_jonat(Context context, String jami_hajm, String shrup_soni,
                      String qaysi_smena, String tugadimi, String malumot, String brak_kilo) {
            this.context = context;
            jami_vazn = jami_hajm;
            miqdor = shrup_soni;
            smena = qaysi_smena;
            qaysi = tugadimi;
            this.malumot = malumot;
            this.brak_kilo = brak_kilo;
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Record format: "44_3^" followed by twelve values joined with "|": user, machine,
                // screw, screw remainder, bunker, gross, operator, net, shift, reject, finished
                // flag and computed remainder. The values are joined without escaping, so a "|"
                // inside any value would shift the positions that follow.
                String sorov = "44_3^" + user_id + "|" + tanlangan_band_stanok.getId()
                        + "|" + tanlangan_shrup_id + "|" + stanok_qoldiq + "|"
                        + bunker_id + "|" + miqdor + "|" + tanlangan_operator_id
                        + "|" + jami_vazn + "|" + smena + "|" + brak_kilo
                        + "|" + qaysi + "|" + umumiy_qoldiq;
                try {
                    String addr = Splash.getBaseUrl() + q_r_l_c.in_doc2
                            + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(addr);
                    // The form is URL-encoded as UTF-8, so Cyrillic text in the summary and in the
                    // user's name reaches the server intact.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    // BasicResponseHandler returns the body only for status codes below 300. Any
                    // other status throws an exception, which the catch below passes to
                    // Splash.XATOLIK_YOZISH before the task returns "no".
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response;
                    try {
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        // The connection manager is shut down in finally, so it is released
                        // whether the request succeeds or throws.
                        httpclient.getConnectionManager().shutdown();
                    }
                    // Any reply other than null, "", "no" or "no_c" counts as success. The reply
                    // text becomes doc_vaqti, which is used as the time of the local history row.
                    if (response != null && !response.equals("") && !response.equals("no_c")
                            && !response.equals("no")) {
                        doc_vaqti = response;
                        return "ok";
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed before the outcome is shown, whatever the result.
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The values go in through "?" placeholders in the order user id, name,
                    // section, process, summary, time; Id is NULL.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) " +
                            "VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed history insert is passed to Splash.XATOLIK_YOZISH and does not
                        // stop the toast or the closing of the screen.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon,
                                malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    Splash.Mal_uzish();
                    // The toast uses the application context, so it stays visible after finish()
                    // closes this activity.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!",
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(btn_ortga, "Сервер билан алоқа паст!",
                            Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
