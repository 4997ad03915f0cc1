// Stand-in for android-form-validations' @MinValue (not served by any registry); only what this app uses.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field's text must be a number no smaller than value; text that is not a number fails. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MinValue {
    long value();

    /** Fields are checked in ascending order; unordered fields come last. */
    int order() default Integer.MAX_VALUE;

    /** String resource shown on the field when the check fails; 0 for none. */
    int messageId() default 0;
}
