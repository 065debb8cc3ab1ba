// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxLuaJavaBridge (Java -> game script calls).
// The game script is not here, so each call is recorded in CALLS, where a run reads what reached the game.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Every call as {functionName, value}, in call order. Tests may read and clear it. */
    public static final List<String[]> CALLS = Collections.synchronizedList(new ArrayList<String[]>());

    public static int callLuaGlobalFunctionWithString(String functionName, String value) {
        CALLS.add(new String[] {functionName, value});
        return 0;
    }
}
