/*
 * Stand-in for the crystal range seek bar library (not served by the package registries): told
 * of the span when a touch on the bar ends.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
