package json;

import json.n_2;

public final class JsonElementCompanion
{

    /**
     * Returns whatever n_2.a holds when called and creates nothing.
     */
    public final u5.a_2 serializer() {
        return n_2.a;
    }

}
