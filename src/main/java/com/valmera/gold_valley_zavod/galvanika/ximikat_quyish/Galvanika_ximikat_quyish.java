/*
 * Records a chemical-pouring entry for one machine and sends it to a server. The user picks a
 * machine, then a chemical and a bath for that machine, an operator, a shift and an amount, and
 * can add a note. Operators come from a local SQLite table. Machines, chemicals and baths come
 * from the server through three AsyncTasks that share one two-step protocol: the first request
 * returns a request id, and the task then polls a second URL until the answer arrives, the
 * progress dialog is cancelled, or the device goes offline. A machine must be chosen before the
 * chemical or bath buttons will load anything, and choosing a different machine clears both of
 * those choices. The save handler checks the fields in a fixed order, builds plain and HTML
 * summaries, and hands a Saqlash_jonat task to Splash.Saqlash_dialog2. That task posts the entry,
 * writes a local history row when the post succeeds, and closes the screen.
 */
package com.valmera.gold_valley_zavod.galvanika.ximikat_quyish;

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
 * Every selection is held in a String field, and an empty string means nothing has been chosen
 * yet. Each click handler tests `equals("")` on these fields, so a field must be reset to ""
 * rather than to null, or those checks will throw.
 */
public class Galvanika_ximikat_quyish extends AppCompatActivity {
    ImageView btn_ortga;
    FButton btn_saqlash;
    TextView txt_operator, txt_stanok, txt_yog_nomi, txt_vanna, edt_yog_vazni;
    CardView btn_operator, btn_stanok, btn_yoq_olish, btn_vanna;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    EditText edt_izox;
    Activity shu_context;
    /**
     * These start empty and are filled by the pick handlers in the dialogs. stanok_id is sent with
     * the chemical and bath requests and with the saved entry. The *_nomi and fio values go only
     * into the readable summaries.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "", qaysi_smena = "", tanlangan_yog_nomi = "", tanlangan_yog_id = "", tanlangan_vanna_nomi = "", tanlangan_vanna_id = "", stanok_id = "", stanok_nomi = "";
    /**
     * Yog_olish and Vanna_olish both use this list. Each of them clears it in onPreExecute and
     * refills it in onPostExecute, so it holds chemicals or baths depending on which task ran
     * last.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    /**
     * Stanok_olish fills this list on the UI thread once its answer has been parsed. The machine
     * dialog's adapter reads from it.
     */
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Both are read from shared preferences in onResume, which runs after onCreate and before any
     * button can be tapped. user_id goes into every request URL and into the saved entry. user_fio
     * is posted with the entry and written to the history.
     */
    String user_id = "", user_fio = "";
    /**
     * Created in onCreate. dispatchTouchEvent uses it on every touch, so it must exist before the
     * first touch arrives.
     */
    private SwipeBackController swipeBackController;

    /**
     * The swipe controller sees each touch first. When it consumes the event, normal dispatch is
     * skipped, so child views never receive that gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only binds views and attaches listeners. No data is loaded here: every list is fetched when
     * its button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galvanika_ximikat_quyish);
        // The anonymous listeners and inner task classes use this reference as their Context for
        // dialogs, the database and error logging.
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
        btn_vanna = findViewById(R.id.btn_vanna);
        txt_vanna = findViewById(R.id.txt_vanna);

        // Enter on the note field hides the keyboard. Returning true consumes the key, so the
        // field never processes it.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });

        // Leaving this way discards all selections, because nothing on this screen is saved until
        // the save task succeeds.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The operator list is read from the local database each time the dialog opens, with no
        // server call. The chosen operator's id and name are stored in tanlangan_operator_id and
        // tanlangan_operator_fio.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The adapter is built over the empty list first and then filled from the cursor.
                // notifyDataSetChanged below tells the list view that the rows have changed.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // The liniya_id value is a fixed literal in the query string, so only operators
                // with that value are listed.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '6'";
                // Mal_ulanish comes before the query, and Mal_uzish comes only after the cursor is
                // closed. Reordering these would read from a cursor whose connection is already
                // gone.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // The count check guards the do/while, which reads a row before it tests
                // moveToNext. With an empty cursor the loop is skipped and the dialog shows no
                // rows.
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
                        // The guard skips taps when the adapter is empty or the position is
                        // negative. The chosen row is read through the adapter rather than from
                        // pressroyh_lists.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });
                // Enter in the search box only hides the keyboard. Filtering is driven by the text
                // watcher below, not by this key.
                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && keyCode == KeyEvent.KEYCODE_ENTER) {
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

                        // The filter runs only when the text is empty or its last character is not
                        // a space. For example, typing "ab " does not refilter, while "ab c"
                        // filters on "ab c". Clearing the box filters on "" again.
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

        // These three handlers work together as a radio group. Each one sets all three backgrounds
        // so that only the tapped button is highlighted, and stores "1", "2" or "3" in
        // qaysi_smena. The save handler refuses the entry while qaysi_smena is still "".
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

        // Loading the machine list has no precondition. On API 11 and later the task runs on the
        // thread pool executor, so it can run while other tasks are active. The catch covers only
        // starting the task; failures inside it are logged by the task itself.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        stanok_olish.execute();
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        // A chemical can be fetched only after a machine is chosen, because Yog_olish sends
        // stanok_id with its request. Without a machine, the handler vibrates for 50 ms, shakes
        // the machine button and shows a snackbar. The vibration and the feedback are in separate
        // try blocks, so a vibrator failure still lets the animation and message run.
        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (stanok_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        // The variable name differs from its class, but it holds a Yog_olish task
                        // started the same way as the machine task.
                        Yog_olish sim_olish = new Yog_olish(shu_context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            sim_olish.execute();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });

        // Same precondition as the chemical button, because Vanna_olish also sends stanok_id. On
        // failure the machine button is the one that shakes.
        btn_vanna.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (stanok_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        Vanna_olish sim_olish = new Vanna_olish(shu_context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            sim_olish.execute();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });

        // The amount field opens a numeric keypad dialog instead of taking typed input. It opens
        // only after a chemical is chosen. Without a chemical, the chemical button shakes.
        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // This is stored in a field rather than a local variable because Toldirish, a
                    // separate method, appends digits to it. Each time the dialog opens, the field
                    // is pointed at that dialog's own text view.
                    edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
                    final Button btn_1 = dialog.findViewById(R.id.btn_bir);
                    final Button btn_2 = dialog.findViewById(R.id.btn_ikki);
                    final Button btn_3 = dialog.findViewById(R.id.btn_uch);
                    final Button btn_4 = dialog.findViewById(R.id.btn_tort);
                    final Button btn_5 = dialog.findViewById(R.id.btn_besh);
                    final Button btn_6 = dialog.findViewById(R.id.btn_olti);
                    final Button btn_7 = dialog.findViewById(R.id.btn_yetti);
                    final Button btn_8 = dialog.findViewById(R.id.btn_sakkiz);
                    final Button btn_9 = dialog.findViewById(R.id.btn_toqqiz);
                    final Button btn_0 = dialog.findViewById(R.id.btn_nol);
                    final Button btn_x = dialog.findViewById(R.id.btn_delete);
                    final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Олинган химикат вазни (литр)");
                    // The keypad starts from the amount already shown, so reopening the dialog
                    // continues editing the earlier value instead of starting from zero.
                    edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());

                    // Each digit button passes its digit to Toldirish, which replaces a lone "0"
                    // and reformats the number.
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

                    // A point is added only if the text has none yet, so a second tap does
                    // nothing. Before the text is reformatted, spaces are removed and commas
                    // become points.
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

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The keypad text is copied exactly as shown. The save handler
                                // later refuses text made only of zeros, points, commas and spaces.
                                edt_yog_vazni.setText(edt_raqam_miqdori.getText().toString());
                                dialog.dismiss();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }

                        }
                    });

                    // Deleting from a text of one character or fewer leaves "0", so the field
                    // never goes empty. For example, "5" becomes "0". Otherwise the last character
                    // is dropped and the rest is reformatted, so "123" becomes "12".
                    btn_x.setOnClickListener(new View.OnClickListener() {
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
                    });

                    // Closing with this button keeps the previous amount, because only the OK
                    // button copies the keypad text back.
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

        // The checks run in this order: machine, operator, chemical, amount, shift. Each failed
        // check stops the chain, shakes the related view and shows its own snackbar, so the user
        // fixes one missing field per tap.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stanok_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    // The amount is read from the displayed text exactly as the keypad formatted
                    // it. That same string goes into both summaries and the request.
                    String miqdor = edt_yog_vazni.getText().toString();
                    // Text made only of zeros, points, commas or spaces, such as "0.00", counts
                    // as no amount.
                    if (miqdor.matches("[0., ]*")) {
                        // An empty field also matches, because the pattern allows zero characters.
                        // So an amount that was never entered is refused here as well.
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        try {
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_yog_vazni.startAnimation(animShake);
                            final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    } else {
                        // The shift is checked last, only after the amount passes.
                        if (qaysi_smena.equals("")) {
                            try {
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator.hasVibrator()) {
                                    vibrator.vibrate(50);
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            try {
                                Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_smena.startAnimation(animShake);
                                final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        } else {
                            // The note is trimmed and its apostrophes become backticks.
                            // Saqlash_jonat later also replaces pipes with spaces in the note,
                            // because the pipe separates fields in its request.
                            String izox = edt_izox.getText().toString().trim().replace("\'", "`");
                            // These two labels match the defaults held by Saqlash_jonat. Here they
                            // go only to Splash.Saqlash_dialog2.
                            String jarayon = "Химикат қуйиш";
                            String bolim = "Галваника";
                            // This plain-text summary is posted with the entry, passed to
                            // Splash.Doc_saqlandi and stored in the local history when the save
                            // succeeds.
                            String malumot = String.format("Станок -> %s\nВанна -> %s\nХимикат -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s", stanok_nomi, tanlangan_vanna_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                            // This HTML version of the same summary goes only to
                            // Splash.Saqlash_dialog2. The arrows are written as "-&gt;" so they
                            // show as "->" in the HTML.
                            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Ванна -&gt;</strong> %s<br /><strong>Химикат -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", stanok_nomi, tanlangan_vanna_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);

                            // Only the amount, note, shift and summary are captured now.
                            // Saqlash_jonat reads stanok_id, the chemical, operator and bath ids
                            // and user_id from the activity when its background work runs, so
                            // changing those fields before then changes what is sent.
                            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                            // The task is not started here. It is handed to Splash.Saqlash_dialog2
                            // together with the section, user name, process label and HTML
                            // summary.
                            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on every return to the screen, so a user change saved to preferences elsewhere takes
     * effect here. A missing key yields "", which is then sent as the user_id parameter. The
     * update check uses plain execute(), unlike the list tasks, which use the thread pool.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            Splash.Check_update check_update = new Splash.Check_update(shu_context);
            check_update.execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Stays null until the keypad dialog opens for the first time. Toldirish dereferences it, so
     * Toldirish must only run from that dialog's buttons.
     */
    TextView edt_raqam_miqdori;

    /**
     * The keypad shows "0" as its empty value, so a lone "0" is dropped before the digit is added.
     * For example, "0" plus "7" gives "7", while "12" plus "3" gives "123". Spaces are removed and
     * commas become points before the joined text goes back through Decimal_formatter. A failure
     * is logged and leaves the text unchanged.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Loads the machine list in two steps. One request registers the query and returns a request
     * id. Then the answer URL is polled with that id until a parsed answer, cancellation or loss
     * of connection. On "ok" the result is shown in a grid dialog whose pick handler sets
     * stanok_id.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Rows are collected here on the background thread. They are copied into the shared
         * stanok_list only in onPostExecute on the UI thread, so the adapter never sees a
         * half-built list.
         */
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * This is the loop flag for the polling in doInBackground, where true means keep polling.
         * It is volatile because the cancel listener sets it on the UI thread while the background
         * thread reads it.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        /**
         * The progress dialog's cancel listener clears the flag. The background loop stops at its
         * next check, falls through, and the task finishes with "no".
         */
        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                stanok_list.clear();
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
         * The background thread sends status text through publishProgress, and it is shown here in
         * the progress dialog. dialog2 is created in onPreExecute, before any update can arrive.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The query type and its parameter are fixed literals in this URL. Only user_id is
                // URL-encoded.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_2&sorov_izox=5";
                String sorov_id = "";
                try {
                    // The reply is taken as the request id for the polling step. If the download
                    // throws, sorov_id stays "" and the task returns "no" below.
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // Empty, "no" and "no_c" mean that the request was not registered, so polling
                // never starts.
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // Poll the server for the answer to the request until it arrives or the dialog is cancelled
                while (tugadi) {
                    // Connectivity is checked at the start of every pass. Losing it ends the task
                    // with "inter", which shows the connection snackbar instead of the server one.
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String q = "";
                    try {
                        q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    String qur = "";
                    try {
                        qur = Splash.downloadText(q);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        // Setting null after a download failure sends this pass to the 500 ms
                        // pause below, so a failing request is retried after a delay rather than
                        // parsed.
                        qur = null;
                    }

                    // "0" and "1" only update the progress text, and the loop then polls again
                    // without the 500 ms pause. Any other reply is taken as the final answer and
                    // parsed.
                    if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                        try {
                            if (qur.equals("0")) {
                                publishProgress("Сервер қабул қилятпи...");
                            } else if (qur.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {

                                // Records are separated by "^", escaped here because split takes a
                                // regex. For example, "3~Line A^7~Line B" gives two records.
                                List<String> v_list = Arrays.asList(qur.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            // Empty records and records equal to "0" are skipped,
                                            // so a trailing "^" or a placeholder record adds no
                                            // row.
                                            if (qiy.equals("") || qiy.equals("0")) {
                                                continue;
                                            }
                                            // Each record holds an id and a name separated by "~",
                                            // and records with fewer than two fields are skipped.
                                            // Quotes in the name become backticks. For example,
                                            // "12~Line \"A\"" gives id "12" and name "Line `A`".
                                            List<String> javob = Arrays.asList(qiy.split("~"));
                                            if (javob.size() > 1) {
                                                String stanok_id = javob.get(0);
                                                String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                olingan_list.add(new Yog_stanok_list(stanok_id, stanok_nomi));
                                            }
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                    }
                                    // "ok" is returned after the first answer that is parsed, even
                                    // if every record in it was skipped. In that case the dialog
                                    // opens with an empty grid.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                    } else {
                        // A null, "no" or "no_c" reply means there is no answer yet, so the loop
                        // waits half a second before polling again.
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when cancellation ends the loop or when something outside the inner try
            // blocks throws.
            return "no";
        }

        /**
         * The progress dialog is closed first, in its own try block, so a failure there does not
         * stop the result from being shown.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    // The shared list is cleared again before the copy, so rows from an earlier
                    // run are never mixed in with new ones.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter reads stanok_list directly, the same list object just filled.
                    final Yog_stanok_adapter adapter = new Yog_stanok_adapter(context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped row is read through the adapter, then the dialog closes.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Yog_stanok_list list = (Yog_stanok_list) adapter.getItem(position);
                                txt_stanok.setText(list.getNomi());
                                // The chemical and bath lists are requested with stanok_id, so
                                // choosing a different machine clears both choices and their
                                // labels. Picking the same machine again keeps them.
                                if (!list.getId().equals(stanok_id)) {
                                    tanlangan_yog_id = "";
                                    tanlangan_yog_nomi = "";
                                    txt_yog_nomi.setText("");
                                    tanlangan_vanna_id = "";
                                    tanlangan_vanna_nomi = "";
                                    txt_vanna.setText("");
                                }
                                stanok_id = list.getId();
                                stanok_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN
                                    && keyCode == KeyEvent.KEYCODE_ENTER) {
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

                            // The same trailing-space rule as the operator search applies: the
                            // filter waits while the text ends in a space.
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
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Loads the baths for the chosen machine with the same register-then-poll protocol as
     * Stanok_olish. The results go into yog_list, the list that Yog_olish also uses. A pick sets
     * only the bath fields.
     */
    private class Vanna_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;

        Vanna_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // This empties the list shared with Yog_olish before the request, so the last
                // loaded chemicals are discarded.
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
                // The chosen machine id is sent as the query parameter, so this task needs
                // stanok_id to be set, which the button handler checks.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_4&sorov_izox=" + stanok_id;
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // Poll the server for the answer to the request until it arrives or the dialog is cancelled
                while (tugadi) {
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String q = "";
                    try {
                        q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    String qur = "";
                    try {
                        // If this download throws, qur keeps its initial "", which is not one of
                        // the rejected values. It is then parsed: splitting "" gives one empty
                        // record, which is skipped, and the task returns "ok" with an empty list.
                        qur = Splash.downloadText(q);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }

                    if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                        try {
                            if (qur.equals("0")) {
                                publishProgress("Сервер қабул қилятпи...");
                            } else if (qur.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {

                                List<String> v_list = Arrays.asList(qur.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (qiy.equals("") || qiy.equals("0")) {
                                                continue;
                                            }
                                            List<String> javob = Arrays.asList(qiy.split("~"));
                                            // Only an id and a name are needed. The third Sim_list
                                            // field is left empty for baths.
                                            if (javob.size() > 1) {
                                                String id = javob.get(0);
                                                String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                olingan_list.add(new Sim_list(id, nomi, ""));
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    // The shared list now holds baths, and the dialog adapter below reads it.
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Sim_adapter is the same adapter type the chemical dialog uses, but here it
                    // draws rows with the bath item layout.
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_vanna, yog_list);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only the bath id and name change. The chemical and machine choices
                            // are left as they are.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(position);
                                txt_vanna.setText(list.getNomi());
                                tanlangan_vanna_id = list.getId();
                                tanlangan_vanna_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN
                                    && keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // The search box is set to ordinary text input from code, after the layout has
                    // loaded.
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    // The list title is set from code, because this dialog uses the same layout as
                    // the machine dialog.
                    txt_oyna_nomi.setText("Ванналар рўйхати");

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
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Loads the chemicals for the chosen machine with the same protocol as the other loaders. Each
     * record needs three fields, the third being stored as the chemical's remaining amount.
     */
    private class Yog_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;

        Yog_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Here the shared list is cleared before the flag is reset. The order makes no
                // difference, because both steps run on the UI thread before doInBackground
                // starts.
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
                // The query parameter joins a fixed literal and the machine id with "^". stanok_id
                // is added without URL encoding.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_1&sorov_izox=1092^" + stanok_id;
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // Poll the server for the answer to the request until it arrives or the dialog is cancelled
                while (tugadi) {
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String q = "";
                    try {
                        q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    String qur = "";
                    try {
                        qur = Splash.downloadText(q);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }

                    if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                        try {
                            if (qur.equals("0")) {
                                publishProgress("Сервер қабул қилятпи...");
                            } else if (qur.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {

                                List<String> v_list = Arrays.asList(qur.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (qiy.equals("") || qiy.equals("0")) {
                                                continue;
                                            }
                                            List<String> javob = Arrays.asList(qiy.split("~"));
                                            // Three fields are required. For example,
                                            // "4~Acid~12.5" gives id "4", name "Acid" and
                                            // remaining amount "12.5". Because split drops
                                            // trailing empty strings, "4~Acid~" yields only two
                                            // fields and is skipped. An empty third field survives
                                            // only when a further field follows it.
                                            if (javob.size() > 2) {
                                                String id = javob.get(0);
                                                String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                String qoldiq = javob.get(2);
                                                // An empty remaining amount is stored as "0", so the
                                                // adapter always receives a value.
                                                if(qoldiq.equals("")) qoldiq = "0";
                                                olingan_list.add(new Sim_list(id, nomi, qoldiq));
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Unlike the bath dialog, the chemicals use their own layout with a ListView
                    // and a row layout of their own.
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(position);
                                // Picking a chemical sets only its name and id. The amount field,
                                // which requires this id, stays as it was.
                                txt_yog_nomi.setText(list.getNomi());
                                tanlangan_yog_id = list.getId();
                                tanlangan_yog_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN
                                    && keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    // The title is set from code, as in the bath dialog.
                    txt_oyna_nomi.setText("Химикатлар рўйхати");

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
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Sends the finished entry in one form POST, with no polling step. A reply that is not one of
     * the rejected values counts as success. That reply is kept as the time stored in the local
     * history row.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * jarayon and bolim repeat the labels used in the save handler. doc_vaqti stays "" until
         * the server replies.
         */
        String jarayon = "Химикат қуйиш", bolim = "Галваника", malumot = "", doc_vaqti = "", miqdor = "", izox = "", smena;

        /**
         * The arguments are copied from the save handler at the moment of the tap. Other ids are
         * read from the activity later, in doInBackground.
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
            try {
                // The request is one pipe-separated string with a fixed prefix. For example, user
                // "7", machine "3", chemical "4", operator "9", amount "12.5", shift "2", note
                // "a|b" and bath "11" give "10_5^5|1092|7|3|4|9|12.5|2|a b|11". Pipes in the note
                // become spaces so that the field count stays fixed.
                String sorov = "10_5^5|1092|" + user_id + "|" + stanok_id + "|" + tanlangan_yog_id + "|" + tanlangan_operator_id + "|" + miqdor + "|" + smena + "|" + izox.replace("|", " ") + "|" + tanlangan_vanna_id;
                try {
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    // The fields are sent form-encoded as UTF-8, so the Cyrillic labels and
                    // summary reach the server intact.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above. That exception lands in the catch below, and the task returns
                    // "no".
                    ResponseHandler<String> response = new BasicResponseHandler();
                    String sorov_id;
                    try {
                        sorov_id = httpclient.execute(httppost, response);
                    } finally {
                        // The connection manager is shut down in finally, so its connections are
                        // released whether execute returns or throws.
                        httpclient.getConnectionManager().shutdown();
                    }
                    if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                        // The server's reply is kept in doc_vaqti and becomes the vaqti value of
                        // the history row in onPostExecute.
                        doc_vaqti = sorov_id;
                        return "ok";
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Any reply that is rejected, or any exception, ends here. That result shows the
            // server snackbar and leaves the screen open so the user can retry.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            if (result.equals("ok")) {
                // The success steps run in this order: Splash.Doc_saqlandi gets the summary, the
                // local database is opened, the history row is written, the database is closed,
                // and then a toast is shown and the screen finishes. A failed history insert is
                // only logged, so the screen still closes.
                Splash.Doc_saqlandi(malumot);
                Splash.Mal_ulanish(context);
                // The six values passed ahead of sql line up, in column order, with the six
                // placeholders after the NULL Id, so the summary text is not spliced into the SQL.
                String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                try {
                    Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                Splash.Mal_uzish();
                // The toast uses the application context because finish() is called right after
                // it, and the activity is then on its way out.
                Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                finish();
            } else if (result.equals("inter")) {
                final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else {
                final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }
}
