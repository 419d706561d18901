package app.shop;

import app.data.GameState;
import game.data.Character;
import game.data.Detail;
import game.data.EventScript;
import game.data.MapEventRef;
import game.data.Message;
import game.data.PrizeRecord;
import game.data.Profile;
import game.data.TaskNode;
import game.data.Unit;
import game.data.UnitData;
import game.unit.Cell;
import game.unit.Staff;
import java.util.Vector;

import ralrarex.android.form.Form;
import ralrarex.android.ui.Screen;

public final class ShopScreen extends BasePage {

	public static int drawStep = 0;
	private static final float[] scaleFactors = {0.00001f, 0.0001f, 1.0f, 0.1f, 1.0f, 1000.0f, 50.0f, 1.0f, 10.0f, 20.0f, 20.0f, 100.0f, 100.0f, 1.0f};

	public boolean dirty;
	private GameSettings detailPanel;
	private String[] labels;			        // 名前欄
	private Vector entries;
	private Vector staffList;
	private Vector messageList;
	private Vector buyList;
	private Vector[] buckets;
	private Vector filtered;
	private int bonusSpeed = 0;
	private int bonusExtra = 0;
	private int bonusAmount = 0;
	public int quantity;
	public int rank;
	private GameState game;
	private Screen input;
	private int pageIndex; //ページ
	private ShopScreen subForm; //サブフォーム
	private int pageCount;
	private int scrollOffset;			//リスト用スクロール値
	private int baseValue;
	private int animTick;
	public Message currentMessage;
	public Profile profile;
	public Vector eventList;
	public EventScript selectedEntry;
	public UnitData shop;
	public Unit[] slots;
	public PrizeRecord map;
	public TaskNode focusUnit;
	public Unit selectedItem;
	public int level;
	public Staff selectedStaff;
	public Character player;
	public Detail detail;
	public Cell cell;
	public int[][] grid;
	public int[] costTable;
	public int selectedRow = -1;
	public int anchorX = -1;
	public int activeSlot;
	public int mode;
	public int cursor;      // カーソル位置

	/**
	 * Per-frame input handler for every mode this screen can take; the branch is chosen by mode.
	 * Returning true keeps the screen active for this frame. Modes not handled with an early
	 * return fall through to the shared close check at the end.
	 */
	private boolean handleInput2() {

		GameSettings page = GameSettings.getInstance();
		if (mode == 42) {

			// Taking the remainder by Integer.MAX_VALUE keeps the tick counter from going negative
			// when it passes the int limit.
			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// A non-null subForm means a child screen was opened on an earlier frame and has now
			// returned. Its result is read once and the reference is then dropped.
			if (subForm != null) {
				animTick = 0;
				int selected = subForm.activeSlot;
				int setMode = subForm.mode;

				subForm = null;
				// Integer.MAX_VALUE from the child is treated as "no result" and skips all result
				// handling.
				if (selected != Integer.MAX_VALUE) {
					if (setMode == 43) {
						// 持ち主選択からの選択結果を取得
						slots[cursor] = game.armies[selected];
					}// end if
					UnitData ud = shop;
					Unit[] dat = slots;
					// hitDead becomes 1 if any filled slot has a kind listed in the shop's minMax
					// and the shop's hitRate is not -1. This turns a success into result 2 instead
					// of 1.
					int hitDead  = 0;
					for (int i = 0; i < dat.length; i++) {
						Unit u = dat[i];
						if (u != null) {
							for (int j = 0; j < ud.minMax.length; j++) {
								if (u.kind == ud.minMax[j]) {
									if ( ud.hitRate != -1 ) hitDead = 1;
									break;
								}// end if
							}// end for
						}// end if
					}// end for

					// 作成確率の算出
					int sp = level;
					if (selected != Integer.MAX_VALUE) {
						updateOffsets(player);
						level = computeScore(player);
						sp = level + calcStatAt(quantity);
					}// end if

					// Only a confirmed result (0) from a child that is not the owner picker starts
					// training. An owner-picker result only refreshes the slots and the chance.
					if (setMode != 43 && selected == 0) {

						// randomInt(100) is compared against sp, so sp acts as a percent. For
						// example, sp 70 succeeds when the roll is 0 to 69.
						int chance = GameState.randomInt(100);
						int rData = 0;
						if (chance < sp) {
							if (hitDead == 1) rData = 2;
							else rData = 1;
						}// end if

						player.startTraining(shop, player.effectiveFocus(false), anchorX, selectedRow, sp, rData);
						game.gameState.flags[53] = player.personId;
						game.reduceEnergy(quantity);
						game.setLevel(5);
						game.mapView.setState(0);
						activeSlot = selected;
						// The screen is closed before the stage starts, so the stage runs with
						// this form already gone.
						close();

						if (selected == 0) {
							// The chance picks the stage tier: 85 and above gives 53, 60 and above
							// gives 52, 40 and above gives 51, and anything lower gives 50.
							if (sp >= 85)
								game.startStage(53, "" + player.training.getText(), new int[] { player.personId, player.effectiveFocus(false), selectedRow, anchorX });
							else if (sp >= 60)
								game.startStage(52, "" + player.training.getText(), new int[] { player.personId, player.effectiveFocus(false), selectedRow, anchorX });
							else if (sp >= 40)
								game.startStage(51, "" + player.training.getText(), new int[] { player.personId, player.effectiveFocus(false), selectedRow, anchorX });
							else
								game.startStage(50, "" + player.training.getText(), new int[] { player.personId, player.effectiveFocus(false), selectedRow, anchorX });
						}// end if

						return true;

					}// end if
					game.playSound(19);
				}// end if
			}// end if

			// メイン操作
			if ( input.isRepeated(131072) )
				cursor = (cursor -1 + 4) % 4;
			if ( input.isRepeated(524288) )
				cursor = (cursor+1 + 4) % 4;
			// Only cursor row 2 adjusts the quantity with left and right.
			if ( input.isRepeated(65536)
					 &&
					 cursor == 2) {
				quantity--;
				if (quantity < 0) quantity = 0;
			}// end if
			if ( input.isRepeated(262144)
					 &&
					 cursor == 2) {
				quantity++;
				// Quantity is capped by game.getStatD() and then by 50, so the smaller of the two
				// limits applies. The lower bound is 0.
				if (quantity > game.getStatD()) quantity = game.getStatD();
				if (quantity > 50) quantity = 50;
			}// end if
			if ( input.isPressed(1048576) ) {
				// Rows below slots.length are item slots and open the owner picker (mode 43) for
				// that slot. The picker also gets the neighbouring slot as selectedItem, wrapping
				// to slot 0 after the last one.
				if (cursor < slots.length) {
					// 作成物：持ち主選択画面
					subForm = new ShopScreen(43);
					subForm.shop = shop;
					subForm.player = player;
					subForm.slots = slots;
					subForm.baseValue = cursor;
					subForm.selectedItem
									  = slots[(cursor+1+slots.length)%slots.length];
					return enterCell(subForm);
				}// end if

				// 作成：作成選択
				if (cursor != 2) {

					// アイテム未選択の場合はエラー
					Unit[] slots = this.slots;
					boolean b = false;
					for (int i = 0; i < slots.length; i++) {
						if (slots[i] != null) {
							b = true;
							break;
						}// end if
					}// end for
					if (b == false) {
						return enterCell(fromName("商品が選択されていません。"));
					}// end if

					// 作成確率の算出
					int sp = level;
					// The base chance is capped at 90 before the quantity bonus is added, and the
					// total is capped at 98. For example, level 95 with a bonus of 12 gives 90 +
					// 12 = 102, which becomes 98.
					if (sp > 90) sp = 90;
					sp += calcStatAt(quantity);
					if (sp > 98) sp = 98;

					// Mode 72 is a yes/no dialog. Its activeSlot of 0 or -1 comes back through the
					// subForm handling above on a later frame.
					subForm = new ShopScreen(72);
					subForm.player = player;
					subForm.anchorX = anchorX;
					subForm.selectedRow = selectedRow;
					subForm.level = sp;
					return enterCell(subForm);
				}// end if
			}// end if

			// 作成物削除
			if ( GameState.isFlagSet(16)
					&&
					cursor < 2 ) {
				slots[cursor] = null;
				updateOffsets(player);
				level = computeScore(player);
				animTick = 0;
				game.playSound(19);
			}// end if
		}// end if
		else if (mode == 45) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;

			if (input.isPressed(65536)) {
				pageIndex = (pageIndex-1 + 2) % 2;
			}// end if
			if (input.isPressed(262144)) {
				pageIndex = (pageIndex+1 + 2) % 2;
			}// end if

		}// end if
		else if (mode == 46) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// カーソル処理
			moveCursor(messageList.size(), 4);

			// 終了入力がされた場合は終了
			if ( GameState.isFlagSet(3) ) {
				for (int i = 0; i < messageList.size(); i++) {
					((Message)messageList.elementAt(i)).locked = false;
				}// end for
				activeSlot = -1;
				return close();
			}// end if
			return true;
		}// end if
		else if (mode == 47) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;

			// On page 1, once more than 24 ticks have passed, the window is resized and the screen
			// moves to page 2.
			if (pageIndex == 1
				&&
				animTick > 24) {
				setWindowSize( GameState.gridLimits[0],

						  GameState.gridLimits[3]);
				pageIndex++;
			}// end if

			// カーソル操作
			if (input.isPressed(65536)) {
				cursor = (cursor-1+2) % 2;
			}// end if
			if (input.isPressed(262144)) {
				cursor = (cursor+1+2) % 2;
			}// end if
			if ( input.isPressed(1048576) ) {

				if (pageIndex == 0) {
					animTick = 0;
					if (cursor == 0) {
						bonusExtra = 1;
						// Choosing option 0 adds one to the board count, but only when the count
						// stays at 10 or below.
						if ( selectedStaff.board.count + bonusExtra > 10 ) bonusExtra = 0;
						pageIndex++;
					}// end if
					else {
						bonusAmount = 0;
						// The other option has an 80% chance of lowering the count by one, never
						// below 0. A lowered count shows page 1 first, and an unchanged one goes
						// straight to page 2.
						int chance = GameState.randomInt(100);
						if (chance < 80) {
							bonusExtra = -1;
							if (selectedStaff.board.count > 0) game.playSound(20);
							if ( selectedStaff.board.count + bonusExtra < 0) bonusExtra = 0;
						}// end if
						else bonusExtra = 0;

						if (bonusExtra < 0) {
							pageIndex = 1;
						}// end if
						else {
							pageIndex = 2;
						}// end if
					}// end if
				}// end if
				else if (pageIndex == 2) {

					// 増減分を計算
					selectedStaff.board.bonus += bonusAmount;
					selectedStaff.board.count += bonusExtra;
					int f;
					f = (cursor == 0) ? 77 : 78;
					game.startStage(f, null, new int[] { this.selectedStaff.board.personId, selectedStaff.savedFocus, selectedStaff.savedWit, selectedStaff.savedCharm});
					return close();
				}// end if
			}// end if
		}// end if
		else if (mode == 53) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;

			if (pageIndex == 0) {
				// On each page, a cursor equal to that page's list length means the header row is
				// selected. Left and right there switch between pages 0, 1 and 2 in a cycle.
				if (cursor == GameState.itemNames.length) {
					if (this.input.isPressed(65536)) {
						cursor = GameState.optionNames.length;
						pageIndex = 2;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.input.isPressed(262144)) {
						cursor = GameState.typeNames.length;
						pageIndex = 1;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.input.isPressed(1048576)
						||
						this.input.isPressed(524288)
						||
						this.input.isPressed(131072)) {
						// Leaving the header puts the cursor back on the choice stored in
						// flags[40]. Page 1 uses flags[41].
						cursor = game.gameState.flags[40];
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
				}// end if
				else {
					if (this.input.isPressed(131072)) {
						cursor = (cursor-1+GameState.itemCategories.length) % GameState.itemCategories.length;
						game.gameState.flags[40] = cursor;
						labels[0] = GameState.menuLabels[cursor];

					}// end if
					if (this.input.isPressed(524288)) {
						cursor = (cursor+1+GameState.itemCategories.length) % GameState.itemCategories.length;
						game.gameState.flags[40] = cursor;
						labels[0] = GameState.menuLabels[cursor];
					}// end if
					// 決定操作
					if ( GameState.isFlagSet(3, 1048576) ) {
						int len = GameState.itemNames.length;
						this.labels[0] = ralrarex.android.util.TextFormat.format(
							ralrarex.android.util.TextSource.resolve(
								GameState.menuLabels[len]),
							ralrarex.android.util.TextSource.resolve(
								GameState.itemNames[cursor])
						);
						cursor = GameState.itemNames.length;
						game.gameState.flags[81] = 0;
						game.gameState.flags[82] = 0;
					}// end if
				}// end if
			}// end if
			else if (pageIndex == 1) {
				if (cursor == GameState.typeNames.length) {
					if (this.input.isPressed(65536)) {
						cursor = GameState.itemNames.length;
						pageIndex = 0;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.input.isPressed(262144)) {
						cursor = GameState.optionNames.length;
						pageIndex = 2;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.input.isPressed(1048576)
							||
							this.input.isPressed(524288)
							||
							this.input.isPressed(131072)) {
						cursor = game.gameState.flags[41];
						labels[0] = GameState.helpTexts[cursor];
					}// end if
				}// end if
				else {
					if (this.input.isPressed(131072)) {	// 逆順
						cursor = (cursor-1+GameState.typeNames.length) % GameState.typeNames.length;
						game.gameState.flags[41] = cursor;
						labels[0] = GameState.helpTexts[cursor];
					}// end if
					if (this.input.isPressed(524288)) {
						cursor = (cursor+1+GameState.typeNames.length) % GameState.typeNames.length;
						game.gameState.flags[41] = cursor;
						labels[0] = GameState.helpTexts[cursor];
					}// end if

					if ( GameState.isFlagSet(3, 1048576)) {
						int len = GameState.typeNames.length;
						this.labels[0] = ralrarex.android.util.TextFormat.format(
							ralrarex.android.util.TextSource.resolve(
								GameState.helpTexts[len]),
							ralrarex.android.util.TextSource.resolve(
								GameState.typeNames[cursor])
						);
						cursor = GameState.typeNames.length;
					}// end if
				}// end if
			}// end if
			else if (pageIndex == 2) {

				if (cursor == GameState.optionNames.length) {
					// On the header of page 2, the cursor cycles over the options plus the header
					// row itself. Each option's value is stored in flags[42 + index].
					int len = GameState.optionNames.length + 1;
					if (input.isPressed(65536)) {
						cursor = GameState.typeNames.length;
						pageIndex = 1;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (input.isPressed(262144)) {
						cursor = GameState.itemNames.length;
						pageIndex = 0;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.input.isPressed(1048576)
							||
							this.input.isPressed(524288)
							||
							this.input.isPressed(131072)) {

						cursor = (cursor+1+len) % len;

						if (cursor != GameState.optionNames.length) {
							baseValue =
									game.gameState.flags[cursor + 42];
						}// end if
						labels[0] = GameState.eventTexts[cursor];
					}// end if
				}// end if
				else {

					int length = GameState.optionNames.length;

					if (input.isPressed(65536)) {	// 逆順
						// Each option value wraps within the length of Character.sizeLabels.
						baseValue = (baseValue-1 + Character.sizeLabels.length) % Character.sizeLabels.length;
						if (cursor != GameState.optionNames.length) {
							game.gameState.flags[cursor + 42] = baseValue;
						}// end if
					}// end if
					if (input.isPressed(262144)) {
						baseValue = (baseValue+1 + Character.sizeLabels.length) % Character.sizeLabels.length;
						if (cursor != GameState.optionNames.length) {
							game.gameState.flags[cursor + 42] = baseValue;
						}// end if
					}// end if

					// 上下
					if (input.isPressed(131072)) {
						cursor = (cursor-1+length) % length;
						baseValue = game.gameState.flags[cursor + 42];

					}// end if
					if (input.isPressed(524288)) {
						cursor = (cursor+1+length) % length;
						baseValue = game.gameState.flags[cursor + 42];
					}// end if
					// 決定操作
					if ( GameState.isFlagSet(3, 1048576)) {
						cursor = GameState.optionNames.length;
					}// end if
					labels[0] = GameState.eventTexts[cursor];
				}// end if

			}// end if
		}// end if
		else if (mode == 55) {
			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// 2列表示の行数
			int rows = (buckets[pageIndex].size() + (buckets[pageIndex].size() % 2)) / 2;
			pageCount = rows - 4 + 1;
			if ( pageCount <= 0 ) pageCount = 1;
			// カーソル処理
			if (input.isRepeated(65536)) {
				// Moving past either column edge switches to the neighbouring bucket, out of 8,
				// and resets to the top row.
				cursor--;
				if (cursor < 0) {
					cursor = 1;
					pageIndex
						 = 
						 (pageIndex-1 + 8)%8;
					// 位置を最上位にリセット
					baseValue = 0;
					scrollOffset = 0;
				}// end if
			}else if (input.isRepeated(262144)) {
				cursor++;
				int ct = baseValue *2 + cursor;
				if (cursor >= 2
						||
						ct >= buckets[pageIndex].size()) {
					cursor = 0;
					pageIndex
						 = 
						 (pageIndex+1 + 8)%8;
					// 位置を最上位にリセット
					baseValue = 0;
					scrollOffset = 0;
				}// end if
			}
			else if (input.isRepeated(131072)) {
				// 上へ移動
				baseValue--;
				if (baseValue < 0) {
					rows--;
					baseValue = rows;
					scrollOffset = pageCount - 1;
					// When wrapping to the last row leaves no entry in this column, the selection
					// moves up one row.
					if (baseValue *2 + cursor >= buckets[pageIndex].size()) {
						baseValue--;
					}// end if
				}// end if
				if (pageCount > 1
						 &&
						 baseValue < scrollOffset) {
					scrollOffset--;
				}// end if
			}// end if
			else if (input.isRepeated(524288)) {
				// 下へ移動
				baseValue++;
				if (baseValue >= scrollOffset + 4 ) {
					scrollOffset++;
				}// end if
				if (baseValue >= rows) {
					baseValue = 0;
					scrollOffset = 0;
				}// end if
				// 存在しない人を選ばないよう位置調整
				if (baseValue *2 + cursor >= buckets[pageIndex].size()) {
					baseValue = 0;
					scrollOffset = 0;
				}// end if
			}// end if
			if (input.isPressed(1048576)) {
				int ct = baseValue *2 + cursor;
				Character u = (Character)buckets[pageIndex].elementAt(ct);
				// Only locked entries open the detail screen. flags[133] makes item 160 a one-time
				// find.
				if (u.isLocked) {

					if (game.gameState.flags[133] == 0) {
						game.findItem(160);
						game.gameState.flags[133] = 1;
					}// end if
					ShopScreen detailForm = new ShopScreen(24);
					detailForm.player = u;
					return enterCell(detailForm);
				}// end if
			}// end if
		}// end if
		else if (mode == 60) {
			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// イベント選択
			if (input.isRepeated(65536)) {
				if (eventList.size() > 0) {
					int pg;
					pg = eventList.indexOf(selectedEntry);
					pg = (pg -1 + eventList.size()) % eventList.size();
					selectedEntry = (EventScript)eventList
													 .elementAt(pg);
					cursor = scrollOffset = 0;
				}// end if
			}else if (input.isRepeated(262144) && eventList.size() > 0) {
				int pg;
				pg = eventList.indexOf(selectedEntry);
				pg = (pg +1 + eventList.size()) % eventList.size();
				selectedEntry = (EventScript)eventList
												 .elementAt(pg);
				cursor = scrollOffset = 0;
			}// end if
			filtered = new Vector();
			for (int i = 0; i < game.armies.length; i++) {
				Unit k = game.armies[i];
				// The list is rebuilt every frame from armies that are not ready, hidden, and
				// belong to the selected event. If it ends up empty, the screen closes with a
				// message.
				if (!k.ready && k.stage == selectedEntry && k.hidden) {
					filtered.addElement( k );
				}// end if
			}// end for
			if (filtered.size() == 0) {
				close();
				return enterCell(fromName("商品がありません。"));
			}// end if
			int fil = 6;
			if (filtered.size() <= fil) {
				pageCount = 1;
			}// end if
			else {
				pageCount = filtered.size() - fil + 1;
			}// end if

			// カーソル処理
			if (input.isRepeated(131072)) {
				cursor = (cursor - 1 + filtered.size()) % filtered.size();
				if (pageCount > 0) {
					if (cursor < scrollOffset) {
						scrollOffset = (scrollOffset - 1 + pageCount) % pageCount;
					}// end if
					// 末尾を選択した場合も自動で末尾へ
					if (cursor == filtered.size() - 1) {
						scrollOffset
							 = 
							 pageCount - 1;
					}// end if
				}// end if
			}// end if
			if (input.isRepeated(524288)) {
				cursor = (cursor + 1 + filtered.size()) % filtered.size();
				if (pageCount > 0
						&&
						cursor >= scrollOffset + fil) {
					scrollOffset = (scrollOffset + 1 + pageCount) % pageCount;
				}// end if
				if (cursor == 0) {
					scrollOffset = 0;
				}// end if
			}// end if
			if ( input.isPressed(1048576) ) {
				Unit u = 
					(Unit)filtered.elementAt(cursor);

				Character owner = game.agents[u.stage.startFrame];
				// The selection is refused with stage 109 when the entry's selected value is below
				// slotH. Purchase also needs getStatD to be at least slotG; otherwise stage 108 is
				// shown.
				if ( selectedEntry.selected < u.slotH) {
					game.startStage(109, null, new int[] { owner.personId, owner.savedFocus,  owner.savedWit,  owner.savedCharm});
				}// end if
				else if ( game.getStatD() >= u.slotG ) {
					cursor = scrollOffset = 0;
					// The last remaining item closes this list before the result screen opens.
					if (filtered.size() == 1) {
						close();
					}// end if

					u.ready = true;

					game.reduceEnergy(u.slotG);

					ShopScreen subFormItem = new ShopScreen(62);

					subFormItem.selectedItem = u;
					enterCell(subFormItem);

					if (u.kind == 94
						&&
						!game.maps[36].cleared) {
						game.findItem( 164 );
					}// end if
					return true;

				}// end if
				else {
					game.startStage(108, null, new int[] { owner.personId, owner.savedFocus,  owner.savedWit,  owner.savedCharm});
				}// end if
			}// end if
			if ( GameState.isFlagSet(3) ) {
				for (int i = 0; i < detailPanel.count(); i++) {
					// 呼び出し元のサブフォームを探す
					Form bg;
					bg = detailPanel.get(i);
					// Forms are matched by their toString containing "SubForm". Only those in mode
					// 37 receive the chosen event and its position.
					if (bg.toString()
						  .indexOf("SubForm") != -1) {
						ShopScreen s
							 = (ShopScreen)bg;
						// 選択したイベントとカーソル位置を伝える
						if (s.mode == 37) {
							s.selectedEntry = selectedEntry;
							s.cursor = selectedEntry.position;
						}// end if
					}// end if
				}// end for
				return close();
			}// end if
		}// end if
		else if (mode == 63) {

			moveCursor(this.game.tiles.length, 6);

			// 終了判断
			if ( GameState.isFlagSet(3) ) {
				for (int i = 0; i < game.tiles.length; i++) {
					// Closing clears the isNew mark, but only on available tiles.
					if (game.tiles[i].available && game.tiles[i].isNew) {
						game.tiles[i].isNew  = false;
					}// end if
				}// end for
				return close();
			}// end if
			return true;

		}// end if
		else if (mode == 64) {
			if (input.isPressed(131072)) {
				pageIndex = (pageIndex-1 + 2) % 2;
			}// end if
			if (input.isPressed(524288)) {
				pageIndex = (pageIndex+1 + 2) % 2;
			}// end if
		}// end if
		// 大会
		else if (mode == 67) {
			if (subForm != null) {
				int d = subForm.activeSlot;
				subForm = null;
				if (d == 0) {
					PrizeRecord r = (PrizeRecord)entries.elementAt(pageIndex);
					r.hold();
					close();
					// flags[55] makes stage 55 play only the first time. Later entries use stage
					// 56.
					if (game.gameState.flags[55] == 0) {
						game.startStage(55, r.name, null);
						game.gameState.flags[55] = 1;
					}// end if
					else {
						game.startStage(56, r.name, null);
					}// end if
					return true;
				}// end if
			}// end if
			animTick = (animTick + 1) % Integer.MAX_VALUE;

			if ( input.isRepeated(65536) ) {
				pageIndex = (pageIndex -1 + entries.size()) % entries.size();
			}else if ( input.isRepeated(262144) ) {
				pageIndex = (pageIndex +1 + entries.size()) % entries.size();
			}// end if
			if ( input.isPressed(1048576) ) {

				PrizeRecord r = (PrizeRecord)entries.elementAt(pageIndex);

				// Integer.MAX_VALUE in bestResult means no earlier result exists. Item 93 is found
				// when the new result is higher than the best.
				if (r.bestResult != Integer.MAX_VALUE
						&&
						r.result > r.bestResult) {
					game.findItem( 93 );
				}// end if

				// 詳細表示
				subForm = new ShopScreen(71);
				subForm.map = r;
				return enterCell(subForm);
			}// end if

			if ( GameState.isFlagSet(3) ) {
				return true;
			}// end if
		}// end if
		else if (mode == 68) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;

			if ( input.isPressed(1048576) ) {
				int maxTick = 92;
				// Closing is blocked until the animation has run, which takes 104 ticks when the
				// result is 1 and 92 otherwise.
				if (map.result == 1) {
					maxTick = 104;
				}// end if
				if (animTick > maxTick) {
					map.finish();
					close();
				}// end if
			}// end if
		}// end if
		else if (mode == 69) {

			if ( input.isPressed(1048576) ) {
				// 画面を終了
				close();
				if (cursor == 0) {
					ShopScreen staffForm = new ShopScreen(34);
					staffForm.focusUnit = 
								   (TaskNode)staffList
											  .elementAt(cursor);
					enterCell(staffForm);
				}// end if
			}// end if
		}// end if
		else if (mode == 70) {
			animTick = (animTick + 1) % Integer.MAX_VALUE;
		}// end if
		else if (mode == 71) {
			if ( input.isPressed(65536) ) {
				cursor = (cursor -1 +2) % 2;
			}// end if
			if ( input.isPressed(262144) ) {
				cursor = (cursor +1 +2) % 2;
			}// end if
			if ( input.isPressed(1048576) ) {
				// 画面終了（親に選択結果を渡す）
				activeSlot = -1;
				// A cursor of 0 sends back 0 (yes), and anything else or cancel sends back -1. The
				// parent reads this through its subForm.
				if (cursor == 0) {
					activeSlot = 0;
				}// end if
				return close();
			}// end if
			if ( GameState.isFlagSet(3) ) {
				activeSlot = -1;
				return close();
			}// end if
		}// end if
		else if (mode == 72) {

			// カーソル移動
			if ( input.isPressed(65536) ) {
				cursor = (cursor -1 +2) % 2;
			}// end if
			if ( input.isPressed(262144) ) {
				cursor = (cursor +1 +2) % 2;
			}// end if
			if ( input.isPressed(1048576) ) {
				activeSlot = -1;
				if (cursor == 0) {
					activeSlot = 0;
				}// end if
				return close();
			}// end if
			if ( GameState.isFlagSet(3)) {
				// 画面終了（親に選択結果を渡す）
				activeSlot = -1;
				return close();
			}// end if
		}// end if
		else if (mode == 73) {
			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// 一定時間経過後のみ終了できる
			if ( GameState.isFlagSet(3, 1048576)
					&&
					animTick > 32 ) {
				activeSlot = -1;
				close();
			}// end if
		}// end if
		// 商品選択
		else if (mode == 75) {

			moveCursor(buyList.size(), 5);

			if ( GameState.isFlagSet(3) ) {
				for (int i = 0; i < buyList.size(); i++) {
					((MapEventRef)buyList.elementAt(i)).active = false;
				}// end for
				activeSlot = -1;
				return close();
			}// end if
			return true;
		}// end if

		// Shared fallback: cancel or confirm in any mode that did not return earlier sends back -1
		// and closes the top form.
		if ( GameState.isFlagSet(3, 1048576) ) {
			activeSlot = -1;
			page.closeTop();
		}// end if

		return true;
	}

}
