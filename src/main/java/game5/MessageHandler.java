/*
 * Applies what the server sends. onMessage switches on the message type and reads each message's
 * fields in wire order into the player, the game data, the map state and the effects. Each reader
 * must consume fields in exactly the order the server writes them. A message that ends early
 * throws IOException, which onMessage catches and prints. The connection callbacks set the shared
 * connection flag and show a dialog. Because onMessage is synchronized, messages are applied one
 * at a time. Map entry clears the old map's objects and starts a background load that
 * ImageLoader.syncState waits on.
 */
package game5;

import java.io.DataInputStream;
import java.io.IOException;

import game5.nhquyet.main.GameCanvas;

/**
 * The client's one place that handles what the server sends: each received message, by its type,
 * and the state of the connection.
 */
public final class MessageHandler {

    static final byte LOGIN = 1;
    static final byte CHARACTER = 2;
    static final byte MAP_LIST = 3;
    static final byte MAP_ENTER = 4;
    static final byte MONSTERS = 5;
    static final byte NPCS = 6;
    static final byte NPC_DEFS = 7;
    static final byte PLAYERS = 8;
    static final byte PLAYER_HP = 9;
    static final byte MONSTER_HP = 10;
    static final byte MONSTER_SPAWN = 11;
    static final byte DROP = 12;
    static final byte DROP_GONE = 13;
    static final byte STATS = 14;
    static final byte PARTY = 15;
    static final byte NOTICE = 16;
    static final byte EFFECT = 17;
    static final byte ANIMATION = 18;
    static final byte BUBBLE = 19;
    static final byte EFFECT_DATA = 20;
    static final byte CHAT = 21;
    static final byte TASK = 22;
    static final byte ITEMS = 23;
    static final byte SKILLS = 24;
    static final byte ZONES = 26;
    static final byte BUFFED = 27;
    static final byte UPGRADED = 28;
    static final byte EVENT = 29;

    static final int LOGIN_OK = 0;
    static final int LOGIN_NO_CHARACTER = 1;

    /** The connection is up. */
    public final void onConnected() {
        Connection.getInstance().connected = true;
    }

    /** The connection could not be made, or broke at once. */
    public final void onConnectFailed() {
        Connection.getInstance().connected = false;
        GameCanvas.endLoading();
        GameCanvas.dialog = "Cannot connect to " + Config.host + ":" + Config.port;
    }

    /** The connection was lost. */
    public final void onDisconnected() {
        Connection.getInstance().connected = false;
        GameCanvas.dialog = "Connection lost";
    }

    /**
     * Applies one received message. A message that cannot be read is dropped.
     */
    public final synchronized void onMessage(Packet packet) {
        try {
            DataInputStream in = packet.reader();
            // An unknown type matches no case and is skipped, but it is still closed in finally.
            switch (packet.type) {
                case LOGIN:
                    onLogin(in);
                    break;
                case CHARACTER:
                    onCharacter(in);
                    break;
                case MAP_LIST:
                    onMapList(in);
                    break;
                case MAP_ENTER:
                    onMapEnter(in);
                    break;
                case MONSTERS:
                    onMonsters(in);
                    break;
                case NPCS:
                    onNpcs(in);
                    break;
                case NPC_DEFS:
                    onNpcDefs(in);
                    break;
                case PLAYERS:
                    onPlayers(in);
                    break;
                case PLAYER_HP:
                    onPlayerHp(in);
                    break;
                case MONSTER_HP:
                    onMonsterHp(in);
                    break;
                case MONSTER_SPAWN:
                    onMonsterSpawn(in);
                    break;
                case DROP:
                    onDrop(in);
                    break;
                case DROP_GONE:
                    // When no drop has the id, the lookup gives null and nothing is removed, since
                    // the list holds only real drops.
                    GameData.drops.removeElement(GameData.findDrop(in.readInt()));
                    break;
                case STATS:
                    onStats(in);
                    break;
                case PARTY:
                    onParty(in);
                    break;
                case NOTICE:
                    onNotice(in.readUTF());
                    break;
                case EFFECT:
                    // Java evaluates arguments left to right, so the six fields are read in their
                    // wire order.
                    Effect.spawn(in.readShort(), in.readShort(), in.readShort(), in.readByte(), in.readShort(), in.readByte());
                    break;
                case ANIMATION:
                    FrameEffect.spawn(in.readByte(), in.readShort(), in.readShort(), in.readByte());
                    break;
                case BUBBLE:
                case CHAT:
                    // Bubble and chat messages use the same layout: a speaker id and a text.
                    onBubble(in);
                    break;
                case EFFECT_DATA:
                    onEffectData(in);
                    break;
                case TASK:
                    onTask(in);
                    break;
                case ITEMS:
                    onItems(in);
                    break;
                case SKILLS:
                    onSkills(in);
                    break;
                case ZONES:
                    onZones(in);
                    break;
                case BUFFED:
                    onBuffed(in);
                    break;
                case UPGRADED:
                    onUpgraded(in);
                    break;
                case EVENT:
                    onEvent(in);
                    break;
            }
            // Only these five types count toward BotConfig.answers, and only when their message
            // was read in full without throwing.
            if (packet.type == TASK || packet.type == ITEMS || packet.type == STATS || packet.type == NOTICE || packet.type == BUBBLE) {
                BotConfig.answers++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            packet.close();
        }
    }

    private void onLogin(DataInputStream in) throws IOException {
        // Loading ends whatever the result. Only a failure status carries a text after it.
        int status = in.readByte();
        GameCanvas.endLoading();
        if (status == LOGIN_OK) {
            ActionSender.getInstance().setState(Connection.STATE_GAME);
            GameCanvas.setScreen(GameData.getInstance());
        } else if (status == LOGIN_NO_CHARACTER) {
            ActionSender.getInstance().setState(Connection.STATE_CREATE);
            GameCanvas.setScreen(CharCreateScreen.getInstance());
        } else {
            GameCanvas.dialog = in.readUTF();
        }
    }

    private void onCharacter(DataInputStream in) throws IOException {
        Player self = Player.me();
        self.id = in.readInt();
        self.name = in.readUTF();
        self.job = in.readByte();
        self.head = in.readByte();
        self.body = in.readByte();
        self.leg = in.readByte();
        // A character message continues with a stats block laid out just like STATS, so the same
        // reader finishes it.
        onStats(in);
    }

    private void onStats(DataInputStream in) throws IOException {
        Player self = Player.me();
        self.level = in.readShort();
        self.hp = in.readInt();
        self.maxHp = in.readInt();
        self.mp = in.readInt();
        self.maxMp = in.readInt();
        self.coins = in.readInt();
        self.potentialPoints = in.readShort();
        self.skillPoints = in.readShort();
        // This writes into the existing school object, so self.school must not be null here.
        self.school.id = in.readByte();
        self.gender = in.readByte();
    }

    /** The task under way: its id, step and the steps' counts, and its NPC's map and id. */
    private void onTask(DataInputStream in) throws IOException {
        Player self = Player.me();
        self.taskId = in.readShort();
        int step = in.readByte();
        // All step counts and the NPC's map and id are read even when step is negative, so the
        // stream stays aligned.
        int[] steps = new int[in.readByte()];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = in.readShort();
        }
        GameData.taskMap = in.readShort();
        GameData.taskNpc = in.readShort();
        // A negative step means no task is under way.
        if (step < 0) {
            self.task = null;
        } else {
            Task task = new Task();
            task.step = step;
            task.steps = steps;
            self.task = task;
        }
    }

    private static Item[] readItems(DataInputStream in) throws IOException {
        // A leading count gives the number of slots. An empty slot is a false flag and stays null,
        // and each item's index is its slot position.
        Item[] items = new Item[in.readByte()];
        for (int i = 0; i < items.length; i++) {
            if (in.readBoolean()) {
                items[i] = new Item();
                items[i].index = i;
                items[i].template = readTemplate(in);
                items[i].upgrade = in.readByte();
            }
        }
        return items;
    }

    private void onItems(DataInputStream in) throws IOException {
        Player self = Player.me();
        self.items = readItems(in);
        self.equips = readItems(in);
        int potions = 0;
        for (int i = 0; i < self.items.length; i++) {
            // Types 16 and 17 count as potions. Each filled slot adds one, whatever amount a stack
            // holds.
            if (self.items[i] != null && (self.items[i].template.type == 16 || self.items[i].template.type == 17)) {
                potions++;
            }
        }
        GameData.potionCount = potions;
    }

    /** The character's skills; the first is the one the bots start with. */
    private void onSkills(DataInputStream in) throws IOException {
        Player self = Player.me();
        // The old list is cleared first, so the message replaces the skills rather than adding to
        // them.
        self.skills.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            MoveHelper skill = new MoveHelper();
            SkillInfo info = skill.info = new SkillInfo();
            info.id = in.readByte();
            info.name = in.readUTF();
            info.kind = in.readByte();
            info.effectId = in.readByte();
            info.levels = new SkillInfo.Level[in.readByte()];
            for (int i = 0; i < info.levels.length; i++) {
                info.levels[i] = new SkillInfo.Level();
                info.levels[i].requiredLevel = in.readByte();
            }
            // Example: a skill with five levels gets a maxLevel of 4, the last index into levels.
            info.maxLevel = info.levels.length - 1;
            skill.level = in.readByte();
            skill.cooldown = in.readShort();
            skill.reachX = in.readShort();
            skill.reachY = in.readShort();
            skill.targets = in.readByte();
            ZoneInfo shown = new ZoneInfo();
            shown.id = in.readByte();
            // The table is indexed by the skill's id, so that id must fall inside skillEffects.
            GameData.skillEffects[info.id] = shown;
            self.skills.addElement(skill);
        }
        // This is null when the message lists no skills.
        self.defaultSkill = self.skills.size() > 0 ? (MoveHelper) self.skills.firstElement() : null;
    }

    /** How many players each zone holds; it also ends a bot's rest. */
    private void onZones(DataInputStream in) throws IOException {
        int[] loads = new int[in.readByte()];
        for (int i = 0; i < loads.length; i++) {
            loads[i] = in.readShort();
        }
        GameData.getInstance().zoneLoads = loads;
        // A zone-load message is what clears the resting flag.
        BotConfig.resting = false;
    }

    /** An effect, such as a buff, is on a player now. */
    private void onBuffed(DataInputStream in) throws IOException {
        int id = in.readInt();
        Player p = playerOf(id);
        ActiveEffect e = new ActiveEffect();
        e.info = new ZoneInfo();
        e.info.id = in.readByte();
        // An effect for a player not on the map is read and then dropped.
        if (p != null) {
            p.effects.addElement(e);
        }
    }

    /** The result of an upgrade: the item's new level; the crystals given are spent. */
    private void onUpgraded(DataInputStream in) throws IOException {
        int slot = in.readByte();
        int upgrade = in.readByte();
        Item item = GameData.upgradingItem;
        // The level changes only if the item being upgraded is still the one in the reported slot;
        // the crystals are cleared either way.
        if (item != null && item.index == slot) {
            item.upgrade = upgrade;
        }
        if (GameData.upgradeCrystals != null) {
            for (int i = 0; i < GameData.upgradeCrystals.length; i++) {
                GameData.upgradeCrystals[i] = null;
            }
        }
    }

    /** An event the character takes part in, and how far it has come. */
    private void onEvent(DataInputStream in) throws IOException {
        int kind = in.readByte();
        // Events are keyed by kind. The first message for a kind adds a new quest to the local
        // player.
        Quest q = Player.findQuest(kind);
        if (q == null) {
            q = new Quest();
            q.kind = kind;
            Player.me().quests.addElement(q);
        }
        q.level = in.readShort();
        q.mapId = in.readShort();
        q.done = in.readShort();
        q.required = in.readShort();
        // The event counter shows the quest's done count from the last event message.
        GameState.score = q.done;
    }

    private void onMapList(DataInputStream in) throws IOException {
        // The new list is filled first and then swapped in as a whole, so readers never see it
        // half built.
        Loader maps = new Loader();
        for (int n = in.readShort(); n > 0; n--) {
            MapEntry entry = new MapEntry();
            entry.id = in.readShort();
            entry.name = in.readUTF();
            entry.width = in.readShort();
            entry.ground = in.readShort();
            entry.zones = in.readByte();
            entry.flags = in.readByte();
            maps.addElement(entry);
        }
        GameState.entries = maps;
    }

    /**
     * The player is on a new map or zone: what was on the old one goes, and the map loads in the
     * background.
     */
    private void onMapEnter(DataInputStream in) throws IOException {
        // The counter goes up before anything else, and syncState watches it.
        GameState.mapEntries++;
        int mapId = in.readShort();
        GameState.currentZoneId = in.readByte();
        Player self = Player.me();
        self.x = in.readShort();
        self.y = in.readShort();
        // The target is cleared because it belongs to the map just left.
        self.target = null;
        int[] loads = new int[in.readByte()];
        for (int i = 0; i < loads.length; i++) {
            loads[i] = in.readShort();
        }
        GameData.getInstance().zoneLoads = loads;
        GameData.monsters.removeAllElements();
        GameData.enemies.removeAllElements();
        GameData.players.removeAllElements();
        GameData.drops.removeAllElements();
        Updatable.activeEffects.removeAllElements();
        SpeechBubble.currentBubble = null;
        // The flag is set before the loading thread starts, so syncState keeps waiting until it
        // clears.
        GameCanvas.loading = true;
        new Thread(new GcTask(GameState.indexOf(mapId))).start();
    }

    private void onMonsters(DataInputStream in) throws IOException {
        for (int n = in.readShort(); n > 0; n--) {
            Monster m = new Monster();
            m.serverId = in.readInt();
            m.zone = in.readShort();
            m.type = in.readByte();
            m.name = in.readUTF();
            m.level = in.readShort();
            // The position and the tile position start out the same.
            m.x = m.tileX = in.readShort();
            m.y = m.tileY = in.readShort();
            m.hp = in.readInt();
            m.maxHp = in.readInt();
            // State 2 marks a living monster and 0 a dead one; onMonsterHp and onMonsterSpawn use
            // the same values.
            m.state = m.hp > 0 ? 2 : 0;
            GameData.monsters.addElement(m);
            noteBoss(m);
        }
    }

    /** A living boss (type 3) in the player's zone: the bots are told, and it is the one fought. */
    private static void noteBoss(Monster m) {
        // A monster counts as the boss only when it is alive, and the last such monster wins.
        if (m.type == 3 && m.hp > 0) {
            AutoBot.bossPresent = true;
            Player.me().boss = m;
        }
    }

    private void onNpcDefs(DataInputStream in) throws IOException {
        MonsterDef[] defs = new MonsterDef[in.readShort()];
        for (int i = 0; i < defs.length; i++) {
            MonsterDef def = defs[i] = new MonsterDef();
            def.name = in.readUTF();
            def.type = in.readByte();
            def.animPart1 = in.readByte();
            def.animPart2 = in.readByte();
            def.animPart3 = in.readByte();
            def.menu = new String[in.readByte()][];
            for (int r = 0; r < def.menu.length; r++) {
                def.menu[r] = new String[in.readByte()];
                for (int c = 0; c < def.menu[r].length; c++) {
                    def.menu[r][c] = in.readUTF();
                }
            }
        }
        // The whole table is replaced, so the NPCs that follow look up this set of definitions.
        Enemy.typeDefs = defs;
    }

    private void onNpcs(DataInputStream in) throws IOException {
        for (int n = in.readShort(); n > 0; n--) {
            int id = in.readShort();
            // After the id come a byte and two shorts, passed to the constructor in the order they
            // are read.
            Enemy npc = new Enemy(in.readByte(), in.readShort(), in.readShort(), id);
            npc.id = id;
            npc.hp = npc.maxHp = 1;
            npc.name = npc.typeDef.name;
            GameData.enemies.addElement(npc);
        }
    }

    private void onPlayers(DataInputStream in) throws IOException {
        for (int n = in.readShort(); n > 0; n--) {
            int id = in.readInt();
            // A player already known is updated in place, so a repeated id never adds a second
            // entry.
            Player p = GameData.findPlayer(id);
            if (p == null) {
                p = new Player();
                p.id = id;
                GameData.players.addElement(p);
            }
            p.name = in.readUTF();
            p.head = in.readByte();
            p.body = in.readByte();
            p.leg = in.readByte();
            p.level = in.readShort();
            p.x = in.readShort();
            p.y = in.readShort();
            p.hp = in.readInt();
            p.maxHp = in.readInt();
        }
        Contact.refreshAll();
    }

    /** The local player, or the one of the map with this id, or null. */
    private static Player playerOf(int id) {
        // The local player's own id is checked first, since the map's player list does not hold
        // the local player.
        return id == Player.me().id ? Player.me() : GameData.findPlayer(id);
    }

    private void onPlayerHp(DataInputStream in) throws IOException {
        int id = in.readInt();
        Player p = playerOf(id);
        // The hp is read even when the player is unknown, so the message is consumed whole.
        int hp = in.readInt();
        if (p != null) {
            p.hp = hp;
        }
    }

    private void onMonsterHp(DataInputStream in) throws IOException {
        Monster m = GameData.findMonster(in.readInt());
        int hp = in.readInt();
        if (m != null) {
            m.hp = hp;
            // A monster at zero hp or below is marked dead and dropped as the local player's
            // target.
            if (hp <= 0) {
                m.state = 0;
                if (Player.me().target == m) {
                    Player.me().target = null;
                }
            }
        }
    }

    private void onMonsterSpawn(DataInputStream in) throws IOException {
        Monster m = GameData.findMonster(in.readInt());
        int x = in.readShort();
        int hp = in.readInt();
        if (m != null) {
            // A respawned monster is placed at the new x, healed to full and marked alive again.
            m.x = m.tileX = x;
            m.hp = m.maxHp = hp;
            m.state = 2;
            noteBoss(m);
        }
    }

    private void onDrop(DataInputStream in) throws IOException {
        Drop drop = new Drop();
        drop.dropId = in.readInt();
        drop.item = readTemplate(in);
        drop.x = in.readShort();
        drop.y = in.readShort();
        drop.limit = in.readShort();
        GameData.drops.addElement(drop);
    }

    static ItemTemplate readTemplate(DataInputStream in) throws IOException {
        ItemTemplate t = new ItemTemplate();
        t.id = in.readShort();
        t.type = in.readByte();
        t.level = in.readByte();
        t.name = in.readUTF();
        t.stackable = in.readBoolean();
        return t;
    }

    /** A line from the server: on the game screen a passing message, elsewhere a dialog. */
    private void onNotice(String text) {
        if (GameCanvas.screen == GameData.getInstance()) {
            GameData.showMessage(text);
        } else {
            GameCanvas.dialog = text;
        }
    }

    /** A line over a player or NPC; a text of several lines shows them one after another. */
    private void onBubble(DataInputStream in) throws IOException {
        int id = in.readInt();
        String text = in.readUTF();
        Player speaker = playerOf(id);
        if (speaker != null) {
            SpeechBubble.show(text, 100, speaker);
        }
    }

    private void onEffectData(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        short id = in.readShort();
        // A four-byte length sizes the buffer, and readFully throws EOFException if the message is
        // shorter.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        // Kind 0 is an image keyed by the id cut to a byte; any other kind is data keyed by the
        // full id.
        if (kind == 0) {
            Effect.storeImage((byte) id, data);
        } else {
            Effect.loadData(id, data);
        }
    }

    private void onParty(DataInputStream in) throws IOException {
        // The party is rebuilt from scratch, and the online flag is read last, in argument order.
        GameData.party.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            int id = in.readInt();
            byte rank = in.readByte();
            String name = in.readUTF();
            GameData.party.addElement(new Contact(id, rank, name, in.readBoolean()));
        }
        // Party mode needs more than one member. A one-member list counts as no party.
        Player.partyMode = GameData.party.size() > 1;
    }
}
