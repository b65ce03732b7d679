/*
 * Drives a character through a scripted questline from level 1 to 20, doing one small action per
 * call of chooseTarget, such as travelling, fighting, picking a dialogue option, upgrading gear or
 * spending points. Each call reads the player's stage, quest and step and resumes from there, so
 * the method is meant to be called repeatedly. A step is reported as finished with
 * BotConfig.advance. Travel goes through travelToTarget, which enters mapId and falls back to
 * cycleZone, and cycleZone is throttled by the static lastRunTime. The inherited fields mapId,
 * zoneIndex, targetX and targetY carry the chosen destination from one call to the next.
 */
package game;

public final class AutoLevel1To20 extends GameState
{
	/**
	 * Static, so all instances share it. It is set after each real zone switch and on a revive in
	 * the early stages, and set back to 0 by the init and clear methods. A value of 0 lets the
	 * next cycleZone pass the throttle.
	 */
	private static long lastRunTime = 0L;
	// zone switches are throttled to one every 10 seconds
	protected void cycleZone(int i)
	{
		// Inside the 10 s window no switch happens and zoneIndex is only synced to
		// GameFlow.targetZone. For example, with the last switch at t=100000 ms, a call at
		// t=105000 gives 5000 < 10000, so nothing switches. The argument i is only forwarded to
		// the superclass.
		if (System.currentTimeMillis() - lastRunTime < 10000)
			zoneIndex = GameFlow.targetZone;
		else
		{
			super.cycleZone(i);
			// The timestamp is taken after super.cycleZone returns, so the 10 s window counts from
			// the end of the switch.
			lastRunTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * A true flag keeps targetX and targetY and walks to them. A false flag clears both to -1.
	 */
	protected void travelToTarget(boolean flag)
	{
		// On entering a different map, the zone index GameFlow reports is adopted and targetX is
		// reset to -1, so a coordinate left over from the previous map is not walked to.
		if (GameFlow.currentZone != mapId)
		{
			GameFlow.enterZone(mapId);
			zoneIndex = GameFlow.targetZone;
			targetX = -1;
		}
		// This fallback runs only when no zone is chosen and the map is neither open nor
		// enterable. It waits 4 s and then cycles the zone, and that cycle is still subject to the
		// 10 s throttle.
		if (zoneIndex == -1 && !GameFlow.isOpen(mapId) && !GameFlow.canEnter(mapId))
		{
			sleepMillis(4000);
			cycleZone(zoneIndex);
		}
		// With flag true, the player walks only when targetX is not -1.
		if (!flag)
			targetX = targetY = -1;
		else if (flag && targetX != -1)
			Player.getInstance().moveTo(targetX, targetY);
	}
	/**
	 * Levels up to 9 set autoLevel to 1, and levels 10 and up set it to 10. Both branches unpause,
	 * set the delay to 250 and call the superclass. Together the two conditions cover every int
	 * level, so exactly one branch runs.
	 */
	public void resetTarget()
	{
		if (Player.getInstance().level <= 9)
		{
			Player.autoLevel = 1;
			Player.autoPaused = false;
			BotConfig.delay = 250;
			super.resetTarget();
		}
		else if (Player.getInstance().level >= 10)
		{
			Player.autoLevel = 10;
			Player.autoPaused = false;
			BotConfig.delay = 250;
			super.resetTarget();
		}
	}
	/**
	 * An interrupt ends the wait early, and no exception reaches the caller.
	 */
	private static void sleepMillis(long l)
	{
		try
		{
			Thread.sleep(l);
		}
		catch (InterruptedException e)
		{
			return;
		}
	}
	/**
	 * Scans every inventory slot and sends one discard for each slot whose item data id equals i,
	 * so several matches give several discards. Null slots are skipped, and a null inventory does
	 * nothing.
	 */
	private static void discardItemsOfId(int i)
	{
		Player player;
		if ((player = Player.getInstance()).inventory != null)
			for (int j = 0; j < player.inventory.length; j++)
				if (player.inventory[j] != null && player.inventory[j].data.id == i)
					ActionSender.getInstance().discardSlot(j);
				
	}
	public AutoLevel1To20()
	{
	}

	/**
	 * Works in two passes within one call. First, stage 9+ with rank index 0 runs a map-72 action,
	 * and stage below 9 runs the early quest script. Then, independently, level 20+ with rank
	 * above 0 runs the final action and stops the bot, while level 10+ with rank above 0 spends
	 * points and runs stages 9 to 14. Most early-stage branches return, which skips the second
	 * pass for that call.
	 */
	public void chooseTarget()
	{
		Player player;
		// While the player is still travelling this branch returns. Once in the map it falls
		// through to the second pass, but both checks there need a rank index above 0, so nothing
		// more happens.
		if ((player = Player.getInstance()).stage >= 9 && Player.getInstance().rank.index == 0)
		{
			mapId = 72;
			if (GameFlow.currentZone != 72)
			{
				travelToTarget(false);
				sleepMillis(500);
				return;
			}
			else
			{
				// Selects menu 1, resets GameData, selects quest 10 and sends action (10,1,0),
				// then waits 2 s before the next call.
				ActionSender.getInstance().selectMenu(1);
				sleepMillis(500);
				GameData.reset();
				GameData.selectQuest(10);
				ActionSender.getInstance().sendAction(10, 1, 0);
				sleepMillis(2000);
			}
		}
		else if (player.stage < 9)
		{
			// Read once per call and used as the map to walk to and the id to talk to when
			// accepting or turning in a quest.
			byte mapTarget = GameData.getMapTarget();
			byte questId = GameData.getQuestId();
			// When dead, the player revives and waits 1 s. Stamping lastRunTime makes any
			// cycleZone in the next 10 s keep the current zone.
			if (Player.getInstance().hp <= 0)
			{
				revive();
				sleepMillis(1000);
				lastRunTime = System.currentTimeMillis();
			}
			else if (player.quest == null)
			{
				mapId = mapTarget;
				if (GameFlow.currentZone != mapTarget)
				{
					travelToTarget(false);
				}
				else
				{
					GameData.reset();
					GameData.setQuest(questId, 0, 0);
					ActionSender.getInstance().chooseOption(questId, 0);
					BotConfig.advance();
					zoneIndex = -1;
				}
			}
			else if (player.quest.step >= player.quest.steps.length - 1)
			{
				mapId = mapTarget;
				if (GameFlow.currentZone != mapTarget)
				{
					travelToTarget(false);
				}
				else
				{
					GameData.reset();
					GameData.setQuest(questId, 0, 0);
					ActionSender.getInstance().chooseOption(questId, 0);
					BotConfig.advance();
					zoneIndex = -1;
				}
			}
			else
			{
				// Each case handles the current step and returns. A step a case does not match
				// reaches the break and falls through to the second pass.
				switch (player.stage)
				{
				// Looks for the first label row whose first column equals the string literal and
				// selects its index as the quest option. If no row matches, it returns without
				// advancing.
				case 0:
					{
						AnimInfo animinfo;
						animinfo = TowerSprite.animations[questId];
						for (int i1 = 0; i1 < animinfo.labels.length; i1++)
						{
							if (!animinfo.labels[i1][0].equals("Nói chuyện"))
								continue;
							GameData.reset();
							GameData.setQuest(questId, i1, 0);
							BotConfig.advance();
							return;
						}

					}
					return;
				// A dialogue sequence keyed by step, with options 1, 0, 1, 2 and 0 for steps 0 to
				// 4. Only step 0 resets GameData and sets the quest first.
				case 1:
					if (player.quest.step == 0)
					{
						GameData.reset();
						GameData.setQuest(questId, 0, 0);
						ActionSender.getInstance().chooseOption(questId, 1);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 1)
					{
						ActionSender.getInstance().chooseOption(questId, 0);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 2)
					{
						ActionSender.getInstance().chooseOption(questId, 1);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 3)
					{
						ActionSender.getInstance().chooseOption(questId, 2);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 4)
					{
						ActionSender.getInstance().chooseOption(questId, 0);
						BotConfig.advance();
						return;
					}
					break;
				case 2:
					if (player.quest.step == 0)
					{
						// Discards slot 0 only if it holds an item, but advances either way.
						if (player.inventory[0] != null)
							ActionSender.getInstance().discardSlot(0);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 1)
					{
						// Calls super.travelToTarget, not this class's override, so the open/enter
						// fallback and the target-coordinate handling here are skipped for this
						// step.
						mapId = 22;
						// This is the pattern for fighting steps. The player travels while either
						// the map or the zone differs from GameFlow's current values. Once both
						// match, it picks a nearby mob and attacks, passing a first argument that
						// differs by step.
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							super.travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(0, 1);
						}
						return;
					}
					break;
				case 3:
					if (player.quest.step == 0)
					{
						// Waits 2 s, sets quest 4, sends command (9,0,3) and advances.
						sleepMillis(2000);
						GameData.reset();
						GameData.setQuest((byte)4, 0, 0);
						ActionSender.getInstance().sendCommand((byte)9, (byte)0, (byte)3);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 1)
					{
						if (player.inventory[0] != null)
							ActionSender.getInstance().discardSlot(0);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 2)
					{
						// Steps 2 and 3 fight on the same map and differ only in the first
						// argument to attackNearby.
						mapId = 23;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(1, 1);
						}
						return;
					}
					else
					if (player.quest.step == 3)
					{
						mapId = 23;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(2, 1);
						}
						return;
					}
					break;
				case 4:
					if (player.quest.step == 0)
					{
						mapId = 21;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
						return;
					}
					else
					if (player.quest.step == 1)
					{
						mapId = 21;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							// Steps 1 and 2 pass a specific id to pickNearestMob instead of -1.
							pickNearestMob(209);
							attackNearby(3, 1);
						}
						return;
					}
					else
					if (player.quest.step == 2)
					{
						mapId = 23;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(210);
							attackNearby(4, 1);
						}
						return;
					}
					break;
				case 5:
					if (player.quest.step == 0)
					{
						mapId = 20;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(3, 1);
						}
						return;
					}
					else
					if (player.quest.step == 1)
					{
						mapId = 20;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(211);
							attackNearby(54, 1);
						}
						return;
					}
					break;
				case 6:
					if (player.quest.step == 0)
					{
						mapId = 26;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
						return;
					}
					else
					if (player.quest.step == 1)
					{
						// Steps 1 to 3 only travel, after setting zoneIndex to -1 to force a fresh
						// zone choice. None of them calls advance.
						mapId = 2;
						zoneIndex = -1;
						travelToTarget(false);
						sleepMillis(500);
						return;
					}
					else
					if (player.quest.step == 2)
					{
						mapId = 71;
						zoneIndex = -1;
						travelToTarget(false);
						sleepMillis(500);
						return;
					}
					else
					if (player.quest.step == 3)
					{
						mapId = 26;
						zoneIndex = -1;
						travelToTarget(false);
						sleepMillis(500);
						return;
					}
					break;
				case 7:
					if (player.quest.step == 0)
					{
						mapId = 71;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
						return;
					}
					else
					if (player.quest.step == 1)
					{
						// Unlike the other talk steps, this one travels and then chooses an option
						// in the same call without checking currentZone first.
						zoneIndex = -1;
						mapId = mapTarget;
						travelToTarget(false);
						GameData.reset();
						GameData.setQuest(questId, 0, 0);
						ActionSender.getInstance().chooseOption(questId, 1);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 2)
					{
						// Steps 2 to 15 choose options 0, 1, 1, 2, 2, 0, 2, 2, 1, 0, 1, 2, 2 and 1
						// in turn. Steps 6 and 11 also reset and set the quest first.
						ActionSender.getInstance().chooseOption(questId, 0);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 3)
					{
						ActionSender.getInstance().chooseOption(questId, 1);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 4)
					{
						ActionSender.getInstance().chooseOption(questId, 1);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 5)
					{
						ActionSender.getInstance().chooseOption(questId, 2);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 6)
					{
						GameData.reset();
						GameData.setQuest(questId, 0, 0);
						ActionSender.getInstance().chooseOption(questId, 2);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 7)
					{
						ActionSender.getInstance().chooseOption(questId, 0);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 8)
					{
						ActionSender.getInstance().chooseOption(questId, 2);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 9)
					{
						ActionSender.getInstance().chooseOption(questId, 2);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 10)
					{
						ActionSender.getInstance().chooseOption(questId, 1);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 11)
					{
						GameData.reset();
						GameData.setQuest(questId, 0, 0);
						ActionSender.getInstance().chooseOption(questId, 0);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 12)
					{
						ActionSender.getInstance().chooseOption(questId, 1);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 13)
					{
						ActionSender.getInstance().chooseOption(questId, 2);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 14)
					{
						ActionSender.getInstance().chooseOption(questId, 2);
						BotConfig.advance();
						return;
					}
					else
					if (player.quest.step == 15)
					{
						ActionSender.getInstance().chooseOption(questId, 1);
						BotConfig.advance();
						return;
					}
					break;
				case 8:
					if (player.quest.step == 0)
					{
						mapId = 26;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
						return;
					}
					else
					{
						// Every step after 0 travels to mapTarget, selects the quest, and finds
						// the talk label as in stage 0, waiting 1 s after advancing.
						zoneIndex = -1;
						mapId = mapTarget;
						travelToTarget(false);
						GameData.reset();
						GameData.selectQuest(questId);
						AnimInfo animinfo;
						animinfo = TowerSprite.animations[questId];
						for (int i1 = 0; i1 < animinfo.labels.length; i1++)
						{
							if (!animinfo.labels[i1][0].equals("Nói chuyện"))
								continue;
							GameData.reset();
							GameData.setQuest(questId, i1, 0);
							BotConfig.advance();
							sleepMillis(1000);
							return;
						}
					}
					break;
				default:
					break;
				}
			}
		}
		// Reached only when the first pass did not return. For level 20+ with rank above 0, it
		// goes to map 72, sends action (24,3,1) and stops the bot.
		if ((player = Player.getInstance()).level >= 20 && Player.getInstance().rank.index > 0)
		{
			mapId = 72;
			if (GameFlow.currentZone != 72)
			{
				travelToTarget(false);
				sleepMillis(500);
			}
			else
			{
				GameData.reset();
				GameData.selectQuest(24);
				ActionSender.getInstance().sendAction(24, 3, 1);
				sleepMillis(1000);
				BotConfig.stop();
			}
		}
		else if ((player = Player.getInstance()).rank.index > 0 && (Player.getInstance().level >= 10))
		{
			// Points go to stat 3 when the player has a pet and to stat 0 otherwise. Whenever stat
			// 2 is used, it gets a fixed share.
			if (player.skillPoints > 0)
			{
				byte statIndex;
				if (player.hasPet())
					statIndex = 3;
				else
					statIndex = 0;
				// With 100 or more points it sends 30 to stat 2 and 70 to statIndex and subtracts
				// 100 locally, so 105 points leave 5. It then discards five item ids, shows a
				// notice, sends quest 5's action and advances with autoLevel set to 10.
				if (player.skillPoints >= 100)
				{
					ActionSender.getInstance().allocatePoints(2, 30);
					ActionSender.getInstance().allocatePoints(statIndex, 70);
					player.skillPoints -= 100;
					discardItemsOfId(0x377);
					discardItemsOfId(186);
					discardItemsOfId(0x3fc);
					discardItemsOfId(816);
					discardItemsOfId(160);
					sleepMillis(3000);
					GameFlow.showNotice(1);
					sleepMillis(1000);
					GameData.reset();
					GameData.selectQuest(5);
					ActionSender.getInstance().sendAction(5, 1, 0);
					sleepMillis(1000);
					Player.autoLevel = 10;
					Player.autoPaused = false;
					BotConfig.advance();
				}
				else if (player.level <= 15 && player.level >= 12 && player.skillPoints <= 90)
				{
					ActionSender.getInstance().allocatePoints(statIndex, player.skillPoints);
					player.skillPoints = 0;
				}
				else
				if (player.level >= 16 && player.skillPoints <= 90)
				{
					// Sends a fixed 3 and 7 and zeroes the local count. For example, with 25
					// points it sends 10 and the count becomes 0.
					ActionSender.getInstance().allocatePoints(2, 3);
					ActionSender.getInstance().allocatePoints(statIndex, 7);
					player.skillPoints = 0;
				}
			}
			// spend ability points on the buff skill, as far as the player's level allows
			if (Player.getInstance().level <= 11 && player.skillPoints == 10 && player.abilityPoints > 0 && GameState.buffSkill != null && 
					GameState.buffSkill.level < GameState.buffSkill.data.maxLevel)
			{
				FrameData skillData;
				byte points;
				skillData = GameState.buffSkill.data;
				points = 0;
				// k2 starts at the next skill level and moves up by one per counted level. The
				// loop stops at the end of levels, at a requiredLevel above the player's level, or
				// at abilityPoints. For example, at skill level 2 with levels 3 and 4 allowed,
				// level 5 not allowed and 5 points, points ends at 2.
				for (int k2 = GameState.buffSkill.level + 1; k2 < skillData.levels.length && skillData.levels[k2].requiredLevel <= player.level && points < player.abilityPoints; points++)
					k2++;
				if (points > 0)
				{
					// Announces the skill kind and count, sends the upgrade, and lowers the local
					// abilityPoints by the same count.
					GameData.say((new StringBuffer()).append("Cộng skill ").append(skillData.kind).append(" ").append(points).append(" điểm").toString());
					ActionSender.getInstance().upgradeSkill(skillData.index, points);
					player.abilityPoints -= points;
				}
				sleepMillis(1000);
				// Runs whether or not any upgrade was sent. Because this branch requires exactly
				// 10 skill points, it puts those 10 into stat 2.
				ActionSender.getInstance().allocatePoints(2, player.skillPoints);
			}
			byte mapTarget;
			mapTarget = GameData.getMapTarget();
			byte questId = GameData.getQuestId();
			if (Player.getInstance().hp <= 0)
			{
				revive();
			}
			else if (player.quest == null)
			{
				// A value of -3 in either field reports an error and stops the bot. Any other
				// negative value does nothing on this call.
				if (mapTarget == -3 || questId == -3)
				{
					GameData.say("Lỗi nhận NV!");
					BotConfig.stop();
				}
				else
				if (questId >= 0 && mapTarget >= 0)
				{
					mapId = mapTarget;
					if (GameFlow.currentZone != mapTarget)
					{
						travelToTarget(false);
					}
					else
					{
						GameData.reset();
						GameData.setQuest(questId, 0, 0);
						ActionSender.getInstance().chooseOption(questId, 0);
						BotConfig.advance();
						zoneIndex = -1;
					}
				}
			}
			else if (player.quest.step >= player.quest.steps.length - 1)
			{
				mapId = mapTarget;
				if (GameFlow.currentZone != mapTarget)
				{
					travelToTarget(false);
				}
				else
				{
					GameData.reset();
					GameData.setQuest(questId, 0, 0);
					ActionSender.getInstance().chooseOption(questId, 0);
					BotConfig.advance();
					zoneIndex = -1;
				}
			}
			else
			{
				switch (player.stage)
				{
				// Stage 9 fights on map 28 whatever the step is.
				case 9:
					mapId = 28;
					if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
						travelToTarget(true);
					else
					{
						pickNearestMob(-1);
						attackNearby(-1, 1);
					}
					break;

				case 10:
					if (player.quest.step == 0)
					{
						mapId = 28;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(5, 1);
						}
					}
					else
					if (player.quest.step == 1)
					{
						mapId = 4;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(6, 1);
						}
					}
					else
					if (player.quest.step == 2)
					{
						mapId = 46;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(7, 1);
						}
					}
					break;
				case 11:
					if (player.quest.step == 0)
					{
						mapId = 28;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
					}
					else
					if (player.quest.step == 1)
					{
						// Invites every nearby player to a party, then moves to the next zone
						// index. This repeats on each call while step 1 lasts.
						for (int j3 = 0; j3 < GameData.nearbyPlayers.size(); j3++)
						{
							 Player  player1;
							 
							 player1 = ((Player)GameData.nearbyPlayers.elementAt(j3));
							ActionSender.getInstance().inviteParty(player1.id);
						}

						switchZone(GameFlow.targetZone + 1);
					}
					break;
				case 12:
					// These are declared at switch-body scope, so case 13 can reuse item, which
					// Java allows because a switch body is a single block.
					byte fromEquipped;
					Item item;
					if (player.quest.step == 0)
					{
						mapId = 3;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
					}
					else
					{
						// Step 1 targets equipped slot 1 with an id chosen by rank (rank index 2
						// gives 114). Step 2 targets slot 9 with id 174, and step 3 targets slot 8
						// with an id chosen by gender. A non-null equipped slot is taken as is;
						// otherwise the inventory is searched for the id.
						fromEquipped = 0;
						int itemId = -1;
						Item target = null;
						if (player.quest.step == 1)
						{
							fromEquipped = 1;
							itemId = new int[] {
										194, 94, 114, 99, 109, 105, 119
									}[player.rank.index];
							if ((target = player.equipped[1]) == null)
							{
								fromEquipped = 0;
								target = player.findItem(itemId);
							}
						}
						else if (player.quest.step == 2)
						{
							fromEquipped = 1;
							itemId = 174;
							if ((target = player.equipped[9]) == null)
							{
								fromEquipped = 0;
								target = player.findItem(174);
							}
						}
						else if (player.quest.step == 3)
						{
							fromEquipped = 1;
							itemId = (player.gender != 1) ? 125 : 124;
							if ((target = player.equipped[8]) == null)
							{
								fromEquipped = 0;
								target = player.findItem(itemId);
							}
						}
						// If nothing is found, the player farms map 46 and passes the wanted
						// itemId to pickNearestMob.
						if (target == null)
						{
							mapId = 46;
							if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
								travelToTarget(true);
							else
							{
								pickNearestMob(itemId);
								attackNearby(-1, 1);
							}
						}
						else
						{
							// Looks up the cost in the table that matches the item type.
							// stonesNeeded is half the bonus value, and the check doubles it back.
							// For example, bonus 10 gives 5 stones and a check of 10 against
							// capacity, and cost 500 needs 1000 gold. An item of none of the three
							// types leaves both at 0, so the check passes.
							int stonesNeeded = 0;
							int goldNeeded = 0;
							if (target.isTypeA())
							{
								stonesNeeded = GameData.bonusA[target.typeIndex] / 2;
								goldNeeded = GameData.costA[target.typeIndex];
							}
							else
							if (target.isTypeB())
							{
								stonesNeeded = GameData.bonusB[target.typeIndex] / 2;
								goldNeeded = GameData.costB[target.typeIndex];
							}
							else
							if (target.isTypeC())
							{
								stonesNeeded = GameData.bonusC[target.typeIndex] / 2;
								goldNeeded = GameData.costC[target.typeIndex];
							}
							if ((stonesNeeded << 1) <= player.getCapacity() && (goldNeeded << 1) <= player.gold)
							{
								if (GameFlow.currentZone != 22)
								{
									mapId = 22;
									travelToTarget(false);
								}
								else
								if (fromEquipped != 0)
								{
									// For an equipped target this call only uses the item by its
									// kind and waits 1 s. No upgrade happens here.
									ActionSender.getInstance().useItem((short)target.data.kind);
									sleepMillis(1000);
								}
								else
								{
									// The upgrade loop ends once typeIndex rises above startLevel,
									// or after two rounds.
									int startLevel = target.typeIndex;
									GameData.reset();
									GameData.setQuest((byte)6, 0, 0);
									GameData.selectedItem = target;
									// at most two upgrade rounds while the level is unchanged
									for (int j4 = 0; j4 < 2 && target.typeIndex == startLevel; j4++)
									{
										GameData.selectedItems = new Item[18];
										int stoneCount = 0;
										int stonesAdded = 0;
										// Gathers inventory items of kind 26 with data index 3 or
										// below. Each one is cleared locally from its slot and
										// added to selectedItems until their sizes reach
										// stonesNeeded. The array holds 18 entries.
										for (int l4 = 0; l4 < player.inventory.length && stonesAdded < stonesNeeded; l4++)
										{
											Item stone;
											if ((stone = player.inventory[l4]) != null && stone.data.kind == 26 && stone.data.index <= 3)
											{
												player.inventory[l4] = null;
												GameData.selectedItems[stoneCount++] = stone;
												stonesAdded += GameData.sizes[stone.data.index];
											}
										}

										// resend until the selection has been taken
										do
										{
											// Exits only when selectedItems[0] is set to null
											// outside this method, so until then the call blocks
											// and resends every 2 s.
											sleepMillis(2000);
											ActionSender.getInstance().sendItems(target, GameData.selectedItems, false);
											BotConfig.confirm();
										}
										while (GameData.selectedItems[0] != null);
									}

									// Clears the selection and discards the target's slot. The
									// step advances only if the level rose.
									GameData.selectedItem = null;
									ActionSender.getInstance().discardSlot(target.slot);
									if (target.typeIndex > startLevel)
										BotConfig.advance();
								}
							}
							else
							{
								mapId = 46;
								if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
									travelToTarget(true);
								else
								{
									// When stones or gold are short, the player farms map 46 with
									// pickNearestMob(1).
									pickNearestMob(1);
									attackNearby(-1, 1);
								}
							}
						}
					}
					break;

				case 13:
					// Runs whenever equipped slot 1 holds an item below level 2, whatever the
					// step. It always uses the A tables, and it breaks out of the switch when no
					// matching rank item is found in the inventory.
					if ((item = player.equipped[1]) != null && item.typeIndex < 2)
					{
						int stonesNeeded = GameData.bonusA[item.typeIndex] / 2;
						int goldNeeded = GameData.costA[item.typeIndex];
						if ((stonesNeeded << 1) <= player.getCapacity() && (goldNeeded << 1) <= player.gold)
						{
							if (GameFlow.currentZone != 22)
							{
								mapId = 22;
								travelToTarget(false);
							}
							else
							{
								ActionSender.getInstance().useItem((short)item.data.kind);
								sleepMillis(1000);
								Item target = player.findItem(new int[] {
									194, 94, 114, 99, 109, 105, 119
								}[player.rank.index]);
								if (target == null)
									break;
								int startLevel = target.typeIndex;
								GameData.reset();
								GameData.setQuest((byte)6, 0, 0);
								GameData.selectedItem = target;
								for (int i3 = 0; i3 < 2 && target.typeIndex == startLevel; i3++)
								{
									GameData.selectedItems = new Item[18];
									int stoneCount = 0;
									int stonesAdded = 0;
									for (int k1 = 0; k1 < player.inventory.length && stonesAdded < stonesNeeded; k1++)
									{
										Item stone;
										if ((stone = player.inventory[k1]) != null && stone.data.kind == 26 && stone.data.index <= 3)
										{
											player.inventory[k1] = null;
											GameData.selectedItems[stoneCount++] = stone;
											stonesAdded += GameData.sizes[stone.data.index];
										}
									}

									do
									{
										sleepMillis(2000);
										ActionSender.getInstance().sendItems(target, GameData.selectedItems, false);
										BotConfig.confirm();
									}
									while (GameData.selectedItems[0] != null);
								}

								GameData.selectedItem = null;
								ActionSender.getInstance().discardSlot(target.slot);
							}
						}
						else
						{
							mapId = 46;
							if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
								travelToTarget(true);
							else
							{
								pickNearestMob(1);
								attackNearby(-1, 1);
							}
						}
					}
					else
					if (player.quest.step == 0)
					{
						// Step 0 fights on map 46. The later steps choose a zone by step: 56 for
						// step 1, 0 for step 2, and 73 for any later step.
						mapId = 46;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
					}
					else
					{
						int zoneId = 0;
						if (player.quest.step == 1)
							zoneId = 56;
						else
						if (player.quest.step == 2)
							zoneId = 0;
						else
							zoneId = 73;
						if (GameFlow.currentZone != zoneId)
						{
							// Outside that zone, the player first goes to mapTarget. There, if
							// progress is below 10 and gold covers 300 per missing unit, it buys
							// the missing units. For example, progress 7 buys 3 and needs 900
							// gold. Otherwise it talks and refreshes.
							if (GameFlow.currentZone != mapTarget)
							{
								mapId = mapTarget;
								travelToTarget(false);
							}
							else
							if (GameData.progress < 10 && player.gold >= 300 * (10 - GameData.progress))
							{
								GameData.reset();
								GameData.setQuest((byte)3, 0, 0);
								ActionSender.getInstance().sendCommand((byte)7, (byte)1, (byte)(10 - GameData.progress));
							}
							else
							{
								GameData.reset();
								GameData.setQuest(questId, 0, 0);
								ActionSender.getInstance().chooseOption(questId, 0);
								ActionHelper.refresh();
							}
						}
						else
						{
							// Uses skill 16 below half HP and skill 17 below half MP, both only
							// while alive. Integer division applies, so maxHp 101 gives a
							// threshold of 50.
							if (player.hp < player.maxHp / 2 && player.hp > 0)
								player.useSkill(16);
							if (player.mp < player.maxMp / 2 && player.hp > 0)
								player.useSkill(17);
							if (GameData.nearbyPlayers.size() > 0)
							{
								 Player  player2;
								Buff buff;
								if ((player2 = ((Player)GameData.nearbyPlayers.elementAt(0))) != null && GameState.buffSkill != null)
								{
									buff = GameState.buffSkill;
									// Moves within the buff's range and height of the first nearby
									// player, clamping x to maxX-50 at or past maxX. It then
									// targets only that player and casts. Once the cooldown has
									// passed, it stamps the cast time, marks the buff ready and
									// moves to the spawn x.
									if (Player.abs(player.posX - player2.posX) > buff.getRange() || Player.abs(player.posY - player2.posY) > buff.getHeight())
										player.moveTo(player2.posX >= GameFlow.maxX ? GameFlow.maxX - 50 : player2.posX, player2.posY);
									GameState.targetMonsters.removeAllElements();
									GameState.targetPlayers.removeAllElements();
									GameState.targetPlayers.addElement(player2);
									ActionSender.getInstance().castSkill(GameState.targetMonsters, GameState.targetPlayers, 1);
									if (System.currentTimeMillis() - buff.lastCastTime >= (long)buff.cooldown)
									{
										buff.lastCastTime = System.currentTimeMillis();
										buff.ready = true;
										player.moveTo(GameData.spawnXs[buff.data.index], 0);
									}
								}
							}
						}
					}
					break;
				case 14:
					Item book;
					// At level 15 or above, if the rank's book is found, its slot is discarded
					// after a message and the player waits 1 s. Steps 0 to 2 then fight on map 7.
					if (player.level >= 15 && (book = player.findItem(new int[] {
					-1, 41, 50, 59, 68, 77, 86
					}[player.rank.index])) != null)
					{
						GameData.say("Học sách kĩ năng");
						ActionSender.getInstance().discardSlot(book.slot);
						sleepMillis(1000);
					}
					if (player.quest.step == 0)
					{
						mapId = 7;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
					}
					else
					if (player.quest.step == 1)
					{
						mapId = 7;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
							travelToTarget(true);
						else
						{
							pickNearestMob(-1);
							attackNearby(-1, 1);
						}
					}
					else
					if (player.quest.step == 2)
					{
						mapId = 7;
						if (mapId != GameFlow.currentZone || zoneIndex != GameFlow.targetZone)
						{
							travelToTarget(true);
						}
						else
						{
							// Step 2 attacks before picking the mob, the reverse of the other
							// fighting steps.
							attackNearby(15, 1);
							pickNearestMob(213);
						}
					}
					break;
				}
			}
		}
	}

	public String toString()
	{
		// The label this state shows wherever it is converted to a string.
		return "Auto 1-20";
	}
	/**
	 * Both reset methods and both clear methods set lastRunTime back to 0, so the next zone switch
	 * is not throttled.
	 */
	public static void _cinitclone()
	{
		lastRunTime = 0L;
	}
	public static void cinitclone()
	{
		// Registers with NHQuyet under 36, then resets the shared timestamp.
		NHQuyet.regClass(36);
		_cinitclone();
	}
	public static void _clears()
	{
		lastRunTime = 0L;
	}
	public static void clears()
	{
		lastRunTime = 0L;
	}
	static 
	{
		// Runs once at class load. It registers with Static under 44, then runs cinitclone.
		Static.regClass(44);
		cinitclone();
	}
}
