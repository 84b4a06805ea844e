/*
 * Replacement for the time-range picker library com.mcsoft.timerangepickerdialog, which no
 * registry here serves, written from its one caller, DNDModeManager. A dialog where the user picks
 * a start and an end time; OK hands both to the activity that showed it, which implements
 * ISelectedTime.
 */
package com.mcsoft.timerangepickerdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

public class RangeTimePickerDialog extends DialogFragment {

    /**
     * Implemented by the activity that shows the dialog; hours 0-23, minutes 0-59.
     */
    public interface ISelectedTime {
        void onSelectedTime(int hourStart, int minuteStart, int hourEnd, int minuteEnd);
    }

    private int radiusDialog;
    private boolean is24HourView;
    private int colorBackgroundHeader;
    private int colorTextButton;

    public static RangeTimePickerDialog newInstance() {
        return new RangeTimePickerDialog();
    }

    public void setRadiusDialog(int radiusDialog) {
        this.radiusDialog = radiusDialog;
    }

    public void setIs24HourView(boolean is24HourView) {
        this.is24HourView = is24HourView;
    }

    /** A colour resource id. */
    public void setColorBackgroundHeader(int colorBackgroundHeader) {
        this.colorBackgroundHeader = colorBackgroundHeader;
    }

    /** A colour resource id. */
    public void setColorTextButton(int colorTextButton) {
        this.colorTextButton = colorTextButton;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final TimePicker startPicker = new TimePicker(context);
        final TimePicker endPicker = new TimePicker(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(header(context, "Start time"));
        layout.addView(startPicker);
        layout.addView(header(context, "End time"));
        layout.addView(endPicker);
        startPicker.setIs24HourView(is24HourView);
        endPicker.setIs24HourView(is24HourView);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((ISelectedTime) getActivity()).onSelectedTime(startPicker.getCurrentHour(),
                                startPicker.getCurrentMinute(), endPicker.getCurrentHour(), endPicker.getCurrentMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(radiusDialog * context.getResources().getDisplayMetrics().density);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (colorTextButton != 0) {
                    int color = getResources().getColor(colorTextButton);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                }
            }
        });
        return dialog;
    }

    private TextView header(Context context, String text) {
        TextView header = new TextView(context);
        header.setText(text);
        header.setTextColor(Color.WHITE);
        header.setPadding(32, 24, 32, 24);
        if (colorBackgroundHeader != 0) {
            header.setBackgroundColor(context.getResources().getColor(colorBackgroundHeader));
        }
        return header;
    }
}
