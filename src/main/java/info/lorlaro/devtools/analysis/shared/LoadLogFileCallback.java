/*
 * Callback receiving parsed samples together with their source lines, plus a completion notice.
 */
package info.lorlaro.devtools.analysis.shared;

public interface LoadLogFileCallback<T extends AbstractSample> {
    void onSampleRead(final T sample, final String line);
    void onDone();
}
