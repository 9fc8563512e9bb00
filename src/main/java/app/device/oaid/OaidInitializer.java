/*
 * Starts the device's OAID service and keeps its asynchronous answer in package-level statics read
 * by OaidReader. Each init swaps in a new latch, so a reader that fetches answered afterwards
 * waits on the newest request.
 */
package app.device.oaid;

import android.content.Context;

import app.base.Logger;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the device's OAID service for the OAID; OaidReader waits for its answer.
 */
public class OaidInitializer {

    static volatile String oaid = "";
    static volatile CountDownLatch answered = new CountDownLatch(1);

    public static void init(Context context) {
        final CountDownLatch latch = new CountDownLatch(1);
        answered = latch;
        int code = MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (isSupport && supplier != null) {
                    String value = supplier.getOAID();
                    oaid = value == null ? "" : value;
                }
                // The latch is counted down even when no id is supported, so a waiting reader is
                // released at once instead of timing out.
                latch.countDown();
            }
        });
        Logger.info("oaid service init code " + code);
    }
}
