package org.eclipse.rtsc.xdctools.ui.wizards.platform;

import org.eclipse.rtsc.xdctools.ui.reflect.Reflect;

/**
 * A memory section of a platform's memory map, as the spec writes it:
 * ["DDR", {name: "DDR", base: 0xC0000000, len: 0x08000000, space: "code/data", access: "RWX"}].
 * Numbers keep the form they are written in.
 */
class MemorySection
{
    String name;
    String base;
    String len;
    String space;
    String access;

    /**
     * Null for a record that is not a [name, {base, len, ...}] pair.
     */
    static MemorySection getMemorySection(Object record)
    {
        try
        {
            MemorySection section = new MemorySection();
            section.name = Reflect.getString(Reflect.getArrayElem(record, 0));
            Object props = Reflect.getArrayElem(record, 1);
            section.base = Reflect.getString(Reflect.getProperty(props, "base"));
            section.len = Reflect.getString(Reflect.getProperty(props, "len"));
            section.space = Reflect.getString(Reflect.getProperty(props, "space"));
            section.access = Reflect.getString(Reflect.getProperty(props, "access"));
            return section.name == null || section.base == null || section.len == null ? null : section;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }
}
