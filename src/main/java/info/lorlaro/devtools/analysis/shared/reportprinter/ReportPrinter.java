/*
 * Output-format strategy writing to a PrintStream, with open and close hooks plus methods printing
 * titled tables of headers, rows and footers, and titled lists of string maps.
 */
package info.lorlaro.devtools.analysis.shared.reportprinter;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

public interface ReportPrinter {

    void open(PrintStream printStream);

    void printTable(PrintStream out, String title, int columnCount, String[] headers, Object[][] rows, String[] footers);

    void printList(PrintStream out, String title, List<Map<String, String>> data);

    void close(PrintStream printStream);
}
