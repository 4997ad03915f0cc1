package com.lorvobex.androidapp.sfkat.views.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A TableLayout whose RadioButtons, spread over its TableRows, act as one group: a click on one
 * (performClick or callOnClick) checks it and unchecks all the others. The buttons are wired when
 * their row is added to this layout, so they must be in the row by then.
 */
public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {

    public ToggleButtonGroupTableLayout(Context context) {
        super(context);
    }

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof TableRow) {
            TableRow row = (TableRow) child;
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof RadioButton)
                    row.getChildAt(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int k = 0; k < getChildCount(); k++) {
            if (!(getChildAt(k) instanceof TableRow))
                continue;
            TableRow row = (TableRow) getChildAt(k);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof RadioButton)
                    ((RadioButton) row.getChildAt(j)).setChecked(row.getChildAt(j) == v);
            }
        }
    }
}
