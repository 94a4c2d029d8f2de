package com.pb.routing.engine.exceptions;

import com.pb.routing.internal.engine.EngineErrorCodes;

public class TimeOutException extends BaseException {
    public long m_timeOutValue;

    // The passed code is ignored; the time-out message code is always used.
    public TimeOutException(int code, long args) {
        // The time-out value is also the single message argument, so the message text can show it.
        super(EngineErrorCodes.ERROR_REQUEST_HAS_TIMED_OUT, new Object[] {
                                   Long.valueOf(args) });
        this.m_timeOutValue = args;
    }

    public long getTimeOutValue() {
        return m_timeOutValue;
    }

}
