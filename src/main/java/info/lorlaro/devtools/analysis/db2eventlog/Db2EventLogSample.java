/*
 * Holds one statement event read from db2evmon output: the inherited time stamp and response time,
 * plus the operation, the statement text and a set of counters. The counters start at zero and
 * change only through the increase methods. A parser can therefore add the values of several
 * report lines to the same sample, while operation and text are plain set-and-get fields.
 */
package info.lorlaro.devtools.analysis.db2eventlog;

import info.lorlaro.devtools.analysis.shared.AbstractSample;

import java.util.Date;

/**
 * One statement event of the db2evmon output, with the counters its lines report.
 */
public class Db2EventLogSample extends AbstractSample {
    private String _operation;
    private String _text;
    private long _fetchCount;
    private long _sorts;
    private long _totalSortTime;
    private long _sortOverflows;
    private long _rowsRead;
    private long _rowsWritten;

    public Db2EventLogSample(final Date timeStamp, final int responseTime) {
        super(timeStamp, responseTime);
    }

    public String getOperation() {
        return _operation;
    }

    public void setOperation(final String operation) {
        _operation = operation;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public long getFetchCount() {
        return _fetchCount;
    }

    /**
     * Adds to the running total instead of replacing it, so two lines reporting 3 and 2 fetches
     * leave 5.
     */
    public void increaseFetchCount(final long count) {
        _fetchCount += count;
    }

    public long getSorts() {
        return _sorts;
    }

    public void increaseSorts(final long count) {
        _sorts += count;
    }

    public void increaseTotalSortTime(final long count) {
        _totalSortTime += count;
    }

    public void increaseSortOverflows(final long count) {
        _sortOverflows += count;
    }

    public long getRowsRead() {
        return _rowsRead;
    }

    public void increaseRowsRead(final long count) {
        _rowsRead += count;
    }

    public long getRowsWritten() {
        return _rowsWritten;
    }

    public void increaseRowsWritten(final long count) {
        _rowsWritten += count;
    }
}
