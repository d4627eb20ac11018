/*
 * Records a product output for one production line. The user fetches machine records from the
 * server, picks one, picks an operator from the local database and a shift, types a screw count
 * and a defect weight on a keypad dialog, and posts the record to the server. Stanok_olish
 * registers a request, polls for its reply and turns it into Uch_band_stanok_list entries shown in
 * a selectable grid. The chosen entry is kept in tanlangan_band_stanok, which both keypad dialogs
 * and btn_saqlash require before they proceed. On save, Saqlash_jonat posts the record and, on
 * success, writes a local history row and closes the screen; both tasks read user_id and user_fio,
 * which onResume loads from shared preferences.
 */
package com.valmera.gold_valley_zavod.uch_urish.mahsulot;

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

public class Uch_mahsulot_chiqarish extends AppCompatActivity {
    /**
     * Several of these views also hold the form's state. The handlers parse edt_shrup_soni,
     * txt_jami_hajmi and txt_brak_kilo back from their text, and btn_saqlash sends that text,
     * trimmed but otherwise as displayed. Whatever is written into them is therefore the value
     * that gets validated and sent.
     */
    TextView txt_bunker, txt_shrup, txt_stanok, edt_shrup_soni, txt_jami_hajmi, txt_operator;
    TextView txt_stanok_qoldiq, txt_bunker_qoldiq, txt_bunker_vaqti, txt_shrup_gram, txt_bunker_tarasi;
    /**
     * edt_raqam_miqdori is not part of the activity layout. It is rebound to the entry field of a
     * keypad dialog each time one opens, so Toldirish and the keypad handlers write into the field
     * of the dialog opened most recently.
     */
    TextView edt_raqam_miqdori, txt_brak_kilo, txt_bunker_brutto;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    ImageView btn_ortga;
    FButton btn_saqlash;
    CardView btn_stanok, btn_operator;
    /**
     * Formats with at most three fraction digits and no trailing zeros, using the default locale's
     * symbols, e.g. 2.5 gives "2.5" and 1.23456 gives "1.235". Its output is passed through
     * replace(",", ".") before display so that comma-decimal locales still produce a dot.
     */
    DecimalFormat formatter;
    /**
     * The activity itself. It is captured by every listener and both tasks as the Context for
     * dialogs, animations and Splash.XATOLIK_YOZISH error logging.
     */
    Activity shu_context;

    /**
     * Sees every touch first in dispatchTouchEvent and can swallow it before any view gets it.
     */
    private SwipeBackController swipeBackController;

    /**
     * Backing list of the machine grid adapter. It is cleared in Stanok_olish.onPreExecute and
     * refilled from that task's own list in onPostExecute. Both run on the UI thread, so the
     * adapter never sees the list change from the background thread.
     */
    final ArrayList<Uch_band_stanok_list> stanok_list = new ArrayList<>();

    /**
     * Stays null until a machine is tapped in the grid. While it is null, the brak and count
     * keypads and the save button do not open or save; they vibrate, shake btn_stanok and show a
     * Snackbar instead.
     */
    Uch_band_stanok_list tanlangan_band_stanok = null;

    /**
     * The operator id and name are always set together from the operator dialog, and an empty id
     * blocks saving. stanok_qoldiq is copied from the chosen machine as text; the handlers that
     * read it turn a blank value into "0" and store that back.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "", stanok_qoldiq = "";
    /**
     * qaysi_smena is "" until a shift button is tapped, then "1", "2" or "3"; while it is empty
     * the save is refused. user_id and user_fio are loaded in onResume, which runs before the user
     * can tap anything, so both tasks see them filled.
     */
    String qaysi_smena = "", user_id = "", user_fio = "";

    /**
     * Gives the swipe controller the first chance at each touch. When processEvent returns true
     * the event is consumed and never reaches the views; otherwise normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only binds views and wires listeners; no data is loaded here. Machines are fetched when
     * btn_stanok is tapped, and operators are read from the database each time the operator dialog
     * opens.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uch_urish_mahsulot_chiqarish);

        // Assigned before any listener is created, because every anonymous listener below uses
        // this field.
        shu_context = Uch_mahsulot_chiqarish.this;
        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.###");

        btn_ortga = findViewById(R.id.btn_ortga);

        txt_brak_kilo = findViewById(R.id.txt_brak_kilo);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        txt_bunker_tarasi = findViewById(R.id.txt_bunker_tarasi);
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
        txt_bunker_brutto = findViewById(R.id.txt_bunker_brutto);

        // Closes the screen without saving; any selection or entered number is discarded.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uch_mahsulot_chiqarish.this.finish();
            }
        });

        // The three shift buttons act as one radio group. Each sets its own selected drawable,
        // resets the other two to the plain drawable, and stores its number in qaysi_smena, so
        // only the last tap counts.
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

        // Each tap starts a new Stanok_olish, which clears stanok_list and fetches the machines
        // again. The task is created per tap because an AsyncTask instance can only be executed
        // once.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // From HONEYCOMB on, execute() runs tasks one after another on a single serial
                    // executor, so the thread pool is used to keep this fetch from waiting behind
                    // other AsyncTasks. Older versions fall back to plain execute().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        // Builds a new operator picker dialog on every tap, filled straight from the local
        // database, so no server call is needed.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The dialog has no title, a transparent window background, and can be closed with
                // the back key but not by tapping outside it.
                Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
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

                // The list is filled synchronously below, before the dialog is shown, so the
                // single notifyDataSetChanged after the query is enough for the adapter to display
                // it.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // operators of line 3 from the local database
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '3'";
                // Splash.Mal_ulanish is paired with Splash.Mal_uzish in the finally block, so the
                // database is released and the cursor closed even when the query throws.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = null;
                try {
                    // Column 0 is user_id and column 1 is fio. When the query returns no rows the
                    // list stays empty and the dialog opens with nothing to pick.
                    cursor = Splash.databaseHelper.getData(sql);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String id = cursor.getString(0);
                            String nomi = cursor.getString(1);
                            pressroyh_lists.add(new Press_royh_list(id, nomi));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    Splash.Mal_uzish();
                }
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Ignores taps when the filtered adapter is empty or the position is
                        // negative. The item is read from the adapter, not from pressroyh_lists,
                        // so a tap on a filtered view selects the row that is actually shown.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // The Enter key on the search field only hides the keyboard. Returning true
                // consumes the key, so the field gets no line break or default action from it.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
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
                        // Refilters when the text is empty or its last character is not a space,
                        // and passes the trimmed text. Typing "ali " does not refilter, then "ali
                        // v" filters on "ali v"; clearing the field filters on "" and shows the
                        // full list again.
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

        // Opens the keypad dialog for the defect (brak) weight in grams, but only once a machine
        // is chosen, because the check on OK compares against the total weight computed for that
        // machine.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The vibration and the shake/Snackbar steps each have their own try, so a failure
                // in one is logged and does not stop the other.
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);

                        Snackbar snackbar1 = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);

                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    // Same dialog setup as the operator picker, but with the shared numeric keypad
                    // layout that the count dialog also uses.
                    Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // Rebinds the shared field so that Toldirish and the handlers below write into
                    // this dialog's entry box.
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
                    txt_oyna_nomi.setText("Брак шуруп (грамм)");

                    // Prefills the box with the current brak value, spaces stripped and commas
                    // turned into dots first, so reopening the dialog continues from the last
                    // accepted value.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));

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

                    // Adds a decimal point only if the text has none yet, e.g. "12" becomes "12."
                    // and a second tap leaves it unchanged.
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    // Accepts the entry only if it does not exceed the screw weight already
                    // computed for the machine. The entry is in grams and txt_jami_hajmi is in kg,
                    // so it is divided by 1000 first. Example: 1500 g gives 1.5 kg; with a total
                    // of 1.2 it is rejected, and with a total of 2 it is accepted and
                    // txt_brak_kilo shows 1500.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");

                                // An empty box counts as zero, which always passes the check
                                // because jami is never below zero after a count is accepted.
                                if (soni_ra.equals("")) {
                                    soni_ra = "0";
                                }

                                double sonii = 0, jami = 0;

                                // A value that fails to parse is logged and stays 0. If
                                // txt_jami_hajmi cannot be parsed, jami stays 0, so any positive
                                // brak entry is rejected.
                                try {
                                    sonii = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }

                                try {
                                    String jami_hajmi = txt_jami_hajmi.getText().toString().trim().replaceAll("\\s+", "").replace(" ", "").replace(",", ".");
                                    jami = Double.parseDouble(jami_hajmi);
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }

                                double five = sonii / 1000;

                                if (five > jami) {
                                    Snackbar snackbar1 = Snackbar
                                            .make(btn_0, "Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                } else {
                                    // The stored brak stays in grams, rounded by formatter to
                                    // three decimals. Saqlash_jonat divides it by 1000 again
                                    // before sending.
                                    txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(sonii).replace(" ", "").replace(",", ".")));
                                    dialog.dismiss();
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    // Delete removes the last character. When one character or fewer is left the
                    // box resets to "0", e.g. "12.5" → "12." → "12" → "1" → "0".
                    View.OnClickListener o = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    };

                    btn_x.setOnClickListener(o);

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

        // Opens the keypad dialog for the screw count, guarded by the same machine check as the
        // brak dialog.
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);

                        Snackbar snackbar1 = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);

                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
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

                    // Hides the decimal button, so the keypad can only append whole digits to the
                    // count.
                    btn_nuqta.setVisibility(View.INVISIBLE);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шуруп сони (шт)");

                    // Prefills with the current count so that reopening edits the last accepted
                    // value.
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
                                if (!edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".").contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    // Converts the count to a weight in kg and accepts it only if the machine's
                    // remaining stock plus its konstanta covers it. Example: 12.5 g per piece and
                    // 400 pieces give 5 kg; with stanok_qoldiq 4 and konstanta 1.5 the limit is
                    // 5.5, so it is accepted and txt_jami_hajmi shows 5. With konstanta 0 the
                    // limit is 4 and the entry is rejected.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The konstanta comes from field 11 of the server record and defaults
                            // to "0" there; a blank value is also treated as 0 below.
                            String qoshimcha = tanlangan_band_stanok.getStanok_konstanta().replace(" ", "").replace(",", ".");
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            // Grams per piece is read back from the label set when the machine was
                            // picked. An empty label leaves it 0, which makes the weight 0 and
                            // lets any count pass.
                            String gram_shrup = txt_shrup_gram.getText().toString().replace(" ", "").replace(",", ".");

                            double shrup_gram = 0;
                            if (!gram_shrup.equals("")) {
                                try {
                                    shrup_gram = Double.parseDouble(gram_shrup.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }

                            if (qoshimcha.equals("")) {
                                qoshimcha = "0";
                            }

                            double qoldiq = 0, sonii = 0, tugatuv = 0;

                            try {
                                tugatuv = Double.parseDouble(qoshimcha.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }

                            if (!soni_ra.equals("")) {
                                try {
                                    sonii = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }

                            // Writes "0" back into the shared field, so later reads of
                            // stanok_qoldiq also see "0" instead of blank.
                            if (stanok_qoldiq.equals("")) {
                                stanok_qoldiq = "0";
                            }

                            try {
                                qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }

                            double five = (shrup_gram * sonii) / 1000;

                            if (qoldiq + tugatuv < five) {
                                try {
                                    Snackbar snackbar1 = Snackbar
                                            .make(btn_0, "Киритилган шуруп миқдори станок қолдиғидан ортиқ!", Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            } else {
                                try {
                                    // The count is shown as typed, while the weight is rounded to
                                    // three decimals. Only an accepted count changes
                                    // txt_jami_hajmi, and that value then bounds the brak check.
                                    edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                    txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(five).replace(" ", "").replace(",", ".")));
                                    dialog.dismiss();
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                        }
                    });

                    View.OnClickListener o = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    };

                    btn_x.setOnClickListener(o);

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

        // Checks, in order: machine chosen, machine has a bunker, operator chosen, a nonzero
        // count, shift chosen. The first check that fails vibrates, shakes the related control,
        // shows its Snackbar and stops. Only when all pass are the summaries built and the save
        // started.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the checks so that the count check and the summaries use the same
                // trimmed text.
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();

                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);

                        Snackbar snackbar1 = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);

                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_band_stanok.getBunker_id().equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);

                        Snackbar snackbar1 = Snackbar
                                .make(btn_ortga, "Станоқда бункер ўрнатилмаган!", Snackbar.LENGTH_SHORT);

                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);

                        Snackbar snackbar1 = Snackbar
                                .make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);

                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (shrup_soni.matches("[0., ]*")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(animShake);

                        Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT)
                                .show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);

                        Snackbar snackbar1 = Snackbar
                                .make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);

                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    // Builds two summaries of the same record. malumot is plain text with line
                    // breaks; it goes to the server and, after success, into the local history
                    // table. html_malumot covers fewer fields and is passed only to
                    // Splash.Saqlash_dialog2 together with the task.
                    try {
                        String jarayon = "Махсулот чиқариш";
                        String bolim = "Уч уриш";
                        String malumot = String.format("Станок -> %s" +
                                        "\nШруп -> %s" +
                                        "\nШруп грамаж -> %s" +
                                        "\nСтанок Қолдиғи -> %s кг" +
                                        "\nБункер -> %s" +
                                        "\nБункер Қолдиғи -> %s кг" +
                                        "\nБункер тараси -> %s кг" +
                                        "\nШруп вазни -> %s кг" +
                                        "\nШруп сони -> %s шт" +
                                        "\nБрак Шруп -> %s грамм" +
                                        "\nСмена -> %s" +
                                        "\nОператор -> %s",
                                tanlangan_band_stanok.getStanok_nomi(),
                                tanlangan_band_stanok.getShrup_nomi(),
                                tanlangan_band_stanok.getShrup_gram(),
                                tanlangan_band_stanok.getStanok_qoldiq(),
                                tanlangan_band_stanok.getBunker_nomi(),
                                tanlangan_band_stanok.getBunker_ostatka(),
                                tanlangan_band_stanok.getBunker_tarasi(),
                                jami_hajm,
                                shrup_soni,
                                brak_kilo,
                                qaysi_smena,
                                tanlangan_operator_fio);

                        // "->" is written as "-&gt;" so the arrow survives inside HTML. The
                        // inserted values are not escaped.
                        String html_malumot = String
                                .format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Шруп вазни -&gt;</strong> %s кг<br /><strong>Шруп сони -&gt;</strong> %s шт<br /><strong>Брак Шруп -&gt;</strong> %s грамм<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                                        tanlangan_band_stanok.getStanok_nomi(),
                                        tanlangan_band_stanok.getBunker_nomi(),
                                        jami_hajm,
                                        shrup_soni,
                                        brak_kilo,
                                        qaysi_smena,
                                        tanlangan_operator_fio);

                        // The task gets the displayed strings at this moment; later changes to the
                        // views do not affect what it sends. It reads the machine, operator and
                        // shift from the activity fields when it runs.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, shrup_soni, jami_hajm, brak_kilo, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);

                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Appends one digit to the keypad box. A box holding exactly "0" is treated as empty, so "0"
     * then "5" gives "5", while "12" then "3" gives "123". "0." is not "0", so "0." then "5" gives
     * "0.5".
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();

            if (eski.equals("0")) {
                eski = "";
            }

            // The combined text has spaces stripped and commas turned into dots before
            // Decimal_formatter formats it, so it formats the raw digits and not its own earlier
            // output.
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Posts one output record to the server in the background behind a progress dialog. On an "ok"
     * result it also writes a history row locally and finishes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Махсулот чиқариш";
        String bolim = "Уч уриш";
        String malumot = "";
        String doc_vaqti = "";

        /**
         * brak holds grams as displayed, miqdor the count text and jami_vazn the weight text; all
         * three are set by the constructor from btn_saqlash.
         */
        String brak = "";
        String miqdor = "";
        String jami_vazn = "";

        Context context;

        /**
         * Copies the values only; nothing is sent until the task is executed.
         */
        Saqlash_jonat(Context context, String shrup_soni, String jami_hajm, String brak_kilo, String malumot) {
            this.context = context;

            this.miqdor = shrup_soni;
            this.jami_vazn = jami_hajm;
            this.brak = brak_kilo;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The progress dialog is shown on the UI thread before doInBackground starts and
                // is dismissed first thing in onPostExecute.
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

        /**
         * Returns "ok" only when the server replies with something other than empty, "no_c" or
         * "no". Any exception, including an HTTP error status, is logged and leaves the result
         * "no".
         */
        @Override
        protected String doInBackground(String... aurl) {
            String natija = "no";

            try {
                // Grams are converted to kg for the request, e.g. "1500" becomes 1.5. Blank or
                // unparseable text becomes 0, which is appended as "0.0".
                if (brak.equals("")) {
                    brak = "0";
                }

                double brak_soni = 0;
                try {
                    brak_soni = Double.parseDouble(brak.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                brak_soni = brak_soni / 1000;

                // The values are joined with "|" in this fixed order after the prefix and "^". The
                // count and weight go in as displayed text, and brak as the concatenated double,
                // e.g. 1.5 or 0.0.
                String sorov = "22_2^" + user_id + "|" +
                        tanlangan_band_stanok.getStanok_id() + "|" +
                        tanlangan_band_stanok.getStanok_qoldiq() + "|" +
                        tanlangan_band_stanok.getShrup_id() + "|" +
                        tanlangan_band_stanok.getShrup_gram() + "|" +
                        tanlangan_band_stanok.getBunker_id() + "|" +
                        tanlangan_band_stanok.getBunker_ostatka() + "|" +
                        miqdor + "|" +
                        tanlangan_operator_id + "|" +
                        jami_vazn + "|" +
                        qaysi_smena + "|" +
                        brak_soni;

                // The address is built from Splash's base URL and two constants; the request
                // fields go in a UTF-8 form body, not in the URL.
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                // A new client per request. Its connection manager is shut down in the finally
                // block, so connections are released even when execute throws.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(manzil);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // BasicResponseHandler returns the body as a string for success statuses and
                // throws for statuses of 300 and above; that exception reaches the outer catch and
                // the result stays "no".
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response;
                try {
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                // Empty, "no_c" and "no" count as failure. Any other reply is kept as doc_vaqti
                // and later stored as the time column of the local history row.
                if (response == null || response.equals("")) {
                    return natija;
                } else {
                    if (response.equals("no_c")) {
                        return natija;
                    } else if (response.equals("no")) {
                        return natija;
                    } else {
                        doc_vaqti = response;
                        natija = "ok";
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }

            return natija;
        }

        /**
         * Dismisses the progress dialog before acting on the result, so it does not stay on screen
         * after finish() or over a Snackbar.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String natija) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

                // On success, Splash.Doc_saqlandi is given the summary, a history row is inserted,
                // a toast is shown and the screen closes. Any other result keeps the screen open
                // with the form intact, so the user can press save again.
                if (natija.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);

                    //Сохранение данных в таблицу tarixi
                    Splash.Mal_ulanish(context);
                    // Id is NULL so the database assigns it. The six placeholders are in the order
                    // of the arguments passed to tarix_qoshish below, with doc_vaqti last as
                    // vaqti.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed insert is logged without undoing the server save, and the
                        // screen still closes.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    Splash.Mal_uzish();

                    // Uses the application context so the toast stays visible after the activity
                    // finishes.
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    Uch_mahsulot_chiqarish.this.finish();
                } else if (natija.equals("inter")) {
                    Snackbar snackbar1 = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);

                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);

                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the machine records in two phases: one request registers a query and returns its id,
     * then a loop polls for the answer. On "ok" the parsed records replace stanok_list and a
     * searchable grid is shown for picking a machine.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and read only in onPostExecute after "ok".
         */
        final ArrayList<Uch_band_stanok_list> olingan_list = new ArrayList<>();
        /**
         * True while polling may continue. The progress dialog's cancel listener clears it, and
         * the polling loop checks it at the start of each pass.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The list is cleared before every fetch so repeated taps do not pile up duplicate
                // machines. Each task fills its own list on the background thread, which is copied
                // into it and handed to the adapter only in onPostExecute.
                stanok_list.clear();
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

        /**
         * Runs on the UI thread with the text passed to publishProgress and shows it in the
         * progress dialog.
         */
        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
            dialog2.set_Text(strings[0]);
        }

        @Override
        protected String doInBackground(String... aurl) {
            String natija = "no";

            try {
                // The query type is fixed and its extra parameter is empty. Only user_id is
                // URL-encoded; the other values are inserted as they stand.
                String sorov_turi = "2_3", sorov_izox = "";

                String svl = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=" + sorov_turi + "&sorov_izox=" + sorov_izox;
                String sorov_id = "", qur = "";

                // A download error is logged and leaves sorov_id empty, which ends the task with
                // "no" just below.
                try {
                    sorov_id = Splash.downloadText(svl);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }

                // Failure replies end the task with "no", which shows the server Snackbar;
                // anything else is taken as the query id used for polling.
                if (sorov_id == null) {
                    return natija;
                }

                if (sorov_id.equals("")) {
                    return natija;
                } else if (sorov_id.equals("no_c")) {
                    return natija;
                } else if (sorov_id.equals("no")) {
                    return natija;
                } else {
                    publishProgress("Маълумот жўнатилди...");
                }

                // Polls for the answer to the request registered above. A null, "no" or "no_c"
                // reply falls through to the half-second sleep and is asked again. "0" and "1"
                // only update the progress text and loop at once. Any other reply is taken as the
                // data and ends the loop with "ok". The loop also ends when tugadi is cleared by
                // cancelling the progress dialog (returns "no"), when Splash.isOnline reports false
                // (returns "inter"), or when the sleep is interrupted (returns "no").
                while (true) {

                    if (tugadi == true) {
                        // Connectivity is checked on every pass, so losing the network mid-poll
                        // ends the task with "inter" and the internet Snackbar.
                        if (Splash.isOnline(context) == true) {
                            qur = "";

                            String countUrl = "";
                            try {
                                // The query id returned above is URL-encoded into each poll
                                // request.
                                countUrl = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                            try {
                                qur = Splash.downloadText(countUrl);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                            if (qur == null) {
                            } else if (qur.equals("no")) {
                            } else if (qur.equals("no_c")) {
                            } else {
                                try {
                                    if (qur.equals("0")) {
                                        try {
                                            publishProgress("Сервер қабул қиляпти...");
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                    } else if (qur.equals("1")) {
                                        try {
                                            publishProgress("Сервердан маълумот келмоқда...");
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                    } else {
                                        try {
                                            // Records are separated by "^" and fields by "~".
                                            // Records that are empty or "0", and records with
                                            // fewer than 11 fields, are skipped. Example:
                                            // "5~A~120~7~B~12.5~3~C~40~8~t~1.5" gives machine 5
                                            // with 120 kg left, screw B at 12.5 g, bunker C with
                                            // 40 kg and tare 8, and konstanta 1.5.
                                            List<String> lines = Arrays.asList(qur.split("\\^"));

                                            // split drops trailing empty strings, so only a reply
                                            // made entirely of "^" gives zero lines; then tugadi
                                            // is cleared and the next pass returns "no". An empty
                                            // reply gives one empty line, is skipped, and ends
                                            // with "ok" and an empty grid.
                                            if (lines.size() > 0) {
                                                String item = "";

                                                for (int i = 0; i < lines.size(); i++) {
                                                    try {
                                                        item = lines.get(i);
                                                    } catch (Exception er) {
                                                        Splash.XATOLIK_YOZISH(er, context);
                                                    }

                                                    try {
                                                        if (item.equals("") || item.equals("0")) {
                                                        } else {
                                                            List<String> javob = Arrays.asList(item.split("~"));

                                                            if (javob.size() > 10) {
                                                                String stanok_id = javob.get(0);
                                                                // Single and double quotes in names are replaced
                                                                // with a backtick.
                                                                String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                                String stanok_kilosi = javob.get(2);
                                                                String shrup_id = javob.get(3);
                                                                String shrup_nomi = javob.get(4).replace("'", "`").replace("\"", "`");
                                                                // Numeric fields have spaces removed and decimal
                                                                // commas turned into dots, and blanks become "0"
                                                                // below, so later Double.parseDouble calls get plain
                                                                // numbers.
                                                                String shrup_gram = javob.get(5).replace(" ", "").replace(",", ".");
                                                                String bunker_id = javob.get(6);
                                                                String bunker_nomi = javob.get(7).replace("'", "`").replace("\"", "`");
                                                                String bunker_ostatka = javob.get(8).replace(" ", "").replace(",", ".");
                                                                String bunker_tarasi = javob.get(9).replace(" ", "").replace(",", ".");
                                                                String bunker_vaqti = javob.get(10);
                                                                String konstanta = "0";

                                                                try {
                                                                    // Field 11 is optional. With exactly 11 fields
                                                                    // get(11) throws, the exception is logged, and
                                                                    // konstanta stays "0".
                                                                    konstanta = javob.get(11);
                                                                } catch (Exception er) {
                                                                    Splash.XATOLIK_YOZISH(er, context);
                                                                }

                                                                try {
                                                                    if (shrup_gram.equals("")) {
                                                                        shrup_gram = "0";
                                                                    }

                                                                    if (bunker_ostatka.equals("")) {
                                                                        bunker_ostatka = "0";
                                                                    }

                                                                    if (bunker_tarasi.equals("")) {
                                                                        bunker_tarasi = "0";
                                                                    }

                                                                    olingan_list.add(new Uch_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi, konstanta, shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti));
                                                                } catch (Exception er) {
                                                                    Splash.XATOLIK_YOZISH(er, context);
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception er) {
                                                        Splash.XATOLIK_YOZISH(er, context);
                                                    }
                                                }

                                                // Returns "ok" even when every record was skipped,
                                                // so the grid can open empty.
                                                return "ok";
                                            } else {
                                                tugadi = false;
                                            }
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                                // after an answer from the server it is asked again without a pause
                                continue;
                            }
                        } else {
                            // Clearing tugadi here marks the poll as finished before returning
                            // "inter".
                            tugadi = false;
                            return "inter";
                        }
                    } else {
                        return "no";
                    }

                    // Only replies that carry no data reach this pause: null, "no" and "no_c". "0"
                    // and "1" skip it through the continue above.
                    try {
                        Thread.sleep(500); // wait half a second
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        return "no";
                    }
                }

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            // Reached only when an exception escapes into the outer catch, which leaves the result
            // "no".
            return natija;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String natija) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

                if (natija.equals("ok")) {
                    // Replaces the list content instead of appending, so repeated fetches do not
                    // duplicate machines even if another task filled it in between.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    // A new grid dialog is built for each successful fetch; its adapter wraps the
                    // shared stanok_list.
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

                    Uch_band_stanok_adapter adapter = new Uch_band_stanok_adapter(context, R.layout.item_stanok_bosh, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Applies the tapped machine to the form. The item comes from the
                            // adapter, so it is the one shown even when the search filter is
                            // active.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Uch_band_stanok_list list = (Uch_band_stanok_list) adapter.getItem(position);

                                txt_stanok.setText(list.getStanok_nomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_shrup_gram.setText(Decimal_formatter.getDecimalFormattedString(list.getShrup_gram()));

                                txt_bunker.setText(list.getBunker_nomi());
                                String bun_qoldiq = list.getBunker_ostatka().replace(" ", "").replace(",", ".");
                                String tarasi = list.getBunker_tarasi().replace(" ", "").replace(",", ".");

                                if (bun_qoldiq.equals("")) {
                                    bun_qoldiq = "0";
                                }
                                if (tarasi.equals("")) {
                                    tarasi = "0";
                                }

                                // Gross bunker weight is remaining stock plus tare, e.g. 40 + 8
                                // shows 48. A value that fails to parse is logged and counts as 0.
                                double qoldi = 0, tara = 0;
                                try {
                                    qoldi = Double.parseDouble(bun_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                try {
                                    tara = Double.parseDouble(tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }

                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));
                                txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                txt_bunker_tarasi.setText(list.getBunker_tarasi());

                                // Picking a machine resets the count, weight and brak to "0",
                                // since the earlier values were checked against the previous
                                // machine's stock and grams per piece.
                                tanlangan_band_stanok = list;
                                txt_jami_hajmi.setText("0");
                                txt_brak_kilo.setText("0");
                                // The machine's remaining stock is kept as text in stanok_qoldiq
                                // and later bounds the count in the count dialog.
                                stanok_qoldiq = list.getStanok_qoldiq();
                                edt_shrup_soni.setText("0");

                                String gram_shrup = list.getShrup_gram().replace(" ", "").replace(",", ".");
                                double shrup_gram = 0;
                                if (!gram_shrup.equals("")) {
                                    try {
                                        shrup_gram = Double.parseDouble(gram_shrup.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception er) {
                                        Splash.XATOLIK_YOZISH(er, context);
                                    }
                                }

                                if (stanok_qoldiq.equals("")) {
                                    stanok_qoldiq = "0";
                                }

                                double qoldiq = 0;
                                try {
                                    qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }

                                // Remaining stock in pieces is kg divided by grams per piece,
                                // times 1000, truncated toward zero by the int cast. Example: 120
                                // kg at 12.5 g gives 9600 pieces, and 100 kg at 12 g gives
                                // 8333.33, shown as 8333.
                                double five = (qoldiq / shrup_gram) * 1000;
                                int son = (int) five;

                                // Shows the stock text as received from the server, next to the
                                // piece count.
                                txt_stanok_qoldiq.setText(String.format("%s кг ( %s шт )", list.getStanok_qoldiq(), Decimal_formatter.getDecimalFormattedString("" + son)));
                                dialog.dismiss();
                            }
                        }
                    });

                    // The search field works as in the operator dialog: Enter only hides the
                    // keyboard, and the grid is refiltered with the trimmed text unless the last
                    // character typed is a space.
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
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

                } else if (natija.equals("inter")) {
                    Snackbar snackbar1 = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);

                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);

                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Runs each time the screen comes to the foreground, so user_id and user_fio reflect the
     * preferences at that moment and are set before the user can start either task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Missing keys become "", which both tasks then send unchanged.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // Splash.Check_update is started with plain execute(), so it runs on the serial
            // executor after any other AsyncTasks started with execute().
            new Splash.Check_update(shu_context).execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }
}
