package com.pelvilix.utls;

import android.content.Context;
import android.content.res.Resources;

import com.pelvilix.Foundation;

public class Dimension {
    private Dimension() {
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest pixel. The density is the
     * application's, or the system's before the application is set.
     */
    public static int dip2px(float dp) {
        Context context = Foundation.shareInstance().currentApplication();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
