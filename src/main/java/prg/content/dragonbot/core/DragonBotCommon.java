package prg.content.dragonbot.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the robot and its controllers share: the robot's visemes by id, from 0 up.
 */
public class DragonBotCommon
{
    public static final Map<Integer, String> visemeMapping;

    static
    {
        // Insertion order is kept, so iteration goes by id, 0 to 7.
        Map<Integer, String> m = new LinkedHashMap<Integer, String>();
        String[] names = { "rest", "aa", "ee", "oh", "oo", "mm", "ff", "ll" };
        for (int i = 0; i < names.length; i++)
            m.put(i, names[i]);
        // Read-only, so no caller can change which name an id has.
        visemeMapping = Collections.unmodifiableMap(m);
    }
}
