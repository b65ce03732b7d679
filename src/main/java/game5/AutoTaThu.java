/*
 * Runs an automatic loop for the quest found by Player.findQuest(1). It travels to the quest's map
 * and zone, handles death, and stops once the quest count is met. resetState picks the target map,
 * level and zone, and update acts on them each tick, calling into AutoBot for walking, target
 * choice and the fight logic.
 */
package game5;

public final class AutoTaThu extends AutoBot {

    public final String toString() {
        return "Auto T\u00e0 Th\u00fa";
    }

    private Quest target;
    private int level;

    public final void resetState() {
        super.resetState();
        Player.me();
        // On the quest's map, a current zone divisible by 5 is kept. In every other case,
        // including when no quest is found, the zone becomes 5.
        this.target = Player.findQuest(1);
        if (this.target != null) {
            this.level = this.target.level;
            this.mapId = this.target.mapId;
            if (GameState.currentMapId == this.target.mapId && GameState.currentZoneId % 5 == 0) {
                this.zoneId = GameState.currentZoneId;
                return;
            }
        }
        this.zoneId = 5;
    }

    public final void resetTargetState() {
        Player.me();
        this.target = Player.findQuest(1);
        super.resetTargetState();
    }

    public final void update() {
        // A negative map id means there is no target map, so the bot stops.
        if (this.mapId < 0) {
            BotConfig.stop();
            return;
        }

        // chết -> chuẩn bị lại, trừ khi đang đánh boss dưới 5% HP và còn thành viên nhóm sống
        boolean memberAlive = false;
        if (Player.me().hp <= 0) {
            AutoTaThu self = this;
            // The wait applies only with auto enabled, on the target map and zone, against a boss
            // below 5% of max HP. Example: with maxHp 2000 the limit is 100, so a boss at 99 HP
            // qualifies. Integer division rounds the limit down.
            if (Player.autoEnabled && GameState.currentMapId == self.mapId
                    && GameState.currentZoneId == self.zoneId && Player.me().boss != null
                    && Player.me().boss.hp < Player.me().boss.maxHp * 5 / 100) {
                findAlive: {
                    for (int i = 0; i < GameData.party.size(); i++) {
                        Contact pm = (Contact) GameData.party.elementAt(i);
                        if (pm.player != null && pm.player.hp > 0) {
                            memberAlive = true;
                            break findAlive;
                        }
                    }
                    memberAlive = false;
                }
            }
            // If a party member is still alive, the tick returns without choosing a target.
            if(!memberAlive) selectTarget();
            return;
        }

        // không ở map/zone đích -> chạy walkToTarget(true)
        if (GameState.currentMapId != this.mapId || GameState.currentZoneId != this.zoneId) {
            walkToTarget(true);
            return;
        }

        // nếu nhiệm vụ đã xong -> dừng bot
        if (this.target != null && this.target.done >= this.target.required) {
            GameData.showMessage("Xong T\u00e0 Th\u00fa");
            BotConfig.stop();
            return;
        }
        // The second argument, 8, is passed unchanged to the shared AutoBot logic.
        runAutoLogic(this.level, 8);
    }
}
