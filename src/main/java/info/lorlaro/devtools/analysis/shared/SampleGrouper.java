/*
 * Maps a sample to the name of the group it belongs to.
 */
package info.lorlaro.devtools.analysis.shared;

public interface SampleGrouper<T extends AbstractSample> {
    String getGroupName(T sample);
}
