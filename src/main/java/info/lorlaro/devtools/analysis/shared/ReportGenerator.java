/*
 * Writes a report to a destination file, formatted through the given ReportPrinter, and separately
 * writes the samples to a file as CSV.
 */
package info.lorlaro.devtools.analysis.shared;

import info.lorlaro.devtools.analysis.shared.reportprinter.ReportPrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface ReportGenerator {
    void generateReport(File outputDestination, ReportPrinter reportPrinter) throws IOException;

    void generateSamplesCSV(File reportFile) throws FileNotFoundException;
}
