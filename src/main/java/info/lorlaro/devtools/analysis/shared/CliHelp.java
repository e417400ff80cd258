/*
 * Runtime-visible annotation holding a help text; @Inherited lets subclasses of an annotated class
 * report it too.
 */
package info.lorlaro.devtools.analysis.shared;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface CliHelp {
    String text();
}
