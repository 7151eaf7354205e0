/*
 * Copies a Java string list into a new Lua array table with keys from 1 and returns it as a
 * LuaObject, leaving the Lua stack as it was.
 */
package com.netease.bugo.sdk.util;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

import java.util.List;

public class LuaTableUtil {

    /**
     * @return a Lua array of the strings, from index 1
     */
    public static LuaObject toLuaTable(LuaState luaState, List<String> list) {
        luaState.newTable();
        for (int i = 0; i < list.size(); i++) {
            luaState.pushNumber(i + 1);
            luaState.pushString(list.get(i));
            // The stack holds table, key, value here, and setTable pops the key and value into the
            // table.
            luaState.setTable(-3);
        }
        LuaObject table = luaState.getLuaObject(-1);
        luaState.pop(1);
        return table;
    }
}
