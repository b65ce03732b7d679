/*
 * A support bot's per-tick logic: startAt must run first to fix the target map, zone and the
 * 30-minute timer, after which each act call does at most one thing in priority order. A dead
 * player triggers prepareAttack, a wrong location triggers moveToTarget, an elapsed timer triggers
 * followLeader, then the bot tries to revive a dead party member with a kind-4 buff, and otherwise
 * casts a kind-2 buff at the leader's position.
 */
package game3;

public final class BuffBot extends BotBase {
    private long timer = 0L;

    public BuffBot() {}

    public final void startAt(int mapId,int zone) {
        super.start();
        this.mapId = mapId;
        this.zone  = zone;
        this.isSpecialMap  = GameState.isBossMap(mapId);
        timer     = System.currentTimeMillis();
    }

    public final void act() {
      try {
        if (Player.current().hp <= 0) {
            prepareAttack();
            return;
        }

        if (this.mapId != GameState.currentMap
                || (!GameState.isBossMap(this.mapId)
                    && this.zone != GameState.currentZone)) {
            moveToTarget(false);
            return;
        }

        // Sau 30 phút thì đến chờ cạnh NPC
        if (System.currentTimeMillis() - timer > 30 * 60 * 1000L) {
            followLeader();
            timer = System.currentTimeMillis();
            return;
        }

        Player me         = Player.current();
        Player leader     = GameUi.items.size() > 0
                          ? ((ItemInfo2)GameUi.items.firstElement()).owner
                          : null;

        // Hồi sinh đồng đội đã chết
        if (Player.pickupEnabled && GameUi.items.size() > 0
                && me.state.type == 6) {
            for(int j=0;j<me.buffs.size();j++){
                Camera buff = (Camera)me.buffs.elementAt(j);
                // Only the first kind-4 buff is examined; the break below ends the scan whether or
                // not it was ready.
                if(buff == null) continue; else if(buff.info.kind == 4){
                    if(!buff.isCoolingDown()){
                        for (int k = 0; k < GameUi.items.size(); k++) {
                            ItemInfo2 it = (ItemInfo2)GameUi.items.elementAt(k);
                            // Skips the bot's own entry, entries with no owner and owners still
                            // alive.
                            if (it.id == me.id || it.owner == null || it.owner.hp > 0) continue;
                            // The position is saved so the bot can step back after the one-second
                            // pause.
                            int tx = me.x; int ty = me.y;
                            Player owner = it.owner;
                            me.moveTo(owner.x,owner.y);
                            GameClient.get().useItem(it.id);
                            buff.lastUsed = System.currentTimeMillis();
                            buff.active   = true;
                            me.onSkillUsed(GameUi.maps[buff.info.id],0);

							Thread.sleep(1000L);
                            me.moveTo(tx,ty);
                            return;
                        }
                    }
                    break;
                }
            }
        }

        // Buff cho leader
        if (firstTargetIsOther() && leader != null
                && me.state.type == 6) {
            for(int i=0;i<me.buffs.size();i++){
                Camera buff = (Camera)me.buffs.elementAt(i);
                if(buff == null) continue; else if(buff.isCoolingDown()) continue ;
                // Dùng kỹ năng loại 2 tại vị trí leader
				else if (buff.info.kind == 2 && (buff.info.id < 67 || buff.info.id > 72)){
                    int tx = me.x; int ty = me.y;
                    me.moveTo(leader.x,leader.y);
                    GameClient.get().useSkill(buff.info.id);

					GameClient.get().castArea();

                    buff.lastUsed = System.currentTimeMillis();
                    buff.active   = true;
                    me.onSkillUsed(GameUi.maps[buff.info.id],0);

					Thread.sleep(1000L);
                    me.moveTo(tx,ty);return;
                }
            }
            // Returns even when no buff was cast.
            return;
        }
      } catch (InterruptedException e) {
        throw rethrow(e);
      }
    }

    public final String toString() { return "Buff Xa"; }

    /** Ném lại ngoại lệ checked mà không cần khai báo throws. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
