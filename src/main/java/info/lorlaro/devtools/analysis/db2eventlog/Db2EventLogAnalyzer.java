/*
 * Entry point that summarizes db2evmon text output. Each file named on the command line is decoded
 * as ISO-8859-1 into a Db2EventLogReport of per-statement statistics, and a
 * Db2EventLogReportGenerator then writes that report to the report file name.
 */
package info.lorlaro.devtools.analysis.db2eventlog;

import info.lorlaro.devtools.analysis.shared.AbstractAnalyzer;
import info.lorlaro.devtools.analysis.shared.CliHelp;

import java.io.File;

import org.apache.commons.cli.CommandLine;

@CliHelp(text = "Utility for summarizing the (very) verbose text output from the db2evmon utility.")
public class Db2EventLogAnalyzer extends AbstractAnalyzer {
    public static void main(String[] args) throws Exception {
        new Db2EventLogAnalyzer().run(args);
    }

    @Override
    protected void runImpl(CommandLine commandLine, String[] files, String reportFileName) throws Exception {
        for (String file : files) {
            Db2EventLogReport report = Db2EventLogReport.fromLogFile(new File(file), "ISO-8859-1");
            Db2EventLogReportGenerator reportGenerator = new Db2EventLogReportGenerator(report);
            // The printer argument may be null because generateReport never reads it.
            reportGenerator.generateReport(new File(reportFileName), null);
        }
    }
}
