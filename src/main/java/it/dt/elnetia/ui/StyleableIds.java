package it.dt.elnetia.ui;

public final class StyleableIds{
    public static final int[] attrIds = { 16843062, 2130903125, 2130903127};
}
