package com.iqiyi.qilin.trans;

/**
 * Parameters of the tracking client's facade.
 */
public class TransParam {

    /**
     * Log levels for QiLinTrans.setDebug. value() is the Logger level: a message is written when its
     * own level is at least this one, and 0 writes nothing.
     */
    public enum LogLevel {
        LOG_DEBUG(1),
        LOG_INFO(2),
        LOG_ERROR(4),
        LOG_NONE(0);

        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
