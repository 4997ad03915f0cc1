// Stand-in for android-form-validations' SimpleErrorPopupCallback (not served by any registry); only what this app calls.
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows a failed check's message as the field's error popup and clears it once the field passes.
 * With focusOnFirst the first failing field of a validation also takes the focus.
 */
public class SimpleErrorPopupCallback {

    private final Context context;
    private final boolean focusOnFirst;

    public SimpleErrorPopupCallback(Context context, boolean focusOnFirst) {
        this.context = context;
        this.focusOnFirst = focusOnFirst;
    }

    /** messageId is the string resource of the failed check, 0 when it names none. */
    public void validationFailed(TextView field, int messageId, boolean firstFailure) {
        field.setError(messageId != 0 ? context.getString(messageId) : "الرجاء التحقق من هذا الحقل");
        if (focusOnFirst && firstFailure) {
            field.requestFocus();
        }
    }

    public void validationPassed(TextView field) {
        field.setError(null);
    }
}
