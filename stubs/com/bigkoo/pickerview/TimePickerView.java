/*
 * Stand-in for Android-PickerView's TimePickerView (with its Builder and OnTimeSelectListener):
 * a dialog with a cancel / title / submit bar over a spinner-mode android.widget.DatePicker.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This stub extends Dialog and always shows the picker in its own window at the bottom of the
 * screen. In Android-PickerView, TimePickerView extends BasePickerView, which adds the picker to
 * the activity's decor view unless it is set up as a dialog.
 */
public class TimePickerView extends Dialog implements View.OnClickListener {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    private final TextView cancelView, submitView;
    private final DatePicker datePicker;

    private TimePickerView(Builder b) {
        super(b.context);
        listener = b.listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        cancelView = barText(b.cancelText, b.cancelColor);
        TextView titleView = barText("", b.titleColor);
        submitView = barText(b.submitText, b.submitColor);
        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        LinearLayout bar = new LinearLayout(b.context);
        bar.setBackgroundColor(b.titleBgColor);
        bar.addView(cancelView);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submitView);

        // a Holo theme: its DatePicker style has the spinner mode (Material's has the calendar)
        datePicker = new DatePicker(new ContextThemeWrapper(b.context, android.R.style.Theme_Holo_Light_Dialog));
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
        // the range first, so the start date is clamped into it
        if (b.startDate != null) datePicker.setMinDate(b.startDate.getTimeInMillis());
        if (b.endDate != null) datePicker.setMaxDate(b.endDate.getTimeInMillis());
        datePicker.updateDate(b.date.get(Calendar.YEAR), b.date.get(Calendar.MONTH), b.date.get(Calendar.DAY_OF_MONTH));
        // the spinners of the picker's layout; type[0..2] = year, month, day (hours and below have no spinner here)
        String[] parts = {"year", "month", "day"};
        for (int i = 0; i < parts.length; i++) {
            View part = datePicker.findViewById(Resources.getSystem().getIdentifier(parts[i], "id", "android"));
            if (part == null) continue;
            part.setVisibility(b.type[i] ? View.VISIBLE : View.GONE);
            if (Build.VERSION.SDK_INT >= 29) {
                ((NumberPicker) part).setTextColor(b.textColor);
                ((NumberPicker) part).setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        b.contentSize, b.context.getResources().getDisplayMetrics()));
            }
        }

        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(b.bgColor);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(datePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(b.outSideCancelable);
    }

    private TextView barText(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == submitView) {
            Date date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTime();
            listener.onTimeSelect(date, v);
        }
        dismiss();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String cancelText = "取消", submitText = "确定";
        private int contentSize = 18;
        private int titleColor = 0xFF000000, textColor = 0xFF000000;
        private int cancelColor = 0xFF057DFF, submitColor = 0xFF057DFF;
        private int titleBgColor = 0xFFF5F5F5, bgColor = 0xFFFFFFFF;
        private boolean outSideCancelable = true;
        private Calendar date = Calendar.getInstance();
        private Calendar startDate, endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** year, month, day, hours, minutes, seconds */
        public Builder setType(boolean[] type) { this.type = type; return this; }

        public Builder setCancelText(String text) { cancelText = text; return this; }

        public Builder setSubmitText(String text) { submitText = text; return this; }

        /** text size (sp) of the date spinners; takes effect from API 29 (NumberPicker.setTextSize) */
        public Builder setContentSize(int size) { contentSize = size; return this; }

        public Builder setTitleColor(int color) { titleColor = color; return this; }

        /** text colour of the date spinners; takes effect from API 29 (NumberPicker.setTextColor) */
        public Builder setTextColorCenter(int color) { textColor = color; return this; }

        public Builder setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return this; }

        /** ignored: DatePicker's spinners always wrap */
        public Builder isCyclic(boolean cyclic) { return this; }

        public Builder setSubmitColor(int color) { submitColor = color; return this; }

        public Builder setCancelColor(int color) { cancelColor = color; return this; }

        public Builder setTitleBgColor(int color) { titleBgColor = color; return this; }

        public Builder setBgColor(int color) { bgColor = color; return this; }

        public Builder setDate(Calendar date) { this.date = date; return this; }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** ignored: DatePicker shows no unit labels */
        public Builder setLabel(String... labels) { return this; }

        /** ignored: DatePicker has a fixed row spacing */
        public Builder setLineSpacingMultiplier(float multiplier) { return this; }

        /** ignored: DatePicker shows no unit labels */
        public Builder isCenterLabel(boolean centerLabel) { return this; }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
