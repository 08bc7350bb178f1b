package app.delegate;

import property.PropertyInfo;

/**
 * PropertyDelegate interface.
 */
public interface PropertyDelegate {
  /**
   * Returns the value of the property.
   * @param thisRef the object reference.
   * @param property the property.
   */
  Object getValue(final Object thisRef, final PropertyInfo property);
}
