/*
 * An activity that gathers several choices and sends them to a server as one request. An operator
 * is picked from the local database, and a list of Band_stanok_list records is fetched by
 * Stanok_olish, which sends a request and then polls for its answer. Picking a record fills the
 * labels and sets tanlangan_band_stanok, and both the keypad dialog and the save button need that
 * before they do anything. The keypad writes the entered amount into edt_qolgan_sim and the
 * bound-minus-amount into txt_jami_shrup. The save button checks the choices in a fixed order and
 * starts Saqlash_jonat, which posts them and, on success, writes a local history row and closes
 * the screen.
 */
package com.valmera.gold_valley_zavod.press.stanok_boshatish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BaseTransientBottomBar;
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
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Band_stanok_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Band_stanok_list;
import com.valmera.gold_valley_zavod.q_r_l_c;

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

public class Press_stanok_boshatish_oyna extends AppCompatActivity {

    ImageView btn_ortga;
    /**
     * The activity itself, kept as a Context for building dialogs, starting the tasks and passing
     * to Splash.XATOLIK_YOZISH from inside anonymous listeners.
     */
    Activity shu_context;
    /**
     * Built in onCreate with the pattern "#.###": up to three fraction digits, no grouping, and
     * the default locale's decimal separator. That separator can be a comma, which is why every
     * use of it is followed by replace(",", ".").
     */
    DecimalFormat formatter;
    LinearLayout btn_qayerga;
    CardView btn_shrup, btn_stanok, btn_sim;
    /**
     * txt_sim_boshlangich holds the upper bound that the keypad checks against, and txt_sim_qoldiq
     * is read by Saqlash_jonat for its summary text; both are filled when a record is picked from
     * the grid.
     */
    TextView txt_shrup, txt_sim, txt_stanok, txt_sim_boshlangich, edt_qolgan_sim,
            txt_bunker_vaqti, txt_bunker_qoldiq, txt_jami_shrup, txt_bunker, txt_sim_ishlatilgan, txt_sim_qoldiq;

    FButton btn_saqlash;
    LinearLayout radio_xolostoy, radio_brak;
    /**
     * An empty tanlangan_operator_id means no operator is chosen yet, and the save button refuses
     * to go on. The fio value is only used in the readable summary that Saqlash_jonat builds.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";

    CardView btn_operator;
    TextView txt_operator;

    /**
     * Shared between Stanok_olish and the grid adapter built in its onPostExecute, which is given
     * this same list object. The list is therefore final and is only cleared and refilled in
     * place, never replaced.
     */
    final ArrayList<Band_stanok_list> band_stanok_lists = new ArrayList<>();

    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    /**
     * Stays null until an item is picked in the grid. The keypad click handler and the save button
     * both test it, and Saqlash_jonat reads its getters while building the request.
     */
    Band_stanok_list tanlangan_band_stanok = null;

    /**
     * Points at the amount field of the keypad dialog and is reassigned each time that dialog
     * opens. Toldirish and the keypad buttons write through it, so it always refers to the most
     * recently built dialog.
     */
    TextView amountInput;
    /**
     * Empty until one of the three shift buttons is pressed, then "1", "2" or "3"; the save button
     * blocks while it is empty.
     */
    String qaysi_smena = "";
    /**
     * "0" means no destination chosen, "1" comes from radio_brak and "2" from radio_xolostoy. It
     * is reset to "0" whenever an amount is confirmed or a record is picked, so each new amount
     * needs a fresh choice.
     */
    String qayerga = "0";

    /**
     * Filled in onResume from shared preferences, falling back to "" when a key is absent; both
     * tasks read them when building their requests.
     */
    String user_id = "", user_fio = "";

    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe-back controller sees every touch first, before any child view. Events it
        // consumes never reach the views or the activity's own handling.
        if (swipeBackController.processEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_stanok_boshatish_oyna);
        shu_context = this;
        // Must be created before the first touch arrives, because dispatchTouchEvent calls it on
        // every event without a null check.
        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.###");

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_qayerga = findViewById(R.id.btn_qayerga);
        btn_shrup = findViewById(R.id.btn_shrup);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_sim = findViewById(R.id.btn_sim);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        txt_shrup = findViewById(R.id.txt_shrup);
        txt_sim = findViewById(R.id.txt_sim);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_sim_boshlangich = findViewById(R.id.txt_sim_boshlangich);
        edt_qolgan_sim = findViewById(R.id.edt_qolgan_sim);
        radio_xolostoy = findViewById(R.id.radio_xolostoy);
        radio_brak = findViewById(R.id.radio_brak);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_jami_shrup = findViewById(R.id.txt_jami_shrup);
        txt_bunker = findViewById(R.id.txt_bunker);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_smena = findViewById(R.id.btn_smena);

        txt_sim_ishlatilgan = findViewById(R.id.txt_sim_ishlatilgan);
        txt_sim_qoldiq = findViewById(R.id.txt_sim_qoldiq);

        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        // Each click builds a new dialog and reloads the operator list from the local database, so
        // changes made there since the last opening are picked up.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // The back key can close the dialog, but a tap outside it cannot.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // A fresh list per opening, so rows from an earlier opening never pile up in the
                // adapter.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                Cursor cursor = null;
                String val = "", value = "";
                // Column 0 is user_id and column 1 is fio, matching the getString indexes in the
                // loop below; only rows with liniya_id '2' are returned.
                String sorov = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '2'";

                // Mal_ulanish and Mal_uzish bracket the query, and the cursor is closed before
                // Mal_uzish is called.
                Splash.Mal_ulanish(shu_context);
                cursor = Splash.databaseHelper.getData(sorov);

                // With no rows the list stays empty and the dialog still opens, showing an empty
                // list.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        value = cursor.getString(0);
                        val = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(value, val));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                Splash.Mal_uzish();
                // The adapter was attached before the rows were added, so it has to be told the
                // data changed.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The item is taken from the adapter rather than from pressroyh_lists, so
                        // the choice follows whatever the adapter returns for that position after
                        // filtering. Picking again later simply overwrites the three values.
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
                        // Enter on key-down only hides the keyboard and returns true so the key
                        // goes no further; every other key is passed on by returning false.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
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
                        // The filter runs when the text is empty or its last character is not a
                        // space, and the text is trimmed first. Typing "ab" filters on "ab", then
                        // "ab " changes nothing, then "ab c" filters on "ab c"; clearing the field
                        // filters on "".
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }
                });
                dialog.show();
            }
        });

        // The three shift buttons behave as a radio group by resetting the other two backgrounds
        // on each click; only qaysi_smena is read when saving.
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

        // radio_brak and radio_xolostoy are a two-way choice that sets qayerga; both start
        // disabled and are only enabled once the keypad confirms an amount other than "0".
        radio_brak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_brak.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                radio_xolostoy.setBackgroundResource(R.drawable.radio_3_smena);
                qayerga = "1";
            }
        });

        radio_xolostoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_brak.setBackgroundResource(R.drawable.radio_1_smena);
                radio_xolostoy.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qayerga = "2";
            }
        });

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On API 11 and up the task goes to the thread pool, so it does not wait behind tasks
        // started with plain execute(), such as the update check in onResume. Each click starts a
        // new task.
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
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            }
        });

        // The keypad only opens after a record has been picked, because its upper bound is the
        // text that picking writes into txt_sim_boshlangich.
        edt_qolgan_sim.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        // A 50 ms buzz on devices that have a vibrator; any failure is logged so
                        // the shake and prompt below still run.
                        Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibratorService.hasVibrator()) {
                            vibratorService.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", BaseTransientBottomBar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    // A new keypad dialog is built on each click; cancelling it with back or the
                    // close icon leaves edt_qolgan_sim and txt_jami_shrup unchanged.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    amountInput = dialog.findViewById(R.id.edt_miqdori);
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
                    // The keypad starts from the current edt_qolgan_sim text, which is "" right
                    // after a record is picked; Toldirish then appends to it.
                    amountInput.setText(edt_qolgan_sim.getText().toString());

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
                                // Adds a decimal point only if the text has none yet, so at most
                                // one can appear.
                                if (!amountInput.getText().toString().contains(".")) {
                                    amountInput.setText(String.format("%s%s", amountInput.getText().toString(), "."));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both values are parsed after removing all whitespace and turning a
                            // comma into a dot, so "1 250,5" becomes 1250.5. Empty text, or text
                            // that fails to parse, leaves the value at 0 and the failure is
                            // logged.
                            String bosh_qoldiq = txt_sim_boshlangich.getText().toString();
                            double ostatka = 0;
                            double qoldi = 0;
                            if (!bosh_qoldiq.equals("")) {
                                try {
                                    ostatka = Double.parseDouble(bosh_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }

                            String yangi = amountInput.getText().toString();
                            if (!yangi.equals("")) {
                                try {
                                    qoldi = Double.parseDouble(yangi.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }

                            // An amount above the bound shows a prompt and keeps the dialog open
                            // with nothing changed; an equal amount is accepted. With a bound of
                            // 120, entering 150 is refused and entering 120 is accepted with a
                            // difference of 0.
                            if (qoldi > ostatka) {
                                Snackbar snackbar = Snackbar.make(btn_0,
                                        "Киритилган шуруп миқдори нормадан ортиқ!\nНорма миқдори " + Decimal_formatter.getDecimalFormattedString(("" + bosh_qoldiq).replace(" ", "").replace(",", ".")),
                                        BaseTransientBottomBar.LENGTH_SHORT);
                                snackbar.show();
                            } else {
                                // Accepting an amount clears the destination choice, so the user
                                // has to pick it again for this amount.
                                radio_brak.setBackgroundResource(R.drawable.radio_1_smena);
                                radio_xolostoy.setBackgroundResource(R.drawable.radio_3_smena);
                                qayerga = "0";

                                // This is an exact text test: only the text "0" disables the two
                                // destination options, and any other accepted text enables them.
                                if (yangi.equals("0")){
                                    radio_brak.setEnabled(false);
                                    radio_xolostoy.setEnabled(false);
                                }else {
                                    radio_brak.setEnabled(true);
                                    radio_xolostoy.setEnabled(true);
                                }

                                edt_qolgan_sim.setText(Decimal_formatter.getDecimalFormattedString(yangi.replace(" ", "").replace(",", ".")));
                                // The difference is the bound minus the entered amount: 120 - 30 =
                                // 90, which the formatter writes as "90", and 120 - 12.3456 =
                                // 107.6544, written as "107.654".
                                double qoldiq = ostatka - qoldi;
                                txt_jami_shrup.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", formatter.format(qoldiq)).replace(" ", "").replace(",", ".")));
                                dialog.dismiss();
                            }
                        }
                    });

                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With one character or none the field resets to "0"; otherwise the
                            // last character is dropped and the rest is reformatted, so "125"
                            // becomes "12" and "7" becomes "0".
                            try {
                                String raqam = amountInput.getText().toString();
                                if (raqam.length() <= 1) {
                                    amountInput.setText(String.format("%s", "0"));
                                } else {
                                    amountInput.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });

                    // Closes the keypad without applying the typed amount.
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

        // Both destination options start disabled, so a destination cannot be chosen before an
        // amount is confirmed.
        radio_brak.setEnabled(false);
        radio_xolostoy.setEnabled(false);

        // Checks run in a fixed order (record, operator, destination, shift) and only the first
        // one missing is reported, with its own view shaken. The request starts only when every
        // check passes.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view texts are read here on the UI thread and handed to the task as
                // parameters, so the background thread does not read these views.
                String qolgan_sim = edt_qolgan_sim.getText().toString().trim();
                String jami_shrup = txt_jami_shrup.getText().toString().trim();

                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibratorService.hasVibrator()) {
                            vibratorService.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", BaseTransientBottomBar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibratorService.hasVibrator()) {
                            vibratorService.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", BaseTransientBottomBar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (!qolgan_sim.equals("") && !qolgan_sim.equals("0") && qayerga.equals("0")) {
                    try {
                        Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibratorService.hasVibrator()) {
                            vibratorService.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_qayerga.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос сим каерга қайтмоқдалигини танланг!", BaseTransientBottomBar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibratorService.hasVibrator()) {
                            vibratorService.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", BaseTransientBottomBar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    try {
                        // The four parameters are read by position in doInBackground as strings[0]
                        // to strings[3], so their order here must match that.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            saqlash_jonat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    qolgan_sim, jami_shrup, qaysi_smena, qayerga);
                        } else {
                            saqlash_jonat.execute(qolgan_sim, jami_shrup, qaysi_smena, qayerga);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }

    /**
     * Fetches the records for the picker and shows the picker dialog. Parsed records collect in
     * olingan_list on the background thread and are moved into the shared band_stanok_lists only
     * in onPostExecute, on the UI thread.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Band_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;

        /**
         * Stays true while the fetch may go on; the progress dialog's cancel listener sets it
         * false, and the polling loop checks it at the top of each pass. Declared volatile because
         * it is written on the UI thread and read on the background thread.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context activity) {
            context = activity;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The shared list is cleared before each fetch, so opening the machine picker
                // again does not duplicate entries. The task's own list is copied in later, and the
                // adapter reads it in onPostExecute.
                band_stanok_lists.clear();
                // The progress dialog stays up during the whole fetch; its text is changed by
                // publishProgress and it is dismissed in onPostExecute.
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            String urlString = "";
            String result = "";

            String sorov_id = "";
            String tekshir_id = "";

            try {
                // The first request carries user_id and a request type; the server's reply is the
                // id that the polling requests below refer to.
                urlString = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=1_4&sorov_izox=";

                try {
                    sorov_id = Splash.downloadText(urlString);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                // null, "", "no_c" and "no" are treated as failure replies and end the task with
                // "no" without polling.
                if (sorov_id == null) {
                    return "no";
                } else if (sorov_id.equals("")) {
                    return "no";
                } else if (sorov_id.equals("no_c")) {
                    return "no";
                } else if (sorov_id.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");

                    // Poll the server until the answer to the request is ready;
                    // it waits only while there is no answer yet
                    polling:
                    while (true) {
                        // Each pass checks cancellation first and connectivity second, so
                        // cancelling wins even while offline.
                        if (tugadi == false) {
                            return "no";
                        } else if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            tekshir_id = "";
                            try {
                                // The polling URL carries the encoded user_id and the sorov_id
                                // returned by the first request.
                                tekshir_id = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                                        + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, context);
                            }
                            result = "";
                            try {
                                result = Splash.downloadText(tekshir_id);
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, context);
                            }

                            // null, "no" and "no_c" mean no answer yet, so the loop waits 500 ms
                            // and asks again. The loop ends only by a return, by cancellation, or
                            // by an exception reaching the outer catch, such as an interrupted
                            // sleep, which gives "no".
                            if (result == null) {
                                Thread.sleep(500);
                            } else if (result.equals("no")) {
                                Thread.sleep(500);
                            } else if (result.equals("no_c")) {
                                Thread.sleep(500);
                            } else {
                                try {
                                    // "0" and "1" are status replies: they only change the
                                    // progress text, and the loop asks again straight away.
                                    if (result.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (result.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Any other reply is the data: records are separated by
                                        // "^" and fields by "~". For "r1^0^r2", records r1 and r2
                                        // are parsed and the "0" entry is skipped, as is an empty
                                        // entry.
                                        final List<String> items = Arrays.asList(result.split("\\^"));
                                        if (items.size() > 0) {
                                            for (int i = 0; i < items.size(); i++) {
                                                String javobi = "";
                                                try {
                                                    javobi = items.get(i);
                                                    if (javobi.equals("") || javobi.equals("0")) {

                                                    } else {
                                                        try {
                                                            List<String> items2 = Arrays.asList(javobi.split("~"));
                                                            // A record needs at least 15 fields, and a 16th,
                                                            // when present, becomes shrup_soni, otherwise "".
                                                            // String.split drops trailing empty strings, so a
                                                            // record whose last fields are empty can end up with
                                                            // fewer parts and is skipped.
                                                            if (items2.size() > 14) {
                                                                String stanok_id = items2.get(0);
                                                                // Single and double quotes in the four name fields
                                                                // become backticks; these names are shown in the
                                                                // labels and put into the summary text that
                                                                // Saqlash_jonat sends and stores.
                                                                String stanok_nomi = items2.get(1).replace("'", "`").replace("\"", "`");
                                                                String sim_id = items2.get(2);
                                                                String sim_nomi = items2.get(3).replace("'", "`").replace("\"", "`");
                                                                String sim_miqdori = items2.get(4);
                                                                String sim_ishlatilgan = items2.get(5);
                                                                String qoshimcha_kilo = items2.get(6);
                                                                String shrup_id = items2.get(7);
                                                                String shrup_nomi = items2.get(8).replace("'", "`").replace("\"", "`");
                                                                String shrup_gram = items2.get(9);
                                                                String bunker_id = items2.get(10);
                                                                String bunker_nomi = items2.get(11).replace("'", "`").replace("\"", "`");
                                                                String bunker_ostatka = items2.get(12);
                                                                String bunker_tarasi = items2.get(13);
                                                                String bunker_vaqti = items2.get(14);
                                                                String shrup_soni = items2.size() > 15 ? items2.get(15) : "";

                                                                // Empty numeric fields become "0" so the parsing and
                                                                // formatting done when a record is picked always see
                                                                // a number; ids, names, bunker_vaqti and shrup_soni
                                                                // are kept exactly as received.
                                                                if (sim_miqdori.equals("")) {
                                                                    sim_miqdori = "0";
                                                                }
                                                                if (sim_ishlatilgan.equals("")) {
                                                                    sim_ishlatilgan = "0";
                                                                }
                                                                if (qoshimcha_kilo.equals("")) {
                                                                    qoshimcha_kilo = "0";
                                                                }

                                                                if (sim_miqdori.equals("")) {
                                                                    sim_miqdori = "0";
                                                                }
                                                                if (shrup_gram.equals("")) {
                                                                    shrup_gram = "0";
                                                                }
                                                                if (bunker_ostatka.equals("")) {
                                                                    bunker_ostatka = "0";
                                                                }
                                                                if (bunker_tarasi.equals("")) {
                                                                    bunker_tarasi = "0";
                                                                }

                                                                // Arguments are passed by position in field order,
                                                                // so they must follow the order of the
                                                                // Band_stanok_list constructor.
                                                                olingan_list.add(new Band_stanok_list(
                                                                        stanok_id,
                                                                        stanok_nomi,
                                                                        sim_id,
                                                                        sim_nomi,
                                                                        sim_miqdori,
                                                                        sim_ishlatilgan,
                                                                        qoshimcha_kilo,
                                                                        shrup_id,
                                                                        shrup_nomi,
                                                                        shrup_gram,
                                                                        bunker_id,
                                                                        bunker_nomi,
                                                                        bunker_ostatka,
                                                                        bunker_tarasi,
                                                                        bunker_vaqti,
                                                                        shrup_soni
                                                                ));
                                                            }
                                                        } catch (Exception ex) {
                                                            Splash.XATOLIK_YOZISH(ex, shu_context);
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    Splash.XATOLIK_YOZISH(ex, context);
                                                    // This abandons the current answer and polls again.
                                                    // Records already added to olingan_list stay in
                                                    // the list.
                                                    continue polling;
                                                }
                                            }
                                            // "ok" is returned after one full pass over the
                                            // answer, even when no record had enough fields; the
                                            // picker then opens with an empty grid.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                try {
                    // The progress dialog is closed first, whatever the result, so it never stays
                    // on screen after the task ends.
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                if (result.equals("ok")) {
                    // The copy happens here on the UI thread, so the list that the adapter reads
                    // only ever changes on the main thread.
                    band_stanok_lists.clear();
                    band_stanok_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter is given the shared list, and the search box below filters
                    // through this adapter.
                    final Band_stanok_adapter adapter = new Band_stanok_adapter(context, R.layout.item_stanok_band, band_stanok_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Band_stanok_list list = (Band_stanok_list) adapter.getItem(position);
                                txt_stanok.setText(list.getNomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_sim.setText(list.getSim_nomi());
                                // The bound and the starting txt_jami_shrup both come from
                                // sim_miqdori; with no amount entered yet, bound minus amount is
                                // the whole bound, which is the same value the keypad would
                                // compute for 0.
                                txt_sim_boshlangich.setText(Decimal_formatter.getDecimalFormattedString(list.getSim_miqdori().replace(" ", "").replace(",", ".")));
                                txt_jami_shrup.setText(Decimal_formatter.getDecimalFormattedString(list.getSim_miqdori().replace(" ", "").replace(",", ".")));
                                // The entered amount and the destination belonged to the
                                // previously picked record, so both are cleared; the destination
                                // backgrounds are reset to match.
                                edt_qolgan_sim.setText("");
                                qayerga = "0";
                                radio_brak.setBackgroundResource(R.drawable.radio_1_smena);
                                radio_xolostoy.setBackgroundResource(R.drawable.radio_3_smena);
                                txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                txt_bunker.setText(list.getBunker_nomi());
                                txt_sim_ishlatilgan.setText(Decimal_formatter.getDecimalFormattedString(list.getSim_ishlatilgan().replace(" ", "").replace(",", ".")));

                                // txt_sim_qoldiq is sim_miqdori minus sim_ishlatilgan, each parsed
                                // after whitespace removal and comma-to-dot, with 0 used for empty
                                // or unparsable text. For 120 and 45.5 it shows 74.5, formatted
                                // through formatter and then Decimal_formatter.
                                String bosh_qoldiq = list.getSim_miqdori();
                                String yangi = list.getSim_ishlatilgan();
                                double qoldi = 0;
                                if (!yangi.equals("")) {
                                    try {
                                        qoldi = Double.parseDouble(yangi.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, context);
                                    }
                                }
                                double ostatka = 0;
                                if (!bosh_qoldiq.equals("")) {
                                    try {
                                        ostatka = Double.parseDouble(bosh_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, context);
                                    }
                                }
                                double qoldiq = ostatka - qoldi;
                                txt_sim_qoldiq.setText(String.format("%s",
                                        Decimal_formatter.getDecimalFormattedString("" + formatter.format(qoldiq).replace(" ", "").replace(",", "."))
                                ));

                                // Set last, after all labels are filled; from this point the
                                // keypad and the save button stop prompting for a record.
                                tanlangan_band_stanok = list;
                                dialog.dismiss();
                            }
                        }
                    });


                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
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
                            // The filter runs only when the text is empty or does not end in a
                            // space, and the text is trimmed first, so typing a trailing space
                            // does not refilter.
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    /**
     * Posts the collected choices as one request and, on success, records the summary locally and
     * closes the activity. bolim and jarayon are fixed labels sent with the request and written
     * into the history row.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String sim_qol = "";
        String jarayon = "Станок бўшатиш";
        String bolim = "Пресс";
        String malumot = "";
        String doc_vaqti = "";
        String smena = "";

        String miqdor = "", jami_vazn = "";

        Saqlash_jonat(Context activity) {
            context = activity;
        }

        @Override
        protected void onPreExecute() {
            // txt_sim_qoldiq is read here on the UI thread, before doInBackground starts, and is
            // used only inside the readable summary.
            sim_qol = txt_sim_qoldiq.getText().toString().trim();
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
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String urlString = "";
            try {
                // Parameter order as passed by the save button: entered amount text,
                // txt_jami_shrup text, shift, destination.
                miqdor = strings[0];
                jami_vazn = strings[1];
                smena = strings[2];
                String turi = strings[3];

                // The request string is "11_3^" followed by fourteen values joined with "|":
                // smena, user_id, stanok id, sim id, sim_miqdori, shrup id, bunker id,
                // bunker_ostatka, shrup_soni, operator id, amount, jami_vazn, destination,
                // sim_ishlatilgan. Values are identified by position, so adding or moving one
                // shifts every value after it.
                String sorov = "11_3^" + smena + "|" +
                        user_id + "|" +
                        tanlangan_band_stanok.getStanok_id() + "|" +
                        tanlangan_band_stanok.getSim_id() + "|" +
                        tanlangan_band_stanok.getSim_miqdori() + "|" +
                        tanlangan_band_stanok.getShrup_id() + "|" +
                        tanlangan_band_stanok.getBunker_id() + "|" +
                        tanlangan_band_stanok.getBunker_ostatka() + "|" +
                        tanlangan_band_stanok.getShrup_soni() + "|" +
                        tanlangan_operator_id + "|" +
                        miqdor + "|" +
                        jami_vazn + "|" +
                        turi + "|" +
                        tanlangan_band_stanok.getSim_ishlatilgan();
                // A readable multi-line summary of the choices; it is sent as the malumot form
                // field, passed to Splash.Doc_saqlandi and stored in the local history row.
                malumot = String.format(
                        "Станок: %s (%s - қолдиғи %s кг)\n" +
                                "Шруп: %s\n" +
                                "Бункер: %s (қолдиғи %s кг)\n" +
                                "Қолган сим: %s кг\n" +
                                "Смена: %s\n" +
                                "Оператор: %s",
                        tanlangan_band_stanok.getNomi(),
                        tanlangan_band_stanok.getSim_nomi(),
                        sim_qol,
                        tanlangan_band_stanok.getShrup_nomi(),
                        tanlangan_band_stanok.getBunker_nomi(),
                        tanlangan_band_stanok.getBunker_ostatka(),
                        miqdor,
                        smena,
                        tanlangan_operator_fio
                );

                try {
                    urlString = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                    // Sent as a URL-encoded POST form in UTF-8, so the Cyrillic labels and names
                    // reach the server intact.
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(urlString);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // BasicResponseHandler returns the body as a string and throws for HTTP status
                    // codes of 300 and above; that exception is caught below and the result
                    // becomes "no".
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response;
                    try {
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }

                    // null, "", "no_c" and "no" are failure replies; any other body is kept in
                    // doc_vaqti and later written as the history row's vaqti value.
                    if (response == null) {
                        return "no";
                    } else if (response.equals("")) {
                        return "no";
                    } else if (response.equals("no_c")) {
                        return "no";
                    } else if (response.equals("no")) {
                        return "no";
                    } else {
                        doc_vaqti = response;
                        return "ok";
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
                return "no";
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                try {
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }

                if (result.equals("ok")) {
                    // Runs only after the server accepted the request. A failure to insert the
                    // history row is logged but does not stop the toast or finish().
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The six ? placeholders follow vaqti and the other column names, and are
                    // filled from the six values handed to tarix_qoshish together with this
                    // statement.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, " +
                            "user_id, " +
                            "fio, " +
                            "bolim, " +
                            "jarayon, " +
                            "malumot, " +
                            "vaqti)" +
                            " VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    Splash.Mal_uzish();
                    // The toast uses the application context because finish() on the next line
                    // closes this activity.
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    /**
     * Appends one digit to the keypad text, treating a lone "0" as empty so the leading zero is
     * replaced: "0" plus "7" gives "7", "12" plus "3" gives "123", and "4." plus "5" gives "4.5".
     * Spaces are removed and commas become dots before the text goes to Decimal_formatter, so
     * separators left by an earlier formatting pass do not reach it.
     */
    private void Toldirish(String raqam) {
        try {
            String eski_qiymat = amountInput.getText().toString();
            if (eski_qiymat.equals("0")) {
                eski_qiymat = "";
            }
            amountInput.setText(
                    Decimal_formatter.getDecimalFormattedString(
                            String.format("%s%s", eski_qiymat, raqam)
                                    .replace(" ", "")
                                    .replace(",", ".")
                    )
            );
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }
}
