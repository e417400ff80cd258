/*
 * Runtime-visible annotation, allowed only on fields, describing one command-line option; unless
 * overridden, an option is required, takes zero arguments and uses a space separator.
 */
package info.lorlaro.devtools.analysis.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface CliOptionConfig {
    String longName() default "";
    // This is the only element without a default, so every use must supply it.
    String name();
    boolean required() default true;
    String description() default "";
    String argsDescription() default "";
    int numArgs() default 0;
    char separator() default ' ';
}
