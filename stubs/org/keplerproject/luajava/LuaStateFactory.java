// A replacement for luajava's LuaStateFactory (not the real one), handing on to luaj.
package org.keplerproject.luajava;

public class LuaStateFactory {
    public static LuaState newLuaState() {
        // The state comes with Lua's standard libraries already open, whereas a new luajava state
        // needs openLibs.
        return new LuaState();
    }
}
