/*
 * Logs in a new character before each test and closes the session after it. The tests check that
 * the world messages fill the client's GameState and GameData, and that an attacked monster dies,
 * leaves a drop at its x and later comes back at full hp.
 */
package game5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WorldTest {

    private StandIn standIn;

    @Before
    public void logIn() throws Exception {
        // The nanoTime suffix gives each test a different name, because a taken name would make
        // character creation fail. The arguments are class 0 and look 11.
        standIn = new StandIn().create("Hero" + System.nanoTime() % 100000, 0, 11);
    }

    @After
    public void close() throws Exception {
        standIn.close();
    }

    @Test
    public void theWorldMessagesFillTheModel() throws Exception {
        // Map 22 and zone 0 are where the server places a new character.
        assertEquals(22, GameState.currentMapId);
        assertEquals(0, GameState.currentZoneId);
        assertTrue(GameState.isSingleZoneMap(72));
        assertTrue(GameData.getInstance().zoneLoads.length > 1);
        assertNotNull("the zone changer stands on every map", GameData.findPlayer(13));
        // Three party entries: the leader first and the client's own character last.
        assertEquals(3, GameData.party.size());
        assertTrue(((Contact) GameData.party.lastElement()).player == Player.me());
        assertNotNull("the leader stands on the map", ((Contact) GameData.party.firstElement()).player);
        Monster m = (Monster) GameData.monsters.firstElement();
        // A state of 0 marks a dead monster, as the next test relies on.
        assertTrue(m.hp > 0 && m.state != 0 && m.name.length() > 0);
    }

    @Test
    public void anAttackedMonsterDiesDropsAndComesBack() throws Exception {
        final Monster m = (Monster) GameData.monsters.firstElement();
        final int before = m.hp;
        ActionSender.getInstance().attackServer(m.serverId);
        StandIn.waitFor("a hit", new Callable<Boolean>() {
            public Boolean call() {
                return m.hp < before;
            }
        });
        StandIn.waitFor("its death", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // One hit may not kill the monster, so the condition attacks again, with a 50 ms
                // pause, each time it finds the monster still alive.
                if (m.hp > 0) {
                    ActionSender.getInstance().attackServer(m.serverId);
                    Thread.sleep(50);
                }
                // The condition passes only once the monster is dead and its drop has arrived as
                // well.
                return m.state == 0 && GameData.drops.size() > 0;
            }
        });
        Drop drop = (Drop) GameData.drops.firstElement();
        assertEquals(m.x, drop.x);
        StandIn.waitFor("its return", new Callable<Boolean>() {
            public Boolean call() {
                // A return means the monster is alive again and back at full hp.
                return m.state != 0 && m.hp == m.maxHp;
            }
        });
    }
}
