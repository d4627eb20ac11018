/*
 * Collects one record from a set of choices and sends it to a server as a form POST. The choices
 * are a machine and an oil item, each fetched from the server by a background task, an operator
 * read from the local database, a shift, a volume typed on a keypad dialog, and a note.
 * Stanok_olish and Yog_olish share one pattern: a first GET returns a query id, then the task
 * polls a second URL until an answer arrives, parses it into a list and opens a picker dialog.
 * Each picker writes the chosen id and name into activity fields, and the save handler and
 * Saqlash_jonat read them later. The oil request depends on stanok_id, so a machine must be chosen
 * before an oil item. The user fields are loaded in onResume, and every request reads them.
 */
package com.valmera.gold_valley_zavod.rezba.yog_quyish;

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

/**
 * Single screen whose String fields hold the current selections; an empty string means "not chosen
 * yet", and the save handler checks these fields one by one before building any request.
 */
public class Rezba_yog_quyish extends AppCompatActivity {

    /**
     * The three numbered layouts act as one radio group by swapping background drawables;
     * btn_smena is used only as the view that shakes when no shift has been picked.
     */
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    CardView btn_operator;
    TextView txt_operator;
    FButton btn_saqlash;
    ImageView btn_ortga;
    CardView btn_stanok;
    TextView txt_stanok;
    CardView btn_yoq_olish;
    /**
     * A TextView, not an EditText: its text is set only by the OK button of the keypad dialog, and
     * tapping it opens that dialog.
     */
    TextView edt_yog_vazni;
    TextView txt_yog_nomi;
    EditText edt_izox;

    /**
     * Points to this activity; used as the Context for dialogs, database access and error logging,
     * including from the inner AsyncTask classes.
     */
    Activity shu_context;

    //talab maydonlari
    String tanlangan_operator_id = "";
    /**
     * Operator id and name come from the operator dialog and stay empty until a row is tapped
     * there.
     */
    String tanlangan_operator_fio = "";
    /**
     * Holds "1", "2" or "3" once a shift button is tapped; it is sent as-is in the save request
     * and shown in the summary text.
     */
    String qaysi_smena = "";
    String tanlangan_yog_nomi = "";
    String tanlangan_yog_id = "";
    /**
     * Set by the machine picker; a change here resets the oil selection, and Yog_olish appends
     * this id to its request, so it must be non-empty before oil can be fetched.
     */
    String stanok_id = "";
    String stanok_nomi = "";
    /**
     * Both lists are final and bound directly to the picker adapters; the tasks clear them in
     * onPreExecute and refill them only in onPostExecute, so they change only on the UI thread.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Loaded from SharedPreferences in onResume; every server request and the local history row
     * include these values.
     */
    String user_id = "";
    String user_fio = "";

    private SwipeBackController swipeBackController;

    /**
     * Every touch reaches the swipe controller first; when it reports the event as consumed, the
     * views in the layout do not receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rezba_yog_quyish);

        // Created in onCreate, which finishes before any touch is dispatched, so
        // dispatchTouchEvent can use it without a null check.
        swipeBackController = new SwipeBackController(this);

        shu_context = this;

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

        // Pressing Enter in the note field hides the keyboard and consumes the key-down event; any
        // other key returns false and is handled normally.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (i == KeyEvent.KEYCODE_ENTER)) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                } else {
                    return false;
                }
            }
        });

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //yoq qoyuvchi operator
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // Builds a titleless dialog with a transparent window background; tapping outside
                // does not close it, but the back key does, because it stays cancelable.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                // This local btn_ortga shadows the activity field of the same name and closes only
                // the dialog.
                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The adapter wraps this list directly, so rows added below become visible after
                // notifyDataSetChanged.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                //operatorlarni bazadan olish
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '4'";
                // The database connection is opened just for this query and closed by Mal_uzish
                // after the cursor is closed; the query keeps only operators whose liniya_id is
                // '4'.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // The count check guards the do-while loop, which reads a row before its first
                // moveToNext call and would fail on an empty cursor; with no rows the list stays
                // empty and the dialog opens blank.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        Press_royh_list list = new Press_royh_list(Id, nomi);
                        pressroyh_lists.add(list);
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
                        // Choosing a row copies its id and name into the operator fields and the
                        // label, then closes the dialog; tapping again later replaces the previous
                        // choice.
                        if (adapter.getCount() > 0) {
                            if (i >= 0) {
                                Press_royh_list list = (Press_royh_list) adapter.getItem(i);
                                txt_operator.setText(list.getNomi());
                                tanlangan_operator_id = list.getId();
                                tanlangan_operator_fio = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    }
                });

                final EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                                (i == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Refilters after every change unless the last character typed is a space,
                        // and passes the trimmed text: typing "ab " does not refilter, "ab c"
                        // filters on "ab c", and clearing the field filters on an empty string.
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

        //smena 1
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each shift button sets its own selected drawable and resets the other two, so
                // only one of the three shows as selected and qaysi_smena matches it.
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "1";
            }
        });

        //smena 2
        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "2";
            }
        });

        //smena 3
        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qaysi_smena = "3";
            }
        });

        //stanok olish
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                try {
                    // On HONEYCOMB and later the task runs on the thread pool executor, so its
                    // polling loop does not hold up other AsyncTasks queued on the default serial
                    // executor.
                    Stanok_olish qqq = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        qqq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        qqq.execute();
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        //yoq olish
        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // Without a chosen machine the oil request cannot be built, so the handler only
                // gives feedback: a 50 ms vibration, a shake of the machine card and a snackbar.
                if (stanok_id.equals("")) {
                    try {
                        // Vibration and animation each have their own try block, so a failure in
                        // one still lets the other run.
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        // Starts the oil fetch; the task reads stanok_id from the activity when it
                        // builds its URL in doInBackground.
                        Yog_olish qqq = new Yog_olish(shu_context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            qqq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            qqq.execute();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });

        //yog vazni
        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // The keypad dialog opens only after an oil item has been picked; until then it
                // shakes btn_yoq_olish and shows a snackbar instead.
                if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(shake);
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

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // amountInput is an activity field that Toldirish writes into, so it is
                    // reassigned each time the dialog opens to point at the current dialog's
                    // display.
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

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Олинган ёғ вазни (литр)");

                    // The display starts with the value already accepted, so keypad edits continue
                    // from it instead of starting over.
                    amountInput.setText(edt_yog_vazni.getText().toString());

                    // Every digit button goes through Toldirish, which appends the digit and
                    // reformats the whole string.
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
                                // A decimal point is added only when the text has none: "12"
                                // becomes "12." before formatting, while a second tap on "12.5"
                                // changes nothing.
                                if (!amountInput.getText().toString().contains(".")) {
                                    // Spaces are removed and commas turned into points before
                                    // Decimal_formatter reformats the text, so the stored value
                                    // uses a point as the decimal separator.
                                    String t = Decimal_formatter.getDecimalFormattedString(String.format("%s%s", amountInput.getText().toString(), ".").replace(" ", "").replace(",", "."));
                                    amountInput.setText(t);
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // OK copies the display text unchanged into edt_yog_vazni; nothing
                                // numeric is checked here, and the save handler rejects a value
                                // made only of zeros, points, commas and spaces.
                                edt_yog_vazni.setText(amountInput.getText().toString());
                                dialog.dismiss();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    View.OnClickListener eraseListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Erase drops the last character and reformats the rest, for
                                // example "125" becomes "12"; a text of one character or less is
                                // replaced by "0" instead of becoming empty.
                                String raqam = amountInput.getText().toString();
                                if (raqam.length() <= 1) {
                                    amountInput.setText("0");
                                } else {
                                    raqam = raqam.substring(0, raqam.length() - 1);
                                    raqam = raqam.replace(" ", "").replace(",", ".");
                                    String t = Decimal_formatter.getDecimalFormattedString(raqam);
                                    amountInput.setText(t);
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    };

                    btn_x.setOnClickListener(eraseListener);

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

        //saqlash
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs in a fixed order (machine, operator, oil, amount, shift); only
                // the first missing item gets feedback, and the save task is created only when all
                // five checks pass.
                if (stanok_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    // Taken as display text, which the OK button copied from the keypad, and sent
                    // to the server unchanged.
                    final String miqdor = edt_yog_vazni.getText().toString();
                    // The check compares text: anything made only of zeros, points, commas and spaces
                    // is refused here.
                    if (miqdor.matches("[0., ]*")) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                        try {
                            Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_yog_vazni.startAnimation(shake);
                            Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT).show();
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                    } else {
                        if (qaysi_smena.equals("")) {
                            try {
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator.hasVibrator()) {
                                    vibrator.vibrate(50);
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            try {
                                Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_smena.startAnimation(shake);
                                Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        } else {
                            // These labels go into the confirmation dialog and the HTML summary;
                            // Saqlash_jonat holds its own copies of the same two strings for the
                            // POST fields and the history row.
                            final String jarayon = "Ёғ қуйиш";
                            final String bolim = "Резба";
                            // The note is trimmed and apostrophes are replaced by backticks; pipes
                            // are replaced later, when Saqlash_jonat builds its request.
                            final String izox = edt_izox.getText().toString().trim().replace("'", "`");
                            // This plain-text summary is passed to the task, which sends it as the
                            // "malumot" form field and, after success, stores it in the local
                            // history table.
                            final String malumot = String.format("Станок -> %s\n" +
                                            "Ёғ -> %s\n" +
                                            "Миқдори -> %s литр\n" +
                                            "Смена -> %s\n" +
                                            "Оператор -> %s\n" +
                                            "Изох -> %s",
                                    stanok_nomi,
                                    tanlangan_yog_nomi,
                                    miqdor,
                                    qaysi_smena,
                                    tanlangan_operator_fio,
                                    izox);

                            // Only the arrows are escaped as &gt;; the values are inserted
                            // unchanged.
                            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br />" +
                                            "<strong>Ёғ -&gt;</strong> %s<br />" +
                                            "<strong>Миқдори -&gt;</strong> %s литр<br />" +
                                            "<strong>Смена -&gt;</strong> %s<br />" +
                                            "<strong>Оператор -&gt;</strong> %s<br />" +
                                            "<strong>Изох -&gt;</strong> %s</pre>",
                                    stanok_nomi,
                                    tanlangan_yog_nomi,
                                    miqdor,
                                    qaysi_smena,
                                    tanlangan_operator_fio,
                                    izox);

                            // The task is only constructed here; it is handed to
                            // Splash.Saqlash_dialog2 together with the HTML summary, and nothing
                            // in this handler starts it.
                            Saqlash_jonat wwwwwwwwww = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                            Splash.Saqlash_dialog2(shu_context, wwwwwwwwww, bolim, user_fio, jarayon, html_malumot);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloaded on every resume, so user_id and user_fio are set before any button can be
            // tapped, and they pick up a change to the stored user.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // Uses plain execute(), so this check runs on the default serial executor and not on
            // the thread pool used by the fetch tasks.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }


    //stanoklar olish uchun
    private class Stanok_olish extends AsyncTask<String, String, String> {

        /**
         * Filled on the background thread and copied into stanok_list only in onPostExecute, so
         * the list bound to the adapter is not changed off the UI thread.
         */
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        /**
         * Loop flag for the polling loop; it is volatile because the progress dialog's cancel
         * listener clears it on the UI thread while doInBackground reads it on a worker thread.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Resets the flag and empties stanok_list before the request; if the fetch fails,
                // the list stays empty until the next successful run.
                tugadi = true;
                stanok_list.clear();
                // Cancelling this progress dialog ends the polling loop on its next pass through
                // the flag check, and doInBackground then returns "no".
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
            // Each publishProgress message replaces the dialog text, so the user sees the current
            // polling stage.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The first request registers a query on the server; its reply is not the machine
                // list itself but an id used for polling below.
                String urlString = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?" +
                        "user_id=" + Splash.encodeUrlParam(user_id) +
                        "&sorov_turi=10_2&sorov_izox=3";
                String result = "";
                try {
                    result = Splash.downloadText(urlString);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }

                // A null, empty, "no" or "no_c" reply to the first request skips polling entirely
                // and falls through to "no".
                if (result != null && !result.equals("") && !result.equals("no_c") && !result.equals("no")) {
                    String sorov_id = result;
                    publishProgress("Маълумот жўнатилди...");

                    // Each pass checks connectivity before polling; losing the network returns
                    // "inter", which onPostExecute reports with its own snackbar.
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String urlString2 = "";
                        try {
                            urlString2 = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?" +
                                    "user_id=" + Splash.encodeUrlParam(user_id) +
                                    "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        String result2 = "";
                        try {
                            result2 = Splash.downloadText(urlString2);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        // A null, empty, "no" or "no_c" reply waits 500 ms and polls again. No retry
                        // count is kept, so only a real answer, cancelling or losing the network
                        // ends the loop.
                        if (result2 == null || result2.equals("") || result2.equals("no") || result2.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                // The replies "0" and "1" only change the progress text and jump
                                // straight to the next poll without the 500 ms pause.
                                if (result2.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                    continue;
                                }

                                if (result2.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                }

                                // Any other reply is the answer: records are separated by "^" and
                                // fields by "~". For example "5~Line A^7~Line B" gives two
                                // machines, with ids 5 and 7.
                                List<String> v_list = Arrays.asList(result2.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            // Records that are empty or exactly "0" are skipped,
                                            // as are records with fewer than two fields; each
                                            // record has its own try block, so one bad record does
                                            // not drop the others.
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~"));
                                                if (javob.size() > 1) {
                                                    String stanok_id = javob.get(0);
                                                    // Single and double quotes in the name are replaced
                                                    // by backticks before the name is stored.
                                                    String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    Yog_stanok_list list = new Yog_stanok_list(stanok_id, stanok_nomi);
                                                    olingan_list.add(list);
                                                }
                                            }
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                    }

                                    // Returns "ok" after parsing, even when every record was
                                    // skipped, so the picker can open with an empty grid.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        }
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Reached when the first request fails, when polling is cancelled, or when an
            // exception escapes the inner blocks.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String res) {
            try {
                // The progress dialog is dismissed before any result handling, so it closes on
                // failure as well as on success.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

            try {
                // On "ok", the parsed machines replace stanok_list on the UI thread and a
                // searchable grid dialog is built around it.
                if (res.equals("ok")) {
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
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    final Yog_stanok_adapter adapter = new Yog_stanok_adapter(context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0) {
                                if (i >= 0) {
                                    Yog_stanok_list list = (Yog_stanok_list) adapter.getItem(i);
                                    txt_stanok.setText(list.getNomi());
                                    // Oil items are fetched per machine, so choosing a different
                                    // machine clears the oil id, name and label; choosing the same
                                    // machine again keeps them.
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
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (i == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                    dialog.show();
                } else if (res.equals("inter")) {
                    // "inter" means the device went offline during polling; every other non-"ok"
                    // result gets the server-connection message.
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

    //yog olish uchun asynctask
    private class Yog_olish extends AsyncTask<String, String, String> {

        /**
         * Oil rows carry three values (id, name and a third field parsed as qoldiq) and are handed
         * to yog_list only in onPostExecute.
         */
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        Yog_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // yog_list is emptied up front, so a failed fetch leaves no oil items from an
                // earlier machine in it.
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
                // The machine id is appended after a "^" in sorov_izox, so the server's reply
                // depends on stanok_id as it stands when doInBackground runs.
                String urlString = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?" +
                        "user_id=" + Splash.encodeUrlParam(user_id) +
                        "&sorov_turi=10_1&sorov_izox=1031^" + stanok_id;
                String result = "";
                try {
                    result = Splash.downloadText(urlString);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }

                if (result != null && !result.equals("") && !result.equals("no_c") && !result.equals("no")) {
                    String sorov_id = result;
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String urlString2 = "";
                        try {
                            urlString2 = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?" +
                                    "user_id=" + Splash.encodeUrlParam(user_id) +
                                    "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        String result2 = "";
                        try {
                            result2 = Splash.downloadText(urlString2);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        // Null, "no" and "no_c" wait 500 ms before the next poll; "0" and "1"
                        // below poll again at once.
                        if (result2 == null || result2.equals("no") || result2.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (result2.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                    continue;
                                }

                                if (result2.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                }

                                // The answer uses the same "^" and "~" separators as the machine
                                // list, but each record needs at least three fields.
                                List<String> v_list = Arrays.asList(result2.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~"));
                                                // String.split drops trailing empty strings, so
                                                // "12~Oil~" yields only two fields and is skipped,
                                                // while "12~Oil~40" yields the row ("12", "Oil",
                                                // "40").
                                                if (javob.size() > 2) {
                                                    String id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String qoldiq = javob.get(2);
                                                    // An empty third field in the middle of a record, as
                                                    // in "12~Oil~~x", is stored as "0" instead of an
                                                    // empty string.
                                                    if (qoldiq.equals("")) {
                                                        qoldiq = "0";
                                                    }

                                                    Sim_list ppp = new Sim_list(id, nomi, qoldiq);
                                                    olingan_list.add(ppp);
                                                }
                                            }
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                    }

                                    // As in Stanok_olish, this returns "ok" even when no record
                                    // produced a row.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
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
        protected void onPostExecute(String res) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

            try {
                // On "ok", the parsed oil items replace yog_list, and the dialog adapter is built
                // directly on that list.
                if (res.equals("ok")) {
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
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    // The list was filled from this task's list before the adapter existed, so the
                    // adapter is notified right after it is attached.
                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Choosing a row stores the oil id and name and shows the name; the
                            // volume dialog and the save check look only at tanlangan_yog_id.
                            if (adapter.getCount() > 0) {
                                if (i >= 0) {
                                    Sim_list list = (Sim_list) adapter.getItem(i);
                                    txt_yog_nomi.setText(list.getNomi());
                                    tanlangan_yog_id = list.getId();
                                    tanlangan_yog_nomi = list.getNomi();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (i == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    // The search field in this layout is switched to plain text input before the
                    // dialog is shown.
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ёғлар рўйхати");

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                    dialog.show();
                } else if (res.equals("inter")) {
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

    //document saqlash uchun
    private class Saqlash_jonat extends AsyncTask<String, String, String> {

        /**
         * Unlike the fetch tasks, this task keeps its values from construction; the selection ids
         * are still read from the activity fields inside doInBackground.
         */
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        String jarayon = "Ёғ қуйиш";
        String bolim = "Резба";

        /**
         * malumot is the plain-text summary built by the save handler; doc_vaqti is filled from
         * the server reply and stored as the vaqti column of the history row.
         */
        String malumot = "";
        String doc_vaqti = "";

        String miqdor = "";
        String izox = "";
        String smena;

        /**
         * The arguments map by position: amount, note, shift, then summary; swapping them at the
         * call site would still compile.
         */
        Saqlash_jonat(Context context, String qqq, String www, String eee, String fff) {
            this.context = context;
            this.miqdor = qqq;
            this.izox = www;
            smena = eee;
            malumot = fff;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // This progress dialog has a cancel listener that clears tugadi, but the send
                // below has no loop and does not read the flag.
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
                // One pipe-separated string carries every value after the "10_3^" prefix. For
                // amount "12.5", shift "2" and note "ok" it ends in "|12.5|2|ok". Pipes in the
                // note are replaced by spaces, so the note cannot add extra fields.
                sorov = "10_3^" +
                        "3|" +
                        "1031|" +
                        user_id + "|" +
                        stanok_id + "|" +
                        tanlangan_yog_id + "|" +
                        tanlangan_operator_id + "|" +
                        miqdor + "|" +
                        smena + "|" +
                        izox.replace("|", " ");
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
                return "no";
            }

            try {

                // The request is a form-encoded POST in UTF-8 with five fields: the packed string,
                // the user's name, both labels and the plain-text summary.
                String urlString = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair(
                        "sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair(
                        "fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair(
                        "bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair(
                        "jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair(
                        "malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(urlString);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String result;
                // BasicResponseHandler returns the body as a string and throws for an HTTP status
                // of 300 or higher; that throw reaches the outer catch, and the task returns "no".
                try {
                    result = httpclient.execute(httppost, responseHandler);
                } finally {
                    // Shutting down in finally releases the connection even when execute throws.
                    httpclient.getConnectionManager().shutdown();
                }

                // Any reply other than null, empty, "no" or "no_c" counts as success and is kept
                // as doc_vaqti for the history row.
                if (result == null || result.equals("") || result.equals("no_c") || result.equals("no")) {
                    return "no";
                } else {
                    doc_vaqti = result;
                    return "ok";
                }

            } catch (Exception er) {
                // Logging failures are caught twice over, so an error while recording the error
                // cannot escape doInBackground.
                try {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                } catch (Exception er1) {
                    try {
                        Splash.XATOLIK_YOZISH(er1, shu_context);
                    } catch (Exception er2) {
                        Splash.XATOLIK_YOZISH(er2, context);
                    }
                }
            }

            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String res) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }

            try {
                if (res.equals("ok")) {
                    // On success the summary is passed to Splash.Doc_saqlandi, then a history row
                    // is written locally before the screen closes.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The insert uses ? placeholders for its six values, and Id is given as NULL
                    // in the column list.
                    String qqq = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // The insert has its own try block, so a local database error still lets
                        // the connection close, the toast appear and the activity finish.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, qqq);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    Splash.Mal_uzish();
                    // The toast uses the application context because finish() is called right
                    // after and ends this activity.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();

                } else if (res.equals("inter")) {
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
     * Display TextView of the keypad dialog; it is null until the volume dialog has been opened
     * once, and each opening replaces it.
     */
    TextView amountInput;
    /**
     * Appends one typed digit to the keypad display and reformats the whole value.
     */
    private void Toldirish(String qqq){
        try {
            String eski = amountInput.getText().toString();
            // A lone "0" is replaced rather than extended, so pressing 5 on a display of "0" gives
            // "5", not "05".
            if (eski.equals("0")) {
                eski = "";
            }

            eski = String.format("%s%s", eski, qqq);
            // Spaces and commas from the previous formatted text are normalised before
            // reformatting, so Decimal_formatter receives a plain number string with a point as
            // the decimal separator.
            eski = eski.replace(" ", "").replace(",", ".");
            String t = Decimal_formatter.getDecimalFormattedString(eski);
            amountInput.setText(t);

        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }
}
