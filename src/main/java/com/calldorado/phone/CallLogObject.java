/*
 * Holds call-log totals for one number across three spans, with a selected span deciding what the
 * per-span getters report. Counters and durations for daily, weekly and monthly are filled through
 * setters, then timeSpanIndicator picks one: 0 for monthly, 1 for weekly, 2 for daily.
 * getCounterForSpan, getDurationForSpan, getTimeSpanLabel and getTypeLabel all switch on that same
 * indicator, so they always agree on which span they describe.
 */
package com.calldorado.phone;

import android.content.Context;

import com.calldorado.translations.Translations;

public class CallLogObject {
    private int dailyCounter = 0;
    private int weeklyCounter = 0;
    private int monthlyCounter = 0;
    private int restCounter = 0;
    private int dailyDuration = 0;
    private int weeklyDuration = 0;
    private int monthlyDuration = 0;
    /**
     * Starts at -1, which matches no span, so until setTimeSpanIndicator is called the counter and
     * duration getters return 0 and both label getters return null.
     */
    private int timeSpanIndicator = -1;
    private String number;
    private int duration = -1;
    private int type = -1;
    private long date = -1;

    public CallLogObject() {
    }

    /**
     * Sets only the raw call record; every span counter and duration stays 0 until its own setter
     * runs.
     */
    public CallLogObject(String number, int duration, int type, long date) {
        this.number = number;
        this.duration = duration;
        this.type = type;
        this.date = date;
    }

    public void setWeeklyDuration(int weeklyDuration) {
        this.weeklyDuration = weeklyDuration;
    }

    public void setWeeklyCounter(int weeklyCounter) {
        this.weeklyCounter = weeklyCounter;
    }

    public void setTimeSpanIndicator(int timeSpanIndicator) {
        this.timeSpanIndicator = timeSpanIndicator;
    }

    /**
     * Example: with timeSpanIndicator 1 and weeklyDuration 300 this returns 300; any indicator
     * outside 0 to 2 gives 0.
     */
    public int getDurationForSpan() {
        switch (timeSpanIndicator) {
            case 0:
                return monthlyDuration;
            case 1:
                return weeklyDuration;
            case 2:
                return dailyDuration;
            default:
                return 0;
        }
    }

    public void setMonthlyCounter(int monthlyCounter) {
        this.monthlyCounter = monthlyCounter;
    }

    public int getMonthlyDuration() {
        return monthlyDuration;
    }

    public void setMonthlyDuration(int monthlyDuration) {
        this.monthlyDuration = monthlyDuration;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Reads the span's label from the Translations singleton for the given context; an unset or
     * unknown indicator yields null, so callers must handle null.
     */
    public String getTimeSpanLabel(Context mContext) {
        switch (timeSpanIndicator) {
            case 0:
                return Translations.getInstance(mContext).timeSpanLabelMonthly;
            case 1:
                return Translations.getInstance(mContext).timeSpanLabelWeekly;
            case 2:
                return Translations.getInstance(mContext).timeSpanLabelDaily;
            default:
                return null;
        }
    }

    public void setDailyCounter(int dailyCounter) {
        this.dailyCounter = dailyCounter;
    }

    /**
     * Same mapping as getDurationForSpan, applied to the counters: indicator 2 with dailyCounter 4
     * returns 4.
     */
    public int getCounterForSpan() {
        switch (timeSpanIndicator) {
            case 0:
                return monthlyCounter;
            case 1:
                return weeklyCounter;
            case 2:
                return dailyCounter;
            default:
                return 0;
        }
    }

    /**
     * Uses the same span mapping as getTimeSpanLabel but returns the type label strings; null when
     * no span is selected.
     */
    public String getTypeLabel(Context mContext) {
        switch (timeSpanIndicator) {
            case 0:
                return Translations.getInstance(mContext).typeLabelMonthly;
            case 1:
                return Translations.getInstance(mContext).typeLabelWeekly;
            case 2:
                return Translations.getInstance(mContext).typeLabelDaily;
            default:
                return null;
        }
    }

    public void setDailyDuration(int dailyDuration) {
        this.dailyDuration = dailyDuration;
    }

    @Override
    public String toString() {
        return "CallLogObject{" +
                "dailyCounter=" + dailyCounter +
                ", weeklyCounter=" + weeklyCounter +
                ", monthlyCounter=" + monthlyCounter +
                ", restCounter=" + restCounter +
                ", dailyDuration=" + dailyDuration +
                ", weeklyDuration=" + weeklyDuration +
                ", monthlyDuration=" + monthlyDuration +
                ", timeSpanIndicator=" + timeSpanIndicator +
                ", number='" + number + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                ", date=" + date +
                '}';
    }
}
