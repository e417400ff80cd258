/*
 * Folds every sample with the same statement text into one set of totals: the sample count, the
 * summed response time, the earliest and latest time stamps, the time spent per operation, and the
 * row, fetch and sort counters. Each addSampleData call adds one sample, and nothing is ever
 * subtracted. The two comparators order finished instances for the report tables, and both put the
 * largest value first. The getters return the live per-operation map, not a copy.
 */
package info.lorlaro.devtools.analysis.db2eventlog;

import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableLong;

/**
 * The figures of all samples that share one statement text.
 */
public class QueryStatistics {
    /**
     * Largest accumulated execution time first.
     */
    public static final Comparator<QueryStatistics> TOTAL_TIME_COMPARATOR = new Comparator<QueryStatistics>() {
        public int compare(final QueryStatistics first, final QueryStatistics second) {
            // The arguments are swapped so that larger totals sort first, and Long.compare gives
            // the sign without the overflow that subtracting two longs could cause.
            return Long.compare(second.getAccumulatedExecutionTime(), first.getAccumulatedExecutionTime());
        }
    };

    /**
     * Most calls first, a call being one sample of each distinct operation.
     */
    public static final Comparator<QueryStatistics> CALL_COUNT_COMPARATOR = new Comparator<QueryStatistics>() {
        public int compare(final QueryStatistics first, final QueryStatistics second) {
            // The division is integer division, so 6 samples over 3 operations count as 2 calls,
            // and 5 samples over 2 operations also count as 2. At least one sample must have been
            // added, because with an empty operation map the divisor is zero and this throws
            // ArithmeticException.
            return Integer.compare(second.getTotalSamples() / second.getOperationsTime().size(),
                    first.getTotalSamples() / first.getOperationsTime().size());
        }
    };

    private final String _query;
    private final int _id;
    private int _totalSamples;
    private long _accumulatedExecutionTime;
    private Date _firstTimeStamp;
    private Date _lastTimeStamp;
    /**
     * LinkedHashMap keeps operations in the order they first appear, so a report that iterates
     * this map lists them in that order.
     */
    private final Map<String, MutableLong> _operationsTime = new LinkedHashMap<String, MutableLong>();
    private long _rowsRead;
    private long _rowsWritten;
    private long _fetchCount;
    private long _sorts;

    public QueryStatistics(final String query, final int id) {
        _query = query;
        _id = id;
    }

    /**
     * Adds one sample's figures; its response time also goes to the time of its operation.
     */
    public void addSampleData(final Db2EventLogSample sample) {
        _totalSamples++;
        _accumulatedExecutionTime += sample.getResponseTime();
        // The null test lets the first sample set both bounds; a later sample with an equal time
        // stamp changes neither bound.
        if (_firstTimeStamp == null || sample.getTimeStamp().before(_firstTimeStamp)) {
            _firstTimeStamp = sample.getTimeStamp();
        }
        if (_lastTimeStamp == null || sample.getTimeStamp().after(_lastTimeStamp)) {
            _lastTimeStamp = sample.getTimeStamp();
        }
        // A counter is created the first time an operation is seen, so the map's size is the
        // number of distinct operations used by the calls comparator.
        MutableLong operationTime = _operationsTime.get(sample.getOperation());
        if (operationTime == null) {
            operationTime = new MutableLong();
            _operationsTime.put(sample.getOperation(), operationTime);
        }
        operationTime.add(sample.getResponseTime());
        _rowsRead += sample.getRowsRead();
        _rowsWritten += sample.getRowsWritten();
        _fetchCount += sample.getFetchCount();
        _sorts += sample.getSorts();
    }

    public String getQuery() {
        return _query;
    }

    public int getId() {
        return _id;
    }

    public int getTotalSamples() {
        return _totalSamples;
    }

    public long getAccumulatedExecutionTime() {
        return _accumulatedExecutionTime;
    }

    public Date getFirstTimeStamp() {
        return _firstTimeStamp;
    }

    public Date getLastTimeStamp() {
        return _lastTimeStamp;
    }

    public Map<String, MutableLong> getOperationsTime() {
        return _operationsTime;
    }

    public long getRowsRead() {
        return _rowsRead;
    }

    public long getRowsWritten() {
        return _rowsWritten;
    }

    public long getFetchCount() {
        return _fetchCount;
    }

    public long getSorts() {
        return _sorts;
    }
}
