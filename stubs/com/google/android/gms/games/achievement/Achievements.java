// Stand-in for the Play Games achievements API: keeps, per player and in memory, the achievements
// unlocked, and lists the game's achievements with their state for that player.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Achievements {
    /** The achievements that the game defines on the server. */
    static final String[] DEFINED = {"CgkIzuHohIocEAIQBA", "CgkIzuHohIocEAIQBQ", "CgkIzuHohIocEAIQBg",
        "CgkIzuHohIocEAIQBw", "CgkIzuHohIocEAIQCA", "CgkIzuHohIocEAIQCQ"};

    private final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();

    public static class LoadAchievementsResult {
        private final Status status;
        private final AchievementBuffer achievements;

        public LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        public Status getStatus() { return status; }
        public AchievementBuffer getAchievements() { return achievements; }
    }

    private synchronized Set<String> of(GoogleApiClient client) {
        Set<String> ids = unlocked.get(client.playerId);
        if (ids == null) unlocked.put(client.playerId, ids = new HashSet<String>());
        return ids;
    }

    /** The intent of the achievements screen. */
    public Intent getAchievementsIntent(GoogleApiClient client) { return new Intent("pocketcar.stub.ACHIEVEMENTS"); }

    /** Unlocks the achievement for the signed-in player. */
    public void unlock(GoogleApiClient client, String id) {
        if (client.playerId != null) of(client).add(id);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        if (client.playerId == null)
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
        List<Achievement> items = new ArrayList<Achievement>();
        for (String id : DEFINED)
            items.add(new Achievement(id, of(client).contains(id) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(GamesStatusCodes.STATUS_OK), new AchievementBuffer(items)));
    }
}
