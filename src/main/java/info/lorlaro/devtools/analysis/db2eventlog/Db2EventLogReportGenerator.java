/*
 * Writes the parsed event-log statistics as a plain-text report. generateReport prints a header
 * with the logged time span, then sorts one shared list twice, by total time and then by call
 * count, and prints a table for each through printQueryData. printQueryData computes its totals
 * from the rows it is given, then prints one formatted line per statement followed by a totals
 * line. Times arrive in microseconds and toDisplayTime shows them as whole seconds.
 */
package info.lorlaro.devtools.analysis.db2eventlog;

import info.lorlaro.devtools.analysis.shared.ReportGenerator;
import info.lorlaro.devtools.analysis.shared.reportprinter.ReportPrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableLong;

public class Db2EventLogReportGenerator implements ReportGenerator {
    private static final int MILLION = 1000000;
    /**
     * Ten columns: nine right-aligned, the timing details left-aligned in 60 characters, and the
     * query text last with no padding.
     */
    private static final String LINE_FORMAT = "%10s %10s %6s %15s %15s %15s %10s %-60s %8s %s%n";
    private Db2EventLogReport _report = null;

    public Db2EventLogReportGenerator(final Db2EventLogReport report) {
        _report = report;
    }

    private static void printHeader(PrintStream stream, final String header) {
        stream.println();
        stream.println(header);
        stream.println(StringUtils.repeat('-', header.length()));
        stream.println();
    }

    private static void sortQueryDataByTime(List<QueryStatistics> data) {
        Collections.sort(data, QueryStatistics.TOTAL_TIME_COMPARATOR);
    }

    private static void sortQueryDataBySamples(List<QueryStatistics> data) {
        Collections.sort(data, QueryStatistics.CALL_COUNT_COMPARATOR);
    }

    private static void printQueryData(List<QueryStatistics> data, PrintStream stream) {
        stream.format(LINE_FORMAT, "Samples", "Time", "Time", "Rows Read", "Rows Written", "Fetch Count", "Sorts", "Timing Details", "Query Id", "Query String");
        stream.format(LINE_FORMAT, "-------", "----", "----", "---------", "------------", "-----------", "-----", "--------------", "--------", "------------");
        long overallTime = 0;
        Date lastTimeStamp = null;
        Date firstTimeStamp = null;

        // This first pass is needed before any row is printed, because each row's percentage
        // divides by the total of the rows passed in; in the top-10 table that total covers only
        // those ten.
        for (QueryStatistics queryStatistics : data) {
            overallTime += queryStatistics.getAccumulatedExecutionTime();
            if (lastTimeStamp == null || queryStatistics.getLastTimeStamp().after(lastTimeStamp)) {
                lastTimeStamp = queryStatistics.getLastTimeStamp();
            }
            if (firstTimeStamp == null || queryStatistics.getFirstTimeStamp().before(firstTimeStamp)) {
                firstTimeStamp = queryStatistics.getFirstTimeStamp();
            }
        }
        int overallSamples = 0;
        for (QueryStatistics queryStatistics : data) {
            final long time = queryStatistics.getAccumulatedExecutionTime();
            final int sampleCount = queryStatistics.getTotalSamples();
            final int numberOfOperations = queryStatistics.getOperationsTime().size();
            // The sample total is divided by the number of distinct operations to get a call
            // count: 12 samples over 3 operations give 4 calls. A remainder only triggers a
            // warning, and integer division then drops it.
            if (sampleCount % numberOfOperations != 0) {
                System.err.println("Number of samples is not divisible by the number of different operations (see the Timing Details column). Problematic query: " + queryStatistics.getQuery());
            }
            final int correctedSampleCount = sampleCount / numberOfOperations;
            overallSamples += correctedSampleCount;
            stream.format(LINE_FORMAT,
                    correctedSampleCount,
                    toDisplayTime(time),
                    NumberFormat.getPercentInstance().format(1.0 * time / overallTime),
                    queryStatistics.getRowsRead(),
                    queryStatistics.getRowsWritten(),
                    queryStatistics.getFetchCount(),
                    queryStatistics.getSorts(),
                    toString(queryStatistics.getOperationsTime()),
                    queryStatistics.getId(),
                    queryStatistics.getQuery());
        }
        stream.format(LINE_FORMAT, "-------", "----", "----", "---------", "------------", "-----------", "-----", "--------------", "--------", "------------");
        stream.format("%10d %10s%n", overallSamples, toDisplayTime(overallTime));
        stream.println();
        stream.format("Accumulated execution time according to Elapsed Execution Time values: %s%n", toDisplayTime(overallTime));
        // The time stamp difference is in milliseconds and is multiplied by 1000 to match
        // toDisplayTime's microsecond input.
        stream.format("Period of time when logging was enabled according to time stamps:      %s%n", toDisplayTime((lastTimeStamp.getTime() - firstTimeStamp.getTime()) * 1000));
    }

    private static String toDisplayTime(long microSeconds) {
        // Rounds to the nearest second: 2,600,000 microseconds gives "3 s".
        return Math.round(1.0 * microSeconds / MILLION) + " s";
    }

    /**
     * Joins entries as "name: N s" with ", " between them; an empty map returns null, which the
     * report prints as "null".
     */
    private static String toString(Map<String, MutableLong> operationsTime) {
        String str = null;
        for (Map.Entry<String, MutableLong> entry : operationsTime.entrySet()) {
            str = (str == null ? "" : str + ", ") + entry.getKey() + ": " + toDisplayTime(entry.getValue().longValue());
        }
        return str;
    }

    public void generateReport(File outputFile, ReportPrinter reportPrinter) throws IOException {
        PrintStream stream = new PrintStream(outputFile);
        try {
            // Minutes use integer division, so 150,000 ms between the first and last sample shows
            // as 2 minutes.
            printHeader(stream, "Report for " + _report.getStartTime().toString() + " to " + _report.getStopTime().toString() + " (" + ((_report.getStopTime().getTime() - _report.getStartTime().getTime()) / 1000 / 60) + " minutes)");

            final List<QueryStatistics> values = new ArrayList<QueryStatistics>(_report.getRecords().values());

            printHeader(stream, "Queries Sorted by Total Execution Time (only top 10 queries shown)");
            sortQueryDataByTime(values);
            // subList is a view of values, so it is printed before the list is re-sorted below.
            printQueryData(values.subList(0, Math.min(10, values.size())), stream);

            printHeader(stream, "Queries Sorted by Total Number of Calls (all queries shown)");
            sortQueryDataBySamples(values);
            printQueryData(values, stream);
        } finally {
            stream.close();
        }
    }

    public void generateSamplesCSV(File file) throws FileNotFoundException {
        // CSV export of samples is not supported and always throws.
        throw new UnsupportedOperationException();
    }
}
