package params;

/**
 * Store of named parameter values.
 */
public interface Parameters 
{
    
	/**
	 * Assigns the value to the parameter with the given name.
	 * A <code>null</code> value can be used to explicitly unset the parameter.
	 * 
	 * @param value Parameter value.
	 * @param name Parameter name.
	 * @return the parameters.
	 */
	public Parameters put(Object value, String name);
	
	/**
	 * Returns the value of the parameter with the given name.
	 * 
	 * @param name Parameter to get.
	 * @return The value.
	 */
    public Object get(String name);
}
