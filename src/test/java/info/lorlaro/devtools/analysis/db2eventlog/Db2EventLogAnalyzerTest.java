/*
 * Runs the analyzer's main end to end on a fixture log and checks both report tables. It also
 * checks that bad arguments print the usage and write no report file. Report lines are trimmed and
 * their runs of spaces collapsed before comparison, so the column padding does not affect the
 * match.
 */
package info.lorlaro.devtools.analysis.db2eventlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Db2EventLogAnalyzerTest {
    private static final String SEPARATOR = "------- ---- ---- --------- ------------ ----------- ----- -------------- -------- ------------";
    /**
     * The three rows are shown in collapsed form, and their numbers tie together: by time they run
     * 5 s, 4 s, 1 s, and by the leading count they run 3, 2, 1. The totals row "6 10 s" is 2+1+3
     * and 5+4+1, and 5 s of 10 s gives the 50%.
     */
    private static final String CURSOR_ROW = "2 5 s 50% 45 0 45 2 Open: 3 s, Close: 3 s 1 SELECT * FROM STAFF";
    private static final String UPDATE_ROW = "1 4 s 40% 35 35 0 0 Execute: 4 s 2 UPDATE STAFF SET SALARY = SALARY * 1.1";
    private static final String COMMIT_ROW = "3 1 s 10% 0 0 0 0 Static Commit: 1 s 3 **STATIC COMMIT**";

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * This is a relative path, so the test must run with the module root as its working directory.
     */
    private final String _input = new File("src/test/resources/db2evmon.txt").getPath();

    @Test
    public void writesReportOfTheStatementsByTimeAndByCalls() throws Exception {
        // Fixing the default locale keeps the number and percent formatting in the report equal to
        // the expected strings.
        Locale.setDefault(Locale.US);
        final File report = new File(_folder.getRoot(), "report.txt");

        Db2EventLogAnalyzer.main(new String[] {"-r", report.getPath(), _input});

        final List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(report.toPath(), StandardCharsets.UTF_8)) {
            lines.add(line.trim().replaceAll(" +", " "));
        }
        assertTrue(lines.get(1), lines.get(1).endsWith("(2 minutes)"));
        final int byTime = lines.indexOf("Queries Sorted by Total Execution Time (only top 10 queries shown)");
        final int byCalls = lines.indexOf("Queries Sorted by Total Number of Calls (all queries shown)");
        assertTrue(byTime < byCalls);
        final List<String> totals = Arrays.asList(SEPARATOR, "6 10 s", "",
                "Accumulated execution time according to Elapsed Execution Time values: 10 s",
                "Period of time when logging was enabled according to time stamps: 149 s");
        final List<String> timeTable = new ArrayList<String>(Arrays.asList(SEPARATOR, CURSOR_ROW, UPDATE_ROW, COMMIT_ROW));
        timeTable.addAll(totals);
        final List<String> callTable = new ArrayList<String>(Arrays.asList(SEPARATOR, COMMIT_ROW, CURSOR_ROW, UPDATE_ROW));
        callTable.addAll(totals);
        // Requiring more than 0 makes sure the table starts after the heading, which sits at index
        // 0 of each sublist.
        assertTrue(lines.toString(), Collections.indexOfSubList(lines.subList(byTime, byCalls), timeTable) > 0);
        assertTrue(lines.toString(), Collections.indexOfSubList(lines.subList(byCalls, lines.size()), callTable) > 0);
    }

    @Test
    public void printsUsageAndWritesNoReportOnBadArguments() throws Exception {
        final File report = new File(_folder.getRoot(), "report.txt");
        // Standard output is swapped for a buffer and restored in the finally block, so later
        // tests print normally even if main throws.
        final PrintStream out = System.out;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // The first call has no -r, so parsing fails and its message comes first in the
            // captured output. The second call has no input file, which triggers the "No input
            // file given" message.
            Db2EventLogAnalyzer.main(new String[] {_input});
            Db2EventLogAnalyzer.main(new String[] {"-r", report.getPath()});
        } finally {
            System.setOut(out);
        }

        final String usage = captured.toString();
        assertTrue(usage, usage.startsWith("Missing required option: r"));
        assertTrue(usage, usage.contains("No input file given"));
        assertTrue(usage, usage.contains("Utility for summarizing the (very) verbose text output from the db2evmon utility."));
        assertTrue(usage, usage.contains("-r,--report <file>"));
        // Neither call reaches runImpl, so no report file may exist.
        assertFalse(report.exists());
    }
}
