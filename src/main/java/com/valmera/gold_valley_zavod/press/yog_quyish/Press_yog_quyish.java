/*
 * Collects one press entry (a machine, an item, an amount, a shift, an operator and a note) and
 * sends it to the server. Operators are read from the local database. Machines, and the items for
 * the chosen machine, come from the server through Stanok_olish and Yog_olish: each posts a
 * request, receives an id and then polls for the answer on a background thread. Each selection is
 * held in a string field of the activity, where an empty string means nothing has been chosen yet.
 * Choosing a different machine clears the chosen item, so the machine has to be picked before the
 * item. The save button checks machine, operator, item, amount and shift in that order, then hands
 * a Saqlash_jonat task to Splash.Saqlash_dialog2; when that task succeeds, it writes a local
 * history row and closes the activity.
 */
package com.valmera.gold_valley_zavod.press.yog_quyish;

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

/**
 * The three nested AsyncTask classes are inner classes, so they read and write the activity's
 * selection fields and lists directly, not copies of them.
 */
public class Press_yog_quyish extends AppCompatActivity {
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3;
    LinearLayout btn_smena;
    CardView btn_operator;
    ImageView btn_ortga;
    FButton btn_saqlash;
    CardView btn_stanok;
    EditText edt_izox;
    CardView btn_yoq_olish;
    TextView edt_yog_vazni;
    TextView txt_operator, txt_stanok, txt_yog_nomi;
    /**
     * Selection state shared by the click handlers, the dialogs and the background tasks; an empty
     * string means nothing is chosen, and the save handler blocks on exactly that test.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    /**
     * Set to "1", "2" or "3" by the three shift buttons; it stays empty until one of them is
     * tapped.
     */
    String qaysi_smena = "";
    String tanlangan_yog_nomi = "";
    String tanlangan_yog_id = "";
    /**
     * Written only when a machine is picked in the Stanok_olish dialog; Yog_olish sends it with
     * its request, so the item list always belongs to the current machine.
     */
    String stanok_id = "";
    String stanok_nomi = "";
    /**
     * Filled on the UI thread in Yog_olish.onPostExecute from the task's own list, and used as the
     * backing list of the item dialog's adapter.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    /**
     * Filled on the UI thread in Stanok_olish.onPostExecute and used as the backing list of the
     * machine grid adapter; it is cleared when a new fetch starts.
     */
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Reloaded from shared preferences in each onResume; user_id goes into every server request
     * and user_fio into the saved record and the history row.
     */
    String user_id = "", user_fio = "";
    private SwipeBackController swipeBackController;
    /**
     * The activity itself, kept so anonymous listeners and inner tasks can pass it wherever a
     * Context or Activity is needed.
     */
    Activity shu_context;

    /**
     * Each touch goes to the swipe controller before any view; when processEvent returns true the
     * event is consumed and child views never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_yog_quyish);
        swipeBackController = new SwipeBackController(this);
        shu_context = this;
        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        btn_yoq_olish = (CardView) findViewById(R.id.btn_yoq_olish);
        edt_yog_vazni = (TextView) findViewById(R.id.edt_yog_vazni);
        txt_yog_nomi = (TextView) findViewById(R.id.txt_yog_nomi);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        // Enter on the note field hides the keyboard, and returning true consumes the key, so the
        // field itself never handles that Enter press.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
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
        // Builds a new operator picker dialog on each tap, filled synchronously from the local
        // operator table; nothing is cached between taps.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // requireNonNull throws at once if the dialog has no window, instead of failing
                // later when the background is set.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // The picker can be closed with the back key or its own back image, but not by
                // touching outside it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                // The adapter is attached to the still-empty list first; rows are added afterwards
                // and notifyDataSetChanged makes the list view show them.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);


                // Only operator rows whose liniya_id is '2' are listed; the first column becomes
                // the id and the second the display name.
                String hozirgi = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '2'";
                // The query runs between Splash.Mal_ulanish and Splash.Mal_uzish, and the cursor
                // is closed before Mal_uzish is called.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(hozirgi);
                // The count check matters because the do-while reads a row before testing
                // moveToNext; on an empty cursor getString would be called on an invalid position.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cursor.moveToNext());
                }
                if (cursor != null)
                    cursor.close();
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The item is taken from the adapter, not from pressroyh_lists, so that
                        // after filtering the position maps to the row actually shown.
                        if (adapter.getCount() > 0 && i >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(i);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // The filter runs on the trimmed text, except when the last typed
                        // character is a space. For example, typing "ali " does not refilter, but
                        // "ali b" filters on "ali b"; clearing the field filters on "".
                        if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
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
        // The three shift buttons act as a radio group: each sets its own selected drawable,
        // resets the other two to their plain drawables and stores its number in qaysi_smena.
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
        // executeOnExecutor with the thread pool lets the fetch run at once; since Honeycomb,
        // plain execute() runs AsyncTasks one after another on a single serial executor.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                    else
                        stanok_olish.execute(new String[]{});
                } catch (Exception er){
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });
        // The item list depends on the machine, so without a machine the tap only vibrates, shakes
        // the machine card and shows a message; no request is sent.
        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                if (stanok_id.equals("")) {
                    try {
                        // The vibration lasts 50 ms and is only attempted when the device has a
                        // vibrator; any failure is logged and the shake and message still follow.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator())
                            vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        // Every message in this screen is anchored to btn_ortga, so it appears
                        // wherever that view's layout places the snackbar.
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        Yog_olish sim_olish = new Yog_olish(shu_context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                        else
                            sim_olish.execute(new String[]{});
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });
        // The amount keypad opens only after an item is chosen; otherwise the tap gives the same
        // vibration, shake and snackbar feedback used elsewhere.
        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator())
                            vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // Assigned to the activity field on each opening because Toldirish writes
                    // through that field, so it always refers to the keypad opened most recently.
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
                    txt_oyna_nomi.setText("Олинган ёғ вазни (литр)");

                    // The keypad starts from the amount already shown, so edits continue from the
                    // previous value instead of starting over.
                    edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());

                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("0");
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("1");
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("2");
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("3");
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("4");
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("5");
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("6");
                        }
                    });
                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("7");
                        }
                    });
                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("8");
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("9");
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // A point is added only when the display has none yet, so a second
                                // tap on the point does nothing; the result is passed through the
                                // decimal formatter like every other key.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Only OK copies the keypad value back to the amount field;
                                // closing the dialog with its back image leaves the previous
                                // amount unchanged.
                                edt_yog_vazni.setText(edt_raqam_miqdori.getText().toString());
                                dialog.dismiss();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    // The local variable is pointed at the delete button so the next listener goes
                    // on delete; the point button keeps the listener it was given above.
                    btn_nuqta = btn_x;
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString();
                                // Deleting from a one-character display resets it to "0". Longer
                                // text drops its last character and is reformatted, for example
                                // "12.5" becomes "12." before formatting.
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                    dialog.show();
                }
            }
        });
        // Checks run in a fixed order (machine, operator, item, amount, shift), and only the first
        // missing one is reported, with vibration, a shake on its view and a snackbar; nothing is
        // sent until all five pass.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stanok_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator())
                            vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if(tanlangan_operator_id.equals("")){
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator())
                            vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if(tanlangan_yog_id.equals("")){
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator())
                            vibrator.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    String miqdor = edt_yog_vazni.getText().toString();
                    // Text made only of zeros, points, commas and spaces, such as "0.00", counts as
                    // no amount.
                    if (miqdor.matches("[0., ]*")) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator())
                                vibrator.vibrate(50);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                        try {
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_yog_vazni.startAnimation(animShake);
                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                    } else {
                        // The shift is checked last, after the amount has passed, so its message
                        // appears only once everything else is filled in.
                        if (qaysi_smena.equals("")) {
                            try {
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                if (vibrator.hasVibrator())
                                    vibrator.vibrate(50);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            try {
                                Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_smena.startAnimation(animShake);
                                Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        } else {
                            String jarayon = "Ёғ қуйиш";
                            String bolim = "Пресс";
                            // Apostrophes in the note are turned into backticks before the note
                            // goes into the summary texts and into the request.
                            String izox = edt_izox.getText().toString().trim().replace("'", "`");
                            // Plain-text summary with one "label -> value" per line; it goes into
                            // the task and later into the local history row and
                            // Splash.Doc_saqlandi.
                            String malumot = String.format("Станок -> %s\nЁғ -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s", stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                            // The same summary as HTML with the arrows written as -&gt;; it is
                            // given only to Splash.Saqlash_dialog2 and not to the task.
                            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Ёғ -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                            // The task is created but not started here; it takes the amount, note,
                            // shift and summary as they are at this moment.
                            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on each return to the screen, so a change in the stored user is picked up before the
     * next request; missing keys give empty strings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // A new Splash.Check_update task is started on each resume; any exception from reading
            // preferences or starting it is logged, and the screen stays open.
            Splash.Check_update check_update = new Splash.Check_update(shu_context);
            check_update.execute();
        } catch (Exception er){
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * The display of the keypad dialog that is open; it is null until the first keypad is opened,
     * and Toldirish and the keypad buttons all write through it.
     */
    TextView edt_raqam_miqdori;

    /**
     * A display of "0" counts as empty, so the first digit replaces it: "0" plus "5" gives "5",
     * while "12" plus "3" gives "123". Spaces are removed and commas turned into points, so
     * formatted text goes back to plain digits and a point before it is formatted again.
     */
    private void Toldirish(String qiymat){
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0"))
                eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, qiymat).replace(" ", "").replace(",", ".")));
        } catch (Exception er){
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }
    /**
     * Fetches the machine list in two steps: one request returns an id, then the answer for that
     * id is polled until it arrives, the device goes offline or the progress dialog is cancelled;
     * the result string selects what onPostExecute shows.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and copied into stanok_list on the UI thread, so
         * the adapter's list is never changed from the worker.
         */
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        /**
         * Volatile because the cancel listener writes it on the UI thread while doInBackground
         * reads it in its loop; false ends the polling.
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
                // The shared list is emptied before the fetch starts, so an old result is never
                // shown if this fetch fails.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog does not cancel the AsyncTask; it only clears
                // tugadi, so the loop stops at its next check and the task returns "no".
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
            // publishProgress strings from the worker appear here on the UI thread as the progress
            // dialog's text.
            dialog2.set_Text(values[0]);
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The first call sends the request; the body it returns is the id that the polling
                // calls send back as sorov_id.
                String inserturl = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_2&sorov_izox=1";
                String raqam = "";
                try {
                    raqam = Splash.downloadText(inserturl);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }

                // A null, empty, "no_c" or "no" reply means the request was not accepted, and the
                // task ends with "no" without polling.
                if (raqam == null || raqam.equals("") || raqam.equals("no_c") || raqam.equals("no"))
                    return "no";

                publishProgress("Маълумот жўнатилди...");

                while (tugadi) {
                    //------------------------------ Интернет боргми йўқмилиги ------------------------------------------------------------
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String requrl = "";
                    try {
                        requrl = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(raqam);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    String malumot = "";
                    try {
                        malumot = Splash.downloadText(requrl);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }

                    // An empty or negative poll reply, including one from a failed download, waits
                    // 500 ms and then asks again.
                    if (malumot == null || malumot.equals("") || malumot.equals("no") || malumot.equals("no_c")) {
                        Thread.sleep(500L);
                        continue;
                    }

                    try {
                        // "0" and "1" are treated as still in progress: the progress text changes
                        // and the loop polls again at once, with no wait.
                        if (malumot.equals("0")) {
                            publishProgress("Сервер қабул қиляпти...");
                            continue;
                        }

                        if (malumot.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }

                        // Any other reply is the result: records are separated by ^ and fields by
                        // ~, first the id and then the name. For example "5~A^7~B" gives (5, A)
                        // and (7, B); records that are "" or "0", or have fewer than two fields,
                        // are skipped.
                        List<String> imtihonlar = Arrays.asList(malumot.split("\\^"));
                        if (imtihonlar.size() > 0) {
                            for (int i = 0; i < imtihonlar.size(); i++) {
                                String nomi = imtihonlar.get(i);
                                try {
                                    if (!nomi.equals("") && !nomi.equals("0")) {
                                        List<String> qator = Arrays.asList(nomi.split("~"));
                                        if (qator.size() > 1) {
                                            String id = qator.get(0);
                                            // Single and double quotes in names are replaced with
                                            // backticks before they are shown and stored.
                                            String name = qator.get(1).replace("'", "`").replace("\"", "`");
                                            olingan_list.add(new Yog_stanok_list(id, name));
                                        }
                                    }
                                } catch (Exception er){
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                            // "ok" is returned even when no record could be parsed, which opens an
                            // empty machine dialog.
                            return "ok";
                        } else {
                            tugadi = false;
                            return "no";
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Reached when polling stops through tugadi or an outer exception is logged;
            // onPostExecute then shows the server message.
            return "no";
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            // The progress dialog is dismissed first, whatever the result, so it never stays on
            // screen after the task ends.
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (s.equals("ok")) {
                    // The shared list is replaced in one step on the UI thread, and the grid
                    // adapter below is built over it.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    final Yog_stanok_adapter adapter = new Yog_stanok_adapter(shu_context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                Yog_stanok_list list = (Yog_stanok_list) adapter.getItem(i);
                                txt_stanok.setText(list.getNomi());
                                // Choosing a different machine clears the chosen item and its
                                // label, because the item list depends on the machine; choosing
                                // the same machine again keeps the item.
                                if (!list.getId().equals(stanok_id)) {
                                    tanlangan_yog_id = "";
                                    tanlangan_yog_nomi = "";
                                    txt_yog_nomi.setText("");
                                }
                                stanok_id = list.getId();
                                stanok_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });


                    final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)){
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            // Same filtering rule as the operator picker: the trimmed text is
                            // applied except when it ends with a space.
                            if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    dialog.show();

                } else if (s.equals("inter")) {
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
     * Same request, poll and parse cycle as Stanok_olish, but the request carries stanok_id and
     * each record needs three fields; the result fills yog_list and opens a list dialog for
     * picking the item.
     */
    private class Yog_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        Yog_olish(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                // tugadi is reset and yog_list emptied before each fetch, so a cancelled or failed
                // fetch leaves no old items behind.
                tugadi = true;
                yog_list.clear();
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
                // The machine id is appended after the fixed request text, joined by ^, so the
                // server answers for the machine chosen when the task starts.
                String inserturl = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_1&sorov_izox=1031^" + stanok_id;
                String raqam = "";
                try {
                    raqam = Splash.downloadText(inserturl);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }

                if (raqam == null || raqam.equals("") || raqam.equals("no_c") || raqam.equals("no"))
                    return "no";

                publishProgress("Маълумот жўнатилди...");

                while (tugadi) {
                    //------------------------------ Интернет боргми йўқмилиги ------------------------------------------------------------
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String requrl = "";
                    try {
                        requrl = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(raqam);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    String malumot = "";
                    try {
                        malumot = Splash.downloadText(requrl);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }

                    if (malumot == null || malumot.equals("") || malumot.equals("no") || malumot.equals("no_c")) {
                        Thread.sleep(500L);
                        continue;
                    }

                    try {
                        if (malumot.equals("0")) {
                            publishProgress("Сервер қабул қиляпти...");
                            continue;
                        }

                        if (malumot.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }

                        List<String> imtihonlar = Arrays.asList(malumot.split("\\^"));
                        if (imtihonlar.size() > 0) {
                            for (int i = 0; i < imtihonlar.size(); i++) {
                                String nomi = imtihonlar.get(i);
                                try {
                                    if (!nomi.equals("") && !nomi.equals("0")) {
                                        List<String> qator = Arrays.asList(nomi.split("~"));
                                        // Records need id, name and a third value. For example
                                        // "3~X~10" gives (3, X, 10); "3~X~" has only two fields
                                        // because split drops trailing empty strings, so it is
                                        // skipped.
                                        if (qator.size() > 2) {
                                            String id = qator.get(0);

                                            String name = qator.get(1).replace("'", "`").replace("\"", "`");

                                            String soni = qator.get(2);
                                            // An empty third field is stored as "0", so the
                                            // adapter never receives an empty count.
                                            if(soni.equals(""))
                                                soni = "0";

                                            olingan_list.add(new Sim_list(id, name, soni));
                                        }
                                    }
                                } catch (Exception er){
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                            // As in the machine fetch, "ok" can come with an empty list when no
                            // record has three fields.
                            return "ok";
                        } else {
                            tugadi = false;
                            return "no";
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (s.equals("ok")) {
                    // yog_list is replaced on the UI thread before Sim_adapter is built over it;
                    // notifyDataSetChanged makes sure the list view draws the new rows.
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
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


                    final Sim_adapter adapter = new Sim_adapter(shu_context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Picking an item stores its id and name and shows the name; the
                            // amount can be entered only after this.
                            if (adapter.getCount() > 0 && i >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(i);
                                txt_yog_nomi.setText(list.getNomi());
                                tanlangan_yog_id = list.getId();
                                tanlangan_yog_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });


                    final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)){
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // The search box is set to plain text input, then the dialog title is set
                    // before the filter watcher is attached.
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ёғлар рўйхати");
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

                } else if (s.equals("inter")) {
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
     * Sends the finished entry as one form POST with no polling; "ok" comes back only when the
     * server replies with a usable body, which is then used as the time of the local history row.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * Fixed values sent as the bolim and jarayon form fields and stored in the history row;
         * they match the values built in the save handler.
         */
        String jarayon = "Ёғ қуйиш";
        String bolim = "Пресс";
        String malumot = "";
        String doc_vaqti = "";
        String smena;
        String miqdor = "";
        String izox = "";
        Context context;
        /**
         * The amount, note, shift and summary are captured when the task is built; the machine,
         * item and operator ids and user_id are read from the activity when doInBackground runs.
         */
        Saqlash_jonat(Context context, String miqdor, String izox, String qaysi_smena, String shu_malumot){
            this.context = context;
            this.miqdor = miqdor;
            this.izox = izox;
            this.smena = qaysi_smena;
            this.malumot = shu_malumot;
        }
        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Unlike the fetch tasks, the saving progress dialog is built with false as its
                // third argument.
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
            String sorov;
            try {
                // The request is one pipe-separated string after a fixed prefix; pipes in the note
                // become spaces so the note cannot add extra fields. For example, the note "a|b"
                // is sent as "a b".
                sorov = "10_3" + "^" + "1" + "|" + "1031" + "|" + user_id + "|" + stanok_id + "|" + tanlangan_yog_id + "|" + tanlangan_operator_id + "|" + miqdor + "|" + smena + "|" + izox.replace("|", " ");
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
                return "no";
            }
            try {
                // The POST goes to a different endpoint from the fetch tasks, and the fields below
                // are sent form-encoded in UTF-8.
                String inserturl = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                List<NameValuePair> nameValuePairs;
                nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));


                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(inserturl);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above, which the catch below turns into "no".
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                String raqam;
                try {
                    // The connection manager is shut down in the finally block, so connections are
                    // released whether execute returns or throws.
                    raqam = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                // A null, empty, "no_c" or "no" reply counts as a failed save.
                if (raqam == null || raqam.equals("") || raqam.equals("no_c") || raqam.equals("no"))
                    return "no";

                // The reply body is kept as the document time and written to the vaqti column of
                // the history row.
                doc_vaqti = raqam;

                return "ok";
            } catch (Exception e) {
                // Each failure path is logged and returns "no"; the nested catches only cover the
                // logging call itself throwing.
                try {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                    return "no";
                } catch (Exception er) {
                    try {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                        return "no";
                    } catch (Exception er2) {
                        Splash.XATOLIK_YOZISH(er2, context);
                    }
                }
            }
            return "no";

        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result2) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            try {
                if (result2.equals("ok")) {
                    // On success the summary goes to Splash.Doc_saqlandi, then a history row is
                    // added between Mal_ulanish and Mal_uzish. A failed insert is only logged, and
                    // the toast and finish() still follow.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The VALUES list uses placeholders, and the Id column is given NULL; the six
                    // values are passed separately to tarix_qoshish.
                    String query_kim = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, query_kim);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful save; on failure it stays open
                    // with all selections kept, so the user can try again.
                    finish();
                } else if (result2.equals("inter")) {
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
}
