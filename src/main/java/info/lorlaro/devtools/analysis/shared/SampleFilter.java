/*
 * Predicate deciding whether a sample, typed to an AbstractSample subtype, is accepted.
 */
package info.lorlaro.devtools.analysis.shared;

public interface SampleFilter<T extends AbstractSample> {
    boolean accepts(T sample);
}
