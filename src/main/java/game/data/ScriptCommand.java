/*
 * Holds one scripted command loaded from a tab-separated line, plus save-time state (sent, ready,
 * count) that writeState and readState store as int, boolean, boolean, int. execute switches on
 * type to add amount to a character stat, a fixture tally or a clothes bonus or growth value
 * picked by assigneeIds[0], or to change a game-wide setting, all through the shared game object.
 * Most cases then run a one-time event guarded by a slot in game.playRecord.values, and every call
 * ends by running nextEvent when it is not negative. sendOnce starts stage 48 at most once per
 * reset, and addWaiting raises count and posts an "obtained" message.
 */
package game.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.android.util.LocaleUtil;

public final class ScriptCommand
				extends GameObject
{
	/**
	 * initialize sets sent and ready to true and index2 and count to 0; every other field keeps
	 * its Java default, so nextEvent is 0 and execute on such an object would also run event 0.
	 */
	public ScriptCommand()
	{
		initialize();
	}
	
	/**
	 * Needs at least nine tab-separated fields, in the order index, name, type, text, amount,
	 * nextEvent, index2, level, sent flag; a missing field makes the array access throw, and a
	 * non-numeric one throws NumberFormatException.
	 */
	public ScriptCommand(String line)
	{
		// Load line data
		initialize();

		String[] fields = StringUtil.split(line, "\t", true);

		index = Integer.parseInt(fields[0]);
		name = fields[1];
		type = Integer.parseInt(fields[2]);
		text = fields[3];
		amount = Integer.parseInt(fields[4]);
		nextEvent = Integer.parseInt(fields[5]);
		index2 = Integer.parseInt(fields[6]);
		level = Integer.parseInt(fields[7]);
		// Only the exact value 1 counts as sent; 0, 2 or -1 all give false.
		sent = (Integer.parseInt(fields[8]) == 1);
		// Keeps the loaded value so reset can restore it after sendOnce has switched sent to true.
		initialSent = sent;
	}
	
	/**
	 * Shared by both constructors; reset restores the same ready and count values, but it takes
	 * sent from initialSent instead of forcing it to true.
	 */
	private void initialize() {
		this.sent = true;
		this.ready = true;
		this.index2 = 0;
		this.count = 0;
	}
	
	// Executes the command with assignee 0
	public final void executeFirst() {
		this.executeOne(0);
	}
	
	// Executes the command for a single assignee
	public final void executeOne(int assigneeId) {
		// execute takes an array; the one-element array supplies assigneeIds[0].
		this.execute(new int[] { assigneeId });
	}
	
	// Decreases the count, not below 0
	public final void decrementCount() {
		// Example: count 3 becomes 2, while count 0 becomes -1 and is clamped back to 0.
		--this.count;
		if (this.count < 0) {
			this.count = 0;
		}
	}
	
	// Marks the command as sent and posts event 48 the first time
	public final void sendOnce() {
		// The guard makes repeat calls do nothing, so stage 48 starts only once until reset or
		// readState sets sent back to false.
		if (!this.sent) {
			this.sent = true;

			// This command's index is passed as the only value in the int array.
			game.startStage(48, null, new int[] { this.index });
		}
	}
	
	// Restores the initial state
	public final void reset() {
		// index2 and the fields from the data line are left as they are; only the three save-time
		// values change.
		this.sent = this.initialSent;
		this.ready = true;
		this.count = 0;
	}
	
	/**
	 * Must read in exactly the order writeState writes; the stored index also overwrites this
	 * object's own index.
	 */
	public final void readState(InputStream inputstream) {
		this.index = StreamUtil.readInt(inputstream);
		this.sent = StreamUtil.readBoolean(inputstream);
		this.ready = StreamUtil.readBoolean(inputstream);
		this.count = StreamUtil.readInt(inputstream);
	}

	// Write script state
	public final void writeState(OutputStream outputstream) throws IOException {
		// Only these four values are written; name, type, amount and the other loaded fields come
		// from the data line again on the next start.
		StreamUtil.writeInt(outputstream, this.index);
		StreamUtil.writeBoolean(outputstream, this.sent);
		StreamUtil.writeBoolean(outputstream, this.ready);
		StreamUtil.writeInt(outputstream, this.count);
	}
	
	// Adds to the count and posts an "obtained" message unless it is already shown
	public final void addWaiting(int extraWait) {
		// count is raised before the message check, so it grows even when no new message is
		// posted.
		this.count += extraWait;
		// The translated pattern's <0> placeholder takes name, and the check below compares the
		// fully formatted text, so two commands with the same name produce the same string.
		String text = StringUtil.format(LocaleUtil
						.translate("<co=000080><0></co> を入手!"),
						this.name);

		if (!game.hasMessage(text)) {
			game.addMessage(text, this.index);
		}
	}

	// Applies the effect of the command type; each one-time flag runs its event the first time
	public final void execute(int[] assigneeIds) {
		// A type with no case changes nothing but still reaches the nextEvent step after the
		// switch.
		switch (type) {
		case 0:
			// Slots 83 to 124 of playRecord.values pair with events 110 to 151, so event = slot +
			// 27; for example slot 90 goes with event 117. The slot is set to 1 only after
			// runEvent returns.
			if (game.playRecord.values[83] == 0) {
				game.runEvent(110);
				game.playRecord.values[83] = 1;
			}
			break;

		case 1:
			if (game.playRecord.values[84] == 0) {
				game.runEvent(111);
				game.playRecord.values[84] = 1;
			}
			break;

		// Member stat increases, capped at 999
		case 2:
			// Only the upper end is clamped: extraEndurance 995 plus amount 10 gives 1005, which
			// becomes 999, while a negative amount can take the value below 0.
			game.characters[assigneeIds[0]].extraEndurance += amount;
			if (game.characters[assigneeIds[0]].extraEndurance > 999) {
				game.characters[assigneeIds[0]].extraEndurance = 999;
			}

			if (game.playRecord.values[85] == 0) {
				game.runEvent(112);
				game.playRecord.values[85] = 1;
			}
			break;

		case 3:
			game.characters[assigneeIds[0]].extraStrength += amount;
			if (game.characters[assigneeIds[0]].extraStrength > 999) {
				game.characters[assigneeIds[0]].extraStrength = 999;
			}

			if (game.playRecord.values[86] == 0) {
				game.runEvent(113);
				game.playRecord.values[86] = 1;
			}
			break;

		case 4:
			game.characters[assigneeIds[0]].extraAgility += amount;
			if (game.characters[assigneeIds[0]].extraAgility > 999) {
				game.characters[assigneeIds[0]].extraAgility = 999;
			}

			if (game.playRecord.values[87] == 0) {
				game.runEvent(114);
				game.playRecord.values[87] = 1;
			}
			break;

		case 5:
			game.characters[assigneeIds[0]].extraStamina += amount;
			if (game.characters[assigneeIds[0]].extraStamina > 999) {
				game.characters[assigneeIds[0]].extraStamina = 999;
			}

			if (game.playRecord.values[88] == 0) {
				game.runEvent(115);
				game.playRecord.values[88] = 1;
			}
			break;

		case 6:
			// No cap is applied in this method; amount goes straight to addVigor.
			game.characters[assigneeIds[0]].addVigor(amount);

			if (game.playRecord.values[89] == 0) {
				game.runEvent(116);
				game.playRecord.values[89] = 1;
			}
			break;

		case 7:
			// The second id picks the talent from game.talents, so this type needs an assignee
			// array with at least two entries.
			game.characters[assigneeIds[0]].addSkill(game.talents[assigneeIds[1]]);
			// Runs after addSkill, so the refresh sees the new skill.
			game.refreshMembers();

			if (game.playRecord.values[90] == 0) {
				game.runEvent(117);
				game.playRecord.values[90] = 1;
			}
			break;

		case 8:
			// Experience goes to game as a whole; assigneeIds is not read.
			game.addExperience(amount);
			if (game.playRecord.values[91] == 0) {
				game.runEvent(118);
				game.playRecord.values[91] = 1;
			}
			break;

		// Record tallies; tallyB is capped at 1000000000, the others at 999
		case 9:
			// No playRecord slot or one-time event for this type, unlike the cases that follow.
			game.fixtures[assigneeIds[0]].tallyB += amount;
			if (game.fixtures[assigneeIds[0]].tallyB > 1000000000) {
				game.fixtures[assigneeIds[0]].tallyB = 1000000000;
			}
			break;

		case 10:
			game.fixtures[assigneeIds[0]].tallyC += amount;
			if (game.fixtures[assigneeIds[0]].tallyC > 999) {
				game.fixtures[assigneeIds[0]].tallyC = 999;
			}

			if (game.playRecord.values[92] == 0) {
				game.runEvent(119);
				game.playRecord.values[92] = 1;
			}
			break;

		case 11:
			game.fixtures[assigneeIds[0]].tallyD += amount;
			if (game.fixtures[assigneeIds[0]].tallyD > 999) {
				game.fixtures[assigneeIds[0]].tallyD = 999;
			}

			if (game.playRecord.values[93] == 0) {
				game.runEvent(120);
				game.playRecord.values[93] = 1;
			}
			break;

		case 12:
			game.fixtures[assigneeIds[0]].tallyE += amount;
			if (game.fixtures[assigneeIds[0]].tallyE > 999) {
				game.fixtures[assigneeIds[0]].tallyE = 999;
			}

			if (game.playRecord.values[94] == 0) {
				game.runEvent(121);
				game.playRecord.values[94] = 1;
			}
			break;

		case 13:
			game.fixtures[assigneeIds[0]].tallyF += amount;
			if (game.fixtures[assigneeIds[0]].tallyF > 999) {
				game.fixtures[assigneeIds[0]].tallyF = 999;
			}

			if (game.playRecord.values[95] == 0) {
				game.runEvent(122);
				game.playRecord.values[95] = 1;
			}
			break;

		case 14:
			game.fixtures[assigneeIds[0]].tallyG += amount;
			if (game.fixtures[assigneeIds[0]].tallyG > 999) {
				game.fixtures[assigneeIds[0]].tallyG = 999;
			}

			if (game.playRecord.values[96] == 0) {
				game.runEvent(123);
				game.playRecord.values[96] = 1;
			}
			break;

		case 15:
			game.fixtures[assigneeIds[0]].tallyH += amount;
			if (game.fixtures[assigneeIds[0]].tallyH > 999) {
				game.fixtures[assigneeIds[0]].tallyH = 999;
			}

			if (game.playRecord.values[97] == 0) {
				game.runEvent(124);
				game.playRecord.values[97] = 1;
			}
			break;

		case 16:
			// Cases 16 to 23 use tallies[0] to tallies[7], so each fixture's tallies array needs
			// at least eight entries.
			game.fixtures[assigneeIds[0]].tallies[0] += amount;
			if (game.fixtures[assigneeIds[0]].tallies[0] > 999) {
				game.fixtures[assigneeIds[0]].tallies[0] = 999;
			}

			if (game.playRecord.values[98] == 0) {
				game.runEvent(125);
				game.playRecord.values[98] = 1;
			}
			break;

		case 17:
			game.fixtures[assigneeIds[0]].tallies[1] += amount;
			if (game.fixtures[assigneeIds[0]].tallies[1] > 999) {
				game.fixtures[assigneeIds[0]].tallies[1] = 999;
			}

			if (game.playRecord.values[99] == 0) {
				game.runEvent(126);
				game.playRecord.values[99] = 1;
			}
			break;

		case 18:
			game.fixtures[assigneeIds[0]].tallies[2] += amount;
			if (game.fixtures[assigneeIds[0]].tallies[2] > 999) {
				game.fixtures[assigneeIds[0]].tallies[2] = 999;
			}

			if (game.playRecord.values[100] == 0) {
				game.runEvent(127);
				game.playRecord.values[100] = 1;
			}
			break;

		case 19:
			game.fixtures[assigneeIds[0]].tallies[3] += amount;
			if (game.fixtures[assigneeIds[0]].tallies[3] > 999) {
				game.fixtures[assigneeIds[0]].tallies[3] = 999;
			}

			if (game.playRecord.values[101] == 0) {
				game.runEvent(128);
				game.playRecord.values[101] = 1;
			}
			break;

		case 20:
			game.fixtures[assigneeIds[0]].tallies[4] += amount;
			if (game.fixtures[assigneeIds[0]].tallies[4] > 999) {
				game.fixtures[assigneeIds[0]].tallies[4] = 999;
			}

			if (game.playRecord.values[102] == 0) {
				game.runEvent(129);
				game.playRecord.values[102] = 1;
			}
			break;

		case 21:
			game.fixtures[assigneeIds[0]].tallies[5] += amount;
			if (game.fixtures[assigneeIds[0]].tallies[5] > 999) {
				game.fixtures[assigneeIds[0]].tallies[5] = 999;
			}

			if (game.playRecord.values[103] == 0) {
				game.runEvent(130);
				game.playRecord.values[103] = 1;
			}
			break;

		case 22:
			game.fixtures[assigneeIds[0]].tallies[6] += amount;
			if (game.fixtures[assigneeIds[0]].tallies[6] > 999) {
				game.fixtures[assigneeIds[0]].tallies[6] = 999;
			}

			if (game.playRecord.values[104] == 0) {
				game.runEvent(131);
				game.playRecord.values[104] = 1;
			}
			break;

		case 23:
			game.fixtures[assigneeIds[0]].tallies[7] += amount;
			if (game.fixtures[assigneeIds[0]].tallies[7] > 999) {
				game.fixtures[assigneeIds[0]].tallies[7] = 999;
			}

			if (game.playRecord.values[105] == 0) {
				game.runEvent(132);
				game.playRecord.values[105] = 1;
			}
			break;

		// Sets cleanliness to 100%
		case 24:
			// amount and assigneeIds are not read; updateStatus comes after setCleanliness, so it
			// sees the value 100.
			game.showMessage("清潔度が100%になりました");
			game.setCleanliness(100);
			game.updateStatus();

			if (game.playRecord.values[106] == 0) {
				game.runEvent(133);
				game.playRecord.values[106] = 1;
			}
			break;

		// Order bonuses; bonusD is capped at 1000000000, the others at 999
		case 25:
			// Like tallyB, bonusD has no playRecord slot or one-time event.
			game.clothes[assigneeIds[0]].bonusD += amount;
			if (game.clothes[assigneeIds[0]].bonusD > 1000000000) {
				game.clothes[assigneeIds[0]].bonusD = 1000000000;
			}
			break;

		case 26:
			game.clothes[assigneeIds[0]].bonusE += amount;
			if (game.clothes[assigneeIds[0]].bonusE > 999) {
				game.clothes[assigneeIds[0]].bonusE = 999;
			}

			if (game.playRecord.values[107] == 0) {
				game.runEvent(134);
				game.playRecord.values[107] = 1;
			}
			break;

		case 27:
			game.clothes[assigneeIds[0]].bonusF += amount;
			if (game.clothes[assigneeIds[0]].bonusF > 999) {
				game.clothes[assigneeIds[0]].bonusF = 999;
			}

			if (game.playRecord.values[108] == 0) {
				game.runEvent(135);
				game.playRecord.values[108] = 1;
			}
			break;

		case 28:
			game.clothes[assigneeIds[0]].bonusG += amount;
			if (game.clothes[assigneeIds[0]].bonusG > 999) {
				game.clothes[assigneeIds[0]].bonusG = 999;
			}

			if (game.playRecord.values[109] == 0) {
				game.runEvent(136);
				game.playRecord.values[109] = 1;
			}
			break;

		case 29:
			game.clothes[assigneeIds[0]].bonusH += amount;
			if (game.clothes[assigneeIds[0]].bonusH > 999) {
				game.clothes[assigneeIds[0]].bonusH = 999;
			}

			if (game.playRecord.values[110] == 0) {
				game.runEvent(137);
				game.playRecord.values[110] = 1;
			}
			break;

		case 30:
			game.clothes[assigneeIds[0]].bonusI += amount;
			if (game.clothes[assigneeIds[0]].bonusI > 999) {
				game.clothes[assigneeIds[0]].bonusI = 999;
			}

			if (game.playRecord.values[111] == 0) {
				game.runEvent(138);
				game.playRecord.values[111] = 1;
			}
			break;

		case 31:
			game.clothes[assigneeIds[0]].bonusJ += amount;
			if (game.clothes[assigneeIds[0]].bonusJ > 999) {
				game.clothes[assigneeIds[0]].bonusJ = 999;
			}

			if (game.playRecord.values[112] == 0) {
				game.runEvent(139);
				game.playRecord.values[112] = 1;
			}
			break;

		// Order growth values, capped at 999
		case 32:
			// Cases 32 to 39 use growth[0] to growth[7], so each clothes entry needs at least
			// eight growth values.
			game.clothes[assigneeIds[0]].growth[0] += amount;
			if (game.clothes[assigneeIds[0]].growth[0] > 999) {
				game.clothes[assigneeIds[0]].growth[0] = 999;
			}

			if (game.playRecord.values[113] == 0) {
				game.runEvent(140);
				game.playRecord.values[113] = 1;
			}
			break;

		case 33:
			game.clothes[assigneeIds[0]].growth[1] += amount;
			if (game.clothes[assigneeIds[0]].growth[1] > 999) {
				game.clothes[assigneeIds[0]].growth[1] = 999;
			}

			if (game.playRecord.values[114] == 0) {
				game.runEvent(141);
				game.playRecord.values[114] = 1;
			}
			break;

		case 34:
			game.clothes[assigneeIds[0]].growth[2] += amount;
			if (game.clothes[assigneeIds[0]].growth[2] > 999) {
				game.clothes[assigneeIds[0]].growth[2] = 999;
			}

			if (game.playRecord.values[115] == 0) {
				game.runEvent(142);
				game.playRecord.values[115] = 1;
			}
			break;

		case 35:
			game.clothes[assigneeIds[0]].growth[3] += amount;
			if (game.clothes[assigneeIds[0]].growth[3] > 999) {
				game.clothes[assigneeIds[0]].growth[3] = 999;
			}

			if (game.playRecord.values[116] == 0) {
				game.runEvent(143);
				game.playRecord.values[116] = 1;
			}
			break;

		case 36:
			game.clothes[assigneeIds[0]].growth[4] += amount;
			if (game.clothes[assigneeIds[0]].growth[4] > 999) {
				game.clothes[assigneeIds[0]].growth[4] = 999;
			}

			if (game.playRecord.values[117] == 0) {
				game.runEvent(144);
				game.playRecord.values[117] = 1;
			}
			break;

		case 37:
			game.clothes[assigneeIds[0]].growth[5] += amount;
			if (game.clothes[assigneeIds[0]].growth[5] > 999) {
				game.clothes[assigneeIds[0]].growth[5] = 999;
			}

			if (game.playRecord.values[118] == 0) {
				game.runEvent(145);
				game.playRecord.values[118] = 1;
			}
			break;

		case 38:
			game.clothes[assigneeIds[0]].growth[6] += amount;
			if (game.clothes[assigneeIds[0]].growth[6] > 999) {
				game.clothes[assigneeIds[0]].growth[6] = 999;
			}

			if (game.playRecord.values[119] == 0) {
				game.runEvent(146);
				game.playRecord.values[119] = 1;
			}
			break;

		case 39:
			game.clothes[assigneeIds[0]].growth[7] += amount;
			if (game.clothes[assigneeIds[0]].growth[7] > 999) {
				game.clothes[assigneeIds[0]].growth[7] = 999;
			}

			if (game.playRecord.values[120] == 0) {
				game.runEvent(147);
				game.playRecord.values[120] = 1;
			}
			break;

		// Selects the next option, wrapping around
		case 40:
			// Example with weatherPlan length 4: values[5] = 2 gives (2+1+4) % 4 = 3, and
			// values[5] = 3 gives 8 % 4 = 0, the first option. Adding the length keeps the sum
			// non-negative when values[5] is -1, because Java's % keeps the sign of the dividend;
			// a zero-length plan makes % throw ArithmeticException.
			int eventIndex = (game.playRecord.values[5] + 1 + game.weatherPlan.length) % game.weatherPlan.length;

			game.selectPrimaryOption(eventIndex);

			if (game.playRecord.values[121] == 0) {
				game.runEvent(148);
				game.playRecord.values[121] = 1;
			}
			break;

		// Selects the next option, wrapping around
		case 41:
			// This also reads progress.values[5] but wraps by the length of economyPlan.
			int index = (game.playRecord.values[5] + 1 + game.economyPlan.length) % game.economyPlan.length;

			// Example: values[5] = 4 with economyPlan length 3 gives (4+1+3) % 3 = 2.
			game.selectSecondaryOption(index);

			if (game.playRecord.values[122] == 0) {
				game.runEvent(149);
				game.playRecord.values[122] = 1;
			}
			break;

		case 42:
			// amount is passed through unchanged, and assigneeIds is not read, here and in case
			// 43.
			game.applyBoost(amount);

			if (game.playRecord.values[123] == 0) {
				game.runEvent(150);
				game.playRecord.values[123] = 1;
			}
			break;

		case 43:
			game.applyBonus(amount);

			if (game.playRecord.values[124] == 0) {
				game.runEvent(151);
				game.playRecord.values[124] = 1;
			}
			break;
		}

		// Trigger follow-up event, if applicable
		if (nextEvent >= 0) {
			// Runs after the switch's own one-time event. A nextEvent of 0 still counts as set;
			// only a negative value skips this step.
			game.runEvent(nextEvent);
		}
	}
	
	/**
	 * Inserted into addWaiting's message in place of <0>.
	 */
	public String name;

	// Group of each command type
	public static final int categories[] = new int[] { 0, 0, 1, 1, 1, 1, 1, 1, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 0, 0 };

	/**
	 * Picks the case in execute. The categories table groups the types as 1 for 2 to 7
	 * (characters), 2 for 9 to 23 (fixtures), 3 for 25 to 39 (clothes) and 0 for the rest; its 45
	 * entries cover types 0 to 44.
	 */
	public int type;

	public String text;

	/**
	 * Added by most cases; cases 0, 1, 7, 24, 40 and 41 do not read it.
	 */
	public int amount;

	// Event run after the command, if not negative
	public int nextEvent;

	/**
	 * Field 6 of the data line; initialize sets it to 0 before parsing.
	 */
	public int index2;

	public int level;

	/**
	 * While false, sendOnce will still start stage 48; this value is saved and restored with the
	 * state.
	 */
	public boolean sent;

	/**
	 * Not saved; it comes from the data line each time and is read only by reset.
	 */
	public boolean initialSent;
	
	/**
	 * Set to true by initialize and reset and carried through save and load; no method here sets
	 * it to false.
	 */
	public boolean ready;
	
	/**
	 * Saved with the state. decrementCount keeps it at 0 or above, while addWaiting adds extraWait
	 * without any bound.
	 */
	public int count;
}
