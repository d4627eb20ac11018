/*
 * Starts the app by creating three local SQLite tables and, after a 1.5-second delay, opening
 * Parol_oyna. It also holds static helpers that other screens call. Two confirmation dialogs and a
 * keypad dialog start a task the caller passes in. XATOLIK_YOZISH sends exceptions through
 * handler2 to Notifikatsiya, which shows them as system notifications. downloadText, isOnline and
 * Check_update together check the server for a newer version. The static fields are shared state:
 * edt_raqam_miqdori is set by Show_bunker_dialog and written by Toldirish, and databaseHelper is
 * opened by Mal_ulanish and closed by Mal_uzish.
 */
package com.valmera.gold_valley_zavod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.d.Yangilash_oyna;
import com.valmera.gold_valley_zavod.m_s_y_q_l.ConnectionFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class Splash extends AppCompatActivity {

    /**
     * Database file passed to DatabaseHelper in Mal_ulanish, always with schema version 1.
     */
    public static String data_name = "suv_mavis.sqlite";
    /**
     * The three table names below are joined into the CREATE TABLE statements in createTables.
     */
    public static String tb_operator = "operator";
    public static String tb_errors = "xatolar";
    public static String tb_tarixi = "tarix";
    /**
     * Stays empty until getBaseUrl assigns it.
     */
    public static String baseUrl = "";
    public static String Shared_sozlama = "Sozlama";


    Context shu_context;

    /**
     * Last reported exception and its context, written by XATOLIK_YOZISH; handler2 uses them only
     * when a message has no payload.
     */
    public static Exception error = null;
    public static Context spl_context = null;
    /**
     * Null until Mal_ulanish runs, and closed again at the end of createTables, so callers must
     * reopen it before querying.
     */
    public static DatabaseHelper databaseHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        shu_context = this;

        // Runs on the main thread before the timer is posted, so the tables exist before
        // Parol_oyna opens.
        createTables(this);

        // A Handler built with no Looper uses the current thread's looper, so run() executes on
        // the main thread after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flags reuse an existing Parol_oyna at the top of the task, and finish()
                // removes the splash so Back does not return to it.
                Intent i = new Intent(Splash.this, Parol_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
            }
        }, 1500);
    }

    public static int getBatteryPercentage(Context context) {
        // Before Lollipop, registerReceiver with a null receiver only returns the last sticky
        // battery intent; level 45 with scale 100 gives 0.45, then 45.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, iFilter);
            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
            double batteryPct = level / (double) scale;
            return (int) (batteryPct * 100);
        }
        // From Lollipop on, the capacity property is already an integer percent.
        BatteryManager bm = (BatteryManager) context.getSystemService(BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Shows the four values for confirmation. Save starts asyncTask with no parameters. An
     * AsyncTask can run only once, so each call needs a new task.
     */
    public static void Saqlash_dialog(final Context context, final AsyncTask<String, String, String> asyncTask, String bolim, String fio, String jarayon, String malumot) {
        final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_saqlash_sorov);
        // A touch outside does not close the dialog, but Back still does because the dialog is
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
        TextView txt_bolim = dialog.findViewById(R.id.txt_bolim);
        TextView txt_fio = dialog.findViewById(R.id.txt_fio);
        TextView txt_jarayon = dialog.findViewById(R.id.txt_jarayon);
        TextView txt_malumot = dialog.findViewById(R.id.txt_malumot);
        TextView btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        TextView btn_close = dialog.findViewById(R.id.btn_close);

        // Lets long malumot text scroll inside its TextView instead of stretching the dialog.
        txt_malumot.setMovementMethod(ScrollingMovementMethod.getInstance());
        txt_bolim.setText(bolim);
        txt_fio.setText(fio);
        txt_jarayon.setText(jarayon);
        txt_malumot.setText(malumot);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 11, plain execute() runs tasks one at a time; the thread-pool executor
                // lets this task run alongside other AsyncTasks.
                if (Build.VERSION.SDK_INT >= 11)
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    asyncTask.execute();
                dialog.dismiss();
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

    /**
     * Same flow as Saqlash_dialog, but with another layout and malumot rendered as HTML. Failures
     * go to XATOLIK_YOZISH instead of propagating.
     */
    public static void Saqlash_dialog2(final Context context, final AsyncTask<String, String, String> asyncTask, String bolim, String fio, String jarayon, String malumot) {
        try {
            final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_saqlash_sorov2);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            TextView txt_bolim = dialog.findViewById(R.id.txt_bolim);
            TextView txt_fio = dialog.findViewById(R.id.txt_fio);
            TextView txt_jarayon = dialog.findViewById(R.id.txt_jarayon);
            TextView txt_malumot = dialog.findViewById(R.id.txt_malumot);
            TextView btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            TextView btn_close = dialog.findViewById(R.id.btn_close);

            txt_malumot.setMovementMethod(ScrollingMovementMethod.getInstance());
            txt_bolim.setText(bolim);
            txt_fio.setText(fio);
            txt_jarayon.setText(jarayon);
            // On N and later the flag-taking fromHtml is used; compact mode puts less spacing
            // between block elements.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_malumot.setText(Html.fromHtml(malumot, Html.FROM_HTML_MODE_COMPACT));
            } else {
                txt_malumot.setText(Html.fromHtml(malumot));
            }

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Build.VERSION.SDK_INT >= 11)
                            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            asyncTask.execute();
                        dialog.dismiss();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, context);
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

        } catch (Exception er) {
            XATOLIK_YOZISH(er, context);
        }
    }

    /**
     * Static, so only the most recently opened bunker dialog's field is edited by Toldirish and
     * the keypad handlers.
     */
    public static TextView edt_raqam_miqdori;

    /**
     * Keypad dialog for a bunker name. OK sends the typed text to asyncTask as its only parameter,
     * and the txt_barcha_bunker view sends "0".
     */
    public static void Show_bunker_dialog(final Context context, final AsyncTask<String, String, String> asyncTask) {
        final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_raqam);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
        edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
        TextView txt_barcha_bunker = dialog.findViewById(R.id.txt_barcha_bunker);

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
        // The keypad's decimal key is relabelled so that it inserts a slash.
        btn_nuqta.setText("/");

        txt_barcha_bunker.setVisibility(View.VISIBLE);
        TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
        txt_oyna_nomi.setText("Бункер номи");

        // Cleared because the field is shared and could otherwise show text from an earlier
        // dialog.
        edt_raqam_miqdori.setText("");

        btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("0", context);
            }
        });
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("1", context);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("2", context);
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("3", context);
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("4", context);
            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("5", context);
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("6", context);
            }
        });

        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("7", context);
            }
        });

        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("8", context);
            }
        });

        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("9", context);
            }
        });

        // Allows at most one slash: "12" becomes "12/", while a press on "12/3" changes nothing.
        btn_nuqta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!edt_raqam_miqdori.getText().toString().contains("/"))
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "/").replace(" ", "").replace(",", "."));
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, context);
                }
            }
        });

        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String nomi = edt_raqam_miqdori.getText().toString();
                    // Fewer than two characters includes the empty case, so "5" is rejected and
                    // "12" is accepted.
                    if (nomi.equals("") || nomi.length() < 2) {
                        try {
                            // A 50 ms vibration, a shake animation and a Snackbar anchored to
                            // btn_ortga tell the user the name is missing; each step has its own
                            // try so one failure does not block the others.
                            Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, context);
                        }
                        try {
                            Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake_anim);
                            edt_raqam_miqdori.startAnimation(animShake);
                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер номини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, context);
                        }
                        // Returns without dismissing, so the user can correct the input and the
                        // task has not started.
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= 11)
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nomi);
                    else
                        asyncTask.execute(nomi);

                    dialog.dismiss();
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, context);
                }
            }
        };
        btn_ok.setOnClickListener(o);

        // Sends the fixed value "0". The OK path needs at least two characters, so a single "0"
        // can only come from this view.
        txt_barcha_bunker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 11)
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
                else
                    asyncTask.execute("0");

                dialog.dismiss();
            }
        });

        // Backspace: "12/3" becomes "12/", and one or zero characters become "".
        btn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (raqam.length() <= 1)
                        edt_raqam_miqdori.setText("");
                    else
                        edt_raqam_miqdori.setText(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", "."));
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, context);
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

    /**
     * Appends one character to the shared field, e.g. "1/" plus "2" gives "1/2". Spaces are then
     * removed and commas turned into dots. If no bunker dialog has been opened, the field is null
     * and the exception is reported.
     */
    public static void Toldirish(String raqam, Context context) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            edt_raqam_miqdori.setText(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", "."));
        } catch (Exception er) {
            XATOLIK_YOZISH(er, context);
        }
    }

    /**
     * Needs an Activity with a focused view. A non-Activity context or no focus throws, and the
     * exception is reported instead.
     */
    public static void hideKeyboard(Context mContext) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception er) {
            XATOLIK_YOZISH(er, mContext);
        }
    }


    /**
     * Prints the stack trace, keeps the exception and context in the statics, and posts both from
     * a new thread to handler2. The message is handled on the looper handler2 was created with,
     * not on the calling thread.
     */
    public static void XATOLIK_YOZISH(Exception e, Context c) {
        e.printStackTrace();
        error = e;
        spl_context = c;
        // Each message carries its own exception and context, so a later call that overwrites the
        // statics cannot change a report still in the queue.
        final Object[] xato = new Object[]{e, c};
        Thread t = new Thread(new Runnable() {
            public void run() {
                handler2.obtainMessage(0, xato).sendToTarget();
            }
        });
        t.start();
    }

    /**
     * Created at class load with no Looper argument, so it is bound to the looper of the thread
     * that first loads Splash.
     */
    @SuppressLint("HandlerLeak")
    public static Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Exception err = error;
            Context ctx = spl_context;
            // The payload array from XATOLIK_YOZISH takes priority; the statics serve only as
            // fallback.
            if (msg.obj instanceof Object[]) {
                err = (Exception) ((Object[]) msg.obj)[0];
                ctx = (Context) ((Object[]) msg.obj)[1];
            }
            if (err != null && ctx != null) {
                try {
                    Notifikatsiya(ctx, err.getStackTrace()[0].getFileName(), "" + err.getStackTrace()[0].getLineNumber(), err.toString());
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    };

    /**
     * Posts a high-importance error notification: the file name is the title, the message is the
     * text and expanded text, and the line number is the subtext.
     */
    public static void Notifikatsiya(Context conte, String fayl_nomi, String qator, String malumot) {
        NotificationManager manager = (NotificationManager) conte.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        Context context = conte.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Oreo and later a channel is required; its ID, name and description all come from
            // app_name. Creating a channel that already exists does not reset the user's settings
            // for it.
            String CHANNEL_ID = conte.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, conte.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(conte.getString(R.string.app_name));
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(conte, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // Sets auto-cancel, a 1000 ms vibration pattern, the default sound and the error category.
        // No content intent is set, so a tap only dismisses the notification.
        builder.setContentIntent(null).setLargeIcon(BitmapFactory.decodeResource(conte.getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.mipmap.ic_launcher).setTicker("Хатолик бўлди!").setAutoCancel(true).setContentTitle(fayl_nomi).setStyle(new NotificationCompat.BigTextStyle().bigText(malumot)).setContentIntent(null).setContentText(malumot).setCategory(NotificationCompat.CATEGORY_ERROR).setVibrate(new long[]{1000, 1000, 1000}).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setSubText(qator).build();

        Notification notification1 = builder.build();
        int notificationCode;
        // A random ID from 0 to 999 usually keeps separate errors as separate notifications; a
        // repeated ID replaces the earlier one.
        notificationCode = (int) (Math.random() * 1000);
        manager.notify(notificationCode, notification1);
    }

    /**
     * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c".
     */
    public static String encodeUrlParam(String param) throws UnsupportedEncodingException {
        return URLEncoder.encode(param, "UTF-8");
    }

    /**
     * Writes the fixed address into the static field each time and returns it; Check_update adds
     * the path and parameter after it.
     */
    public static String getBaseUrl() {
        baseUrl = "http://www.plant.example/app/";
        return baseUrl;
    }

    // Returns the first response line, "no" when there is no connection or no line, null on a read error.
    public static String downloadText(String url) {
        BufferedReader reader = null;
        Charset charset = null;
        try {
            // The KITKAT check only chooses the constant holder; both branches choose a charset
            // that decodes the response text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                charset = StandardCharsets.UTF_8;
            } else {
                charset = Charset.defaultCharset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpURLConnection con = null;
        try {
            // Any exception while opening leaves con null, which is reported as "no", the same as
            // having no connection.
            con = ConnectionFactory.openConnection(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (con == null) {
            return "no";
        }
        try {
            InputStream inputStream = new BufferedInputStream(con.getInputStream());
            reader = new BufferedReader(new InputStreamReader(inputStream, charset));

            // Only the first line is read; anything after it is ignored.
            String result = reader.readLine();
            if (result != null)
                return result;
            else
                return "no";

        } catch (Exception e) {
            e.printStackTrace();
            // Null marks a failed read and differs from "no", so callers must check for null
            // before comparing, as Check_update does.
            return null;
        } finally {
            // The finally block also runs after the returns inside the try, so the reader and
            // connection are released on every path past the null check.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that gives false.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception er) {
            XATOLIK_YOZISH(er, context);
            return false;
        }
    }

    /**
     * Asks the server for its version string and, if it differs from q_r_l_c.version, replaces the
     * given Activity with Yangilash_oyna.
     */
    public static class Check_update extends AsyncTask<String, String, String> {
        Activity context;

        public Check_update(Activity c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // With no network the method skips the request and returns "no" at once.
            if (isOnline(context)) {
                try {
                    String url = getBaseUrl() + q_r_l_c.get_version + q_r_l_c.p_s;
                    String response = "";
                    try {
                        response = downloadText(url);
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, context);
                    }

                    if (response != null) {
                        // "", "no" and "no_c" count as no answer. Any other reply that differs
                        // counts as an update: server "1.3" against local "1.2" gives "ok", and so
                        // does a lower server version.
                        if (!response.equals("") && !response.equals("no") && !response.equals("no_c")) {
                            if (!response.equals(q_r_l_c.version)) {
                                return "ok";
                            }
                        }
                    }
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, context);
                }
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. doInBackground returns only "ok" or "no", so result is
            // never null here.
            if (result.equals("ok")) {
                Intent intent = new Intent(context, Yangilash_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                // Finishing the checking Activity leaves Yangilash_oyna as the visible screen.
                context.finish();
            }
        }
    }

    //=======================// Local ma'lumotlar bazası //=======================//

    public static void Mal_ulanish(Context context) {
        try {
            // Creating the helper does not open the file yet; SQLiteOpenHelper opens it on the
            // first database access.
            databaseHelper = new DatabaseHelper(context, data_name, null, 1);
        } catch (Exception er) {
            XATOLIK_YOZISH(er, context);
        }
    }

    /**
     * Errors on close are dropped, including the null helper left when Mal_ulanish failed.
     */
    public static void Mal_uzish() {
        try {
            databaseHelper.close();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * IF NOT EXISTS makes repeat launches harmless: existing tables and rows are kept as they are.
     */
    public static void createTables(Context context) {
        try {
            Mal_ulanish(context);

            databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_operator + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, fio VARCHAR, parol VARCHAR, liniya_id VARCHAR)", context);
            databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_tarixi + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, fio VARCHAR, bolim VARCHAR, jarayon VARCHAR, malumot VARCHAR, vaqti VARCHAR)", context);
            databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_errors + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, malumot VARCHAR, vaqti VARCHAR)", context);

        } catch (Exception er) {
            XATOLIK_YOZISH(er, context);
        }
        // Outside the try, so the helper is closed even when a CREATE statement fails.
        Mal_uzish();
    }

    public static void Doc_saqlandi(String qaysi_doc) {
    }

}
