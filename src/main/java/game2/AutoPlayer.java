/*
 * Drives one character through a fixed chain of quest steps, acting once per call to update().
 * Each call reads the player's taskType and dialog step and either travels with runStep, talks to
 * an NPC through Game.selectDialog and ActionSender.selectOption followed by BotState.advance, or
 * fights with attackNearest and executeTurn. Travel state is held in the inherited mapId,
 * zoneIDBotTask and targetX/targetY fields. The static lastTime limits zone changes to one per ten
 * seconds. Rank-0 characters below task 9 follow the first script; ranked characters from level 10
 * also spend points and follow tasks 9 to 14; from level 20 with a rank the bot stops.
 */
package game2;

/**
 * A quest-script subclass of BotTask; update() does one step per call and returns, so it relies on
 * being called again to reach the next step.
 */
public final class AutoPlayer extends BotTask {
	/**
	 * Milliseconds of the last allowed zone change or death recovery. It is static, so every
	 * instance shares one throttle, and it starts at zero, which makes the first change pass the
	 * ten-second check.
	 */
	private static long lastTime;
	public AutoPlayer() {
	}
	@Override
	protected final void moveToBestZone(int zoneIDBotTask) {
		// changing zone is allowed at most once every 10 seconds
		if (System.currentTimeMillis() - AutoPlayer.lastTime < 10000L) {
			// Adopting the current zone as the target makes the later map-and-zone checks count
			// the player as already in place, so a blocked change does not loop.
			this.zoneIDBotTask = GameState.currentZone;
			return;
		}
		super.moveToBestZone(zoneIDBotTask);
		// The timestamp is taken after the parent call, so the next ten-second window counts from
		// when that call returned.
		AutoPlayer.lastTime = System.currentTimeMillis();
	}

	@Override
	protected final void runStep(boolean moveTo) {
		// On a map mismatch the current zone becomes the target and targetX resets. Coordinates
		// picked on the old map are then not walked to on the new one.
		if (GameState.currentMap != mapId) {
			GameState.setMap(mapId);
			zoneIDBotTask = GameState.currentZone;
			targetX = -1;
		}
		// A zoneIDBotTask of -1 means no zone is chosen. When neither the map nor a zone can be
		// entered, the code waits four seconds and then asks the throttled moveToBestZone for a
		// zone.
		if (zoneIDBotTask == -1 && ! GameState.canEnterMap(mapId) && ! GameState.canEnterZone(mapId)) {
			sleep(4000L);
			moveToBestZone(zoneIDBotTask);
		}
		// Travel-only calls drop any walk target, so a later runStep(true) does not reuse a point
		// from an earlier step.
		if (! moveTo) {
			targetY = -1;
			targetX = -1;
			return;
		}
		// -1 marks "no target". Walking starts only after some other code has set targetX.
		if (moveTo && targetX != -1) {
			Player.current().moveTo(targetX, targetY);
		}
	}
	/**
	 * The two branches cover every level, so super.resetState always runs. Levels up to 9 get move
	 * mode 1, level 10 and up get 10, and both set a 250 delay and clear the pause.
	 */
	public final void resetState() {
		if (Player.current().level <= 9) {
			Player.moveMode = 1;
			Player.paused = false;
			BotState.delay = 250;
			super.resetState();
		}
		else if (Player.current().level >= 10) { // LvL 10+
			Player.moveMode = 10;
			Player.paused = false;
			BotState.delay = 250;
			super.resetState();
		}
	}
	/**
	 * Thread.sleep clears the interrupt flag when it throws. The empty catch drops it, so the
	 * caller carries on with no sign of the interrupt.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
		}
	}
	// uses every bag slot whose item has the given code
	private static void removeItems(int mask) {
		int type;
		Player player = Player.current();
		// A character with no bag yet has nothing to use, so the method returns before the loop.
		if (player.bag == null) {
			return;
		}
		for (int i = 0; i < player.bag.length; ++i) {
			if (player.bag[i] == null) {
				continue;
			}
			type = (int)player.bag[i].item.code;
			if (type == mask) {
				// Sends one use request per matching slot, so three stacks with the same code
				// cause three sends. The local bag array is left unchanged here.
				ActionSender.instance().useSlot(i);
			}
		}
	}
	public final void update() {
		Player player = Player.current();
		Mission mn;
		// A rank-0 character whose task counter has reached 9 goes to map 72 and sends its menu
		// choices there. Nothing in this branch advances the dialog.
		if (player.taskType >= 9 && Player.current().job.rank == 0) {
			mapId = 72;
			if (GameState.currentMap != mapId) {
				// Only the map change is requested. The half-second wait and return let the next
				// update() see whether the map has switched.
				runStep(false);
				sleep(500L);
				return;
			}
			else {
				ActionSender.instance().selectMenu(1);
				sleep(500L);
				Game.reset();
				Game.openMenu(10);
				ActionSender.instance().sendDialog(10, 1, 0);
				// There is no return after the menu actions, so control goes on to the level and
				// rank checks further down in the same call.
				sleep(2000L);
			}
		}
		else {
			// First quest block: task types 0 to 8, ending after each action so one step is taken
			// per call.
			if (player.taskType < 9) {
				final byte mapID = Game.getTargetMap();
				final byte mkID = Game.getNpc();
				final int taskmode = player.taskType;
				// After death the task is prepared again. Setting lastTime here holds off zone
				// changes for ten seconds after recovery.
				if (Player.current().hp <= 0) {
					prepareTask();
					sleep(1000L);
					AutoPlayer.lastTime = System.currentTimeMillis();
				}
				else {
					// A negative map or NPC id means no target is known yet, so the call does
					// nothing.
					if (mkID < 0 || mapID < 0) {
						return;
					}
					// With no open dialog the character travels to the NPC's map. Once there it
					// opens the NPC, picks option 0 and advances. Resetting zoneIDBotTask lets the
					// next trip choose its zone afresh.
					if (player.dialog == null) {
						mapId = mapID;
						if (GameState.currentMap != mapID) {
							runStep(false);
						}
						else {
							Game.reset();
							Game.selectDialog(mkID, 0, 0);
							ActionSender.instance().selectOption(mkID, 0);
							BotState.advance();
							zoneIDBotTask = -1;
						}
					}
					else {
						// Being on the last step counts as finished and leads to the same hand-in
						// at the NPC. For example, with five steps, step 4 qualifies.
						if (player.dialog.step >= player.dialog.steps.length - 1) {
							mapId = mapID;
							if (GameState.currentMap != mapID) {
								runStep(false);
							}
							else {
								Game.reset();
								Game.selectDialog(mkID, 0, 0);
								ActionSender.instance().selectOption(mkID, 0);
								BotState.advance();
								zoneIDBotTask = -1;
							}
						}
						else {
						// Each task type below is a fixed script indexed by dialog.step. A step
						// outside a script reaches break and falls through to the rank checks
						// after this block.
						switch (taskmode) {
							case 0: {
								final Mission mission = Unit.kinds[mkID];
								for (int j = 0; j < mission.options.length; ++j) {
									// Picks the first option whose label matches the literal. If
									// none matches, the call ends without advancing.
									if (mission.options[j][0].equals("Nói chuyện")) {
										Game.reset();
										Game.selectDialog(mkID, j, 0);
										BotState.advance();
										return;
									}
								}
								return;
							}
							case 1: {
								// Steps 0 to 4 each pick a fixed option index and advance once.
								// Only step 0 reopens the NPC dialog first.
								if (player.dialog.step == 0) {
									Game.reset();
									Game.selectDialog(mkID, 0, 0);
									ActionSender.instance().selectOption(mkID, 1);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 1) {
									ActionSender.instance().selectOption(mkID, 0);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 2) {
									ActionSender.instance().selectOption(mkID, 1);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 3) {
									ActionSender.instance().selectOption(mkID, 2);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 4) {
									ActionSender.instance().selectOption(mkID, 0);
									BotState.advance();
									return;
								}
								break;
							}
							case 2: {
								if (player.dialog.step == 0) {
									// Slot 0 is used only when it holds an item, but the step
									// advances either way.
									if (player.bag[0] != null) {
										ActionSender.instance().useSlot(0);
									}
									BotState.advance();
									return;
								}
								if (player.dialog.step == 1) {
									mapId = 22;
									// Fighting starts only when both the map and the zone match.
									// Otherwise this call travels. super.runStep skips this
									// class's map-switch and zone-wait logic.
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										super.runStep(true);
										return;
									}
									BotTask.attackNearest(-1);
									executeTurn(0, 1);
									return;
								}
								break;
							}
							case 3: {
								if (player.dialog.step == 0) {
									// The two-second pause comes before dialog 4 is opened and its
									// action is sent.
									sleep(2000L);
									Game.reset();
									Game.selectDialog(4, 0, 0);
									ActionSender.instance().sendAction(9, 0, 3);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 1) {
									if (player.bag[0] != null) {
										ActionSender.instance().useSlot(0);
									}
									BotState.advance();
									return;
								}
								if (player.dialog.step == 2) {
									mapId = 23;
									// Same pattern as the other fight steps: travel until the map
									// and zone both match, then attack and run a turn with this
									// step's own numbers.
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(-1);
									executeTurn(1, 1);
									return;
								}
								if (player.dialog.step == 3) {
									mapId = 23;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(-1);
									executeTurn(2, 1);
									return;
								}
								break;
							}
							case 4: {
								if (player.dialog.step == 0) {
									mapId = 21;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(-1);
									executeTurn(-1, 1);
									return;
								}
								if (player.dialog.step == 1) {
									mapId = 21;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									// Unlike the -1 used in other steps, this step and the next
									// pass a specific id to attackNearest.
									BotTask.attackNearest(209);
									executeTurn(3, 1);
									return;
								}
								if (player.dialog.step == 2) {
									mapId = 23;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(210);
									executeTurn(4, 1);
									return;
								}
								break;
							}
							case 5: {
								if (player.dialog.step == 0) {
									mapId = 20;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(-1);
									executeTurn(3, 1);
									return;
								}
								if (player.dialog.step == 1) {
									mapId = 20;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(211);
									executeTurn(54, 1);
									return;
								}
								break;
							}
							case 6: {
								if (player.dialog.step == 0) {
									mapId = 26;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(-1);
									executeTurn(-1, 1);
									return;
								}
								if (player.dialog.step == 1) {
									// Steps 1 to 3 of this task only travel, with the zone
									// cleared. update() does not advance the dialog for them.
									mapId = 2;
									zoneIDBotTask = -1;
									runStep(false);
									sleep(500L);
									return;
								}
								if (player.dialog.step == 2) {
									mapId = 71;
									zoneIDBotTask = -1;
									runStep(false);
									sleep(500L);
									return;
								}
								if (player.dialog.step == 3) {
									mapId = 26;
									zoneIDBotTask = -1;
									runStep(false);
									sleep(500L);
									return;
								}
								break;
							}
							case 7: {
								if (player.dialog.step == 0) {
									mapId = 71;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(-1);
									executeTurn(-1, 1);
									return;
								}
								if (player.dialog.step == 1) {
									// The talk is sent in the same call, right after the map
									// request, without checking that the map has switched.
									zoneIDBotTask = -1;
									mapId = mapID;
									runStep(false);
									Game.reset();
									Game.selectDialog(mkID, 0, 0);
									ActionSender.instance().selectOption(mkID, 1);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 2) {
									ActionSender.instance().selectOption(mkID, 0);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 3) {
									ActionSender.instance().selectOption(mkID, 1);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 4) {
									ActionSender.instance().selectOption(mkID, 1);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 5) {
									ActionSender.instance().selectOption(mkID, 2);
									BotState.advance();
									return;
								}
								// Steps 6 and 11 reopen the NPC dialog before picking. The other
								// steps answer within the dialog that is already open.
								if (player.dialog.step == 6) {
									Game.reset();
									Game.selectDialog(mkID, 0, 0);
									ActionSender.instance().selectOption(mkID, 2);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 7) {
									ActionSender.instance().selectOption(mkID, 0);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 8) {
									ActionSender.instance().selectOption(mkID, 2);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 9) {
									ActionSender.instance().selectOption(mkID, 2);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 10) {
									ActionSender.instance().selectOption(mkID, 1);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 11) {
									Game.reset();
									Game.selectDialog(mkID, 0, 0);
									ActionSender.instance().selectOption(mkID, 0);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 12) {
									ActionSender.instance().selectOption(mkID, 1);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 13) {
									ActionSender.instance().selectOption(mkID, 2);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 14) {
									ActionSender.instance().selectOption(mkID, 2);
									BotState.advance();
									return;
								}
								if (player.dialog.step == 15) {
									ActionSender.instance().selectOption(mkID, 1);
									BotState.advance();
									return;
								}
								break;
							}
							case 8: {
								if (player.dialog.step == 0) {
									mapId = 26;
									if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
										runStep(true);
										return;
									}
									BotTask.attackNearest(-1);
									executeTurn(-1, 1);
									return;
								}
								// Every step past 0 takes this path: travel, open menu mkID, then
								// talk through the first option matching the literal. The
								// one-second pause follows the advance.
								zoneIDBotTask = -1;
								mapId = mapID;
								runStep(false);
								Game.reset();
								Game.openMenu(mkID);
								mn = Unit.kinds[mkID];
								for (int j = 0; j < mn.options.length; ++j) {
									if (mn.options[j][0].equals("Nói chuyện")) {
										Game.reset();
										Game.selectDialog(mkID, j, 0);
										BotState.advance();
										sleep(1000L);
										return;
									}
								}
								break;
							}
						}
						}
					}
				}
			}
		}
		// This is checked before the level-10 branch, so a ranked character at level 20 or above
		// never reaches the quest scripts below. It sends its dialog on map 72 and stops the bot.
		if (player.level >= 20 && Player.current().job.rank > 0) {
			mapId = 72;
			if (GameState.currentMap != mapId) {
				runStep(false);
				sleep(500L);
				return;
			}
			Game.reset();
			Game.openMenu(24);
			ActionSender.instance().sendDialog(24, 3, 1);
			sleep(1000L);
			BotState.stop();
			return;
		}
		else if (player.job.rank > 0 && Player.current().level >= 10) { // LvL 10+
			if (player.skillPoints > 0) {
                // Point kind 3 is used for male characters and 0 for the rest. Kind 2 gets the
                // other share.
                int mask = player.isMale() ? 3 : 0;
                // With 100 or more points, 30 go to kind 2 and 70 to the chosen kind, and the
                // local count drops by 100. For example, 130 points leave 30. Then five item codes
                // are used up, an event fires, and menu 5 sends its dialog.
                if (player.skillPoints >= 100) {
                    ActionSender.instance().allocatePoint(2, 30);
                    ActionSender.instance().allocatePoint(mask, 70);
                    final Player player2 = player;
                    player2.skillPoints -= 100;
                    removeItems(887);
					removeItems(186);
					removeItems(1020);
					removeItems(816);
					removeItems(160);
                    sleep(3000L);
                    GameState.triggerEvent(1);
                    sleep(1000L);
					Game.reset();
					Game.openMenu(5);
					ActionSender.instance().sendDialog(5, 1, 0);
                    sleep(1000L);
                    Player.moveMode = 10;
                    Player.paused = false;
                    BotState.advance();
                } 
				else {
                    // Levels 12 to 15 with at most 90 points put all of them into the chosen kind.
                    // Below level 12 nothing is spent here.
                    if (player.level <= 15 && player.level >= 12 && player.skillPoints <= 90) {
                        ActionSender.instance().allocatePoint(mask, player.skillPoints);
                        player.skillPoints = 0;
                    }
					else if (player.level >= 16 && player.skillPoints <= 90) {
                        // From level 16 a fixed 3 and 7 are sent and the count is set to zero,
                        // whatever it was.
                        ActionSender.instance().allocatePoint(2, 3);
                        ActionSender.instance().allocatePoint(mask, 7);
                        player.skillPoints = 0;
                    }
                }
            }
			// Only at level 11 or below, with exactly 10 points and spare points left, is the
			// active skill raised before the points are spent.
			if (Player.current().level <= 11 && player.skillPoints == 10 && player.spare > 0) {
                if (BotTask.activeSkill != null && BotTask.activeSkill.level < BotTask.activeSkill.item.maxLevel) {
                    final Item item = BotTask.activeSkill.item;
                    // count the skill levels that can be raised now with the spare points
                    int sk_limit = 0;
                    // Starting one level above the current one, counting stops at the first level
                    // whose required level is above the player's, or when spare points run out.
                    // For example, a skill at level 1, requirements 5, 9 and 12 at indexes 2 to 4,
                    // player level 10 and spare 5 give 2.
                    int j = BotTask.activeSkill.level + 1;
                    while (j < item.levels.length) {
                        if (item.levels[j].reqLevel > player.level) {
                            break;
                        }
                        if (sk_limit >= player.spare) {
                            break;
                        }
                        ++sk_limit;
                        ++j;
                    }
                    if (sk_limit > 0) {
                        Game.showMessage(new StringBuffer().append("Cộng skill ").append(item.id).append(" ").append(sk_limit).append(" điểm").toString());
                        ActionSender.instance().upgradeSkill(item.type, sk_limit);
                        player.spare -= sk_limit;
                    }
					sleep(1000L);
                    // Whatever the upgrade did, every current point then goes to kind 2.
                    ActionSender.instance().allocatePoint(2, player.skillPoints);
                }
            }
			final byte mapID2 = Game.getTargetMap();
			final byte mkID2 = Game.getNpc();
			final int taskmode2 = player.taskType;
			// Unlike the first block, recovery here does not reset lastTime or sleep.
			if (Player.current().hp <= 0) {
				prepareTask();
				return;
			}
			if (player.dialog == null) {
				// The value -3 from either lookup stops the bot with a message, while other
				// negatives just wait for a later call.
				if (mapID2 == -3 || mkID2 == -3) {
					Game.showMessage("Lỗi nhận NV!");
					BotState.stop();
					return;
				}
				if (mkID2 < 0 || mapID2 < 0) {
					return;
				}
				mapId = mapID2;
				if (GameState.currentMap != mapID2) {
					runStep(false);
				}
				else {
					Game.reset();
					Game.selectDialog(mkID2, 0, 0);
					ActionSender.instance().selectOption(mkID2, 0);
					BotState.advance();
					zoneIDBotTask = -1;
				}
			}
			else {
				// Reaching the last step hands the task in, as in the first block. The return
				// keeps the switch from running.
				if (player.dialog.step >= player.dialog.steps.length - 1) {
					mapId = mapID2;
					if (GameState.currentMap != mapID2) {
						runStep(false);
					}
					else {
						Game.reset();
						Game.selectDialog(mkID2, 0, 0);
						ActionSender.instance().selectOption(mkID2, 0);
						BotState.advance();
						zoneIDBotTask = -1;
					}
					return;
				}
				switch (taskmode2) {
					// This task fights on map 28 at every step, with no per-step branch.
					case 9: {
						mapId = 28;
						if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
							runStep(true);
							return;
						}
						BotTask.attackNearest(-1);
						executeTurn(-1, 1);
						return;
					}
					case 10: {
						if (player.dialog.step == 0) {
							mapId = 28;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(-1);
							executeTurn(5, 1);
							return;
						}
						if (player.dialog.step == 1) {
							mapId = 4;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(-1);
							executeTurn(6, 1);
							return;
						}
						if (player.dialog.step == 2) {
							mapId = 46;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(-1);
							executeTurn(7, 1);
							return;
						}
						break;
					}
					case 11: {
						if (player.dialog.step == 0) {
							mapId = 28;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(-1);
							executeTurn(-1, 1);
							return;
						}
						if (player.dialog.step == 1) {
							// Sends each listed player's id, then calls moveToMap with the current
							// zone plus one.
							final int n = Game.players.size();
							for (int j = 0; j < n; ++j) {
								final Player p2 = (Player) Game.players.elementAt(j);
								ActionSender.instance().sendPlayer(p2.id);
							}
							moveToMap(GameState.currentZone + 1);
							return;
						}
						break;
					}
					case 12: {
						if (player.dialog.step == 0) {
							mapId = 3;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(-1);
							executeTurn(-1, 1);
							return;
						}
						Item2 item = null;
						int reqSkill = 0;
						int targetId = -1;
						// Indexed by job.rank, so the rank must be 0 to 6.
						final int[] fID = { 194, 94, 114, 99, 109, 105, 119 };
						// Steps 1 to 3 each check one equip slot. If the piece is worn, reqSkill
						// becomes 1. If not, the piece is looked up in the bag by its target id
						// and reqSkill stays 0.
						if (player.dialog.step == 1) {
							reqSkill = 1;
							targetId = fID[player.job.rank];
							item = player.equips[1];
							if (item == null) {
								reqSkill = 0;
								item = player.findItem(targetId);
							}
						}
						else if (player.dialog.step == 2) {
							reqSkill = 1;
							targetId = 174;
							item = player.equips[9];
							if (item == null) {
								reqSkill = 0;
								item = player.findItem(174);
							}
						}
						else if (player.dialog.step == 3) {
							reqSkill = 1;
							targetId = (player.gender == 1) ? 124 : 125;
							item = player.equips[8];
							if (item == null) {
								reqSkill = 0;
								item = player.findItem(targetId);
							}
						}
						// With no piece found, the character hunts on map 46, passing the target
						// id to attackNearest.
						if (item == null) {
							mapId = 46;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(targetId);
							executeTurn(-1, 1);
							return;
						}
						int width = 0;
						int height = 0;
						// The width is halved here and doubled in the next check, so an odd width
						// loses one. For example, 51 becomes 25, and then 50 is compared with the
						// HP limit.
						if (item.isA()) {
							width = Game.widthsA[item.kind] / 2;
							height = Game.heightsA[item.kind];
						}
						else if (item.isB()) {
							width = Game.widthsB[item.kind] / 2;
							height = Game.heightsB[item.kind];
						}
						else if (item.isC()) {
							width = Game.widthsC[item.kind] / 2;
							height = Game.heightsC[item.kind];
						}
						// If the doubled width is above the HP limit, or the doubled height is
						// above energy, the character farms on map 46 instead of crafting.
						if (width << 1 > player.getHpLimit() || height << 1 > player.energy) {
							mapId = 46;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(1);
							executeTurn(-1, 1);
							return;
						}
						if (GameState.currentMap != 22) {
							mapId = 22;
							runStep(false);
							return;
						}
						// A worn piece is sent through useItem and the call ends. Crafting only
						// runs in a later call, once the piece is found in the bag.
						if (reqSkill != 0) {
							ActionSender.instance().useItem((short)item.item.id);
							sleep(1000L);
							return;
						}
						final int oldKind = item.kind;
						Game.reset();
						Game.selectDialog(6, 0, 0);
						Game.activeItem = item;
						int k = 0;
						// Makes up to two attempts and stops as soon as the item's kind changes.
						while (k < 2 && item.kind == oldKind) {
							Game.tempItems = new Item2[18];
							int num = 0;
							// Takes bag items with id 26 and type 3 or less, removing them from
							// the local bag, until their stack sizes add up to the width. For
							// example, a width of 25 with stacks worth 10 takes three.
							for (int total = 0, m = 0; m < player.bag.length && total < width; ++m) {
								final Item2 ngimg = player.bag[m];
								if (ngimg != null && ngimg.item.id == 26 && ngimg.item.type <= 3) {
									player.bag[m] = null;
									Game.tempItems[num++] = ngimg;
									total += Game.stackSizes[ngimg.item.type];
								}
							}
							// resend until the server has taken the materials
							do {
								sleep(2000L);
								ActionSender.instance().sendCraft(item, Game.tempItems, false);
								BotState.tick();
							} while (Game.tempItems[0] != null);
							++k;
						}
						Game.activeItem = null;
						ActionSender.instance().useSlot(item.slot);
						// Only a kind that went up moves the task on. Otherwise the next call
						// tries again.
						if (item.kind > oldKind) {
							BotState.advance();
							return;
						}
						return;
					}
					case 13: {
						Item2 item = player.equips[1];
						// A worn slot-1 item below kind 2 is upgraded with the same size checks
						// and crafting loop as task 12. Otherwise the dialog steps below run.
						if (item != null && item.kind < 2) {
							final int width2 = Game.widthsA[item.kind] / 2;
							final int height2 = Game.heightsA[item.kind];
							if (width2 << 1 <= player.getHpLimit() && height2 << 1 <= player.energy) {
								if (GameState.currentMap != 22) {
									mapId = 22;
									runStep(false);
									return;
								}
								ActionSender.instance().useItem((short)item.item.id);
								sleep(1000L);
								final int[] fID2 = { 194, 94, 114, 99, 109, 105, 119 };
								item = player.findItem(fID2[player.job.rank]);
								if (item == null) {
									return;
								}
								final int oldKind2 = item.kind;
								Game.reset();
								Game.selectDialog(6, 0, 0);
								Game.activeItem = item;
								int k2 = 0;
								while (k2 < 2 && item.kind == oldKind2) {
									Game.tempItems = new Item2[18];
									int num2 = 0;
									for (int total2 = 0, m = 0; m < player.bag.length && total2 < width2; ++m) {
										final Item2 ngimg2 = player.bag[m];
										if (ngimg2 != null && ngimg2.item.id == 26 && ngimg2.item.type <= 3) {
											player.bag[m] = null;
											Game.tempItems[num2++] = ngimg2;
											total2 += Game.stackSizes[ngimg2.item.type];
										}
									}
									do {
										sleep(2000L);
										ActionSender.instance().sendCraft(item, Game.tempItems, false);
										BotState.tick();
									} while (Game.tempItems[0] != null);
									++k2;
								}
								Game.activeItem = null;
								ActionSender.instance().useSlot(item.slot);
								return;
							}
							mapId = 46;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(1);
							executeTurn(-1, 1);
							return;
						}
						else {
							if (player.dialog.step == 0) {
								mapId = 46;
								if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
									runStep(true);
									return;
								}
								BotTask.attackNearest(-1);
								executeTurn(-1, 1);
								return;
							}
							// Step 2 selects map 0 and step 1 selects 56. Any other step selects
							// 73.
							final int mapMaiHoa = (player.dialog.step == 2) ? 0 : ((player.dialog.step == 1) ? 56 : 73);
							if (GameState.currentMap != mapMaiHoa) {
								if (GameState.currentMap != mapID2) {
									mapId = mapID2;
									runStep(false);
									return;
								}
								// Below stage 10 with enough energy, the remaining stages are
								// bought first. For example, stage 7 needs 900 energy and sends 3.
								if (Game.stage < 10 && player.energy >= 300 * (10 - Game.stage)) {
									Game.reset();
									Game.selectDialog(3, 0, 0);
									ActionSender.instance().sendAction(7, 1, 10 - Game.stage);
									return;
								}
								Game.reset();
								Game.selectDialog(mkID2, 0, 0);
								ActionSender.instance().selectOption(mkID2, 0);
								Helper.refresh();
								return;
							}
							else {
								// Restores are used below half HP or mana, but only while alive.
								if (player.hp < player.maxHp / 2 && player.hp > 0) {
									player.useRestore(16);
								}
								if (player.mana < player.maxMana / 2 && player.hp > 0) {
									player.useRestore(17);
								}
								if (Game.players.size() <= 0) {
									return;
								}
								final Player targetPlayer = (Player)Game.players.elementAt(0);
								if (targetPlayer == null) {
									return;
								}
								final Range range = BotTask.activeSkill;
								if (range == null) {
									return;
								}
								// move closer when the target is out of the skill's range
								if (Player.abs(player.x - targetPlayer.x) > range.width() || Player.abs(player.y - targetPlayer.y) > range.height()) {
									player.moveTo((targetPlayer.x < GameState.mapWidth) ? targetPlayer.x : (GameState.mapWidth - 50), targetPlayer.y);
								}
								BotTask.pickups.removeAllElements();
								BotTask.pickupPlayers.removeAllElements();
								BotTask.pickupPlayers.addElement(targetPlayer);
								ActionSender.instance().sendPickup(BotTask.pickups, BotTask.pickupPlayers, 1);
								// Once the skill interval has passed, the skill is marked ready
								// and the character moves to the x for that item type. Every path
								// in this task returns, so control never reaches task 14.
								if (System.currentTimeMillis() - range.lastUse >= range.interval) {
									range.lastUse = System.currentTimeMillis();
									range.ready = true;
									player.moveTo(Game.zoneXs[range.item.type], 0);
								}
								return;
							}
						}
					}
					case 14: {
						Item2 item;
						// Index 0 is -1, so rank 0 has no skill book. From level 15 the book
						// matching the rank is used before the step runs.
						if (player.level >= 15 && (item = player.findItem(new int[] { -1, 41, 50, 59, 68, 77, 86 }[player.job.rank])) != null) {
							Game.showMessage("Học sách kĩ năng");
							ActionSender.instance().useSlot(item.slot);
							sleep(1000L);
						}
						if (player.dialog.step == 0) {
							mapId = 7;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(-1);
							executeTurn(-1, 1);
							return;
						}
						if (player.dialog.step == 1) {
							mapId = 7;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							BotTask.attackNearest(-1);
							executeTurn(-1, 1);
							return;
						}
						if (player.dialog.step == 2) {
							mapId = 7;
							if (mapId != GameState.currentMap || zoneIDBotTask != GameState.currentZone) {
								runStep(true);
								return;
							}
							// This step runs the turn before choosing the target, the reverse of
							// the order in the other fight steps.
							executeTurn(15, 1);
							BotTask.attackNearest(213);
							return;
						}
						break;
					}
				}
			}
			return;
		}
		return;
	}
	public final String toString() {
		// Label shown for this bot task.
		return "Auto 1-20";
	}
    /**
     * Clears the zone-change throttle so the next change is not delayed.
     */
    public static void _cinitclone(){
        lastTime = 0;
    }

    /**
     * Registers with NHQuyet using 36, then clears the throttle.
     */
    public static void cinitclone() {
        NHQuyet.regClass(36);
        _cinitclone();
    }
	
	public static void _clears() {lastTime = 0;}
    public static void clears() {lastTime = 0;}
	static {
		// Class loading registers with Static using 44 and then runs cinitclone, so the class
		// registers twice and starts with a cleared throttle.
		Static.regClass(44);
		cinitclone();
	}
}
