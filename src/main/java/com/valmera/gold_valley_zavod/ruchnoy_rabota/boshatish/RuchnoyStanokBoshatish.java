/*
 * Collects the data for one "Станок бўшатиш" record in the "Ручная сборка" section and posts it to
 * the server: a machine, a screw with its remainder, a sleeve and/or nut with weight and reject
 * weight, an operator, a shift and a finished flag. Machine, screw, sleeve and nut lists come from
 * background tasks that send a request, poll for its answer and then open a pick dialog; the
 * operator list comes from the local database. Each pick is stored in an activity field, and the
 * save checks and Saqlash_jonat read those fields. A machine must be picked before the screw list
 * is requested, and a screw before any weight dialog opens; user_id and user_fio are loaded in
 * onResume.
 */
package com.valmera.gold_valley_zavod.ruchnoy_rabota.boshatish;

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

/**
 * The pick dialogs, keypad listeners and background tasks below are inner classes or anonymous
 * listeners. They share state by reading and writing the fields declared here, so a change to one
 * of them is seen by FarqHisoblash, by the save checks and by Saqlash_jonat without being passed
 * along.
 */
public class RuchnoyStanokBoshatish extends AppCompatActivity {

    /**
     * Gets the first look at every touch in dispatchTouchEvent. It is created in onCreate, and
     * dispatchTouchEvent uses it without a null check.
     */
    private SwipeBackController swipeBackController;
    ImageView btn_ortga;
    CardView btn_stanok, btn_shrup, btn_vtulka,btn_gayka;
    DecimalFormat formatter;
    FButton btn_saqlash;
    /**
     * edt_raqam_miqdori is declared as a TextView, but each weight dialog stores its own EditText
     * here when it opens. Toldirish and all keypad buttons write through this field, so they act
     * on the field of the dialog opened most recently.
     */
    TextView txt_shrup, txt_stanok_qoldiq, txt_stanok, txt_vtulka, txt_gayka, txt_vtulka_kilo, txt_gayka_kilo, txt_orasidagi_farq, edt_raqam_miqdori,txt_vtulka_brak_kilo,txt_gayka_brak_kilo,txt_operator;
    CheckBox check_tugadimi;
    LinearLayout btn_smena,btn_smena_1,btn_smena_2,btn_smena_3;
    CardView btn_operator;
    Activity shu_context;
    /**
     * An empty string means no operator has been picked, and the save handler tests for exactly
     * "". The id and the fio are set together from the same list row: the id goes into the request
     * and the fio into the readable summary.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    /**
     * Backs the machine grid's adapter. Stanok_olish clears it when it starts and refills it from
     * its own olingan_list only on an "ok" result, so after a failed fetch the list stays empty.
     */
    final ArrayList<Rezba_band_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Backs the screw list dialog. It follows the same pattern as stanok_list: Shrup_olish clears
     * it before the request and copies the fetched rows in only on success.
     */
    final ArrayList<Sim_list> shrup_list = new ArrayList<>();
    /**
     * Shared by Vtulka_olish and Gayka_olish. Both clear it when they start and replace its
     * contents on success, so it holds whichever of the two lists was fetched last.
     */
    final ArrayList<Sim_list> sim_lists = new ArrayList<>();
    /**
     * Null until a machine row is clicked. Shrup_olish sends this machine's id as sorov_izox, and
     * the save handler stops while it is null, so it has to be chosen first.
     */
    Rezba_band_stanok_list tanlangan_band_stanok = null;
    /**
     * Null until a screw row is clicked. Each of the four weight label listeners checks it, and
     * while it is null the tap only shakes the screw card instead of opening the keypad. Its id
     * and remainder go into the saved request.
     */
    Sim_list tanlangan_shrup = null;
    /**
     * Remainder text of the chosen screw, copied at pick time. FarqHisoblash parses it after
     * removing whitespace and turning a comma into a point. While it is still empty the parse
     * throws, the error is logged and the remainder counts as 0.
     */
    String stanok_qoldiq = "";
    /**
     * Set only at save time from check_tugadimi: "1" when ticked, "0" otherwise. Saqlash_jonat
     * reads this field on its background thread when it builds the request.
     */
    String sim_tugadimi = "";
    /**
     * Empty until one of the three shift buttons is tapped, which sets "1", "2" or "3". The save
     * handler checks it last, so an empty shift blocks saving only after every earlier check has
     * passed.
     */
    String qaysi_smena = "";
    /**
     * Id and name of the picked sleeve, empty when none is picked. Together with
     * tanlangan_gayka_id they enforce the rule that at least one of sleeve or nut must be picked
     * before saving.
     */
    String tanlangan_vtulka_id = "";
    String tanlangan_vtulka_nomi = "";
    String tanlangan_gayka_id = "";
    String tanlangan_gayka_nomi = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The swipe controller sees each event first. When processEvent returns true the event
        // counts as consumed and no view of the activity receives it; otherwise normal dispatch
        // runs.
        if (!swipeBackController.processEvent(event)) {
            return super.dispatchTouchEvent(event);
        } else {
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. Every view reference is looked up
        // once here and kept in fields for the listeners and tasks.
        setContentView(R.layout.activity_ruchnoy_stanok_boshatish);

        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        // The pattern "#.###" keeps at most three fraction digits, drops trailing zeros and has no
        // grouping: 2.34567 becomes 2.346 and 3.0 becomes 3. The decimal separator follows the
        // device locale, which is why its output goes through replace(",", ".") wherever it is
        // used.
        formatter = new DecimalFormat("#.###");

        btn_ortga =  findViewById(R.id.btn_ortga);
        btn_stanok =  findViewById(R.id.btn_stanok);
        btn_saqlash =  findViewById(R.id.btn_saqlash);
        btn_shrup =  findViewById(R.id.btn_shrup);
        btn_smena =  findViewById(R.id.btn_smena);
        txt_shrup =  findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq =  findViewById(R.id.txt_stanok_qoldiq);
        txt_stanok =  findViewById(R.id.txt_stanok);
        btn_vtulka =  findViewById(R.id.btn_vtulka);
        btn_gayka =  findViewById(R.id.btn_gayka);
        txt_vtulka_brak_kilo =  findViewById(R.id.txt_vtulka_brak_kilo);
        txt_gayka_brak_kilo =  findViewById(R.id.txt_gayka_brak_kilo);
        txt_gayka =  findViewById(R.id.txt_gayka);
        txt_vtulka =  findViewById(R.id.txt_vtulka);
        txt_vtulka_kilo =  findViewById(R.id.txt_vtulka_kilo);
        txt_gayka_kilo =  findViewById(R.id.txt_gayka_kilo);
        txt_orasidagi_farq =  findViewById(R.id.txt_orasidagi_farq);
        check_tugadimi =  findViewById(R.id.check_tugadimi);
        // Only the background changes here. The checked state is read when saving and turned into
        // sim_tugadimi.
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
        btn_smena_1 =  findViewById(R.id.btn_smena_1);
        btn_smena_2 =  findViewById(R.id.btn_smena_2);
        btn_smena_3 =  findViewById(R.id.btn_smena_3);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_operator=findViewById(R.id.btn_operator);
        txt_operator=findViewById(R.id.txt_operator);
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Operator picker. It is built fresh on every tap, so the list is read from the
                // local database each time. The back button and the system back key close it; a
                // touch outside does not.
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
                // This list belongs to this dialog only. The adapter holds a reference to it, so
                // rows added after setAdapter appear once notifyDataSetChanged runs below.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

                // Press_royh_adapter wraps the id and name pairs. Its getFilter is what the search
                // field below drives.
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // Reads operators from the local table Splash.tb_operator. The liniya_id value is
                // fixed in the query, so the list does not depend on any other pick on this
                // screen.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '8'";
                // Splash.Mal_ulanish is called before the query through Splash.databaseHelper, and
                // Splash.Mal_uzish after the cursor is closed. The save path uses the same pair
                // around its history insert.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // With a null or empty cursor nothing is added and the dialog opens with an empty
                // list. moveToFirst is needed before the first getString; the do-while then reads
                // column 0 as the id and column 1 as the name for each row.
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));

                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();
                // Rows are added after setAdapter, so the adapter is told that the data changed
                // before the dialog is shown.
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a click when the adapter has no rows. A pick copies both
                        // id and name into the activity fields, shows the name and closes the
                        // dialog.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });
                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter on key-down only hides the keyboard and consumes the key. Any other key,
                // and the key-up, is left to default handling, so typing is unaffected.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() != KeyEvent.ACTION_DOWN)
                            return false;
                        if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
                        Splash.hideKeyboard(shu_context);
                        return true;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filtering is skipped while the last typed character is a space, and the
                        // query is trimmed. Typing "ab " keeps the current results, and "ab c"
                        // then filters with "ab c". Clearing the field filters with "" again.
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
        txt_vtulka_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // All four weight dialogs require a screw. Without one, the tap gives a 50 ms
                // vibration, shakes the screw card and shows a snackbar anchored on the back
                // button. The two parts have separate try blocks, so a vibrator failure still lets
                // the hint show.
                if (tanlangan_shrup == null  ) {
                    try {
                        Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v_.hasVibrator()) { // Vibrator availability checking
                            v_.vibrate(50);
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    // Keypad dialog for the sleeve weight. A new dialog and new listeners are made
                    // on each tap, and edt_raqam_miqdori is pointed at this dialog's field, so
                    // digits from Toldirish land here.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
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
                    final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                    final Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Втулка вазни (кг)");
                    // Starts from the label's current text with spaces removed and a comma turned
                    // into a point, so reopening the dialog shows the last confirmed value for
                    // further editing.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_vtulka_kilo.getText().toString().replace(" ", "").replace(",", ".")));


                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Each digit button goes through Toldirish, which appends the
                                // digit or replaces a lone "0". The ten buttons differ only in the
                                // digit they pass.
                                Toldirish("0");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("1");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("2");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("3");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("4");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("5");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("6");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("7");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("8");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("9");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A point is appended only when the field has none, so a second
                                // tap does nothing: "12" becomes "12." and "12.5" stays as it is.
                                if (!edt_raqam_miqdori.getText().toString().contains("."))
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Reads the typed value with spaces removed and a comma turned
                                // into a point. An empty field counts as "0".
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) soni_ra = "0";
                                double bbrak = 0;
                                try {
                                    // If parsing fails, for example on a lone ".", the error is
                                    // logged and bbrak keeps 0, so the label is set to "0" rather
                                    // than keeping its old value.
                                    bbrak = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                // The round trip through formatter caps the value at three
                                // fraction digits before it reaches the label: typing 1.23456
                                // stores 1.235. This label text is what FarqHisoblash, the save
                                // checks and Saqlash_jonat read later.
                                txt_vtulka_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).replace(" ", "").replace(",", ".")));
                                // The sleeve weight is part of the sum, so the sum is recomputed
                                // right after the label changes and before the dialog closes.
                                FarqHisoblash();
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
                                // Backspace removes the last character. At one character or less
                                // the field resets to "0" instead of going empty: "12.5" becomes
                                // "12." and "7" becomes "0".
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, (raqam.length() - 1))));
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
        // Nut weight dialog. It follows the same keypad flow as the sleeve one but reads from and
        // writes to txt_gayka_kilo. Its confirm also calls FarqHisoblash, because the nut weight
        // is part of that sum.
        txt_gayka_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (tanlangan_shrup == null  ) {
                    try {
                        Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v_.hasVibrator()) { // Vibrator availability checking
                            v_.vibrate(50);
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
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
                    final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                    final Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Гайка вазни (кг)");
                    // Prefilled from the nut weight label, so the user edits the stored value
                    // rather than starting from zero.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_gayka_kilo.getText().toString().replace(" ", "").replace(",", ".")));


                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("0");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("1");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("2");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("3");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("4");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("5");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("6");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("7");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("8");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("9");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The point check uses the raw field text, so it also sees a point
                                // that the prefill put there.
                                if (!edt_raqam_miqdori.getText().toString().contains("."))
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Confirm path for the nut weight: an empty field becomes 0, and
                                // an unparsable value is logged and stored as 0.
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) soni_ra = "0";
                                double bbrak = 0;
                                try {
                                    bbrak = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                // Writes the rounded nut weight. FarqHisoblash runs afterwards, so
                                // the shown sum includes the new value.
                                txt_gayka_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).replace(" ", "").replace(",", ".")));
                                FarqHisoblash();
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
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, (raqam.length() - 1))));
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
        // Reject sleeve weight dialog. It uses the same keypad and the same screw check, but its
        // confirm does not call FarqHisoblash, so this weight does not change the shown sum; it
        // only goes into the saved record.
        txt_vtulka_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (tanlangan_shrup == null  ) {
                    try {
                        Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v_.hasVibrator()) { // Vibrator availability checking
                            v_.vibrate(50);
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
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
                    final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                    final Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брак втулка вазни (кг)");
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_vtulka_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));


                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("0");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("1");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("2");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("3");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("4");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("5");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("6");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("7");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("8");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("9");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    // Decimal point for the reject sleeve weight. The field holds at most one
                    // point because a second tap is ignored.
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!edt_raqam_miqdori.getText().toString().contains("."))
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) soni_ra = "0";
                                double bbrak = 0;
                                try {
                                    bbrak = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                // Only the reject label changes here; txt_orasidagi_farq keeps its
                                // value.
                                txt_vtulka_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).replace(" ", "").replace(",", ".")));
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
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, (raqam.length() - 1))));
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
        // Reject nut weight dialog, built like the reject sleeve one. It needs a screw, writes to
        // txt_gayka_brak_kilo and leaves the sum alone.
        txt_gayka_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (tanlangan_shrup == null  ) {
                    try {
                        Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v_.hasVibrator()) { // Vibrator availability checking
                            v_.vibrate(50);
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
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
                    final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                    final Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брак гайка вазни (кг)");
                    // Prefilled from the reject nut label with spaces removed and a decimal comma
                    // turned into a point.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_gayka_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));


                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("0");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("1");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("2");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("3");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("4");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("5");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("6");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("7");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("8");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Toldirish("9");
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!edt_raqam_miqdori.getText().toString().contains("."))
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // An empty reject nut field is stored as 0, and a lone point fails
                                // parsing and also becomes 0.
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) soni_ra = "0";
                                double bbrak = 0;
                                try {
                                    bbrak = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                // Rounded through formatter like the other weights, so at most
                                // three fraction digits reach the label and the request.
                                txt_gayka_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).replace(" ", "").replace(",", ".")));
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
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, (raqam.length() - 1))));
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
        // The three shift buttons act as a radio group. Each tap highlights its own background,
        // resets the other two and sets qaysi_smena to its own number.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena="1";
            }
        });btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena="2";
            }
        });btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qaysi_smena="3";
            }
        });
        // Machine list fetch. A new task is created per tap because an AsyncTask instance can be
        // executed only once.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // On API 11 and above the task goes to THREAD_POOL_EXECUTOR, so it runs in
                    // parallel instead of queuing behind other AsyncTasks on the default serial
                    // executor.
                    if (Build.VERSION.SDK_INT >= 11)
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else stanok_olish.execute();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Screw list fetch. The request includes tanlangan_band_stanok's id, so a machine has to
        // be picked before this tap.
        btn_shrup.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Shrup_olish stanok_olish = new Shrup_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11)
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else stanok_olish.execute();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Sleeve list fetch. It fills sim_lists, which the nut fetch also uses.
        btn_vtulka.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Vtulka_olish sim_olish = new Vtulka_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11)
                        sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else sim_olish.execute();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Nut list fetch into the same sim_lists as the sleeve fetch.
        btn_gayka.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Gayka_olish sim_olish = new Gayka_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11)
                        sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else sim_olish.execute();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Checks run in a fixed order and stop at the first failure: machine, operator, sleeve or
        // nut pick, non-zero weight, shift. Each failure shakes the card the user has to fix. Only
        // when all pass are the summaries built and handed on.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null ) {
                    try {
                        Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v_.hasVibrator()) { // Vibrator availability checking
                            v_.vibrate(50);
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }  else if(tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v_.hasVibrator()) { // Vibrator availability checking
                            v_.vibrate(50);
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if ( tanlangan_gayka_id.equals("") && tanlangan_vtulka_id.equals("") ){
                    try {
                        Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v_.hasVibrator()) { // Vibrator availability checking
                            v_.vibrate(50);
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_gayka.startAnimation(animShake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос гайка ёки втулка танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }  else {
                    // Weights are read trimmed for the zero check and for the summary.
                    // Saqlash_jonat reads the same labels again, untrimmed, in its constructor.
                    String vtulka = txt_vtulka_kilo.getText().toString().trim();
                    String gayka = txt_gayka_kilo.getText().toString().trim();
                    // Zero is detected by comparing text: any spelling made only of zeros, points,
                    // commas and spaces counts. Both weights must be zero for saving to be blocked.
                    if (vtulka.matches("[0., ]*") && gayka.matches("[0., ]*")) {
                        try {
                            Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (v_.hasVibrator()) { // Vibrator availability checking
                                v_.vibrate(50);
                            }

                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        try {
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            txt_vtulka_kilo.startAnimation(animShake);
                            Snackbar snackbar = Snackbar
                                    .make(btn_ortga, "Илтимос втулка ёки гайка миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    } else {
                        // The shift is checked last; an empty qaysi_smena shakes the shift row.
                        if(qaysi_smena.equals("")){
                            try {
                                Vibrator v_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (v_.hasVibrator()) { // Vibrator availability checking
                                    v_.vibrate(50);
                                }

                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            try {
                                Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_smena.startAnimation(animShake);
                                Snackbar snackbar = Snackbar
                                        .make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }else {
                            if (check_tugadimi.isChecked()) sim_tugadimi = "1";
                            else sim_tugadimi = "0";
                            // Reject weights are not validated, so any value, including 0, is
                            // accepted.
                            String vtulka_brak = txt_vtulka_brak_kilo.getText().toString().trim();
                            String gayka_brak = txt_gayka_brak_kilo.getText().toString().trim();

                            try {

                                // izox is the text of the sum shown by FarqHisoblash, so it
                                // reflects the last recompute; it is not recalculated here.
                                String izox = txt_orasidagi_farq.getText().toString().trim();
                                String jarayon = "Станок бўшатиш";
                                String bolim = "Ручная сборка";
                                // Plain-text summary of twelve values, with
                                // tanlangan_shrup.getQoldiq() supplying the remainder shown in kg.
                                // The sleeve or nut name is empty when that part was not picked.
                                String malumot = String.format("Станок -> %s\nШруп -> %s\nСтанок қолдиғи -> %s кг\nВтулка -> %s\nВазни -> %s\nБрак втулка -> %s кг\nГайка -> %s\nВазни -> %s\nБрак гайка -> %s кг\nСмена -> %s\nОператор -> %s\nФарқи -> %s", tanlangan_band_stanok.getStanok_nomi(), tanlangan_shrup.getNomi(), tanlangan_shrup.getQoldiq(), tanlangan_vtulka_nomi, vtulka, vtulka_brak, tanlangan_gayka_nomi, gayka, gayka_brak, qaysi_smena,tanlangan_operator_fio ,izox);
                                // HTML version of the same twelve values, in the same order. "->"
                                // is written as "-&gt;" inside <pre> so it shows literally; any
                                // change to the arguments must be made in both format calls.
                                String html_malumot =String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Станок қолдиғи -&gt;</strong> %s кг<br /><strong>Втулка -&gt;</strong> %s<br /><strong>Вазни -&gt;</strong> %s<br /><strong>Брак втулка -&gt;</strong> %s кг<br /><strong><strong>Гайка -&gt;</strong> %s<br /><strong>Вазни -&gt;</strong> %s<br /><strong>Брак гайка -&gt;</strong> %s кг<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Фарқи -&gt;</strong> %s</pre>", tanlangan_band_stanok.getStanok_nomi(), tanlangan_shrup.getNomi(), tanlangan_shrup.getQoldiq(), tanlangan_vtulka_nomi, vtulka, vtulka_brak, tanlangan_gayka_nomi, gayka, gayka_brak, qaysi_smena,tanlangan_operator_fio, izox);
                                // The task receives the shift, izox and the plain summary as
                                // arguments and reads the four weight labels when it is
                                // constructed. Ids are read later from the activity fields on its
                                // background thread.
                                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, izox, malumot);
                                // Splash.Saqlash_dialog2 receives the unstarted task together with
                                // the section, user name, process name and HTML summary. Nothing
                                // in this handler starts the task itself.
                                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    }
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------- Farqni hisoblash
    public void FarqHisoblash() {
        // Adds the screw remainder, the sleeve weight and the nut weight and shows the total in
        // txt_orasidagi_farq. Each term is parsed in its own try block, so a bad or empty value
        // counts as 0 without losing the others. Example: remainder "10,5", sleeve "2" and nut
        // "1.25" give 10.5 + 2 + 1.25 = 13.75, shown as "13.75".
        double qoldiq = 0, vtulka = 0, gayka = 0;

        try {
            // The remainder text comes from the chosen screw, with whitespace removed and a
            // decimal comma accepted. An empty string throws here and leaves the remainder at 0.
            qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
        try {
            String vtulkaw = txt_vtulka_kilo.getText().toString();
            // An empty label skips parsing and keeps 0 without logging; only non-empty text that
            // fails to parse is logged.
            if (vtulkaw != null && !vtulkaw.equals("")) {
                vtulka = Double.parseDouble(vtulkaw.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
            }
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
        try {
            String gaykaw = txt_gayka_kilo.getText().toString();
            if (gaykaw != null && !gaykaw.equals("")) {
                gayka = Double.parseDouble(gaykaw.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
            }
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
        // Like the weight labels, this result is passed through replace(",", "."), and this text
        // is what gets saved as izox.
        txt_orasidagi_farq.setText(formatter.format(qoldiq +vtulka+gayka).replace(",", "."));
    }

    //---------------------------------------------------------------------------------------- Рақам қўшиш
    private void Toldirish(String raqam) {
        // Appends one digit to the current dialog's field. A field showing just "0" is treated as
        // empty, so "0" then 7 gives "7" rather than "07", while "12" then 3 gives "123". The
        // result has spaces stripped and commas turned into points, then goes through
        // Decimal_formatter.getDecimalFormattedString before it is shown.
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Filled from shared preferences in onResume. Every list request and the save send user_id,
     * and the save also sends user_fio. Both stay empty until the first onResume.
     */
    String user_id = "", user_fio = "";



    //======================================================================================== Станокларни олиш
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Fetches the machine list in two steps. One call returns a request id, then the answer is
         * polled until it arrives, the device goes offline or the progress dialog is cancelled.
         * Rows are collected in olingan_list on the worker thread and copied into stanok_list only
         * in onPostExecute, on the UI thread.
         */
        final ArrayList<Rezba_band_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        /**
         * Written by the cancel listener on the UI thread and read by the polling loop on the
         * worker thread; volatile makes the cancel visible to the loop. After a cancel the loop
         * ends and the task returns "no".
         */
        volatile boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared list is emptied before the request, so an earlier machine list is
                // gone even if this fetch fails.
                stanok_list.clear();
                tugadi = true;
                // Cancelling the progress dialog sets tugadi false, which ends the polling loop at
                // its next check.
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...",true);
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
            // Shows the status text published from doInBackground; each publishProgress call
            // passes one string.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // First step: the request type code and an empty sorov_izox are sent with the
                // encoded user id, and the downloaded text is taken as the request id.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=12_3&sorov_izox=";
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // An empty reply, "no", "no_c" or a failed download skips polling, and the task
                // returns "no".
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // Polling loop. An answer of "no" or "no_c", or a failed download, waits 500
                    // ms before the next try. "0" or "1" only updates the status text. Any other
                    // answer is parsed as the list and ends the task with "ok".
                    while (tugadi) {
                        // Connectivity is checked on every pass, so losing the network during
                        // polling ends the task with "inter" and shows the internet snackbar.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String url_ = "";
                        try {
                            url_ = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String javob = "";
                        try {
                            javob = Splash.downloadText(url_);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                            javob = null;
                        }
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                if (javob.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Rows are separated by ^ and fields by ~. For "5~A^7~B" two
                                    // machines are added, (5, A) and (7, B). Empty rows, rows
                                    // equal to "0" and rows with fewer than two fields are
                                    // skipped. A bad row is logged and the remaining rows still
                                    // load.
                                    List<String> v_list = Arrays.asList(javob.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob2 = Arrays.asList(qiy.split("~"));
                                                    if (javob2.size() > 1) {

                                                        String stanok_id = javob2.get(0);
                                                        // Any ' or " in a name is replaced with a backtick,
                                                        // so the names shown and later put into the
                                                        // summaries carry no quote characters.
                                                        String stanok_nomi = javob2.get(1).replace("'", "`").replace("\"", "`");
                                                        // Only the id and the name are filled; the other
                                                        // nine constructor arguments are empty strings.
                                                        olingan_list.add(new Rezba_band_stanok_list(stanok_id, stanok_nomi, "", "", "", "", "","", "", "", ""));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // Returns "ok" even when every row was skipped, which then
                                        // opens the pick grid with an empty list.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Javob kelgan bo'lsa kutmasdan qayta so'raladi
                            continue;
                        }
                        // The sleep runs only on the no-answer path. An InterruptedException from
                        // it is caught by the outer handler and ends the task with "no".
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when the first reply is unusable, when polling is cancelled, or when an
            // exception escapes the inner blocks.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissed before the result is examined, so the spinner closes whatever the
                // outcome.
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // Only "ok" replaces stanok_list with the fetched rows and opens the machine grid.
                // The grid's search field is wired like the operator picker's.
                if (result.equals("ok")) {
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
                    // The adapter is bound to stanok_list itself, so the grid shows the rows just
                    // copied in.
                    final Rezba_band_stanok_adapter adapter = new Rezba_band_stanok_adapter(context, R.layout.item_stanok_bosh, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_band_stanok_list list = adapter.getItem(position);
                                txt_stanok.setText(list.getStanok_nomi());
                                // Stores the whole row. Its id is what the screw fetch and the
                                // save request use, and its name goes into both summaries.
                                tanlangan_band_stanok = list;
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if(event.getAction() != KeyEvent.ACTION_DOWN) return false;
                            if(keyCode != KeyEvent.KEYCODE_ENTER) return false;
                            Splash.hideKeyboard(context);
                            return true;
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
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    // Covers "no": an unusable first reply, cancelled polling or an exception.
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    //======================================================================================== Шрупни олиш
    private class Shrup_olish extends AsyncTask<String, String, String> {
        /**
         * Same request-then-poll flow as Stanok_olish, but for screws. Each row also carries a
         * remainder as its third field.
         */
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
                Splash.XATOLIK_YOZISH(e,context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Status line on the progress dialog, with the same texts as the machine fetch.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The chosen machine's id is sent as sorov_izox, and tanlangan_band_stanok is read
                // here on the worker thread.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=12_5_2&sorov_izox=" + tanlangan_band_stanok.getStanok_id();
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // Polling starts only with a usable request id; otherwise "no" is returned
                // straight away.
                if (sorov_id != null && !sorov_id.equals("") &&  !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi=false;
                            return "inter";
                        }
                        String url_ = "";
                        try {
                            url_ = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String javob = "";
                        try {
                            javob = Splash.downloadText(url_);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                            javob = null;
                        }
                        // Answers "0" and "1" are status only, so an answer equal to "0" is never
                        // parsed as a list.
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                if (javob.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else  if (javob.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> v_list = Arrays.asList(javob.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob2 = Arrays.asList(qiy.split("~"));
                                                    // Screw rows need at least three fields: id, name
                                                    // and remainder. "3~M6~12,5" gives id 3, name M6 and
                                                    // remainder "12,5". The remainder is kept as text,
                                                    // even when empty, and FarqHisoblash parses it
                                                    // later.
                                                    if (javob2.size() > 2) {
                                                        String shrup_id = javob2.get(0);
                                                        String shrup_nomi = javob2.get(1).replace("'", "`").replace("\"", "`");
                                                        String shrup_qoldiq = javob2.get(2);
                                                        olingan_list.add(new Sim_list(shrup_id, shrup_nomi, shrup_qoldiq));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        return "ok";
                                    } else tugadi = false;
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Javob kelgan bo'lsa kutmasdan qayta so'raladi
                            continue;
                        }
                        Thread.sleep(500);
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
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // Only "ok" swaps in the screw rows and opens the list. A failure leaves
                // shrup_list empty, because onPreExecute cleared it.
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
                    // Sim_adapter is built over shrup_list, the field that was just refilled.
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, shrup_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = adapter.getItem(position);
                                txt_shrup.setText(list.getNomi());
                                // Picking a screw sets tanlangan_shrup, copies its remainder into
                                // stanok_qoldiq, shows it and recomputes the sum. Setting
                                // tanlangan_shrup is what unlocks the weight dialogs.
                                tanlangan_shrup = list;
                              stanok_qoldiq =list.getQoldiq();
                                txt_stanok_qoldiq.setText(String.format("%s",stanok_qoldiq));
                                FarqHisoblash();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if(event.getAction() != KeyEvent.ACTION_DOWN) return false;
                            if(keyCode != KeyEvent.KEYCODE_ENTER) return false;
                            Splash.hideKeyboard(context);
                            return true;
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    //---------------------------------------------------------------------------------------- Втулка олиш
    private class Vtulka_olish extends AsyncTask<String, String, String> {
        /**
         * Sleeve list fetch using the shared sim_lists. Rows have an id, a name and a remainder
         * that defaults to "0".
         */
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
       Context context;

        Vtulka_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Clears the list shared with Gayka_olish, so starting this fetch also empties any
                // nut list loaded earlier.
                sim_lists.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...",true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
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
                // Sends its own request type code with an empty sorov_izox; nothing from the
                // current picks is included.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=12_4_1&sorov_izox=";
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi=false;
                            return "inter";
                        }
                        String url_ = "";
                        try {
                            url_ =Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String javob = "";
                        try {
                            javob = Splash.downloadText(url_);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                            javob = null;
                        }
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                if (javob.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> v_list = Arrays.asList(javob.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob2 = Arrays.asList(qiy.split("~"));
                                                    if (javob2.size() > 2) {
                                                        String id = javob2.get(0);
                                                        String nomi = javob2.get(1).replace("'", "`").replace("\"", "`");
                                                        // An empty remainder becomes "0". The sleeve and nut
                                                        // fetches do this; the screw fetch keeps an empty
                                                        // remainder as is.
                                                        String qoldiq=javob2.get(2);if(qoldiq.equals("")) qoldiq="0";
                                                        olingan_list.add(new Sim_list(id, nomi,qoldiq));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        return "ok";
                                    } else tugadi = false;
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Javob kelgan bo'lsa kutmasdan qayta so'raladi
                            continue;
                        }
                        Thread.sleep(500);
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
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // Replaces sim_lists with the sleeves before the dialog binds to it.
                if (result.equals("ok")) {
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Втулкалар рўйхати");
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, sim_lists);
                    gridView.setAdapter(adapter);
                    // notifyDataSetChanged right after setAdapter refreshes the view over the list
                    // that was just replaced.
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = adapter.getItem(position);
                                txt_vtulka.setText(list.getNomi());
                                // The sleeve pick stores the id and name in separate fields: the
                                // id goes into the request and the name into the summaries.
                                tanlangan_vtulka_id=list.getId();
                                tanlangan_vtulka_nomi=list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override public boolean onKey(View v, int keyCode,
                                                       KeyEvent event) {
                            if(event.getAction() != KeyEvent.ACTION_DOWN) return false;
                            if(keyCode != KeyEvent.KEYCODE_ENTER) return false;
                            Splash.hideKeyboard(context);
                            return true;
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
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    //---------------------------------------------------------------------------------------- Гайка олиш
    private class Gayka_olish extends AsyncTask<String, String, String> {
        /**
         * Nut list fetch. It follows the same flow as Vtulka_olish except for the request code,
         * the dialog title and the fields it sets on pick.
         */
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;

        Gayka_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                sim_lists.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...",true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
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
                // Differs from the sleeve request only in the request type code.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=12_4_2&sorov_izox=";
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi=false;
                            return "inter";
                        }
                        String url_ = "";
                        try {
                            url_ = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String javob = "";
                        try {
                            javob = Splash.downloadText(url_);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                            javob = null;
                        }
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                if (javob.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> v_list = Arrays.asList(javob.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob2 = Arrays.asList(qiy.split("~"));
                                                    if (javob2.size() > 2) {
                                                        String id = javob2.get(0);
                                                        String nomi = javob2.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq=javob2.get(2);if(qoldiq.equals("")) qoldiq="0";
                                                        olingan_list.add(new Sim_list(id, nomi,qoldiq));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        return "ok";
                                    } else tugadi = false;
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Javob kelgan bo'lsa kutmasdan qayta so'raladi
                            continue;
                        }
                        Thread.sleep(500);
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
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // Replaces the shared sim_lists with the nuts before the dialog binds to it.
                if (result.equals("ok")) {
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Гайкалар рўйхати");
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
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = adapter.getItem(position);
                                txt_gayka.setText(list.getNomi());
                                // A non-empty nut id is enough to pass the sleeve-or-nut check on
                                // save.
                                tanlangan_gayka_id =list.getId();
                                tanlangan_gayka_nomi=list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if(event.getAction() != KeyEvent.ACTION_DOWN) return false;
                            if(keyCode != KeyEvent.KEYCODE_ENTER) return false;
                            Splash.hideKeyboard(context);
                            return true;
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
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    //======================================================================================== Маълумотни сақлаш ва жўнатиш
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        /**
         * Posts the finished record. The weights come from the labels at construction time. The
         * ids, the finished flag and the screw remainder are read from the activity fields on the
         * worker thread when doInBackground runs.
         */
        Prog_dialog dialog2;
        String gayka="",vtulka="",gayka_brak="",vtulka_brak="";
        Context context;
        volatile boolean tugadi = true;
        String  jarayon = "Станок бўшатиш";
        String bolim = "Ручная сборка";
        String malumot = "";
        String doc_vaqti = "";
        String smena = "";
        String izox = "";
        String brak="";

        /**
         * The label texts are copied here untrimmed, so a weight edited after the task is created
         * but before it runs is not sent.
         */
        Saqlash_jonat(Context context, String qaysi_smena, String izox, String malumot) {
            this.context = context;
            this.smena = qaysi_smena;
            this.izox = izox;
            this.malumot = malumot;
            gayka =txt_gayka_kilo.getText().toString();
            gayka_brak =txt_gayka_brak_kilo.getText().toString();
            vtulka=txt_vtulka_kilo.getText().toString();
            vtulka_brak=txt_vtulka_brak_kilo.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Same progress dialog class as the fetches, but created with false as its third
                // argument.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...",false);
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
            String url, sorov = "";
            try {
                try {
                    if(brak.equals("")) brak="0";
                    // The request is "120_3^" followed by fourteen values joined with |: user,
                    // machine id, screw remainder, screw id, sleeve id, sleeve weight, reject
                    // sleeve weight, nut id, nut weight, reject nut weight, finished flag,
                    // operator id, izox and shift. A sleeve-only record with nut weights 0 reads
                    // "...|11|2|0.1||0|0|1|...".
                    sorov="120_3^"+user_id+"|"+tanlangan_band_stanok.getStanok_id()+"|"+tanlangan_shrup.getQoldiq()+"|"+tanlangan_shrup.getId()+"|"+tanlangan_vtulka_id+"|"+vtulka+"|"+vtulka_brak+"|"+tanlangan_gayka_id+"|"+gayka+"|"+gayka_brak+"|"+sim_tugadimi+"|"+tanlangan_operator_id+"|"+izox+"|"+smena;


                    // Sent as a form POST with five fields: sorov, fio, bolim, jarayon and the
                    // plain-text summary.
                    url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    // The form body is encoded as UTF-8, so the Cyrillic summary and names are
                    // sent intact.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String javob;
                    try {
                        // BasicResponseHandler returns the body as a string and throws on an HTTP
                        // status of 300 or above; the catch below turns that into "no". The
                        // finally shuts the client down on both paths.
                        javob = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    // A non-empty reply other than "no" or "no_c" counts as success, and that
                    // reply is kept as doc_vaqti.
                    if (javob != null && !javob.equals("") && !javob.equals("no_c") && !javob.equals("no")) {
                        doc_vaqti = javob;
                        return "ok";
                    } else
                        return "no";
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Any exception while building or sending the request ends here with "no".
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                if (result.equals("ok")) {
                    // On success the plain summary goes to Splash.Doc_saqlandi. Then one history
                    // row is inserted locally with doc_vaqti as its time, a toast is shown and the
                    // screen closes.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The six placeholders match the six values passed to tarix_qoshish, and Id is
                    // given as NULL in the statement.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed insert is logged but does not stop the toast and finish,
                        // because the server has already accepted the record by this point.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // finish runs only on success; on failure the screen stays open with all picks
                    // intact for another try.
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    //=========================================================================================================================================== On Resume
    @Override
    protected void onResume() {
        // Runs after onCreate and on each return to the screen, so user_id and user_fio are
        // refreshed before any fetch or save can use them.
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            // Missing keys give empty strings, which are then sent as the user id and name.
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // Starts Splash.Check_update with execute on every resume.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


}
