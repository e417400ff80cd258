/*
 * Writes a small db2evmon log of four statement events with empty text and checks how fromLogFile
 * groups them. It expects empty-text Static Rollback and Set events to get bracketed upper-case
 * labels, while the Describe event stays under the empty key.
 */
package info.lorlaro.devtools.analysis.db2eventlog;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Db2EventLogReportTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void labelsTextlessRollbacksAndSetsButNotOtherOperations() throws Exception {
        final File log = _folder.newFile("db2evmon.txt");
        final StringBuilder text = new StringBuilder();
        // Set appears twice to check that both events merge into one record with two samples.
        for (String operation : new String[] {"Static Rollback", "Set", "Describe", "Set"}) {
            text.append("1) Statement Event ...\n  Operation: ").append(operation).append("\n  Text     : \n")
                    .append("  Start Time: 03/05/2024 10:00:01.123456\n");
        }
        // The file is written as ISO-8859-1 bytes so that it matches the encoding passed to
        // fromLogFile.
        Files.write(log.toPath(), text.toString().getBytes(StandardCharsets.ISO_8859_1));

        final Db2EventLogReport report = Db2EventLogReport.fromLogFile(log, "ISO-8859-1");

        assertEquals(new HashSet<String>(Arrays.asList("**STATIC ROLLBACK**", "**SET**", "")), report.getRecords().keySet());
        assertEquals(2, report.getRecords().get("**SET**").getTotalSamples());
        // An id of 2 matches Set being the second distinct record to appear, after the rollback.
        assertEquals(2, report.getRecords().get("**SET**").getId());
    }
}
