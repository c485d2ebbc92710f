/*
 * Loads a drawable through the application instance and returns a separately tinted copy of it.
 */
package ru.zenrenix.taxophone.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import ru.zenrenix.taxophone.TaxophoneApplication;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * A copy of the app's drawable tinted with the colour resource, so the shared drawable keeps
     * its own colour. Null when there is no such drawable.
     */
    public static Drawable getTintedDrawableCompat(int drawable, int color) {
        // Both arguments are resource ids, resolved through the application instance, so callers
        // need no context of their own.
        Context context = TaxophoneApplication.instance();
        Drawable source = ContextCompat.getDrawable(context, drawable);
        if (source == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(source).mutate();
        DrawableCompat.setTint(tinted, ContextCompat.getColor(context, color));
        return tinted;
    }
}
