/*
 * A four-digit PIN pad that logs an operator in by matching the code against the local operator
 * table. Each digit button goes through onClick to Toldirish, which fills the four slot strings in
 * order and repaints the four dot views. When the fourth digit arrives, Toldirish queries
 * Splash.databaseHelper. On a match it stores user_id, fio and liniya_id in shared preferences and
 * starts Asosiy_oyna; on no match it shows an error, and in both cases the pad is reset. Ochirish
 * removes the last digit. Pulling down to refresh sends a message to the handler, which runs
 * Get_data to rebuild the operator table from the server.
 */
package com.valmera.gold_valley_zavod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.a.Asosiy_oyna;

import pub.devrel.easypermissions.EasyPermissions;

public class Parol_oyna extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used as the context for dialogs, database calls and
     * Get_data, so it is null until onCreate runs.
     */
    Activity shu_context;
    /**
     * Created once in onCreate from the preferences file named by Splash.Shared_sozlama and reused
     * by every Mal_saqlash call.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    Button btn_1, btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,btn_8,btn_9,btn_0;
    Button btn_x ;
    TextView btn_ochirish;

    /**
     * The four dot indicators; a filled dot marks each entered digit, in slot order.
     */
    View edt_1, edt_2, edt_3, edt_4;
    /**
     * Digit slots; an empty string means unfilled. Toldirish and Ochirish both test exact prefix
     * patterns, so a slot is only non-empty when every slot before it is non-empty.
     */
    String birinchi = "", ikkinchi = "", uchinchi = "", tort = "";

    /**
     * Requested together in onCreate with request code 101 when any one of them is not yet
     * granted.
     */
    private String[] galleryPermissions = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_SYNC_SETTINGS,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private SwipeRefreshLayout swipeView;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // On API 11 and above the task runs on the thread pool executor, so it does
                    // not wait behind other AsyncTasks on the default serial executor.
                    final Get_data get_zakaz = new Get_data(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        get_zakaz.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        get_zakaz.execute();

                    // The spinner is hidden as soon as the task starts, not when it finishes;
                    // Get_data's own Prog_dialog shows the progress instead.
                    swipeView.setRefreshing(false);

                }
            }, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        shu_context = this;
        setContentView(R.layout.activity_parol_oyna);


        preferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        editor = preferences.edit();

        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeView);

        // The gesture waits 200 ms, keeps the spinner showing and messages the handler, which
        // waits another 200 ms, so the download starts about 400 ms after the pull.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                        handler.sendEmptyMessage(0);
                    }
                }, 200);
            }
        });


        // Some customization at runtime
        swipeView.setColorSchemeColors(Color.GRAY, Color.RED);
        // pull distance needed to trigger a refresh
        swipeView.setDistanceToTriggerSync(80);
        // set size of progress circle
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);


        btn_1 = (Button) findViewById(R.id.btn_bir);
        btn_2 = (Button) findViewById(R.id.btn_ikki);
        btn_3 = (Button) findViewById(R.id.btn_uch);
        btn_4 = (Button) findViewById(R.id.btn_tort);
        btn_5 = (Button) findViewById(R.id.btn_besh);
        btn_6 = (Button) findViewById(R.id.btn_olti);
        btn_7 = (Button) findViewById(R.id.btn_yetti);
        btn_8 = (Button) findViewById(R.id.btn_sakkiz);
        btn_9 = (Button) findViewById(R.id.btn_toqqiz);
        btn_0 = (Button) findViewById(R.id.btn_nol);
        btn_x = (Button) findViewById(R.id.btn_x);
        btn_ochirish = (TextView) findViewById(R.id.btn_ochirish);

        edt_1 = (View) findViewById(R.id.image_bir);
        edt_2 = (View) findViewById(R.id.image_ikki);
        edt_3 = (View) findViewById(R.id.image_uch);
        edt_4 = (View) findViewById(R.id.image_tort);


        // Long press on 5 right after entering a single 5 offers to clear the history table
        btn_5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // True only when exactly one digit has been entered and it is 5, e.g. after a
                // short tap on 5 followed by a long press on it.
                if (birinchi.equals("5") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(shu_context);
                    adb.setTitle("Ўчириш");
                    adb.setMessage("Маълумотларни ўчирмоқчимисиз?");
                    adb.setIcon(R.drawable.icon_update);
                    adb.setPositiveButton("Ха", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // The database connection is opened just for this delete and closed
                            // right after it.
                            Splash.Mal_ulanish(shu_context);

                            String sql = "DELETE FROM " + Splash.tb_tarixi;
                            Splash.databaseHelper.queryData(sql, shu_context);

                            Splash.Mal_uzish();

                            Snackbar snackbar = Snackbar.make(btn_0, "Муваффаққиятли ўчирилди!", Snackbar.LENGTH_SHORT);
                            snackbar.show();

                        }
                    });

                    adb.setNegativeButton("Йўқ", null);
                    adb.show();

                }
                // Returning true in every case consumes the long press, so no click follows and no
                // digit is added, even when no dialog appears.
                return true;
            }
        });

        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_x.setOnClickListener(this);

        if (!EasyPermissions.hasPermissions(shu_context, galleryPermissions)) {
            EasyPermissions.requestPermissions(shu_context, "Рухсат беринг", 101, galleryPermissions);
        }

        btn_ochirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ochirish();
            }
        });

    }

    /**
     * Super is not called, so the back key is ignored and this screen cannot be left with it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An update check runs on every resume, including the first one after onCreate.
        new Splash.Check_update(shu_context).execute();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.btn_bir:
                Toldirish("1");
                break;

            case R.id.btn_ikki:
                Toldirish("2");
                break;

            case R.id.btn_uch:
                Toldirish("3");
                break;

            case R.id.btn_tort:
                Toldirish("4");
                break;

            case R.id.btn_besh:
                Toldirish("5");
                break;

            case R.id.btn_olti:
                Toldirish("6");
                break;

            case R.id.btn_yetti:
                Toldirish("7");
                break;

            case R.id.btn_sakkiz:
                Toldirish("8");
                break;
            case R.id.btn_toqqiz:
                Toldirish("9");
                break;

            case R.id.btn_nol:
                Toldirish("0");
                break;

            case R.id.btn_x:
                Ochirish();
                break;
        }
    }

    /**
     * Puts son into the first empty slot and repaints all four dots to match the new count. For
     * example, after 7 then 3 the slots are "7","3","","" and the dots show filled, filled, empty,
     * empty.
     */
    private void Toldirish(String son) {

        if (birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {

            birinchi = son;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);

            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {

            ikkinchi = son;

            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {

            uchinchi = son;

            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.filled_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {

            tort = son;

            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.filled_dot);
                edt_4.setBackgroundResource(R.drawable.filled_dot);
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }


            // Digits 1, 2, 3, 4 entered in that order give "1234".
            String parol = birinchi + ikkinchi + uchinchi + tort;

            try {

                String sql = "SELECT user_id, fio, liniya_id FROM " + Splash.tb_operator + " WHERE parol LIKE '" + parol + "'";
                // The connection opened here is closed by Splash.Mal_uzish at the end of this
                // branch, after the try block.
                Splash.Mal_ulanish(this);
                Cursor cursor = null;

                String user_id = "", fio = "", liniya_id = "";
                cursor = Splash.databaseHelper.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // If several operators share the code, the loop keeps the values of the last
                    // row returned.
                    do {
                        user_id = cursor.getString(0);
                        fio = cursor.getString(1);
                        liniya_id = cursor.getString(2);
                    } while (cursor.moveToNext());
                }
                if (cursor != null)
                    cursor.close();

                // An empty user_id means no row matched (or the row's user_id was empty), and the
                // code is treated as wrong.
                if (!user_id.equals("")) {

                    // Saved under the keys "id", "fio" and "liniya_id" for the next screen to
                    // read.
                    Mal_saqlash("id", user_id);
                    Mal_saqlash("fio", fio);
                    Mal_saqlash("liniya_id", liniya_id);

                    // With CLEAR_TOP and SINGLE_TOP, an Asosiy_oyna already in the task is brought
                    // forward and the activities above it are closed, instead of a new instance
                    // being stacked.
                    Intent newIntent = new Intent(this, Asosiy_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(newIntent);

                    // The slots are cleared after a successful login, so the pad is empty if the
                    // user comes back to it.
                    birinchi = "";
                    ikkinchi = "";
                    uchinchi = "";
                    tort = "";
                    edt_1.setBackgroundResource(R.drawable.empty_dot);
                    edt_2.setBackgroundResource(R.drawable.empty_dot);
                    edt_3.setBackgroundResource(R.drawable.empty_dot);
                    edt_4.setBackgroundResource(R.drawable.empty_dot);

                } else {

                    Snackbar snackbar = Snackbar.make(btn_0, "Парол нотўғри киритилди!", Snackbar.LENGTH_SHORT);
                    snackbar.show();

                    birinchi = "";
                    ikkinchi = "";
                    uchinchi = "";
                    tort = "";
                    edt_1.setBackgroundResource(R.drawable.empty_dot);
                    edt_2.setBackgroundResource(R.drawable.empty_dot);
                    edt_3.setBackgroundResource(R.drawable.empty_dot);
                    edt_4.setBackgroundResource(R.drawable.empty_dot);
                }

            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }

            // Runs even when the lookup threw, because the catch above logs the error and does not
            // rethrow.
            Splash.Mal_uzish();

        }
    }

    /**
     * commit() writes synchronously on the calling thread and waits until the value is stored.
     */
    public void Mal_saqlash(String kalit, String qiymat) {
        editor.putString(kalit, qiymat);
        editor.commit();
    }

    /**
     * Clears the last filled slot and empties its dot and every dot after it; with all slots empty
     * it does nothing. For example, "7","3","","" becomes "7","","","".
     */
    private void Ochirish() {
        try {
            if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
                tort = "";
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
                uchinchi = "";
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                ikkinchi = "";
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                birinchi = "";
                edt_1.setBackgroundResource(R.drawable.empty_dot);
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            }
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Rebuilds the operator table from the server. It returns "inter" when Splash.isOnline is
     * false, "ok" after parsing a response, and "no" otherwise. onPostExecute shows a message for
     * each result.
     */
    private class Get_data extends AsyncTask<String, String, String> {

        Context context;
        Prog_dialog dialog2;

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Passing false hides the dialog's close icon, so the user cannot stop the load
                // from the dialog.
                dialog2 = new Prog_dialog(context, "Маълумот юкланмоқда...", false);
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (dialog2 != null)
                dialog2.set_Text("" + values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // This connection stays open until onPostExecute calls Splash.Mal_uzish. Every
                // return path, including "inter" and "no", reaches that call.
                Splash.Mal_ulanish(context);

                if (!Splash.isOnline(context)) {
                    return "inter";
                }

                // The request URL is the base URL followed by two constants from q_r_l_c.
                String url = Splash.getBaseUrl() + q_r_l_c.down_operator + q_r_l_c.p_s;
                String matn = "";

                try {
                    // A failed download is only logged and leaves matn as "", which the next check
                    // turns into "no".
                    matn = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                String sql = null, sql_2 = null;

                // These replies mean no rows. They are tested before the delete, so the table keeps
                // its current operators.
                if (matn == null || matn.equals("") || matn.equals("no") || matn.equals("no_c") || matn.equals("no_c"))
                    return "no";

                // The table is emptied only after the response is checked.
                sql = "DELETE FROM " + Splash.tb_operator;
                // Removing the table's row from sqlite_sequence resets its AUTOINCREMENT counter,
                // so inserted rows get Ids from 1 again.
                sql_2 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_operator + "'";

                Splash.databaseHelper.queryData(sql, context);
                Splash.databaseHelper.queryData(sql_2, context);

                try {

                    // Records are separated by "~" and fields by "^", which is escaped because
                    // split takes a regex. For example, "5^X^1234^2~6^Y^9999" gives two records;
                    // the second has no fourth field, so its liniya_id is "". A reply of only "~"
                    // splits to zero parts, skips this block and ends with "no" after the table
                    // was already emptied.
                    String[] tv_l = matn.split("~");

                    publishProgress("Оператор юкланмоқда... (" + tv_l.length + " та )");

                    if (tv_l.length > 0) {

                        for (String s : tv_l) {

                            if (!s.equals("")) {

                                try {
                                    String[] tovar = s.split("\\^");


                                    // Records with fewer than three fields are skipped. In fio,
                                    // single and double quotes become backticks and newlines
                                    // become spaces.
                                    if (tovar.length > 2) {

                                        String user_id = tovar[0];
                                        String fio = tovar[1].replace("'", "`").replace("\"", "`").replace("\n", " ");
                                        String parol = tovar[2];
                                        String liniya_id = tovar.length > 3 ? tovar[3] : "";

                                        // The values are bound to the ? placeholders. A NULL Id
                                        // lets SQLite assign the next auto-increment key.
                                        sql = "INSERT INTO " + Splash.tb_operator + " (Id, user_id, fio, parol, liniya_id) VALUES (NULL, ?, ?, ?, ?)";

                                        try {
                                            Splash.databaseHelper.operator_qoshish(user_id, fio, parol, liniya_id, sql, context);
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, context);
                                }
                            }
                        }

                        // "ok" is returned even if some rows failed to insert, because those
                        // failures are only logged.
                        return "ok";

                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                    return "no";
                }


            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog2 != null)
                    dialog2.dismiss();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

            Splash.Mal_uzish();

            // Any result other than "no" or "inter", that is "ok", falls through to the success
            // message.
            if (result.equals("no")) {

                Snackbar snackbar = Snackbar.make(btn_0, "Юкланишда хатолик бўлди!", Snackbar.LENGTH_SHORT);
                snackbar.show();

            } else if (result.equals("inter")) {

                Snackbar snackbar = Snackbar.make(btn_0, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                snackbar.show();

            } else {

                Snackbar snackbar = Snackbar.make(btn_0, "Муваффаққиятли юкланди!", Snackbar.LENGTH_SHORT);
                snackbar.show();

            }
        }

    }


}
