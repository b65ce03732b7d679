/*
 * Drives one automated skill run. resetState picks the target map and level from the player's
 * skill 1. performAction is the per-step decision: it waits, prepares an attack, travels, finishes
 * or keeps attacking. Both read shared game state from Player and GameScreen and write the
 * inherited mapIndex and targetIndex fields.
 */
package app.auto;

public final class AutoSkillTask extends AutoTask {
    private SkillDef currentSkill;
    private int skillCode;

    @Override // app.auto.AutoTask
    public final void resetState() {
        super.resetState();
        Player.getInstance();
        this.currentSkill = Player.getSkill(1);
        if (this.currentSkill != null) {
            this.skillCode = this.currentSkill.code;
            super.mapIndex = this.currentSkill.mapId;
            // The current level is kept as the target only when already on the skill's map at a
            // multiple of 5, such as level 15; otherwise, or with no skill 1, the target falls
            // back to level 5.
            if (GameScreen.mapId == this.currentSkill.mapId && GameScreen.level % 5 == 0) {
                super.targetIndex = GameScreen.level;
                return;
            }
        }
        super.targetIndex = 5;
    }

    @Override // app.auto.AutoTask
    public final void resetTarget() {
        Player.getInstance();
        // Only currentSkill is refreshed here; skillCode and mapIndex keep the values from the
        // last resetState.
        this.currentSkill = Player.getSkill(1);
        super.resetTarget();
    }

    @Override // app.auto.AutoTask
    public final void performAction() {
        if (super.mapIndex < 0) {
            BotConfig.stop();
            return;
        }
        if (Player.getInstance().hp <= 0) {
            boolean isTargetMaxLevel = false;
            // While dead, integer math sets the boss threshold: maxHp 1000 gives 50, so currentHp
            // 49 qualifies. The mob scan then looks for any mob whose player is alive, and if one
            // exists the task waits instead of calling prepareAttack.
            if (Player.autoEnabled && GameScreen.mapId == super.mapIndex && GameScreen.level == super.targetIndex && Player.getInstance().boss != null && Player.getInstance().boss.currentHp < ((Player.getInstance().boss.maxHp * 5) / 100)) {
                int i = 0;
                while (true) {
                    if (i >= GameWorld.mobs.size()) {
                        break;
                    }
                    MobInfo mob = (MobInfo) GameWorld.mobs.elementAt(i);
                    if (mob.player == null || mob.player.hp <= 0) {
                        i++;
                    } else {
                        isTargetMaxLevel = true;
                        break;
                    }
                }
            }
            if (!isTargetMaxLevel) {
                prepareAttack();
                return;
            }
            return;
        }
        if (GameScreen.mapId != super.mapIndex || GameScreen.level != super.targetIndex) {
            moveToTarget(true);
        } else if (this.currentSkill != null && this.currentSkill.uses >= this.currentSkill.maxUses) {
            GameWorld.showMessage("Xong Tà Thú");
            BotConfig.stop();
        } else {
            runAttackCycle(this.skillCode, 8);
        }
    }

    @Override
    public final String toString() {
        return "Auto Tà Thú";
    }
}
