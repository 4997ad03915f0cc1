// Stand-in for android-form-validations' FormValidator (not served by any registry); only what this app calls.
package eu.inmite.android.lib.validations.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.MinValue;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the text fields of a target (an Activity or Fragment) that carry the validation
 * annotations, in the order the annotations give, and reports each result to the callback.
 */
public class FormValidator {

    private static final Map<Object, Map<TextView, TextWatcher>> liveWatchers = new HashMap<>();

    /** Returns true when every annotated field passes; each failing field gets its message. */
    public static boolean validate(Object target, SimpleErrorPopupCallback callback) {
        boolean valid = true;
        for (Field field : annotatedFields(target)) {
            TextView view = viewOf(target, field);
            if (view != null && !report(field, view, callback, valid)) {
                valid = false;
            }
        }
        return valid;
    }

    /** Re-validates each annotated field inside formContainer whenever its text changes. */
    public static void startLiveValidation(Object target, View formContainer,
                                           final SimpleErrorPopupCallback callback) {
        stopLiveValidation(target);
        Map<TextView, TextWatcher> watchers = new HashMap<>();
        for (final Field field : annotatedFields(target)) {
            final TextView view = viewOf(target, field);
            if (view == null || !isInside(view, formContainer)) {
                continue;
            }
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    report(field, view, callback, false);
                }
            };
            view.addTextChangedListener(watcher);
            watchers.put(view, watcher);
        }
        liveWatchers.put(target, watchers);
    }

    public static void stopLiveValidation(Object target) {
        Map<TextView, TextWatcher> watchers = liveWatchers.remove(target);
        if (watchers != null) {
            for (Map.Entry<TextView, TextWatcher> entry : watchers.entrySet()) {
                entry.getKey().removeTextChangedListener(entry.getValue());
            }
        }
    }

    private static boolean report(Field field, TextView view, SimpleErrorPopupCallback callback,
                                  boolean firstFailure) {
        Integer messageId = failedMessageId(field, view.getText().toString());
        if (messageId == null) {
            callback.validationPassed(view);
            return true;
        }
        callback.validationFailed(view, messageId, firstFailure);
        return false;
    }

    /** null when the text passes the field's checks, else the message id of the first failed one. */
    private static Integer failedMessageId(Field field, String text) {
        // Only the NotEmpty, MinLength and MinValue checks exist in this stub; the library also
        // checks fields with other annotations, such as RegExp.
        NotEmpty notEmpty = field.getAnnotation(NotEmpty.class);
        if (notEmpty != null && text.trim().isEmpty()) {
            return notEmpty.messageId();
        }
        MinLength minLength = field.getAnnotation(MinLength.class);
        if (minLength != null && text.length() < minLength.value()) {
            return minLength.messageId();
        }
        MinValue minValue = field.getAnnotation(MinValue.class);
        if (minValue != null) {
            try {
                if (Double.parseDouble(text.trim()) >= minValue.value()) {
                    return null;
                }
            } catch (NumberFormatException e) {
                // not a number: fails below
            }
            return minValue.messageId();
        }
        return null;
    }

    /** The target's annotated fields (its superclasses' too), by their smallest order. */
    private static List<Field> annotatedFields(Object target) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (order(field) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return Integer.compare(order(a), order(b));
            }
        });
        return fields;
    }

    /** The smallest order among the field's annotations, null when it has none. */
    private static Integer order(Field field) {
        Integer order = null;
        NotEmpty notEmpty = field.getAnnotation(NotEmpty.class);
        MinLength minLength = field.getAnnotation(MinLength.class);
        MinValue minValue = field.getAnnotation(MinValue.class);
        if (notEmpty != null) order = notEmpty.order();
        if (minLength != null) order = order == null ? minLength.order() : Math.min(order, minLength.order());
        if (minValue != null) order = order == null ? minValue.order() : Math.min(order, minValue.order());
        return order;
    }

    private static TextView viewOf(Object target, Field field) {
        try {
            Object value = field.get(target);
            return value instanceof TextView ? (TextView) value : null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isInside(View view, View container) {
        if (container == null) {
            return true;
        }
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == container) {
                return true;
            }
        }
        return false;
    }
}
