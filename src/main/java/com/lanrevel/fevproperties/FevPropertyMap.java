/*
 * Keeps properties in a list in insertion order and finds them by name with linear scans, so each
 * lookup takes time in proportion to the number of entries. put replaces an entry whose name
 * matches instead of appending a new one. sort reorders the list using any comparator the caller
 * supplies.
 */
package com.lanrevel.fevproperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FevPropertyMap {

    private ArrayList<FevProperty> properties;

    public FevPropertyMap() {
        this.properties = new ArrayList<FevProperty>();
    }

    public int size() {
        return properties.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean containsName(String name) {
        Iterator<FevProperty> iterator = properties.iterator();
        while (iterator.hasNext()) {
            FevProperty property = iterator.next();
            // Entries with a null name never match, so a search for a null name returns false.
            if (property.getPropertyName() != null && property.getPropertyName().equals(name)) return true;
        }
        return false;
    }

    public FevProperty get(String name) {
        Iterator<FevProperty> iterator = properties.iterator();
        while (iterator.hasNext()) {
            FevProperty property = iterator.next();
            if (property.getPropertyName() == null) continue;
            if (property.getPropertyName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    private int indexOf(String name) {
        for (int index = 0; index < properties.size(); index++) {
            FevProperty property = properties.get(index);
            // Matches on the decoded FevString name rather than on the raw name that get and
            // containsName compare.
            if (property.getFevStringPropertyName().equals(name)) return index;
        }
        return -1;
    }

    /**
     * The name is used only for the lookup and is not assigned to the property; returns the
     * replaced entry, or null when the property was appended.
     */
    public FevProperty put(String name, FevProperty property) {
        int index = indexOf(name);
        if (index == -1) {
            this.properties.add(property);
            return null;
        }

        FevProperty oldProperty = properties.get(index);
        properties.set(index, property);
        return oldProperty;
    }

    public Object remove(String name) {
        for (int index = 0; index < properties.size(); index++) {
            FevProperty property = properties.get(index);
            if (property.getFevStringPropertyName().equals(name)) {
                properties.remove(index);
                return property;
            }
        }
        return null;
    }

    public void clear() {
        // Replaces the list instead of emptying it, so a list obtained earlier from properties()
        // keeps its old entries.
        properties = new ArrayList<FevProperty>();
    }

    /**
     * Returns the live list, so changes made through it change this map.
     */
    public ArrayList<FevProperty> properties() {
        return properties;
    }

    public ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<String>();
        Iterator<FevProperty> iterator = properties.iterator();
        while (iterator.hasNext()) {
            FevProperty property = iterator.next();
            // Properties with a null name add null entries, in list order.
            names.add(property.getPropertyName());
        }
        return names;
    }

    public void sort(Comparator<FevProperty> propertyComparator) {
        Collections.sort(properties, propertyComparator);

    }
}
