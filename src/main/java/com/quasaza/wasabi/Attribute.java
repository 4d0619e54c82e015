/*
 * Holds a named value that is either a leaf object or an array of child Attribute objects, forming
 * a tree. getChildByName searches only the immediate children by exact name, and toString renders
 * the whole tree recursively.
 */
package com.quasaza.wasabi;

/**
 * A generic self-describing data, composed of a name and a value.
 */
public final class Attribute
{
    private String name;

	private Object value;

    Attribute(String name, Object value)
    {
	this.name = name;
	this.value = value;
    }

    /**
     * Return the child attribute with the specified name, or null if not found.
     */
    public Attribute getChildByName(String name)
    {
	Attribute[] children;

	try
	{
	    // A leaf value fails this cast, and that failure is treated as having no children.
	    children = (Attribute[])value;
	}
	catch(ClassCastException ex)
	{
	    return null;
	}

	for(int ii = 0; ii < children.length; ++ii)
	{
	    // Returns the first match, so when names repeat, later children with that name are never
	    // returned.
	    if (name.equals(children[ii].name))
		return children[ii];
	}

	return null;
    }

    /**
     * Get the name of the attribute.
     */
    public String getName() { return name; }

    /**
     * Get the value of the attribute. It may be a child attribute, or
     * a simple value.
     */
    public Object getValue() { return value; }

    /**
     * Dump the attribute in a human-readable format.
     */
    public String toString()
    {
	String res = "{name:" + name + ", value:";
	if (value instanceof Attribute[])
	{
	    Attribute[] children;
	    res += "[";
	    children = (Attribute[])value;
	    for(int ii = 0; ii < children.length; ++ii)
	    {
		if (ii != 0)
		    res += ", ";
		res += children[ii].toString();
	    }
	    res += "]";
	}
	else
	{
	    res += value.toString();
	}
	res += "}";
	return res;
    }
}
