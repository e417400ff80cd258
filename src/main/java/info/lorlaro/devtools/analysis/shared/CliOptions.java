/*
 * Runtime-visible container grouping several option configurations in one annotation.
 */
package info.lorlaro.devtools.analysis.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CliOptions {
    CliOptionConfig[] opts();
}
