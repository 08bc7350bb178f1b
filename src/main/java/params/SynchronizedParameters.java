/*
 * MutableParameters whose put, get and clone lock on the instance, so these calls never overlap on
 * one object.
 */
package params;

/**
 * Thread-safe variant of {@link MutableParameters}.
 */
public final class SynchronizedParameters extends MutableParameters
{   
    
    @Override
    public final synchronized Parameters put(Object object, String s)
    {
        super.put(object, s);
        return this;
    }

    @Override
    public final synchronized Object get(String s)
    {
        return values.get(s);
    }

    @Override
    public final synchronized Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
}
