/*
 * A modal progress dialog that shows a message line and a looping animation from
 * R.drawable.loading in a PlayGifView. set_Text replaces the message while the dialog is open.
 * When otmen_qilish is true, a close icon is shown, and tapping it asks for confirmation before
 * cancelling the dialog. When it is false, the icon is removed.
 */
package com.valmera.gold_valley_zavod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class Prog_dialog extends Dialog {

    TextView txt_text = null;

    public Prog_dialog(final Context context, String text, boolean otmen_qilish) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);

        // The window is centred horizontally before any content is set.
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        setTitle("");
        // Touches outside the dialog do not close it; the back key's cancel behaviour is left at
        // the Dialog default.
        setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(context).inflate(R.layout.prog_dialog, null);

        txt_text = (TextView) view.findViewById(R.id.txt_text);
        txt_text.setText(text);

        ImageView btn_close = (ImageView) view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle("Тўхтатиш");
                adb.setMessage("Ушбу жараённи тўхтатмоқчимисиз?");
                adb.setIcon(R.drawable.icon_closed);
                adb.setPositiveButton("Ха", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() calls any cancel listener set on the dialog and then dismisses
                        // it.
                        Prog_dialog.this.cancel();
                    }
                });

                adb.setNegativeButton("Йўқ", null);
                adb.show();

            }
        });

        PlayGifView viewGif = (PlayGifView) view.findViewById(R.id.viewGif);
        viewGif.setImageResource(R.drawable.loading);

        // With the icon gone, the dialog shows no close control of its own.
        if (!otmen_qilish) {
            btn_close.setVisibility(View.GONE);
        }

        setContentView(view);
    }

    public void set_Text(String text) {
        if (txt_text != null)
            txt_text.setText(text);
    }

}
