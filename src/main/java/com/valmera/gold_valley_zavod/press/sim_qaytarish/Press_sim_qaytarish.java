/*
 * Records wire being returned from a press machine. The user picks a machine, an operator, a
 * destination and a shift, enters the returned amount on an on-screen keypad, and saves. The
 * machine list comes from the server through Stanok_olish: it sends one request and then polls for
 * the answer. Operators come from the local database, and the save goes out as a form POST in
 * Saqlash_jonat. The selections live in activity fields (tanlangan_band_stanok,
 * tanlangan_operator_id, qayerga, qaysi_smena), and the save button checks them in a fixed order
 * before building the request. A machine must be picked before the keypad opens, because the
 * keypad's result is computed from the remaining wire that the machine pick writes into
 * txt_sim_qoldiq.
 */
package com.valmera.gold_valley_zavod.press.sim_qaytarish;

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

public class Press_sim_qaytarish extends AppCompatActivity {

    CardView btn_shrup,btn_operator, btn_stanok, btn_sim ;
    ImageView btn_ortga;
    /**
     * Several of these labels are read back as input, not only displayed: txt_sim_qoldiq is parsed
     * by the keypad's OK button and copied into the save summary, while edt_qolgan_sim and
     * txt_jami_shrup are read back as the returned and remaining amounts when saving.
     */
    TextView txt_shrup, txt_stanok, txt_sim, txt_sim_boshlangich, edt_qolgan_sim, txt_bunker_vaqti, txt_bunker_qoldiq,
            txt_jami_shrup, txt_bunker, txt_sim_ishlatilgan, txt_sim_qoldiq, txt_operator;
    FButton btn_saqlash;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    /**
     * Set to this in onCreate and used as the Context for every dialog, database call and
     * background task on this screen.
     */
    Activity shu_context;
    private SwipeBackController swipeBackController;
    /**
     * An empty id means no operator has been chosen, and the save handler stops there. The
     * operator dialog sets the id and the name together.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Shared between Stanok_olish and the machine picker's adapter. The task clears it in
     * onPreExecute and refills it from its own list only on success, both on the UI thread.
     */
    final ArrayList<Band_stanok_list> band_stanok_lists = new ArrayList<>();
    /**
     * Stays null until a row in the machine picker is tapped. The keypad and the save handler both
     * refuse to go on while it is null, and Saqlash_jonat reads its ids when the request is built.
     */
    Band_stanok_list tanlangan_band_stanok = null;
    /**
     * Each holds "1", "2" or "3" once a selector button is tapped. Both stay empty until then, and
     * the save handler treats empty as not chosen.
     */
    String qaysi_smena = "", qayerga = "";
    /**
     * The pattern keeps at most three fraction digits and drops trailing zeros, e.g. 62.75 gives
     * "62.75" and 8.12345 gives "8.123". DecimalFormat uses the default locale's decimal
     * separator, which is why its output has commas turned into points afterwards.
     */
    DecimalFormat formatter;
    /**
     * Loaded from shared preferences in onResume and empty before that. user_id is sent with every
     * server request and user_fio with the save.
     */
    String user_id = "", user_fio = "";
    /**
     * Points to the amount field of the keypad dialog opened most recently. Toldirish and the
     * keypad buttons write into it, so it must be assigned before any key is handled.
     */
    TextView edt_raqam_miqdori;
    /**
     * The three destination choices; btn_qayerga is the container that shakes when no destination
     * was picked.
     */
    LinearLayout radio_otxod, btn_qayerga, radio_brak, radio_ombor;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The swipe controller sees every touch first. When it reports the event as handled, true
        // is returned and no child view receives that touch.
        if (swipeBackController.processEvent(event)) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_sim_qaytarish);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.###");

        btn_saqlash = this.findViewById(R.id.btn_saqlash);
        btn_ortga = this.findViewById(R.id.btn_ortga);
        btn_shrup = this.findViewById(R.id.btn_shrup);
        btn_stanok = this.findViewById(R.id.btn_stanok);
        btn_sim = this.findViewById(R.id.btn_sim);
        txt_shrup = this.findViewById(R.id.txt_shrup);
        txt_sim = this.findViewById(R.id.txt_sim);
        txt_stanok = this.findViewById(R.id.txt_stanok);
        txt_sim_boshlangich = this.findViewById(R.id.txt_sim_boshlangich);
        edt_qolgan_sim = this.findViewById(R.id.edt_qolgan_sim);
        txt_bunker_vaqti = this.findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = this.findViewById(R.id.txt_bunker_qoldiq);
        txt_jami_shrup = this.findViewById(R.id.txt_jami_shrup);
        txt_bunker = this.findViewById(R.id.txt_bunker);
        btn_smena_1 = this.findViewById(R.id.btn_smena_1);
        btn_smena_2 = this.findViewById(R.id.btn_smena_2);
        btn_smena_3 = this.findViewById(R.id.btn_smena_3);
        btn_smena = this.findViewById(R.id.btn_smena);
        txt_sim_ishlatilgan = this.findViewById(R.id.txt_sim_ishlatilgan);
        txt_sim_qoldiq = this.findViewById(R.id.txt_sim_qoldiq);
        btn_operator = this.findViewById(R.id.btn_operator);
        txt_operator = this.findViewById(R.id.txt_operator);
        radio_otxod = this.findViewById(R.id.radio_otxod);
        btn_qayerga = this.findViewById(R.id.btn_qayerga);
        radio_brak = this.findViewById(R.id.radio_brak);
        radio_ombor = this.findViewById(R.id.radio_ombor);

        // Opens the operator picker. It lists operators read from the local database, filters them
        // by the search text, and on a tap stores the chosen operator's id and name.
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

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only operators whose liniya_id is '2' are listed. The query is a fixed string
                // with no user input in it.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '2'";
                // The cursor is used only between Splash.Mal_ulanish and Splash.Mal_uzish, and it
                // is closed before the latter call.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // A null or empty cursor leaves the list empty, and the dialog still opens with no
                // rows. Otherwise moveToFirst and the do-while loop read every row exactly once.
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
                // The adapter was bound while the list was still empty, so it has to be told that
                // rows were added.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (adapter.getCount()> 0) {
                            if (position>= 0) {
                                // The name goes both to the visible label and to
                                // tanlangan_operator_fio, which is printed in the save summaries;
                                // the id is what goes into the server request.
                                Press_royh_list list = adapter.getItem(position);
                                txt_operator.setText(list.getNomi());
                                tanlangan_operator_id = list.getId();
                                tanlangan_operator_fio = list.getNomi();

                                dialog.dismiss();
                            }
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter on key-down only hides the keyboard. Returning true consumes the
                        // key, so it goes no further; every other key is left to the field.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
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
                        // Filtering is skipped while the last typed character is a space. Typing
                        // "ab" filters by "ab", "ab " keeps the "ab" result, and "ab c" filters by
                        // "ab c". Clearing the field filters by "" again.
                        if (s.length() == 0 || !s.toString().substring(s.length()-1).equals(" ")) {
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

        // qayerga: 1 - ombor, 2 - brak, 3 - otxod
        radio_ombor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each destination handler gives its own button the selected background and resets
                // the other two, so exactly one appears chosen after any tap. Then it stores the
                // matching code.
                radio_otxod.setBackgroundResource(R.drawable.radio_1_smena);
                radio_ombor.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                radio_brak.setBackgroundResource(R.drawable.radio_3_smena);
                qayerga = "1";
            }
        });

        radio_brak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_otxod.setBackgroundResource(R.drawable.radio_1_smena);
                radio_ombor.setBackgroundResource(R.drawable.radio_2_smena);
                radio_brak.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qayerga = "2";
            }
        });

        radio_otxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_otxod.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                radio_ombor.setBackgroundResource(R.drawable.radio_2_smena);
                radio_brak.setBackgroundResource(R.drawable.radio_3_smena);
                qayerga = "3";
            }
        });

        // The shift buttons follow the same one-of-three pattern and store "1", "2" or "3" in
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

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without saving; nothing entered here is kept.
                finish();
            }
        });
        // Fetches the machine list in the background. On API 11 and later the thread-pool executor
        // is used, so this task does not queue behind other AsyncTasks on the default serial
        // executor.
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
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Opens the numeric keypad for the returned amount. The keypad is refused until a machine
        // is chosen, since its OK button subtracts from the remaining wire that the machine pick
        // sets.
        edt_qolgan_sim.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // With no machine chosen, the code gives a short vibration, shakes the machine
                // button and shows a snackbar, then returns without opening the dialog. Each kind
                // of feedback has its own try, so a failure in one does not stop the other.
                if (tanlangan_band_stanok == null) {
                    try {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    return;
                }

                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
                Button btn_bir = dialog.findViewById(R.id.btn_bir);
                Button btn_ikki = dialog.findViewById(R.id.btn_ikki);
                Button btn_uch = dialog.findViewById(R.id.btn_uch);
                Button btn_tort = dialog.findViewById(R.id.btn_tort);
                Button btn_besh = dialog.findViewById(R.id.btn_besh);
                Button btn_olti = dialog.findViewById(R.id.btn_olti);
                Button btn_yetti = dialog.findViewById(R.id.btn_yetti);
                Button btn_sakkiz = dialog.findViewById(R.id.btn_sakkiz);
                Button btn_toqqiz = dialog.findViewById(R.id.btn_toqqiz);
                Button btn_nol = dialog.findViewById(R.id.btn_nol);
                Button btn_delete = dialog.findViewById(R.id.btn_delete);
                Button btn_ok = dialog.findViewById(R.id.btn_ok);
                Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);

                // The keypad starts from the amount already shown, so digit keys extend that value
                // instead of starting over.
                edt_raqam_miqdori.setText(edt_qolgan_sim.getText().toString());

                btn_nol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("0");
                    }
                });

                btn_bir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("1");
                    }
                });

                btn_ikki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("2");
                    }
                });

                btn_uch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("3");
                    }
                });

                btn_tort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("4");
                    }
                });

                btn_besh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("5");
                    }
                });

                btn_olti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("6");
                    }
                });

                btn_yetti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("7");
                    }
                });

                btn_sakkiz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("8");
                    }
                });

                btn_toqqiz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("9");
                    }
                });

                btn_nuqta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A point is appended only when the text has none yet, e.g. "12"
                            // becomes "12." while "12.5" is left unchanged.
                            if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                edt_raqam_miqdori.setText(String.format("%s%s",
                                        edt_raqam_miqdori.getText().toString(), "."));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK reads the machine's remaining wire from txt_sim_qoldiq. That text
                        // carries a trailing space, which the whitespace removal strips before
                        // parsing.
                        String bosh_qoldiq = txt_sim_qoldiq.getText().toString();
                        double ostatka = 0;
                        if (!bosh_qoldiq.equals("")) {
                            try {
                                // Whitespace is removed and commas become points, so formatted
                                // text can reach Double.parseDouble. If parsing still fails, the
                                // error is logged and the value stays 0.
                                ostatka = Double.parseDouble(bosh_qoldiq.replaceAll("\\s+", "")
                                        .replace(" ", "").replace(",", "."));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }

                        String yangi = edt_raqam_miqdori.getText().toString();
                        double qoldi = 0;
                        if (!yangi.equals("")) {
                            try {
                                qoldi = Double.parseDouble(yangi.replaceAll("\\s+", "")
                                        .replace(" ", "").replace(",", "."));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }

                        // The typed text itself, not the parsed number, is written back to the
                        // main field, so what the user typed stays visible even when it could not
                        // be parsed.
                        edt_qolgan_sim.setText(Decimal_formatter.getDecimalFormattedString(yangi
                                .replace(" ", "")
                                .replace(",", ".")));

                        // Remaining after the return is the machine's remaining wire minus the
                        // entered amount, e.g. "62.75 " and "12.5" give 50.25, which the formatter
                        // shows as "50.25" in txt_jami_shrup.
                        double qoldiq = ostatka - qoldi;
                        txt_jami_shrup.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",
                                formatter.format(qoldiq))
                                .replace(" ", "")
                                .replace(",", ".")));

                        dialog.dismiss();
                    }
                });

                // Delete turns text of one character or less into "0". Longer text loses its last
                // character and is reformatted, e.g. "12.5" becomes "12." before reformatting.
                View.OnClickListener deleteListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                edt_raqam_miqdori.setText(Decimal_formatter
                                        .getDecimalFormattedString(raqam
                                                .substring(0, raqam.length() - 1)
                                                .replace(" ", "")
                                                .replace(",", ".")));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                };
                // From here on the local btn_nuqta refers to the delete button, so the delete
                // listener is attached to the delete key. The point key keeps the listener set on
                // it earlier.
                btn_nuqta = btn_delete;
                btn_nuqta.setOnClickListener(deleteListener);

                // The dialog's own back arrow only closes the keypad; the main field keeps its
                // previous value.
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Save checks, in this order, machine, operator, destination, amount and shift. The first
        // one missing gets vibration, a shake on its control and a snackbar, and the handler
        // returns without building a request.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qolgan_sim is the returned amount as shown. It is empty after a machine pick
                // until the keypad's OK is pressed. jami_shrup is the computed remaining amount.
                String qolgan_sim = edt_qolgan_sim.getText().toString().trim();
                String jami_shrup = txt_jami_shrup.getText().toString().trim();

                if (tanlangan_band_stanok == null) {
                    try {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    return;
                }

                // An empty operator id means the operator dialog was never used to pick someone.
                if (tanlangan_operator_id.equals("")) {
                    try {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    return;
                }

                // Destination uses a long snackbar where the other checks use a short one.
                if (qayerga.equals("")) {
                    try {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_qayerga.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос сим қаерга қайтмоқдалигини танланг!", Snackbar.LENGTH_LONG);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    return;
                }

                // Every spelling of zero made only of zeros, points, commas and spaces, such as
                // "0.00" or "0.", counts as no amount.
                if (qolgan_sim.matches("[0., ]*")) {
                    try {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_qolgan_sim.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос сим миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    return;
                }

                // The shift is checked last, after the amount.
                if (qaysi_smena.equals("")) {
                    try {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    return;
                }

                try {
                    // These two fixed labels are passed both to the confirmation dialog and,
                    // through Saqlash_jonat, to the server and the local history.
                    String jarayon = "Сим қайтариш", bolim = "Пресс";
                    // This plain-text summary is the malumot sent to the server and written to
                    // local history. Destination and shift appear as their code digits, not as
                    // words.
                    String malumot = String.format("Станок -> %s\n" +
                            "Сим -> %s\n" +
                            "Қолдиқ -> %s кг\n" +
                            "Шруп -> %s\n" +
                            "Грамаж -> %s гр\n" +
                            "Қайтарилган сим -> %s кг\n" +
                            "Қаерга -> %s\n" +
                            "Қолган сим -> %s кг\n" +
                            "Смена -> %s\n" +
                            "Оператор -> %s",
                            tanlangan_band_stanok.getNomi(),
                            tanlangan_band_stanok.getSim_nomi(),
                            txt_sim_qoldiq.getText().toString(),
                            tanlangan_band_stanok.getShrup_nomi(),
                            tanlangan_band_stanok.getShrup_gram(),
                            qolgan_sim,
                            qayerga,
                            jami_shrup,
                            qaysi_smena,
                            tanlangan_operator_fio);

                    // The HTML summary, shown by Splash.Saqlash_dialog2, leaves out the shrup
                    // name, its gram value and the remaining amount that the plain summary
                    // contains.
                    String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Сим -&gt;</strong> %s<br /><strong>Қолдиғи -&gt;</strong> %s кг<br /><strong>Қайтарилган сим -&gt;</strong> %s кг<br /><strong>Қаерга -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                            tanlangan_band_stanok.getNomi(),
                            tanlangan_band_stanok.getSim_nomi(),
                            txt_sim_qoldiq.getText().toString(),
                            qolgan_sim,
                            qayerga,
                            qaysi_smena,
                            tanlangan_operator_fio);

                    // The task is only built here and handed, not started, to
                    // Splash.Saqlash_dialog2 together with the HTML summary.
                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qolgan_sim, jami_shrup, qaysi_smena, malumot);
                    Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }


            }
        });
    }

    /**
     * Loads the machines that are in use. It sends one request to get a request id, then polls for
     * the answer until it arrives, the connection drops or the progress dialog is cancelled, and
     * in onPostExecute it shows the rows in a picker.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and copied into the shared band_stanok_lists in
         * onPostExecute, so the adapter's list is changed only on the UI thread.
         */
        final ArrayList<Band_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        /**
         * Written by the dialog's cancel listener on the UI thread and read by the polling loop on
         * the background thread; volatile makes the cancel visible to the loop.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing the list here means a failed fetch leaves no rows from an earlier fetch
                // behind.
                band_stanok_lists.clear();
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
            // Each published message replaces the progress dialog's text, on the UI thread.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The first call registers a request of type "1_4" with an empty sorov_izox, and
                // the server's reply is used as the request id for polling.
                String url = Splash.getBaseUrl()+ q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                        Splash.encodeUrlParam(user_id) + "&sorov_turi=1_4&sorov_izox=";

                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // A null, empty, "no_c" or "no" reply means no request id was issued, so the task
                // ends with "no" without polling.
                if (sorov_id != null) {
                    if (sorov_id.equals("")) return "no";
                    else if (sorov_id.equals("no_c")) return "no";
                    else if (sorov_id.equals("no")) return "no";
                } else return "no";

                publishProgress("Маълумот жўнатилди...");

                // Poll the server for the answer to the request until it is ready or cancelled
                while (tugadi) {
                    // Connectivity is checked on each pass, and losing it ends the task with
                    // "inter".
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }

                    String response = "";
                    url = "";
                    try {
                        url = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" +
                                Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }

                    try {
                        response = Splash.downloadText(url);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }


                    // A null, "no" or "no_c" reply falls through to the half-second sleep and is
                    // polled again.
                    if (response != null) {
                        if (response.equals("no")) {
                        } else if (response.equals("no_c")) {
                        } else {
                            try {
                                // "0" and "1" only update the progress text. The continue skips
                                // the sleep, so the next poll is sent at once.
                                if (response.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                    continue;
                                } else if (response.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                } else {
                                    // Records are separated by "^" and fields by "~". Empty
                                    // records and records equal to "0" are skipped.
                                    List<String> v_list = Arrays.asList(response.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i=0; i< v_list.size(); ++i) {
                                            try {
                                                String javobi = v_list.get(i);
                                                if (!javobi.equals("")) {
                                                    if (!javobi.equals("0")) {
                                                        List<String> javob = Arrays.asList(javobi.split("~"));
                                                        // A record needs at least 15 fields (indexes 0 to
                                                        // 14); a shorter record is silently dropped.
                                                        if (javob.size() > 14) {
                                                            String stanok_id = javob.get(0);
                                                            // Single and double quotes in the name fields are
                                                            // replaced by a backtick.
                                                            String stanok_nomi = javob.get(1).replace("'","`").replace("\"", "`");
                                                            String sim_id = javob.get(2);
                                                            String sim_nomi = javob.get(3).replace("'","`").replace("\"", "`");
                                                            String sim_miqdori = javob.get(4);
                                                            String sim_ishlatilgan = javob.get(5);
                                                            String qoshimcha_kilo = javob.get(6);
                                                            String shrup_id = javob.get(7);
                                                            String shrup_nomi = javob.get(8).replace("'","`").replace("\"", "`");
                                                            String shrup_gram = javob.get(9);
                                                            String bunker_id = javob.get(10);
                                                            String bunker_nomi = javob.get(11).replace("'","`").replace("\"", "`");
                                                            String bunker_ostatka = javob.get(12);
                                                            String bunker_tarasi = javob.get(13);
                                                            String bunker_vaqti = javob.get(14);

                                                            // Empty numeric fields become "0" so later parsing
                                                            // and formatting never see an empty string. Ids,
                                                            // names and bunker_vaqti are kept as they came.
                                                            if (sim_miqdori.equals("")) sim_miqdori = "0";
                                                            if (sim_ishlatilgan.equals("")) sim_ishlatilgan = "0";
                                                            if (qoshimcha_kilo.equals("")) qoshimcha_kilo = "0";

                                                            if (sim_miqdori.equals("")) sim_miqdori = "0";
                                                            if (shrup_gram.equals("")) shrup_gram = "0";
                                                            if (bunker_ostatka.equals("")) bunker_ostatka = "0";
                                                            if (bunker_tarasi.equals("")) bunker_tarasi = "0";

                                                            olingan_list.add(new Band_stanok_list(stanok_id, stanok_nomi, sim_id, sim_nomi, sim_miqdori, sim_ishlatilgan, qoshimcha_kilo, shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti));
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }

                                        // "ok" is returned once a data reply has been parsed, even
                                        // when no record passed the checks; the picker then opens
                                        // empty.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                        continue;
                                    }
                                }
                            } catch (Exception e) {
                                // A parse error is logged and the loop polls again immediately,
                                // since continue skips the sleep.
                                Splash.XATOLIK_YOZISH(e, context);
                                continue;
                            }
                        }
                    }

                    try {
                        // Half a second passes between polls that got no answer yet. An
                        // interrupted sleep ends the task with "no".
                        Thread.sleep(500);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                        return "no";
                    }
                }
                // Reached when tugadi turns false, which the cancel listener does.
                return "no";
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                try {
                    // The progress dialog is closed first, whatever the result.
                    if (dialog2 != null) dialog2.dismiss();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // On success the fetched rows replace the shared list, and a grid picker bound to
                // that list is shown.
                if (result.equals("ok")) {
                    band_stanok_lists.clear();
                    band_stanok_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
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

                    // The adapter is bound to band_stanok_lists, copied above from this task's own list.
                    final Band_stanok_adapter adapter = new Band_stanok_adapter(context, R.layout.item_stanok_band, band_stanok_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Band_stanok_list list = adapter.getItem(position);

                                    // Tapping a machine fills every label from the row; numeric
                                    // values are normalized to point decimals before formatting.
                                    txt_stanok.setText(list.getNomi());
                                    txt_shrup.setText(list.getShrup_nomi());
                                    txt_sim.setText(list.getSim_nomi());
                                            txt_sim_boshlangich.setText(Decimal_formatter
                                                    .getDecimalFormattedString(list.getSim_miqdori()
                                                            .replace(" ", "")
                                                            .replace(",", ".")));
                                            txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                            txt_bunker_qoldiq.setText(String.format("%s ",
                                                    Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                    txt_bunker.setText(list.getBunker_nomi());
                                            txt_sim_ishlatilgan.setText(Decimal_formatter
                                                    .getDecimalFormattedString(list.getSim_ishlatilgan()
                                                            .replace(" ", "")
                                                            .replace(",", ".")));

                                    // Remaining wire is the starting amount minus the used amount,
                                    // e.g. 100 - 37.25 = 62.75. If either value cannot be parsed
                                    // it counts as 0.
                                    String bosh_qoldiq = list.getSim_miqdori();
                                    String yangi = list.getSim_ishlatilgan();

                                    double qoldi = 0;
                                    if (!yangi.equals("")) {
                                        try {
                                            qoldi = Double.parseDouble(yangi.replaceAll("\\s+", "")
                                                    .replace(" ", "").replace(",", "."));
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }

                                    double ostatka = 0;
                                    if (!bosh_qoldiq.equals("")) {
                                        try {
                                            ostatka = Double.parseDouble(bosh_qoldiq.replaceAll("\\s+", "")
                                                    .replace(" ", "").replace(",", "."));
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }

                                    double qoldiq = ostatka - qoldi;
                                    // The same remaining value goes to both labels. txt_jami_shrup
                                    // is replaced later when the keypad's OK is pressed. The
                                    // trailing space added here is stripped again wherever the
                                    // text is parsed.
                                    txt_sim_qoldiq       .setText(String.format("%s ",
                                            Decimal_formatter.getDecimalFormattedString("" + formatter
                                                    .format(qoldiq)
                                                    .replace(" ", "")
                                                    .replace(",", "."))));
                                    txt_jami_shrup       .setText(String.format("%s ",
                                            Decimal_formatter.getDecimalFormattedString("" + formatter
                                                    .format(qoldiq)
                                                    .replace(" ", "")
                                                    .replace(",", "."))));
                                    // Clearing the amount keeps a value typed for the previous
                                    // machine from being saved with this one; the save check then
                                    // rejects the empty amount until it is entered again.
                                    edt_qolgan_sim.setText("");

                                    // The selection is stored only after all labels are filled,
                                    // and the picker then closes.
                                    tanlangan_band_stanok = list;
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    Splash.hideKeyboard(context);
                                    return true;
                                }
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
                            // Same filter rule as the operator search: nothing is re-filtered
                            // while the text ends in a space.
                            if (s.length() == 0 || !s.toString().substring(s.length()-1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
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
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

    /**
     * Posts the saved return to the server. On success it records the document in local history
     * and closes the screen; on failure it shows a snackbar and leaves the screen open so the save
     * can be tried again.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;
        /**
         * jarayon and bolim are fixed labels; doc_vaqti is filled from the server's reply and
         * later stored as the history time.
         */
        String sim_qold = "", jarayon = "Сим қайтариш", bolim = "Пресс",
                malumot = "", doc_vaqti = "", miqdor = "", smena = "", jami_vazn = "";

        /**
         * Only the amounts, the shift and the summary are fixed here. Machine, operator and
         * destination are read from the activity's fields when the request is built.
         */
        Saqlash_jonat(Context context, String qolgan_sim, String jami_shrup, String qaysi_smena, String malumot) {
            this.context = context;
            this.miqdor = qolgan_sim;
            this.jami_vazn = jami_shrup;
            this.smena = qaysi_smena;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            // The label is read in onPreExecute because view text has to be read on the UI thread.
            sim_qold = txt_sim_qoldiq.getText().toString();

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
            String response, url, sorov = "";

            try {
                // The request is "11_6^" followed by twelve "|"-separated fields: shift, user id,
                // machine id, wire id, wire amount, shrup id, bunker id, bunker remainder,
                // operator id, returned amount, remaining amount and destination code. An
                // exception while building it ends the task with "no".
                sorov = "11_6^" + smena + "|" +
                 user_id + "|" +
                 tanlangan_band_stanok.getStanok_id() + "|" +
                 tanlangan_band_stanok.getSim_id() + "|" +
                 tanlangan_band_stanok.getSim_miqdori() + "|" +
                 tanlangan_band_stanok.getShrup_id() + "|" +
                 tanlangan_band_stanok.getBunker_id() + "|" +
                 tanlangan_band_stanok.getBunker_ostatka() + "|" +
                 tanlangan_operator_id + "|" +
                 miqdor + "|" +
                 jami_vazn + "|" +
                 qayerga;
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }

            try {
                // The request and its labels go as a UTF-8 form POST with the fields sorov, fio,
                // bolim, jarayon and malumot.
                url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                try {
                    // The connection manager is shut down in finally, so connections are released
                    // whether or not execute throws. BasicResponseHandler throws for an HTTP
                    // status of 300 or more, which ends up as "no".
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                // Any reply other than null, empty, "no_c" or "no" counts as success and is kept
                // as the document time.
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    doc_vaqti = response;
                    return "ok";
                }
                return "no";
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                try {
                    if (dialog2 != null) dialog2.dismiss();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                if (result.equals("ok")) {
                    // On success the summary goes to Splash.Doc_saqlandi, then a history row is
                    // inserted.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // The six placeholders take user_id, fio, bolim, jarayon, malumot and vaqti,
                    // with the server's reply used as the time. A failed insert is logged and does
                    // not stop the success path.
                    final String sql = "INSERT INTO " + Splash.tb_tarixi + " "+
                            "(Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES " +
                            "(NULL, ?, ?, ?, ?, ?, ?)";

                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio,
                                bolim, jarayon,
                                malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();


                    // After a successful save the screen closes, so the toast uses the application
                    // context rather than the closing activity.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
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
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }

    /**
     * The user's id and name are reloaded on every resume, so later requests use the latest stored
     * values, with "" when none are stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // A new update check is started each time the screen comes back to the front.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad field. An existing "0" is dropped first, so pressing 5 on
     * "0" gives "5", not "05". The result is normalized and passed through Decimal_formatter.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter
                    .getDecimalFormattedString(String.format("%s%s", eski, raqam)
                            .replace(" ", "")
                            .replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }
}
