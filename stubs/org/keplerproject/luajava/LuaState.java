// A replacement for luajava's LuaState (not the real one), handing on to luaj: a small value stack
// over luaj globals. Java objects reach Lua as userdata whose public methods Lua calls as
// obj:method(...); a method returning Object[] gives its elements as multiple results.
package org.keplerproject.luajava;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    private final Globals g = JsePlatform.standardGlobals();
    private final List<LuaValue> stack = new ArrayList<>();
    private final LuaValue meta = LuaValue.tableOf(new LuaValue[]{LuaValue.INDEX, new TwoArgFunction() {
        @Override
        public LuaValue call(LuaValue self, LuaValue key) {
            String method = key.tojstring();
            return new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs a) {
                    return invokeJava(a.arg1().touserdata(), method, a.subargs(2));
                }
            };
        }
    }});

    /**
     * On error this gives 1 with only a printed stack trace and nothing pushed, unlike luajava,
     * whose luaL_dofile leaves the error message on the stack.
     */
    public int LdoFile(String path) {
        try {
            g.loadfile(path).call();
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 1;
        }
    }

    public LuaObject getLuaObject(String globalName) {
        return new LuaObject(this, g.get(globalName));
    }

    // A stack index: 1 is the bottom, -1 the top.
    public LuaObject getLuaObject(int index) {
        return new LuaObject(this, at(index));
    }

    public void pushJavaObject(Object o) {
        stack.add(toLua(o));
    }

    public void setGlobal(String name) {
        g.set(name, pop());
    }

    public void newTable() {
        stack.add(new LuaTable());
    }

    public void pushNumber(double d) {
        stack.add(LuaValue.valueOf(d));
    }

    public void pushString(String s) {
        stack.add(LuaValue.valueOf(s));
    }

    // As lua_settable: t[key] = value, with value on top, key below it, both popped.
    public void setTable(int index) {
        LuaValue t = at(index);
        LuaValue value = pop();
        t.set(pop(), value);
    }

    public void pop(int n) {
        while (n-- > 0) {
            pop();
        }
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    private LuaValue at(int index) {
        return stack.get(index < 0 ? stack.size() + index : index - 1);
    }

    // Java to Lua: null nil, Boolean, Number, String, LuaObject its value, anything else userdata.
    LuaValue toLua(Object o) {
        return o == null ? LuaValue.NIL
                : o instanceof Boolean ? LuaValue.valueOf((Boolean) o)
                : o instanceof Number ? LuaValue.valueOf(((Number) o).doubleValue())
                : o instanceof String ? LuaValue.valueOf((String) o)
                : o instanceof LuaObject ? ((LuaObject) o).v
                : LuaValue.userdataOf(o, meta);
    }

    Varargs toLua(Object[] a) {
        LuaValue[] v = new LuaValue[a.length];
        for (int i = 0; i < a.length; i++) {
            v[i] = toLua(a[i]);
        }
        return LuaValue.varargsOf(v);
    }

    // Lua to Java: numbers come back as Double, functions and tables as LuaObject.
    Object toJava(LuaValue v) {
        return switch (v.type()) {
            case LuaValue.TNIL -> null;
            case LuaValue.TBOOLEAN -> v.toboolean();
            case LuaValue.TNUMBER -> v.todouble();
            case LuaValue.TSTRING -> v.tojstring();
            case LuaValue.TUSERDATA -> v.touserdata();
            default -> new LuaObject(this, v);
        };
    }

    // Calls the public method of o's class with this name and as many parameters as Lua passed.
    private Varargs invokeJava(Object o, String name, Varargs a) {
        // Unlike luajava, which also compares each argument's type, this takes the first match in
        // getMethods order, and that order is unspecified, so overloads with the same number of
        // parameters are not told apart.
        for (Method m : o.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals(name) && p.length == a.narg()) {
                Object[] args = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    args[i] = p[i] == LuaObject.class || p[i] == Object.class
                            ? toJava(a.arg(i + 1)) : CoerceLuaToJava.coerce(a.arg(i + 1), p[i]);
                }
                Object r;
                try {
                    m.setAccessible(true);
                    r = m.invoke(o, args);
                } catch (InvocationTargetException e) {
                    throw new LuaError(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new LuaError(e);
                }
                return m.getReturnType() == void.class ? LuaValue.NONE
                        : r instanceof Object[] ? toLua((Object[]) r) : toLua(r);
            }
        }
        throw new LuaError("no method " + name + " with " + a.narg() + " arguments");
    }
}
