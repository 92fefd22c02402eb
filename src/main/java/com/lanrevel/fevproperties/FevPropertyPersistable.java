/*
 * Contract for objects that write their state into a complex property and rebuild themselves from
 * one.
 */
package com.lanrevel.fevproperties;

public interface FevPropertyPersistable {
    public void writeToProperty(FevComplexProperty persistentProperty);

    public FevPropertyPersistable readFromProperty(FevComplexProperty persistentProperty);
}
