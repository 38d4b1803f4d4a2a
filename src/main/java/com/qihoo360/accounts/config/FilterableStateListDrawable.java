/*
 * StateListDrawable that lets each added state carry its own ColorFilter and applies that filter
 * whenever its state is selected. stateCount mirrors the index the parent gives each new state,
 * and selectDrawable keeps currentIndex in step with the drawable actually shown.
 */
package com.qihoo360.accounts.config;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

public class FilterableStateListDrawable extends StateListDrawable {
    private int currentIndex = -1;
    private int stateCount = 0;

    private SparseArray<ColorFilter> colorFilters = new SparseArray<>();

    @Override
    public void addState(int[] stateSet, Drawable drawable) {

        super.addState(stateSet, drawable);
        stateCount++;
    }

    public void addState(int[] stateSet, Drawable drawable, ColorFilter colorFilter) {
        // The index is taken before addState bumps stateCount, so the third state's filter is
        // stored under 2.
        int index = stateCount;
        addState(stateSet, drawable);
        colorFilters.put(index, colorFilter);
    }

    @Override
    public boolean selectDrawable(int index) {

        if (currentIndex != index) {
            setColorFilter(getColorFilterAt(index));
        }

        boolean b = super.selectDrawable(index);

        if (getCurrent() != null) {

            currentIndex = b ? index : currentIndex;
            if (!b) {
                // A failed selection keeps the previous drawable, so that drawable's filter is put
                // back.
                setColorFilter(getColorFilterAt(currentIndex));
            }

        } else if (getCurrent() == null) {

            // With no drawable shown, the index is forgotten and the filter cleared.
            currentIndex = -1;
            setColorFilter(null);
        }

        return b;
    }

    private ColorFilter getColorFilterAt(int index) {

        return colorFilters != null ? colorFilters.get(index) : null;
    }
}
