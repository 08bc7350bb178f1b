package transform;

import l0.i_2;

import n0.B_2;

public interface Transformer{
    /**
     * Implementations may return the same resource unchanged, as mode 0 does.
     */
    B_2 transform(B_2 resource , i_2 options);
}
