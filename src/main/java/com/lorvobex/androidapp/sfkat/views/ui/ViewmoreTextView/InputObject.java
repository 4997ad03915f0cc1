/*
 * MultiActionTextView reads these values when it places a span, and the span's click hands this
 * same object back to its listener, so one listener can tell which part was clicked.
 */
package com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView;

import android.text.SpannableStringBuilder;

/**
 * One clickable part of a text: the range startSpan..endSpan of stringBuilder, and the listener
 * called when that part is clicked.
 */
public class InputObject {
    /**
     * Used as the span's start and end, they must satisfy 0 <= start <= end <= the builder's
     * length, or setSpan throws.
     */
    private int startSpan;
    private int endSpan;
    private SpannableStringBuilder stringBuilder;
    /**
     * This must be set before a click, because the span's onClick calls it without checking.
     */
    private MultiActionTextviewClickListener multiActionTextviewClickListener;

    public int getStartSpan() {
        return startSpan;
    }

    public void setStartSpan(int startSpan) {
        this.startSpan = startSpan;
    }

    public int getEndSpan() {
        return endSpan;
    }

    public void setEndSpan(int endSpan) {
        this.endSpan = endSpan;
    }

    public SpannableStringBuilder getStringBuilder() {
        return stringBuilder;
    }

    public void setStringBuilder(SpannableStringBuilder stringBuilder) {
        this.stringBuilder = stringBuilder;
    }

    public MultiActionTextviewClickListener getMultiActionTextviewClickListener() {
        return multiActionTextviewClickListener;
    }

    public void setMultiActionTextviewClickListener(MultiActionTextviewClickListener multiActionTextviewClickListener) {
        this.multiActionTextviewClickListener = multiActionTextviewClickListener;
    }
}
