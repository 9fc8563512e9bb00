/*
 * Sends periodic duration reports on a single-thread scheduled executor, first 30000 ms after
 * scheduleReports and then every intervalMs. Each report's total is the time since startTime plus
 * baseTotalTime, and that total is kept in reportedTotalTime for AppUsageTracker to read. The stop
 * flag is checked at each tick.
 */
package app.usage;

import app.trans.core.TransReporter;

import app.base.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 统计用户使用时间，可以定时的发送duration通知
 */
public class UsageTimer {
    public ScheduledExecutorService executor;
    public long startTime;
    public int intervalMs;

    /**
     * volatile makes a stop set from another thread visible to the executor thread.
     */
    public volatile boolean stopped = false;
    public long reportedTotalTime = 0;
    public long baseTotalTime = 0;

    public UsageTimer(int intervalMs, long startTime, long baseTotalTime) {
        this.executor = Executors.newScheduledThreadPool(1);
        this.startTime = startTime;
        this.intervalMs = intervalMs;
        this.baseTotalTime = baseTotalTime;
    }

    /**
     * 设置定时上报
     */
    public void scheduleReports() {
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 如果停止状态为真，则停止定时上报
                if (stopped) {
                    // The first tick after a stop shuts the executor down and sends nothing, so
                    // its thread ends then.
                    executor.shutdown();
                    return;
                }
                try {
                    reportedTotalTime = System.currentTimeMillis() - startTime + baseTotalTime;
                    JSONObject jsonObject = new JSONObject();
                    // Sends the configured period, not the measured time since the last tick.
                    jsonObject.put("interval_time", String.valueOf(intervalMs));
                    jsonObject.put("total_time", String.valueOf(reportedTotalTime));
                    TransReporter.getInstance().report("duration", jsonObject, false);
                } catch (Exception e) {
                    Logger.error("count use app time with json parsing error");
                }
            }
        }, 30000, intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setReportedTotalTime(long time) {
        this.reportedTotalTime = time;
    }

    public void setStopped(boolean stop) {
        this.stopped = stop;
    }

    public long getReportedTotalTime() {
        return reportedTotalTime;
    }
}
