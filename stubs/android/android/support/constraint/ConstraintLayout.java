package android.support.constraint;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the old support library's ConstraintLayout, which is not served as a jar. Only what
 * DownlocalSdk calls: the constructor, for an empty full-screen content root. It lays out its
 * children as the platform's FrameLayout does.
 */
public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }
}
