/*
 * Continuation that holds the locals of a suspended Processor.process call between suspensions,
 * with label recording where to resume. invokeSuspend stores the resumed value, sets label's top
 * bit and calls back into process with this same object.
 */
package coroutine;

import java.util.Iterator;
import java.util.Map;

public final class SuspendContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl
{
	public Map sourceMap;
	public Iterator iterator;
	public Item current;
	public kotlinx.coroutines.sync.Mutex lock;
	public Map targetMap;
	public Object pending;
	public Object resumeValue;
	
	public int label;
	
	public final Processor owner;
	
	public SuspendContinuation(Processor owner, kotlin.coroutines.Continuation<Object> conth)
	{
	    super(conth);
	    this.owner = owner;
	}
	
	@Override
	public final Object invokeSuspend(Object res)
	{
	    resumeValue = res;
	    label |= 0x80000000;

	    return owner.process(this);
	}
}
