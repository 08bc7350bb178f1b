/*
 * Parameter store backed by a ConcurrentHashMap: put stores or removes a value by name, get reads
 * it back, and clone gives the copy a map of its own.
 */
package params;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A basic implementation of {@link Parameters} backed by a concurrent map.
 */
public class MutableParameters extends AbstractParameters implements Serializable, Cloneable {
	public ConcurrentHashMap values;

    public MutableParameters()
    {
        values = new ConcurrentHashMap();
    }

    @Override
    public Parameters put(Object object, String s)
    {
        // A null name is ignored rather than passed on to ConcurrentHashMap, which rejects null
        // keys.
        if(s == null)
        {
            return this;
        }
        // ConcurrentHashMap also rejects null values, so a null value removes the name instead,
        // which is how a parameter is unset.
        if(object != null)
        {
            values.put(s, object);
        } else
        {
            values.remove(s);
        }
        return this;
    }

    @Override
    public Object get(String s)
    {
        return values.get(s);
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        MutableParameters mutableparameters = (MutableParameters)super.clone();
        // The copy gets a map of its own; else both would share this one.
        mutableparameters.values = new ConcurrentHashMap();
        Map.Entry entry;
        // Copying goes through put, so each entry keeps the same value object; only the map is
        // new, not the values.
        for(Iterator iterator = values.entrySet().iterator(); iterator.hasNext(); mutableparameters.put(entry.getValue(), (String)entry.getKey()))
        {
            entry = (Map.Entry)iterator.next();
        }

        return mutableparameters;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder()).append("[parameters=").append(values).append("]").toString();
    }
}
