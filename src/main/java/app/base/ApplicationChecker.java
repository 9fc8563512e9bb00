package app.base;

import android.app.Application;

/**
 * Tells whether the current call comes from inside an Application subclass's onCreate.
 */
public class ApplicationChecker {

    public static boolean isCalledFromApplication() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!"onCreate".equals(element.getMethodName())) {
                continue;
            }
            try {
                Class<?> cls = Class.forName(element.getClassName(), false, ApplicationChecker.class.getClassLoader());
                if (Application.class.isAssignableFrom(cls)) {
                    return true;
                }
            } catch (Throwable e) {
                // a frame whose class cannot be loaded here is not the Application
            }
        }
        return false;
    }
}
