/*
 * All uploads run one at a time on a single daemon scheduler thread. Events that are not immediate
 * collect in a list guarded by its own lock. Only the first event added to an empty batch
 * schedules a flush, and that flush drains the whole batch. Each event becomes one event ping-back
 * with a fresh record id.
 */
package app.transport;

import app.base.Logger;
import app.base.TransType;
import app.prefs.ConfigStore;
import app.trans.core.PingBackUploader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Hands events to PingBackUploader on a background thread: an immediate event at once, the others
 * queued and sent together FLUSH_DELAY_MS after the first of them was queued.
 */
public class TransDispatcher {

    public static final long FLUSH_DELAY_MS = 1000;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile TransDispatcher instance;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "qilin-dispatcher");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<Object[]> queue = new ArrayList<>();
    /**
     * Guarded by the queue's lock. While it is true, further events join the pending batch, so ten
     * events within one second cause one flush, not ten.
     */
    private boolean flushScheduled = false;

    public static TransDispatcher getInstance() {
        if (null == instance) {
            synchronized (TransDispatcher.class) {
                if (null == instance) {
                    instance = new TransDispatcher();
                }
            }
        }
        return instance;
    }

    public void dispatch(final String type, final JSONObject params, boolean immediately) {
        if (immediately) {
            // Immediate events skip the queue, so they can be sent before events queued earlier
            // that are still waiting for their flush.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    upload(type, params);
                }
            });
            return;
        }
        synchronized (queue) {
            queue.add(new Object[]{type, params});
            if (!flushScheduled) {
                flushScheduled = true;
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        flush();
                    }
                }, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void flush() {
        List<Object[]> pending;
        synchronized (queue) {
            // The batch is copied and cleared under the lock and uploaded outside it, so dispatch
            // keeps queuing meanwhile. Events added after the copy start a new batch with its own
            // flush.
            pending = new ArrayList<>(queue);
            queue.clear();
            flushScheduled = false;
        }
        Logger.info("send " + pending.size() + " queued events");
        for (Object[] event : pending) {
            upload((String) event[0], (JSONObject) event[1]);
        }
    }

    /**
     * The event's parameters go as the extend text, with a new record id and the session id.
     */
    private void upload(String type, JSONObject params) {
        // Null or empty parameters send no extend text; {"a":1} is sent as the text {"a":1}.
        String extend = params != null && params.length() > 0 ? params.toString() : null;
        PingBackUploader.getInstance().uploadTrans(TransType.TRANS_TYPE_EVENT, null, null, extend, type,
                UUID.randomUUID().toString().replaceAll("-", ""), ConfigStore.getInstance().getSessionId());
    }
}
