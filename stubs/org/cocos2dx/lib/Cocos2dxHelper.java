// A stand-in for the Cocos engine's Cocos2dxHelper (not the real one): keeps the search paths.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxHelper {
    public static final List<String> searchPaths = new ArrayList<>();

    public static void addSearchPath(String path) {
        searchPaths.add(path);
    }
}
