/*
 * A small stand-in written for this project for the TextDrawable library's ColorGenerator, which
 * no registry here serves. Only the members that the app calls: MATERIAL and getColor.
 */
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;

/**
 * A fixed palette; the same key always gives the same colour.
 */
public class ColorGenerator {

    /**
     * Ten distinct material colours.
     */
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFF795548, 0xFF607D8B));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // This is the library's hash-modulo pick, but over this ten-colour list, so keys get other
        // colours than the library's palette gives.
        return colors.get(Math.abs(key.hashCode()) % colors.size());
    }
}
