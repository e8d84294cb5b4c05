/*
 * Holds one node of a filter tree: its id and name, whether it is checked (enabled) and expanded
 * (open), and a mutable list of child nodes that callers fill through getChildren.
 */
package ch.tordadex.eskal.components;

import java.util.ArrayList;

/**
 * Une catégorie ou une région du filtre : son id, son nom, son état (coché, ouvert) et ses
 * sous-catégories.
 */
public class FilterItem {
    private String id;
    private String name;
    private boolean enabled;
    private boolean open;
    /**
     * The list starts empty and getChildren returns this same list, so adding to the returned list
     * changes this node; there is no setter to replace it.
     */
    private ArrayList<FilterItem> children = new ArrayList<>();

    public FilterItem(String id, String name, boolean enabled, boolean open) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.open = open;
    }

    public FilterItem(String id, String name, boolean enabled) {
        this(id, name, enabled, false);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public ArrayList<FilterItem> getChildren() {
        return children;
    }
}
