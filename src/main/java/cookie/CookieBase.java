/*
 * Empty abstract base that marks subclasses as cloneable and serializable.
 */
package cookie;

import java.io.Serializable;

public abstract class CookieBase implements Cloneable, Serializable{
}
