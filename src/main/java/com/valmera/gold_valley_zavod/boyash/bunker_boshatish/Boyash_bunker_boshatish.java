/*
 * Runs a screen for recording a bunker emptying. The user picks a bunker from a list fetched from
 * the server, an operator from the local database, and a shift. The save button then posts the
 * record to the server. Bunker_olish sends a request, polls for the reply, parses the rows and
 * shows a picker whose choice fills the bunker fields of the activity. Saqlash_jonat reads those
 * same fields, together with the operator, the shift and user_id/user_fio loaded in onResume, to
 * build its form post. On success it writes a local history row and closes the screen.
 */
package com.valmera.gold_valley_zavod.boyash.bunker_boshatish;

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
import org.apache.http.protocol.HTTP;

public class Boyash_bunker_boshatish extends AppCompatActivity {

    ImageView btn_ortga;
    FButton btn_saqlash;
    TextView txt_shrup;
    TextView txt_bunker_vaqti;
    TextView txt_bunker_qoldiq;
    TextView txt_bunker;
    TextView txt_bunker_qoldiq_bruto;
    CardView btn_bunker_olish;
    private SwipeBackController swipeBackController;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    CardView btn_operator;
    TextView txt_operator;
    LinearLayout btn_smena;
    EditText edt_izox;

    /**
     * Holds this activity as the Context passed to dialogs, the database helper, Splash helpers
     * and both AsyncTasks, so the inner classes and listeners share one reference.
     */
    Activity shu_context;
    /**
     * An empty tanlangan_operator_id means no operator has been picked yet; the save button checks
     * it. Only the operator dialog sets it, together with the display name kept in
     * tanlangan_operator_fio.
     */
    String

            tanlangan_operator_id = "",
            tanlangan_operator_fio = "";

    /**
     * Shared between Bunker_olish, which refills it from its own rows, and the adapter built in
     * onPostExecute. It is cleared each time a new load starts.
     */
    final ArrayList<Boyash_bunker_list> rezba_bunker_list = new ArrayList<>();

    /**
     * bunker_id stays null until a row is picked in the bunker dialog, and the save button treats
     * null as "no bunker chosen". The other bunker_* and shrup_* fields are filled from that same
     * row, and bunker_ostatka keeps the row's remainder text as the server sent it. qaysi_smena is
     * "" until a shift button is pressed. user_id and user_fio are reloaded from shared
     * preferences on every onResume.
     */
    String
            bunker_id = null,
            bunker_nomi = null,
            shrup_id = "",
            shrup_nomi = "",
            bunker_sehi = "",
            bunker_ostatka = "",
            bunker_tarasi = "",
    qaysi_smena = "",
            user_id = "",
            user_fio = "";

    /**
     * Gives swipeBackController first look at every touch; when it reports the event handled, the
     * normal view dispatch is skipped entirely, so child views never see that gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only looks up views and attaches listeners; no data is loaded here. The bunker list is
     * fetched on demand, the operator list is read from the local database each time its dialog
     * opens, and the user identity is read in onResume, which runs before the user can press
     * anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boyash_bunker_boshatish);

        shu_context = this;

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = findViewById(R.id.txt_bunker);
        txt_bunker_qoldiq_bruto = findViewById(R.id.txt_bunker_qoldiq_bruto);
        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);
        swipeBackController = new SwipeBackController(this);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);
        edt_izox = findViewById(R.id.edt_izox);

        // Returning true for Enter key-down consumes the key, so the note field does not handle it
        // itself; the keyboard is hidden instead. All other keys return false and reach the field
        // normally.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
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

        // Builds a fresh operator picker on each click, so the list always reflects the current
        // local table. Picking a row sets the label and both tanlangan_operator_* fields; closing
        // the dialog without a pick leaves the earlier choice in place.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // requireNonNull makes a missing dialog window fail here with a
                // NullPointerException rather than later; the transparent background lets the
                // layout draw its own shape.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // The back key can close the picker, but a tap outside it cannot.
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

                // A new list backs each dialog instance, so rows from earlier openings never build
                // up.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);

                gridView.setAdapter(adapter);

                Cursor cursor;
                // Reads only operators whose liniya_id is '9'; column 0 becomes the row id and
                // column 1 the displayed name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '9'";
                // Mal_ulanish is called before the query and Mal_uzish after the cursor is closed,
                // so the two calls bracket every read on Splash.databaseHelper.
                Splash.Mal_ulanish(shu_context);
                cursor = Splash.databaseHelper.getData(sql);
                // A null cursor or one with no rows leaves the list empty, and the dialog then
                // opens with nothing to pick; a non-null cursor is closed in both cases.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String
                                    Id = cursor.getString(0),
                                    nomi = cursor.getString(1);
                            pressroyh_lists.add(new Press_royh_list(Id, nomi));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                Splash.Mal_uzish();
                // The adapter was created over the list before it was filled, so it has to be told
                // the data changed.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row comes from adapter.getItem(position), so the selection follows
                        // whatever the adapter returns for that position, including while a search
                        // filter is active.
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                Press_royh_list rl = adapter.getItem(position);
                                txt_operator.setText(rl.getNomi());
                                tanlangan_operator_id = rl.getId();
                                tanlangan_operator_fio = rl.getNomi();
                                dialog.dismiss();
                            }
                        }
                    }
                });

                final EditText edt_search = dialog.findViewById(R.id.edt_search);

                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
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
                        // Filters on every change unless the last typed character is a space, so
                        // typing "ali " does not refilter, while "ali b" filters on "ali b".
                        // Clearing the field (length 0) always refilters with "", and the text is
                        // trimmed before it is passed to the filter.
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

        // The three shift buttons act as one radio group: each click gives its own button the
        // selected drawable, resets the other two, and stores its number "1", "2" or "3" in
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

        // Creates a new Bunker_olish on each press and hands it to Splash.Show_bunker_dialog. Any
        // exception thrown while doing so is passed to Splash.XATOLIK_YOZISH instead of reaching
        // the caller.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, bunker_olish);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Checks the inputs in a fixed order: bunker, then operator, then shift. Only the first
        // missing one is reported, by a 50 ms vibration, a shake of the matching view and a short
        // Snackbar. Only when all three are set is the record text built and a Saqlash_jonat
        // created.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bunker_id == null) {
                    try {
                        // The vibration and the animation sit in separate try blocks, so a failure
                        // to vibrate does not stop the shake and the message from showing.
                        Vibrator v_sys = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v_sys.hasVibrator()) {
                            v_sys.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator v_sys = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v_sys.hasVibrator()) {
                            v_sys.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator v_sys = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v_sys.hasVibrator()) {
                            v_sys.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);
                        Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        // malumot is the plain-text record, which is also stored locally later.
                        // html_malumot adds the gross weight shown in txt_bunker_qoldiq_bruto and
                        // labels bunker_ostatka as the net value. Both use the trimmed note, and
                        // the same note goes into the task for the server request.
                        String
                                izox = edt_izox.getText().toString().trim(),
                                jarayon = "Бункер тўкиш",
                                bolim = "Бўяш",
                                malumot = String.format("Бункер -> %s\nҚолдиғи -> %s кг\nТараси -> %s кг\nШуруп -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                                        bunker_nomi, bunker_ostatka, bunker_tarasi, shrup_nomi, qaysi_smena, tanlangan_operator_fio, izox),
                                html_malumot = String.format("<pre><strong>Бункер -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s кг<br /><strong>Нетто -&gt;</strong> %s кг<br /><strong>Тараси -&gt;</strong> %s кг<br /><strong>Шуруп -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                        bunker_nomi, txt_bunker_qoldiq_bruto.getText().toString().trim(), bunker_ostatka, bunker_tarasi, shrup_nomi, qaysi_smena, tanlangan_operator_fio, izox);

                        // The task is only constructed here; it is handed to
                        // Splash.Saqlash_dialog2 along with the section, user name, process name
                        // and HTML text rather than executed at this point.
                        Boyash_bunker_boshatish.Saqlash_jonat saqlash_jonat = new Boyash_bunker_boshatish.Saqlash_jonat(
                                shu_context,

                                qaysi_smena, izox, malumot);

                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Fetches the bunker list asynchronously. The first execute argument picks the request
     * variant, the reply is an id that is polled until rows arrive, and onPostExecute turns the
     * rows into a picker dialog. Both the UI and background threads touch the task's fields.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and copied into rezba_bunker_list on the UI thread
         * in onPostExecute, so the adapter's list is never changed from the worker thread.
         */
        final ArrayList<Boyash_bunker_list> olingan_list = new ArrayList<>();

        /**
         * Volatile because the progress dialog's cancel listener clears it on the UI thread while
         * the polling loop in doInBackground reads it; false makes the loop return "no" on its
         * next pass.
         */
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        /**
         * Running sum of the remainder of every parsed row. It is shown as the total in the picker
         * dialog and starts at 0 for each new task instance.
         */
        double jami_kilo = 0;

        Bunker_olish(Context currentContext) {
            context = currentContext;
        }

        /**
         * Empties rezba_bunker_list before a new load, so a dialog from an earlier load cannot
         * show stale rows. It then shows a progress dialog whose cancel clears tugadi.
         */
        @Override
        protected void onPreExecute() {
            // Cleared on the UI thread. onPostExecute refills it from this task's olingan_list.
            rezba_bunker_list.clear();
            try {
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

        /**
         * values[0] is the status text from publishProgress in doInBackground and replaces the
         * progress dialog's message.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        /**
         * Returns "ok" when rows were parsed, "inter" when the device went offline while polling,
         * and "no" for a rejected request, a cancelled wait or any exception. onPostExecute
         * branches on exactly these three strings.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                String mal = strings[0];
                String requestUrl;
                // An argument of "0" sends sorov_turi 8_1 with an empty sorov_izox. Any other
                // value sends 8_1_1 with that value URL-encoded as sorov_izox. A call with no
                // arguments throws at strings[0] and ends in the outer catch with "no".
                if (mal.equals("0")) {
                    requestUrl = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                            Splash.encodeUrlParam(user_id) +
                            "&sorov_turi=8_1&sorov_izox=";
                } else {
                    requestUrl = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                            Splash.encodeUrlParam(user_id) +
                            "&sorov_turi=8_1_1&sorov_izox=" +
                            Splash.encodeUrlParam(mal);
                }

                // The first reply is not the data itself. It is an id that is sent back as
                // sorov_id on every poll, and a download error leaves it as "" so the check below
                // returns "no".
                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(requestUrl);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                // null, empty, "no_c" and "no" all count as a rejected request; any other text is
                // taken as the id to poll.
                if (server_javobi == null || server_javobi.equals("") ||
                        server_javobi.equals("no_c") || server_javobi.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    // Each pass first checks for a cancel, then for connectivity, then polls. The
                    // loop leaves only by returning, so a reply that never arrives keeps it
                    // running until the user cancels the dialog or the device goes offline.
                    while (true) {
                        if (!tugadi) {
                            return "no";
                        } else if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String qur = null;
                            try {
                                String h = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" +
                                        Splash.encodeUrlParam(user_id) +
                                        "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                                qur = Splash.downloadText(h);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // A failed download or a "no"/"no_c" reply waits 500 ms before polling
                            // again. The status replies "0" and "1" only update the progress text
                            // and poll again at once.
                            if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                                Thread.sleep(500);
                            } else if (qur.equals("0")) {
                                publishProgress("Сервер қабул қиляпти...");
                            } else if (qur.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {
                                // Rows are separated by '^' and fields by '~', in the order id,
                                // name, remainder, tare, time, shrup_id, shrup name and an
                                // optional eighth field. Empty segments and segments equal to "0"
                                // are skipped.
                                List<String> v_list = Arrays.asList(qur.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        if (!qiy.equals("") && !qiy.equals("0")) {
                                            try {
                                                List<String> javob = Arrays.asList(qiy.split("~"));
                                                // A row needs at least seven fields; shorter rows
                                                // are dropped without a message. When an eighth
                                                // field is missing, bunker_sehi is "". Quote
                                                // characters in the name are replaced with a
                                                // backtick.
                                                if (javob.size() > 6) {
                                                    String
                                                            id = javob.get(0),
                                                            nomi = javob.get(1).replace("'", "`").replace("\"", "`"),
                                                            qoldiq = javob.get(2),
                                                            tarasi = javob.get(3),
                                                            vaqti = javob.get(4),
                                                            shrup_id = javob.get(5),
                                                            shrup_nomi = javob.get(6),
                                                            bunker_sehi = javob.size() > 7 ? javob.get(7) : "";
                                                    // An empty remainder becomes "0", both for the total
                                                    // and in the stored row, so it later parses as zero
                                                    // instead of failing.
                                                    if (qoldiq.equals("")) {
                                                        qoldiq = "0";
                                                    }
                                                    try {
                                                        // Spaces are removed and a comma becomes the decimal
                                                        // point, so "1 234,5" becomes "1234.5" and adds
                                                        // 1234.5 to jami_kilo. A value that still does not
                                                        // parse is reported, and the row is added anyway
                                                        // without changing the total.
                                                        jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                    } catch (Exception e) {
                                                        Splash.XATOLIK_YOZISH(e, context);
                                                    }
                                                    olingan_list.add(new Boyash_bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi, bunker_sehi));
                                                }

                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                    }

                                    // Returned after one pass over the reply, even when every
                                    // segment was skipped, so a reply with no usable rows still
                                    // ends in "ok" and shows an empty picker with a total of 0.
                                    return "ok";
                                } else tugadi = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
        }

        /**
         * Always dismisses the progress dialog first, in its own try block, so a failure while
         * building the picker cannot leave the progress dialog on screen.
         */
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
                    // Replaces the shared list's contents with this task's rows. The adapter below
                    // is created over rezba_bunker_list, not over olingan_list.
                    rezba_bunker_list.clear();
                    rezba_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    // The "#.###" pattern keeps at most three fraction digits and drops trailing
                    // zeros, so a total of 1234.5678 is formatted as "1234.568" and 1200.0 as
                    // "1200" before Decimal_formatter reformats it.
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString(formatter.format(jami_kilo) + "")));

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Filtering through edt_search goes through this adapter, and item clicks read
                    // rows back from it.
                    final Boyash_bunker_adapter adapter = new Boyash_bunker_adapter(context, R.layout.item_bunker_bosh, rezba_bunker_list);

                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Copies the picked row into the screen and into the bunker fields
                            // used by the save button, then closes the picker. bunker_id being set
                            // from here is what lets the save check pass.
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Boyash_bunker_list rl = adapter.getItem(position);
                                    txt_bunker.setText(rl.getNomi());
                                    // Spaces are removed and the comma becomes a point before
                                    // parsing, and an empty tare becomes "0", so a tare of "12,5"
                                    // becomes 12.5.
                                    bunker_tarasi = rl.getTarasi().replace(" ", "").replace(",", ".");
                                    txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(rl.getQoldiq().replace(" ", "").replace(",", "."))));
                                    String qold = rl.getQoldiq().replace(" ", "").replace(",", ".");
                                    if (qold.equals("")) {
                                        qold = "0";
                                    }
                                    double
                                            qoldiq_ = 0,
                                            tarasi_ = 0;

                                    try {
                                        qoldiq_ = Double.parseDouble(qold);
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    if (bunker_tarasi.equals("")) {
                                        bunker_tarasi = "0";
                                    }

                                    try {
                                        tarasi_ = Double.parseDouble(bunker_tarasi);
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }

                                    // The gross value is tare plus remainder; with a tare of
                                    // "12,5" and a remainder of "100" the label shows the
                                    // formatted 112.5. A value that fails to parse is reported and
                                    // counts as 0 in the sum.
                                    double result = (tarasi_ + qoldiq_);
                                    txt_bunker_qoldiq_bruto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(result + "")));

                                    txt_bunker_vaqti.setText(rl.getVaqti());
                                    bunker_id = rl.getId();
                                    bunker_nomi = rl.getNomi();
                                    // bunker_ostatka keeps the remainder as it came in the row,
                                    // without the space and comma changes used for the labels;
                                    // that original text goes into both the record text and the
                                    // request.
                                    bunker_ostatka = rl.getQoldiq();
                                    txt_shrup.setText(rl.getShrup_nomi());
                                    shrup_id = rl.getShrup_id();
                                    shrup_nomi = rl.getShrup_nomi();
                                    bunker_sehi = rl.getBunker_sehi();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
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
                            // Same rule as the operator search: a trailing space does not
                            // refilter, and the trimmed text is used.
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
                    Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Posts the save request and, on success, records the same text in the local history table and
     * closes the activity. It reads bunker_id, bunker_ostatka, shrup_id, tanlangan_operator_id,
     * bunker_sehi, user_id and user_fio from the activity when doInBackground runs.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {

        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        /**
         * jarayon and bolim repeat the literals used in the save button's onClick. doc_vaqti stays
         * "" until a successful reply fills it, and it is then stored as the history row's time.
         */
        String
                jarayon = "Бункер тўкиш",
                bolim = "Бўяш",
                malumot = "",
                doc_vaqti = "",
                izox = "",
        smena = "0";

        /**
         * Only the shift, the note and the prepared record text are passed in; all other values
         * come from the activity's fields.
         */
        Saqlash_jonat(Context currentContext,
                      String P_smena,
                      String P_izox,
                      String mal_turi) {
            context = currentContext;
            malumot = mal_turi;
            izox = P_izox;
            smena = P_smena;
        }

        /**
         * Shows the progress dialog. Its cancel sets tugadi to false, but doInBackground never
         * reads tugadi, so cancelling does not stop the request.
         */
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

        /**
         * Returns "ok" when the server accepts the post and "no" otherwise; it never returns
         * "inter".
         */
        @Override
        protected String doInBackground(String... strings) {
            String sorov = "";
            try {
                // Fields are joined with '|' after the prefix "88_1^", and any '|' in the note
                // becomes a space so the note cannot add fields. For example, user 5, bunker 12,
                // remainder 340, shrup 3, operator 7, shift 2, an empty sehi and the note "a|b"
                // give "88_1^5|12|340|3|7|2||a b".
                sorov = "88_1^" +
                        user_id +
                        "|" + bunker_id +
                        "|" + bunker_ostatka +
                        "|" + shrup_id +
                        "|" + tanlangan_operator_id +
                        "|" + smena +
                        "|" + bunker_sehi +
                        "|" + izox.replace("|", " ");
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
                return "no";
            }

            try {
                // Sends sorov together with the user name, section, process and plain-text record
                // as a UTF-8 url-encoded form in one HTTP POST.
                String mal_join = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(mal_join);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                //Execute and get the response.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String server_javobi;
                // The finally block shuts down the client's connection manager whether execute
                // returns or throws. A thrown error, including a non-2xx status from
                // BasicResponseHandler, goes on to the outer catch and becomes "no".
                try {
                    server_javobi = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                // null, empty, "no_c" and "no" mean the save failed; any other reply is kept in
                // doc_vaqti as the time stored in the local history row.
                if (server_javobi == null || server_javobi.equals("") ||
                        server_javobi.equals("no_c") || server_javobi.equals("no")) {
                    return "no";
                } else {
                    doc_vaqti = server_javobi;
                    return "ok";
                }
            } catch (Exception e) {
                try {
                    Splash.XATOLIK_YOZISH(e, context);
                    return "no";
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                    return "no";
                }
            }
        }

        /**
         * Dismisses the progress dialog, then on "ok" calls Splash.Doc_saqlandi with the record
         * text, stores a history row and finishes the activity. On any other result only a
         * Snackbar is shown, so the user can press save again.
         */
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
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The six placeholders follow the column order user_id, fio, bolim, jarayon,
                    // malumot, vaqti; Id gets NULL.
                    String sql = "INSERT INTO " + Splash.tb_tarixi +
                            " (Id, user_id, fio, bolim, jarayon, malumot, vaqti)" +
                            " VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // The arguments go in the same order as the placeholders, with the
                        // server's reply doc_vaqti as vaqti. An insert failure is only reported,
                        // and the success message and finish still follow.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception a) {
                        Splash.XATOLIK_YOZISH(a, context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Reloads user_id and user_fio from shared preferences each time the screen comes back to the
     * front, so both tasks use the current values, then starts a new Splash.Check_update task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences settings = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = settings.getString("id", "");
            user_fio = settings.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }
}
