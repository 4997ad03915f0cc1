/*
 * Callback that receives a click on text as an InputObject.
 */
package com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView;

public interface MultiActionTextviewClickListener {
    public void onTextClick(InputObject text);
}
