package json;

import json.f;

public final class JsonElementSerializers
{

    /**
     * Returns whatever f.a holds when called and creates nothing.
     */
    public final u5.a_2 serializer() {
        return f.a;
    }

}
