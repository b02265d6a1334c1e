/*
 * Holds one attribute id array: the platform max attribute followed by two raw numeric ids.
 */
package it.dt.elnetia.ui;

public final class StyleableIds{
    public static final int[] attrIds = { android.R.attr.max, 2130903125, 2130903127};
}
