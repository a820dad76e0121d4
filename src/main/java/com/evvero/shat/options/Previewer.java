/*
 * Holds one selectable entry: a numeric id, a title, and whether it is selected.
 */
package com.evvero.shat.options;

public class Previewer {

    public int id;
    public String title;
    public boolean isSelected;

    public Previewer(int id, String title, boolean isSelected) {
        this.id = id;
        this.title = title;
        this.isSelected = isSelected;
    }
}
