package com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes parts of a TextView's text clickable, each part calling its own listener.
 */
public class MultiActionTextView {

    /**
     * Puts a clickable span over startSpan..endSpan of the input's builder that hands the input
     * to its listener.
     */
    public static void addActionOnTextViewWithLink(final InputObject inputObject) {
        inputObject.getStringBuilder().setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                inputObject.getMultiActionTextviewClickListener().onTextClick(inputObject);
            }
        }, inputObject.getStartSpan(), inputObject.getEndSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows the text with its clickable parts drawn in linkColour and reacting to touches.
     */
    public static void setSpannableText(TextView textView, SpannableStringBuilder stringBuilder, int linkColour) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinkTextColor(linkColour);
        textView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
    }
}
