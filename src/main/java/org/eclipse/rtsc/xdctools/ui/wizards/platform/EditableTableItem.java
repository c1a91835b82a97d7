/*
 * Holds one row of an editable table as public, mutable fields: name, base and length as strings,
 * plus space and access as Integer values, all set by the constructor.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.platform;

/**
 * This class is used for defining table items.
 */
class EditableTableItem
{ 
    public String name;
    public String base;
    public String len;
    public Integer space;
    public Integer access;
    
    public EditableTableItem(String name, String base, String len,
                        Integer space, Integer access)
    {
        this.name = name;
        this.base = base;
        this.len = len;
        this.space = space;
        this.access = access;
    }   
}
