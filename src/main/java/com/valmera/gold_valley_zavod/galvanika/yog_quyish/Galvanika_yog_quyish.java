/*
 * Records one yog entry for galvanika. The user picks a stanok and then a yog item from lists
 * fetched from the server, an operator from the local database and a shift, types an amount on an
 * on-screen keypad, adds a note, and posts the record. Both list fetches are AsyncTasks: each
 * sends one request that returns a request id, then polls with that id, pausing 500 ms after
 * failed rounds, until data arrives, the user cancels, or the device goes offline. The dialogs
 * write the user's choices into the activity's string fields. The save click checks those fields
 * for "" and then builds Saqlash_jonat, which reads several of them again on its background
 * thread. The yog request carries the stanok_id of that moment, and user_id and user_fio are
 * loaded from shared preferences in onResume.
 */
package com.valmera.gold_valley_zavod.galvanika.yog_quyish;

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
import android.text.InputType;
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
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
import com.valmera.gold_valley_zavod.press.yog_quyish.Yog_stanok_adapter;
import com.valmera.gold_valley_zavod.press.yog_quyish.Yog_stanok_list;
import com.valmera.gold_valley_zavod.q_r_l_c;

import info.hoang8f.widget.FButton;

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
 * The activity holds every selection in plain fields. Dialogs and the three inner AsyncTasks set
 * and read those fields directly, so all of them share one state.
 */
public class Galvanika_yog_quyish extends AppCompatActivity {
    ImageView btn_ortga;
    Activity shu_context;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    TextView edt_yog_vazni, edt_raqam_miqdori, txt_operator, txt_stanok, txt_yog_nomi;
    CardView btn_operator, btn_stanok, btn_yoq_olish;
    /**
     * An empty string means "not chosen yet". The save click tests each id with equals("").
     * qaysi_smena becomes "1", "2" or "3" from the shift buttons. The *_nomi and *_fio fields feed
     * only the readable summary, while the *_id fields and stanok_id go into the saved request.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "", qaysi_smena = "", tanlangan_yog_nomi = "", tanlangan_yog_id = "", stanok_id = "", stanok_nomi = "";
    /**
     * Backs the adapter of the yog dialog. Yog_olish clears it in onPreExecute and refills it on
     * the UI thread in onPostExecute, never from the background thread.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    /**
     * Same arrangement as yog_list, but filled by Stanok_olish for the stanok dialog.
     */
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Both start as "" and are reloaded on every onResume. user_id goes into every fetch URL and
     * into the save request; user_fio goes into the POST form and the local history row.
     */
    String user_id = "", user_fio = "";
    EditText edt_izox;
    FButton btn_saqlash;
    /**
     * Created in onCreate; dispatchTouchEvent dereferences it, so it must exist before the first
     * touch arrives.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the swipe controller first. When the controller consumes it, the
        // event never reaches the views, so normal touch handling only sees events the controller
        // declines.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galvanika_yog_quyish);
        // shu_context is the activity itself. The anonymous listeners use it as their Context,
        // because inside them "this" would be the listener.
        shu_context = this;
        swipeBackController = new SwipeBackController(this);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_smena = findViewById(R.id.btn_smena);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_stanok = findViewById(R.id.btn_stanok);
        txt_stanok = findViewById(R.id.txt_stanok);
        btn_yoq_olish = findViewById(R.id.btn_yoq_olish);
        edt_yog_vazni = findViewById(R.id.edt_yog_vazni);
        txt_yog_nomi = findViewById(R.id.txt_yog_nomi);
        edt_izox = findViewById(R.id.edt_izox);

        // Consuming the Enter key-down both hides the keyboard and stops the field from handling
        // Enter itself. Other keys return false and behave as usual.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // A new operator dialog is built on each click. Its list is read afresh from the
                // local database, so operator changes show up without restarting the activity.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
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

                // A fresh list for each dialog; nothing from an earlier dialog carries over.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // The cursor below reads columns by index, so the order user_id, fio here must
                // match getString(0) for the id and getString(1) for the name.
                String sql = "SELECT " + "user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '6'";

                // Splash.Mal_ulanish is called before the query and Splash.Mal_uzish only after
                // the cursor is closed; any added query belongs between the two calls.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                if (cursor != null) {
                    // With zero rows the loop is skipped and the dialog opens with an empty list.
                    // A null cursor is also tolerated, and then close is not called.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String Id = cursor.getString(0);
                            String nomi = cursor.getString(1);
                            pressroyh_lists.add(new Press_royh_list(Id, nomi));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                Splash.Mal_uzish();
                // The rows were added after the adapter was attached, so the adapter is told its
                // data changed.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against clicks when the adapter holds nothing. The item is taken
                        // from the adapter at the clicked position rather than from
                        // pressroyh_lists directly.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list tanlangan_code = adapter.getItem(position);
                            txt_operator.setText(tanlangan_code.getNomi());
                            // The id is what Saqlash_jonat sends; the name is shown on screen and
                            // used only in the summary texts.
                            tanlangan_operator_id = tanlangan_code.getId();
                            tanlangan_operator_fio = tanlangan_code.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        // Filtering runs on every change except one that leaves a trailing space,
                        // and the text is trimmed first. Example: typing "ab" filters by "ab",
                        // typing "ab " skips filtering, and continuing to "ab c" filters by "ab
                        // c". Clearing the field filters by "".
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

        // The three shift buttons act as a radio group. Each click gives its own button the
        // selected drawable and the other two the plain one, then stores the shift number as a
        // string.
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

        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // A new task is created per click, because an AsyncTask instance can be executed
                // only once. On API 11 and later executeOnExecutor with THREAD_POOL_EXECUTOR runs
                // it in parallel instead of queueing it behind tasks started with execute(), such
                // as the update check begun in onResume.
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception e) {
                    // Any failure to create or start the task is passed to Splash.XATOLIK_YOZISH
                    // and the click does nothing else.
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    // Starts the yog fetch with whatever stanok_id holds at this moment. The
                    // request URL in Yog_olish appends it as it stands, including "".
                    Yog_olish sim_olish = new Yog_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        sim_olish.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });


        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The amount keypad opens only after a yog item is chosen. Otherwise the click
                // vibrates, shakes btn_yoq_olish and shows a Snackbar, and no dialog appears.
                if (tanlangan_yog_id.equals("")) {
                    try {
                        // Vibration and the animation plus Snackbar sit in separate try blocks, so
                        // a failure in one still lets the other run.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {

                    // The keypad dialog edits a copy of the amount. Only btn_ok writes it back to
                    // edt_yog_vazni, so closing with btn_ortga or the back key discards what was
                    // typed.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // The field is reassigned each time a keypad opens. Toldirish and the point
                    // and delete listeners read this field, so they always act on the latest
                    // dialog's text.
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
                    txt_oyna_nomi.setText("Олинган ёғ вазни (литр)");

                    // Seeding with the current amount lets a second opening continue from the
                    // value already entered.
                    edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());

                    // Every digit button goes through Toldirish, which appends the digit and
                    // reformats the whole number.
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
                                // A point is added only when the text has none, so at most one
                                // decimal separator can be typed. Spaces are stripped and commas
                                // turned into points before formatting. Example: "12" becomes
                                // "12." and is then passed to Decimal_formatter.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    String eski = edt_raqam_miqdori.getText().toString();
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, ".").replace(" ", "").replace(",", ".")));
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
                                // Copies the keypad text verbatim. edt_yog_vazni is what the save
                                // click validates and sends as miqdor.
                                edt_yog_vazni.setText(edt_raqam_miqdori.getText().toString());
                                dialog.dismiss();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    // Delete removes the last character and reformats the rest. One character or
                    // less resets the field to "0" instead of leaving it empty. Examples: "7"
                    // gives "0"; "1 234" gives "1 23", which becomes "123" after the spaces are
                    // stripped, and that is formatted again.
                    View.OnClickListener o = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString();
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    };
                    // The delete listener is kept in a variable and then attached to btn_x.
                    btn_x.setOnClickListener(o);

                    // This btn_ortga is the dialog's own back button and shadows the activity
                    // field within this block.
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
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: stanok, operator, yog, amount, shift. Only the
                // first missing item is reported, with a 50 ms vibration, a shake on its control
                // and a Snackbar, and nothing is sent until all five pass.
                if (stanok_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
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
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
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
                } else if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    // The amount is taken exactly as displayed, so any formatting
                    // Decimal_formatter added is part of what is validated, shown and sent.
                    String miqdor = edt_yog_vazni.getText().toString();
                    // Text made only of zeros, points, commas and spaces, such as "0.00", counts as a
                    // missing amount. Any other text from the keypad is sent as entered.
                    if (miqdor.matches("[0., ]*")) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }

                        try {
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_yog_vazni.startAnimation(animShake);
                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    } else if (qaysi_smena.equals("")) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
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
                    } else {
                        // These two labels repeat the defaults held in Saqlash_jonat's own fields;
                        // the ones here feed only Splash.Saqlash_dialog2.
                        String jarayon = "Ёғ қуйиш";
                        String bolim = "Галваника";
                        // The note is trimmed and its apostrophes become backticks before it goes
                        // into both summaries and the request; Saqlash_jonat later also turns any
                        // "|" into a space.
                        String izox = edt_izox.getText().toString().trim().replace("'", "`");
                        // Plain-text summary of the record. Saqlash_jonat posts it as malumot and
                        // also stores it in the local history row.
                        String malumot = String.format("Станок -> %s\nЁғ -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s", stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                        // The arrows are written as "-&gt;" so the HTML shows "->". Field order
                        // matches the plain malumot above.
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Ёғ -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);

                        // The task is only built here, not executed. It is passed with the HTML
                        // summary to Splash.Saqlash_dialog2, and whether and when it runs is left
                        // to that call.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    }
                }
            }
        });
    }

    /**
     * Fetches the stanok list through the request-then-poll exchange and, on success, shows a
     * searchable grid from which the user picks one stanok.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and copied into stanok_list in onPostExecute, so
         * the adapter's list is never touched off the UI thread.
         */
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        /**
         * Keeps the poll loop running. Cancelling the progress dialog sets it false on the UI
         * thread, and volatile lets doInBackground see the change. Offline and empty-result cases
         * also clear it.
         */
        volatile boolean tugadi = true;

        @Override
        protected void onPreExecute() {
            try {
                // Reset at the start so that a cancel from an earlier run cannot stop this one.
                tugadi = true;
                // The old list is emptied before the fetch; onPostExecute fills it again only on
                // "ok".
                stanok_list.clear();

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling does not interrupt a request in flight. The loop only sees the flag
                // at its next check and then falls through to "no".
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
            // values[0] is the single status string each publishProgress call passes.
            dialog2.set_Text(values[0]);
        }

        /**
         * The context passed in is used for the progress dialog, the result dialog and error
         * reporting.
         */
        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The first request only hands back a request id, stored in server_javobi. The data
                // itself is fetched by polling with that id as sorov_id. An empty id, "no" or "no_c"
                // ends the task as "no" without polling.
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_2&sorov_izox=5";

                // Starts as "", so a failed first download leaves it empty and the check below
                // skips polling entirely.
                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(manzil);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {

                    // From here the progress dialog shows status text sent from the polling loop.
                    publishProgress("Маълумот жўнатилди...");

                    // Each round checks connectivity, builds the poll URL, and downloads once.
                    // Replies "0" and "1" are progress states that loop again at once without the
                    // sleep. Anything else is parsed as data and ends the task.
                    while (tugadi) {

                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            // "inter" is shown by onPostExecute as the internet message. Every
                            // other failure ends as "no" and shows the server-connection message.
                            return "inter";
                        }

                        // If building the URL throws, q stays "" and the download below is
                        // attempted with that.
                        String q = "";
                        try {
                            q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }

                        // Stays null when the download throws, which sends this round to the sleep
                        // and a retry.
                        String qur = null;
                        try {
                            qur = Splash.downloadText(q);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        // A null, "no" or "no_c" reply is treated as "not ready": it skips parsing
                        // and waits 500 ms before the next poll.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {

                            try {
                                if (qur.equals("0")) {

                                    publishProgress("Сервер қабул қиляпти...");
                                    continue;

                                } else if (qur.equals("1")) {

                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;

                                } else {

                                    // Records are separated by "^" and fields within a record by
                                    // "~". Example: "7~abc^9~def" yields two entries, (7, abc) and
                                    // (9, def).
                                    List<String> v_list = Arrays.asList(qur.split("\\^"));
                                    if (v_list.size() > 0) {

                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);

                                            try {
                                                // Empty and "0" records are skipped. A record with
                                                // fewer than two fields is dropped, and fields past
                                                // the second are ignored. Because split drops
                                                // trailing empty strings, a record such as "7~" has
                                                // only one part and is skipped.
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    if (javob.size() > 1) {
                                                        String stanok_id = javob.get(0);
                                                        // Both kinds of quote in the name are replaced with
                                                        // backticks.
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                        olingan_list.add(new Yog_stanok_list(stanok_id, stanok_nomi));
                                                    }
                                                }


                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // "ok" is returned once the reply has been parsed, even
                                        // when no record survived, so the dialog may open with an
                                        // empty grid.
                                        return "ok";

                                    } else {
                                        tugadi = false;
                                        continue;
                                    }
                                }
                            } catch (Exception er) {
                                // A parse failure is reported and the loop polls again straight
                                // away, without the 500 ms pause.
                                Splash.XATOLIK_YOZISH(er, context);
                                continue;
                            }
                        }
                        // The pause is reached only after a failed or "no"/"no_c" reply.
                        // Thread.sleep can throw InterruptedException, which the outer catch turns
                        // into "no".
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached on cancellation, on a rejected first reply, and on any exception outside the
            // inner try blocks.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed before any outcome is shown, whatever the result.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // On success the fetched rows replace stanok_list on the UI thread, and a new
                // selection dialog is built over it.
                if (result.equals("ok")) {
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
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

                    // The adapter wraps stanok_list itself, so the grid shows exactly what was
                    // copied in just above.
                    final Yog_stanok_adapter adapter = new Yog_stanok_adapter(context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Yog_stanok_list tanlangan_code = adapter.getItem(position);
                                txt_stanok.setText(tanlangan_code.getNomi());
                                // Picking a different machine clears the chosen oil, because the oil
                                // list is per machine. Picking the same machine again keeps it.
                                if (!tanlangan_code.getId().equals(stanok_id)) {
                                    tanlangan_yog_id = "";
                                    tanlangan_yog_nomi = "";
                                    txt_yog_nomi.setText("");
                                }
                                // These assignments must come after the id comparison above;
                                // moving them earlier would make the comparison always equal and
                                // keep a yog chosen for another stanok.
                                stanok_id = tanlangan_code.getId();
                                stanok_nomi = tanlangan_code.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                                // Same trailing-space rule as the operator search: trimmed text is
                                // filtered unless the last typed character is a space.
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();

                } else if (result.equals("inter")) {
                    // "inter" comes only from the offline check in doInBackground. Every other
                    // non-"ok" result, including a user cancel, shows the server message.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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

    /**
     * Fetches the yog list for the current stanok_id through the same request-then-poll exchange
     * and shows a searchable list for choosing one.
     */
    private class Yog_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        /**
         * Same role as in Stanok_olish: cleared by the dialog's cancel listener or by the loop
         * itself to stop polling.
         */
        volatile boolean tugadi = true;

        @Override
        protected void onPreExecute() {
            try {
                // The shared list is emptied before the fetch; on failure it stays empty until the
                // next successful fetch.
                yog_list.clear();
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
            dialog2.set_Text(values[0]);
        }

        Yog_olish(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // stanok_id is read here on the background thread when the task starts; a stanok
                // chosen afterwards does not affect this request. With no stanok chosen the value
                // after "^" is empty.
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_1&sorov_izox=1031^" + stanok_id;

                // Starts as "" so a failed first download ends the task as "no" without any
                // polling.
                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(manzil);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {

                    publishProgress("Маълумот жўнатилди...");

                    // Identical to the stanok loop: "0" and "1" loop at once, failed or
                    // "no"/"no_c" replies wait 500 ms, and data ends the task.
                    while (tugadi) {

                        // Losing connectivity returns "inter", which onPostExecute reports as the
                        // internet message.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String q = "";
                        try {
                            q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }

                        String qur = null;
                        try {
                            qur = Splash.downloadText(q);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        // A null, "no" or "no_c" reply is retried after the pause below.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {

                            try {
                                if (qur.equals("0")) {

                                    publishProgress("Сервер қабул қиляпти...");
                                    continue;

                                } else if (qur.equals("1")) {

                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;

                                } else {

                                    // Records are split on "^" and fields on "~", as in the stanok
                                    // fetch, but each record here needs three fields.
                                    List<String> v_list = Arrays.asList(qur.split("\\^"));
                                    if (v_list.size() > 0) {

                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);

                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    // Records need an id, a name and qoldiq. Trailing
                                                    // empty strings are dropped by split, so "4~abc~"
                                                    // has only two parts and is skipped. qoldiq is empty
                                                    // only when a later field follows, as in "4~abc~~x",
                                                    // and that empty value becomes "0".
                                                    if (javob.size() > 2) {
                                                        String id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob.get(2);
                                                        if (qoldiq.equals("")) {
                                                            qoldiq = "0";
                                                        }

                                                        olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                                    }
                                                }


                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, shu_context);
                                            }
                                        }
                                        // Returns "ok" after parsing even if every record was
                                        // skipped, so the list dialog can open empty.
                                        return "ok";

                                    } else {
                                        tugadi = false;
                                        continue;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                                continue;
                            }
                        }
                        // Wait between polls that got no usable reply; an interrupt here ends the
                        // task as "no".
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Fallback for cancel, a rejected first reply, or an exception outside the inner
            // handlers.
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
                // On success the parsed rows replace yog_list and a new list dialog is built over
                // it.
                if (result.equals("ok")) {
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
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

                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    // The adapter is notified here because yog_list was refilled just before.
                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The chosen item's id is what Saqlash_jonat sends; its name appears
                            // on screen and in the summaries.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list tanlangan_code = adapter.getItem(position);
                                txt_yog_nomi.setText(tanlangan_code.getNomi());
                                tanlangan_yog_id = tanlangan_code.getId();
                                tanlangan_yog_nomi = tanlangan_code.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // The search field is set to plain text input for this list.
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ёғлар рўйхати");
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The trailing-space rule applies here too: trimmed text is filtered
                            // unless the last character typed is a space.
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
                    // "inter" only arises from the offline check; cancellation and server failures
                    // fall to the last branch.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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

    /**
     * Posts the finished record as a form to the server and, when the server answers with a
     * non-empty reply other than "no" or "no_c", writes a local history row and closes the
     * activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * doc_vaqti stays "" until a successful reply, whose text is stored as the history row's
         * time. jarayon and bolim are fixed labels posted with the form.
         */
        String jarayon = "Ёғ қуйиш", bolim = "Галваника", smena, malumot = "", doc_vaqti = "", miqdor = "", izox = "";

        /**
         * miqdor, izox, smena and malumot are captured at click time. stanok_id, tanlangan_yog_id,
         * tanlangan_operator_id and user_id are read from the activity later, when doInBackground
         * builds the request.
         */
        Saqlash_jonat(Context context, String miqdor, String izox, String qaysi_smena, String malumot) {
            this.context = context;
            this.miqdor = miqdor;
            this.izox = izox;
            smena = qaysi_smena;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The progress dialog stays up for the length of one POST.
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
            String sorov = "";
            try {
                // One "|"-joined string after the fixed prefix "10_3^5|1031|", in this order:
                // user_id, stanok_id, yog id, operator id, amount, shift, note. Pipes in the note
                // become spaces so the field count stays fixed; for example a note "a|b" is sent
                // as "a b".
                sorov = "10_3^5|1031|" + user_id + "|" + stanok_id + "|" + tanlangan_yog_id + "|" + tanlangan_operator_id + "|" + miqdor + "|" + smena + "|" + izox.replace("|", " ");

                // The form carries five UTF-8 encoded fields: the joined request, the user's name,
                // the two labels and the plain summary.
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                // A new client per save. The finally block shuts its connection manager down even
                // when execute throws.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(manzil);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                // BasicResponseHandler returns the body as a string and throws for non-2xx
                // statuses. That exception lands in the catch below, and the task ends as "no".
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String server_javobi;
                try {
                    server_javobi = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                // Any non-empty reply other than "no" and "no_c" counts as saved, and its text is
                // kept as the document time.
                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                    doc_vaqti = server_javobi;
                    return "ok";
                }
            } catch (Exception e) {
                try {
                    Splash.XATOLIK_YOZISH(e, context);
                } catch (Exception e1) {
                    try {
                        Splash.XATOLIK_YOZISH(e1, context);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }
            }
            // Every failure path, including an HTTP error, returns "no" and shows the server
            // message.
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

                    // Splash.Doc_saqlandi receives the same plain summary that was posted, before
                    // the local history write.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // The six placeholders follow the listed columns. tarix_qoshish is passed
                    // user_id, user_fio, bolim, jarayon, malumot and doc_vaqti in that same order,
                    // and Id is NULL.
                    String sql_tarix = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) " +
                            "VALUES (NULL, ?, ?, ?, ?, ?, ?)";

                    // A failed history insert is only reported. The server save has already
                    // succeeded, so the toast and finish still happen.
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql_tarix);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();

                    // The toast uses the application context, and the activity is finished right
                    // after, which drops the unsaved form state.
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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

    /**
     * The user's id and name are reloaded on every resume from Splash.Shared_sozlama, defaulting
     * to "" when a key is missing. The update check is started with execute(), so it uses the
     * serial executor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad text and reformats it. A text of exactly "0" is treated as
     * empty so that no leading zero remains: "0" plus "5" gives "5", while "0." plus "5" gives
     * "0.5". Spaces are stripped and commas turned into points before Decimal_formatter gets the
     * string.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }
}
