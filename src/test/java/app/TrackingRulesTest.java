package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.prefs.ConfigStore;
import app.trans.core.QiLinTransHelper;

import com.alibaba.fastjson.JSONObject;
import com.belrelor.jxhclocal.TestSupport;
import com.iqiyi.qilin.trans.QiLinTrans;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.StandInServer;
import standin.TrackingRoutes;

/**
 * The tracking client's error paths: an unavailable cloud config is reported as a "cc" ping-back
 * with its error and nothing is stored; event names and parameters the client refuses are not sent;
 * an activation the server did not acknowledge is reported again at a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

    private static String sessionId;

    @BeforeClass
    public static void serve() throws Exception {
        TrackingRoutes.cloudConf = null;
        TrackingRoutes.acknowledgeActivation = false;
        StandInServer.start();
    }

    @Test
    public void anUnavailableCloudConfigAndRefusedEvents() throws Exception {
        sessionId = ConfigStore.getInstance().getSessionId();
        idle(() -> records("cc").size() == 1 && records("start_app").size() == 1);
        JSONObject cc = TrackingRoutes.trans(records("cc").get(0));
        assertEquals("500", cc.getString("ec"));
        assertEquals(sessionId, cc.getString("sid"));
        assertEquals("", ConfigStore.getInstance().getCloudConf());

        assertFalse(QiLinTrans.uploadTrans("1st_pay"));
        assertFalse(QiLinTrans.uploadTrans("level up"));
        assertFalse(QiLinTrans.uploadTrans("level_up", new org.json.JSONObject().put("role", new org.json.JSONObject())));
        assertFalse(QiLinTrans.uploadTrans("level_up", new org.json.JSONObject().put("role id", 1)));
        assertTrue(QiLinTrans.uploadTrans("level_up", new org.json.JSONObject().put("lv", 3)));
        idle(() -> records("level_up").size() == 1);
        assertEquals("{\"lv\":3}", TrackingRoutes.x(records("level_up").get(0)));
        // no refused event came: only the start's active_app and start_app, and level_up
        assertEquals(3, records(null).size() - records("cc").size());

        // the activation was not acknowledged: a later start (a new process, the install id kept)
        // reports it again
        assertEquals("", ConfigStore.getInstance().getActivateApp());
        QiLinTransHelper.initialized = false;
        RuntimeEnvironment.getApplication().onCreate();
        idle(() -> records("start_app").size() == 2 && records("active_app").size() == 2);
    }

    private static void idle(BooleanSupplier condition) {
        assertTrue("timed out; ping-backs: " + TrackingRoutes.pingbacks, TestSupport.idleUntil(condition, 15000));
    }

    /** This app's ping-backs whose record is the event ev ("cc": cloud-config reports; null: all). */
    private static List<JSONObject> records(String ev) {
        synchronized (TrackingRoutes.pingbacks) {
            return TrackingRoutes.pingbacks.stream()
                    .filter(p -> sessionId.equals(p.getString("session_id")))
                    .filter(p -> ev == null || ("cc".equals(ev)
                            ? String.valueOf(TrackingRoutes.trans(p).get("t")).contains("cc")
                            : ev.equals(TrackingRoutes.trans(p).getString("ev"))))
                    .collect(Collectors.toList());
        }
    }
}
