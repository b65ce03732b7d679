/*
 * Checks two support bots on a single shared session. Before the tests, the world is entered as
 * "Hoa", and Heroes.prepare gives the character school 6, task 9 and level 10 on the server and
 * sends the client its skills, stats and task; the setup then waits until the client shows that
 * school and four skills. Tests run in name order because they share the session and bot state: a_
 * must stop its bot with key -5 before b_ starts another. Program.startBot picks a bot by number,
 * and AutoLogic.running() reports the bot that is active, or null.
 */
package game5;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game5.nhquyet.main.Keys;
import server.Heroes;

/**
 * "Buff Xa" and "Auto Tà Thú", each started from the auto-play screen, for a healer of school 6
 * whose party another member leads.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SupportBotsTest {

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        Program.enterWorld("Hoa");
        // The arguments are name, school 6, task 9 and level 10.
        Heroes.prepare(Program.server, "Hoa", 6, 9, 10);
        StandIn.waitFor("the healer's skills", new Callable<Boolean>() {
            public Boolean call() {
                return Player.me().school.id == 6 && Player.me().skills.size() == 4;
            }
        });
    }

    @Test
    public void a_buffXaBuffsTheLeaderAndRevivesADeadMember() throws Exception {
        // The first party entry is the leader and the second is another member; the client's own
        // character is last.
        final Player leader = ((Contact) GameData.party.firstElement()).player;
        final Player member = ((Contact) GameData.party.elementAt(1)).player;
        // Bot 2 is the one that the next line expects to be a BuffBot.
        Program.startBot(2);
        assertTrue(AutoLogic.running() instanceof BuffBot);
        StandIn.waitFor("the leader's buff", new Callable<Boolean>() {
            public Boolean call() {
                return leader.effects.size() > 0;
            }
        });
        // The test never harms the member itself, so it allows up to 60 s for a death.
        StandIn.waitFor("a death", new Callable<Boolean>() {
            public Boolean call() {
                return member.hp <= 0;
            }
        }, 60000);
        // the stand-in gets a dead member up by itself only after 30 s
        StandIn.waitFor("the revive", new Callable<Boolean>() {
            public Boolean call() {
                return member.hp > 0;
            }
        }, 15000);
        // The next line checks that key code -5 stopped the bot; b_ relies on no bot still
        // running.
        Keys.press(-5);
        assertNull(AutoLogic.running());
    }

    @Test
    public void b_autoTaThuFightsOnTheEventMapUntilItsCountIsDone() throws Exception {
        // Quest 1 is the event, whose map and kill counts are checked below.
        final Quest event = Player.findQuest(1);
        Program.startBot(3);
        assertTrue(AutoLogic.running() instanceof AutoTaThu);
        StandIn.waitFor("the event map", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.currentMapId == event.mapId;
            }
        });
        // The bot is expected to stop on its own. The final assertion checks that it stopped
        // because the kill count was met, not for another reason.
        StandIn.waitFor("the end of the event", new Callable<Boolean>() {
            public Boolean call() {
                return AutoLogic.running() == null;
            }
        }, 120000);
        assertTrue(event.done >= event.required);
    }
}
