/*
 * Parses one db2evmon text dump into per-statement statistics. load reads the file line by line: a
 * line ending in "Statement Event ..." closes the current Db2EventLogSample and starts a new one,
 * and the indented "Field: value" lines that follow fill that sample in. Each finished sample goes
 * through handleSample, which also records the first and last time stamps and merges the sample
 * into a QueryStatistics keyed by statement text. All parsing happens in the constructor, so
 * getRecords, getStartTime and getStopTime can be read as soon as fromLogFile returns.
 */
package info.lorlaro.devtools.analysis.db2eventlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.input.CountingInputStream;

public class Db2EventLogReport {
    private static final int MILLION = 1000000;
    private static final String LINE_PREFIX_START_TIME = "  Start Time: ";
    /**
     * The pattern is also used as a length: its 19 characters set how much of a Start Time line is
     * cut out for parsing.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    private static final String LINE_PREFIX_ROWS_WRITTEN = "  Rows written: ";
    private static final String LINE_PREFIX_ROWS_READ = "  Rows read: ";
    private static final String LINE_PREFIX_SORT_OVERFLOWS = "  Sort overflows: ";
    private static final String LINE_PREFIX_TOTAL_SORT_TIME = "  Total sort time: ";
    private static final String LINE_PREFIX_SORTS = "  Sorts: ";
    private static final String LINE_PREFIX_FETCH_COUNT = "  Fetch Count: ";
    /**
     * Two trailing spaces, unlike the other prefixes, so the number begins right after the prefix.
     */
    private static final String LINE_PREFIX_ELAPSED_EXECUTION_TIME = "  Elapsed Execution Time:  ";
    private static final String LINE_PREFIX_TEXT = "  Text     : ";
    private static final String LINE_PREFIX_OPERATION = "  Operation: ";
    /**
     * Keyed by statement text, or by a marker such as "**SET**" for text-less operations; filled
     * by handleSample.
     */
    private Map<String, QueryStatistics> _records;
    private Date _startTime;
    private Date _stopTime;

    public Map<String, QueryStatistics> getRecords() {
        return _records;
    }

    static Db2EventLogReport fromLogFile(File logFile, String charsetName) throws IOException {
        return new Db2EventLogReport(logFile, charsetName);
    }

    private Db2EventLogReport(File logFile, String charsetName) throws IOException {
        load(logFile, charsetName);
    }

    private void load(File logFile, String charsetName) throws IOException {
        // Counting the raw bytes consumed lets the loop report progress against the file length
        // without tracking line sizes.
        final CountingInputStream is = new CountingInputStream(new FileInputStream(logFile));
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName));
        String line = null;
        Db2EventLogSample currentSample = null;
        final long fileSize = logFile.length();
        int percentDone = 0;
        _records = new HashMap<String, QueryStatistics>();
        try {
            while ((line = reader.readLine()) != null) {
                if (line.endsWith("Statement Event ...")) {
                    // The BufferedReader reads ahead, so the byte count runs ahead of the parsed
                    // line and the percentage is approximate; for example, 500,000 of 2,000,000
                    // bytes gives 25.
                    final int percentTemp = (int) (100.0 * is.getByteCount() / fileSize);
                    if (percentDone != percentTemp) {
                        percentDone = percentTemp;
                        // The carriage return sends the cursor back to the line start, so each
                        // update overwrites the previous one, and printing happens only when the
                        // integer percentage changes.
                        System.out.format("Progress: %d%%\r", percentDone);
                    }
                    // The sample built from the lines before this header is complete now; on the
                    // first header currentSample is still null and handleSample ignores it.
                    handleSample(currentSample, _records);
                    currentSample = new Db2EventLogSample(new Date(), 0);
                } else if (line.startsWith(LINE_PREFIX_OPERATION)) {
                    currentSample.setOperation(line.substring(LINE_PREFIX_OPERATION.length()));
                } else if (line.startsWith(LINE_PREFIX_TEXT)) {
                    currentSample.setText(line.substring(LINE_PREFIX_TEXT.length()));
                } else if (line.startsWith(LINE_PREFIX_START_TIME)) {
                    try {
                        // Only the 19 characters after the prefix are taken, so anything after the
                        // date and time on the line is dropped before parsing.
                        final String timeString = line.substring(LINE_PREFIX_START_TIME.length(), LINE_PREFIX_START_TIME.length() + TIME_FORMAT.toPattern().length());
                        final Date timeStamp = TIME_FORMAT.parse(timeString);
                        currentSample.setTimeStamp(timeStamp);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (line.startsWith(LINE_PREFIX_ELAPSED_EXECUTION_TIME)) {
                    final String timeStr = line.substring(LINE_PREFIX_ELAPSED_EXECUTION_TIME.length());
                    // The value up to the first space is read as seconds and stored in
                    // microseconds: "0.001234 seconds" becomes 1234.
                    final double time = Double.parseDouble(timeStr.substring(0, timeStr.indexOf(' ')));
                    currentSample.setResponseTime((int) (time * MILLION));
                } else if (line.startsWith(LINE_PREFIX_FETCH_COUNT)) {
                    // The remainder of the line must be a bare integer, otherwise
                    // getLongAfterPrefix throws NumberFormatException.
                    final long count = getLongAfterPrefix(line, LINE_PREFIX_FETCH_COUNT);
                    currentSample.increaseFetchCount(count);
                } else if (line.startsWith(LINE_PREFIX_SORTS)) {
                    final long count = getLongAfterPrefix(line, LINE_PREFIX_SORTS);
                    currentSample.increaseSorts(count);
                } else if (line.startsWith(LINE_PREFIX_TOTAL_SORT_TIME)) {
                    final long count = getLongAfterPrefix(line, LINE_PREFIX_TOTAL_SORT_TIME);
                    currentSample.increaseTotalSortTime(count);
                } else if (line.startsWith(LINE_PREFIX_SORT_OVERFLOWS)) {
                    final long count = getLongAfterPrefix(line, LINE_PREFIX_SORT_OVERFLOWS);
                    currentSample.increaseSortOverflows(count);
                } else if (line.startsWith(LINE_PREFIX_ROWS_READ)) {
                    final long count = getLongAfterPrefix(line, LINE_PREFIX_ROWS_READ);
                    currentSample.increaseRowsRead(count);
                } else if (line.startsWith(LINE_PREFIX_ROWS_WRITTEN)) {
                    final long count = getLongAfterPrefix(line, LINE_PREFIX_ROWS_WRITTEN);
                    currentSample.increaseRowsWritten(count);
                }
            }
        } finally {
            reader.close();
        }
        // The last sample has no following header to flush it, so it is handled here after the
        // loop; for an empty file this call receives null and does nothing.
        handleSample(currentSample, _records);
    }

    private long getLongAfterPrefix(String line, String prefix) {
        final String countStr = line.substring(prefix.length());
        return Long.parseLong(countStr);
    }

    private void handleSample(Db2EventLogSample sample, Map<String, QueryStatistics> records) {
        if (sample != null) {
            // Start and stop times follow file order: the first sample handled sets the start time
            // and each later one overwrites the stop time.
            if (_startTime == null) {
                _startTime = sample.getTimeStamp();
            }
            _stopTime = sample.getTimeStamp();
            // Commit, rollback and set events carry no statement text, so they get a marker text
            // and are grouped under it; other events with blank text keep their own text as the
            // key.
            if (sample.getText() == null || sample.getText().trim().length() == 0) {
                if ("Static Commit".equals(sample.getOperation())) {
                    sample.setText("**STATIC COMMIT**");
                } else if ("Static Rollback".equals(sample.getOperation())) {
                    sample.setText("**STATIC ROLLBACK**");
                } else if ("Set".equals(sample.getOperation())) {
                    sample.setText("**SET**");
                }
            }
            QueryStatistics queryStatistics = records.get(sample.getText());
            if (queryStatistics == null) {
                // Ids are handed out in first-seen order, 1, 2, 3 and so on, because a record is
                // only ever added, never removed.
                queryStatistics = new QueryStatistics(sample.getText(), records.size() + 1);
                records.put(sample.getText(), queryStatistics);
            }
            queryStatistics.addSampleData(sample);
        }
    }

    public Date getStopTime() {
        return _stopTime;
    }

    public Date getStartTime() {
        return _startTime;
    }
}
