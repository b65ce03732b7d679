/*
 * Drives an automated task loop: startTask picks the task of kind 1 and chooses a target map and
 * zone, then each tick either lets the AutoPlayer base route the player there with finishRoute,
 * runs the fight cycle through executeCycle once the player stands in the target zone, or stops.
 * The cached task record is fetched again in startTask and clearTarget so its progress counters
 * stay current between cycles.
 */
package game.core;

public final class AutoBattleTask extends AutoPlayer {
    private TaskRecord task;
    private int taskLevel;

    public final void startTask() {
        super.startTask();
        Player.getLocalPlayer();
        this.task = Player.findTask(1);
        if (this.task != null) {
            this.taskLevel = this.task.level;
            super.mapIndex = this.task.mapIndex;
            // Keeps the current zone only when already on the task's map and the zone number is a
            // multiple of 5 (zone 10 stays 10, zone 7 falls through); otherwise, and when no task
            // exists, the target becomes zone 5.
            if (GameState.currentMap == this.task.mapIndex && (GameState.currentZone % 5) == 0) {
                super.targetZone = GameState.currentZone;
                return;
            }
        }
        super.targetZone = 5;
    }

    /**
     * Fetching the task again here means the progress check in tick sees the latest counts after
     * each target is cleared.
     */
    public final void clearTarget() {
        Player.getLocalPlayer();
        this.task = Player.findTask(1);
        super.clearTarget();
    }

    public final void tick() {
        if (super.mapIndex < 0) {
            ActionSender.stop();
            return;
        }

        byte deadState = 0;
        if (Player.getLocalPlayer().hp <= 0) {
            // While dead, the task waits only if auto-fight is on, the player died in the target
            // zone and the boss is under 5% health; e.g. maxHp 20000 gives a threshold of 1000, so
            // 999 qualifies.
            if (Player.autoFight && GameState.currentMap == super.mapIndex && GameState.currentZone == super.targetZone && Player.getLocalPlayer().boss != null && Player.getLocalPlayer().boss.currentHp < (Player.getLocalPlayer().boss.maxHp * 5) / 100) {
                for (int i = 0; i < GameData.playerEntries.size(); i++) {
                    PlayerEntry otherPlayer = (PlayerEntry) GameData.playerEntries.elementAt(i);
                    // One living player entry is enough to set the flag; the tick then returns
                    // without calling updateTarget.
                    if (otherPlayer.entity != null && otherPlayer.entity.hp > 0) {
                        deadState = 1;
                        break;
                    }
                }
            }
            if (deadState == 0) {
                this.updateTarget();
                return;
            }
        } else {
            if (GameState.currentMap == super.mapIndex && GameState.currentZone == super.targetZone) {
                // Progress at or above the total ends the automation with a message instead of
                // starting another cycle.
                if (this.task != null && this.task.progress >= this.task.total) {
                    GameData.showMessage("Xong Tà Thú");
                    ActionSender.stop();
                    return;
                }
                super.executeCycle(this.taskLevel, 8);
                return;
            }
            // Outside the target map or zone, the base class routes the player there.
            super.finishRoute(true);
        }
    }

    public final String toString() {
        return "Auto Tà Thú";
    }
}
