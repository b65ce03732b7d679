package game2;

public final class AutoTaThu extends BotTask {

    public final String toString() {
        return "Auto T\u00e0 Th\u00fa";
    }

    private Quest target;
    private int level;

    /**
     * The target is the quest from findQuest(1), and its level and map are copied. If already on
     * that map in a zone divisible by 5, that zone is kept; otherwise zone 5 is used.
     */
    public final void resetState() {
        super.resetState();
        Player.localPlayer();
        this.target = Player.findQuest(1);
        if (this.target != null) {
            this.level = this.target.level;
            this.mapId = this.target.mapId;
            if (GameState.currentMap == this.target.mapId && GameState.currentZone % 5 == 0) {
                this.zone = GameState.currentZone;
                return;
            }
        }
        this.zone = 5;
    }

    public final void clearTarget() {
        Player.localPlayer();
        this.target = Player.findQuest(1);
        super.clearTarget();
    }

    public final void update() {
        // A negative mapId stops the bot instead of moving.
        if (this.mapId < 0) {
            BotConfig.stop();
            return;
        }

        // chết -> chuẩn bị lại, trừ khi đang đánh boss dưới 5% HP và còn thành viên nhóm sống
        boolean memberAlive = false;
        if (Player.localPlayer().hp <= 0) {
            AutoTaThu self = this;
            // After death, preparation is skipped only if auto is on, the player is in the target
            // map and zone, the boss is below 5% of maxHp and a party member is alive. Example:
            // maxHp 20000 gives a limit of 1000. Because of integer division, maxHp below 20 gives
            // a limit of 0.
            if (Player.autoEnabled && GameState.currentMap == self.mapId
                    && GameState.currentZone == self.zone && Player.localPlayer().boss != null
                    && Player.localPlayer().boss.hp < Player.localPlayer().boss.maxHp * 5 / 100) {
                findAlive: {
                    for (int i = 0; i < Game.party.size(); i++) {
                        PartyMember pm = (PartyMember) Game.party.elementAt(i);
                        if (pm.player != null && pm.player.hp > 0) {
                            memberAlive = true;
                            break findAlive;
                        }
                    }
                    memberAlive = false;
                }
            }
            if(!memberAlive) prepareTask();
            return;
        }

        // không ở map/zone đích -> chạy runStep(true)
        if (GameState.currentMap != this.mapId || GameState.currentZone != this.zone) {
            runStep(true);
            return;
        }

        // nếu nhiệm vụ đã xong -> dừng bot
        if (this.target != null && this.target.done >= this.target.required) {
            Game.showMessage("Xong T\u00e0 Th\u00fa");
            BotConfig.stop();
            return;
        }
        executeTurn(this.level, 8);
    }
}
