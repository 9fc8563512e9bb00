package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in (not the real SDK) for the OAID device service. It answers at once through the listener
 * with an id for this device, derived from Settings.Secure.ANDROID_ID, so it is the same on every
 * call. Each call is logged and kept in {@link #calls}.
 */
public class MdidSdkHelper {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Returns 0: the device is supported and the listener has been answered. */
    public static int InitSdk(Context context, boolean debug, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        String call = "InitSdk debug=" + debug + " oaid=" + oaid;
        Log.i("oaid-stand-in", call);
        calls.add(call);
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }
            });
        }
        return 0;
    }
}
