package app.delegate;

import kotlin.reflect.KProperty;

/**
 * PropertyDelegate interface.
 */
public interface PropertyDelegate {
  /**
   * Returns the value of the property.
   * @param thisRef the object reference.
   * @param property the property.
   */
  Object getValue(final Object thisRef, final KProperty property);
}
