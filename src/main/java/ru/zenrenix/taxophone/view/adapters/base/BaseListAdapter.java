/*
 * Base for list adapters, giving subclasses animateItem to fade a row in once per position.
 */
package ru.zenrenix.taxophone.view.adapters.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter whose rows fade in the first time each position is shown.
 */
public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final long APPEAR_DURATION_MILLIS = 300;

    private int lastAnimatedPosition = -1;

    protected void animateItem(View view, int position) {
        // The mark starts at -1, so position 0 animates. Only positions past the furthest seen
        // fade in, and nothing resets the mark, so after a data change rows at earlier positions
        // appear at once.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(APPEAR_DURATION_MILLIS).start();
        }
    }
}
