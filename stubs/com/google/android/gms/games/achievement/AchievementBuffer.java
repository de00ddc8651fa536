// Stand-in for the Play Games achievement buffer: a list of achievements to walk and release.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) { this.items = items; }

    public Iterator<Achievement> iterator() { return items.iterator(); }

    /** Releases the buffer. */
    public void release() { items = new ArrayList<Achievement>(); }
}
