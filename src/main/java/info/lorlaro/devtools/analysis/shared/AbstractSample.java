package info.lorlaro.devtools.analysis.shared;

import java.util.Date;

/**
 * What every sample has: when it was taken and its response time in microseconds.
 */
public abstract class AbstractSample {
    private Date _timeStamp;
    /**
     * An int of microseconds caps one sample at 2147483647 µs, about 35.8 minutes.
     */
    private int _responseTime;

    public AbstractSample(final Date timeStamp, final int responseTime) {
        _timeStamp = timeStamp;
        _responseTime = responseTime;
    }

    public Date getTimeStamp() {
        return _timeStamp;
    }

    public void setTimeStamp(final Date timeStamp) {
        _timeStamp = timeStamp;
    }

    public int getResponseTime() {
        return _responseTime;
    }

    public void setResponseTime(final int responseTime) {
        _responseTime = responseTime;
    }
}
