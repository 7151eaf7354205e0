// A replacement for luajava's LuaObject (not the real one): a luaj value and its LuaState.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {
    final LuaState L;
    final LuaValue v;

    LuaObject(LuaState L, LuaValue v) {
        this.L = L;
        this.v = v;
    }

    // Lua errors come out as org.luaj.vm2.LuaError (unchecked).
    public Object call(Object[] args) {
        return L.toJava(v.invoke(L.toLua(args == null ? new Object[0] : args)).arg1());
    }

    public boolean isFunction() {
        return v.isfunction();
    }

    public LuaState getLuaState() {
        return L;
    }
}
