/*
 * Loads fixed-layout game data tables and turns their rows into items, characters, equipment,
 * shops, quests, NPCs, traps and skill entries. Each table is a byte array looked up in the PAK
 * archive: a two-byte row count, then rows of two-byte big-endian fields. Each table also has a
 * '|'-separated text resource from the classpath whose entries fill its string columns row by row.
 * The constructor sets the singleton, loadTables must run before any factory or lookup, and
 * releaseTables drops everything again. Quests are built eagerly and their raw rows freed; items
 * and shops are built on first request and cached by id.
 */
package data;

import entity.Equipment;
import entity.Gem;
import entity.Item;
import entity.ItemBundle;
import entity.PassiveItem;
import entity.UsableItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import main.AttackerMonster;
import main.Actor;
import main.Boss;
import main.Chaser;
import main.GameActor;
import main.Hero;
import main.Monster;
import main.Monster2;
import main.PlayerCharacter;
import main.SimpleMonster;
import main.Skill;
import main.Skill2;
import main.SpriteBank;
import main.Trap;
import main.TurretMonster;

import quest.Quest;

import unnamed.Static;

/**
 * Column counts and strides are static, so every instance shares them; initConstants sets them and
 * clears zeroes them. The byte and string arrays belong to the instance and live between
 * loadTables and releaseTables.
 */
public final class GameDatabase {
	// 单例
	private static GameDatabase instance; 
	// PAK 归档
	private DataArchive pakArchive;
	
	// 道具表
	private static byte itemColumns; 
	/**
	 * Bytes per field. readField also treats this as the size of the row-count header it skips at
	 * the start of the array.
	 */
	private static byte itemStride; 
	/**
	 * Number of string columns the item text is split into. loadStrings allocates exactly this
	 * many arrays.
	 */
	private static byte itemStringColumns; 
	/**
	 * Raw item rows. An item id is used directly as its row number.
	 */
	private byte[] itemData; 
	/**
	 * Index 0 holds names and index 1 holds descriptions, each indexed by item id.
	 */
	private String[][] itemStrings; 
	/**
	 * Filled lazily by getItem. createItem never reads or writes it.
	 */
	private Item[] itemCache;
	
	// 角色表
	private static byte characterColumns; 
	private static byte characterStride; 
	private static byte characterStringColumns; 
	private byte[] characterData; 
	private String[][] characterStrings; 

	// 装备表
	private static byte equipColumns; 
	private static byte equipStride; 
	private static byte equipStringColumns; 
	private byte[] equipData; 
	private String[][] equipStrings;
	
	// 商店表
	private static byte shopColumns; 
	private static byte shopStride; 
	private static byte shopStringColumns; 
	/**
	 * Layout of the shop-goods table. Each row links a shop id (column 1) to an item or equipment
	 * id (column 2) and a reputation value (column 3).
	 */
	private static byte shopItemColumns; 
	private static byte shopItemStride;
	/**
	 * Set to zero, so the shop-goods text is never read and its string array has no columns.
	 */
	private static byte shopItemStringColumns; 
	private byte[] shopData; 
	private String[][] shopStrings;
	private byte[] shopItemData;
	private String[][] shopItemStrings;
	/**
	 * Sized to the shop row count in loadTables and filled on demand by getShop.
	 */
	private ItemBundle[] shopCache;
	
	// 任务表
	private static byte taskColumns; 
	private static byte taskStride; 
	private static byte taskStringColumns; 
	private byte[] taskData; 
	private String[][] taskStrings;
	/**
	 * Holds one prebuilt Quest per task row. After loading it is the only place quest data lives.
	 */
	private Quest[] taskCache;
	
	// NPC表
	private static byte npcColumns; 
	private static byte npcStride; 
	private static byte npcStringColumns; 
	private byte[] npcData; 
	private String[][] npcStrings;
	
	// 环境对象表
	private static byte hobjColumns; 
	private static byte hobjStride; 
	private static byte hobjStringColumns; 
	private byte[] hobjData; 
	private String[][] hobjStrings;
	
	// 天赋树表
	private static byte skillColumns; 
	private static byte skillStride; 
	private static byte skillStringColumns; 
	private byte[] skillData; 
	private String[][] skillStrings;
	
	// 技能点表
	private static byte skillPointColumns; 
	private static byte skillPointStride; 
	private static byte skillPointStringColumns; 
	private byte[] skillPointData; 
	private String[][] skillPointStrings;
	
	// 技能等级表
	private static byte skillLevelColumns; 
	private static byte skillLevelStride; 
	private static byte skillLevelStringColumns; 
	private byte[] skillLevelData; 
	private String[][] skillLevelStrings;
	
	static { 
		Static.regClass(16); 
		// Runs once at class load, so layouts are set before any instance reads a table.
		initConstants(); 
	}

	/**
	 * Only opens the archive; no table is read until loadTables. Each construction replaces the
	 * singleton.
	 */
	public GameDatabase() {
		instance = this; 
		pakArchive = new DataArchive("/DataBase/hd.pak");
	}

	/**
	 * Returns null before the first construction and after clears.
	 */
	public static GameDatabase getInstance() { 
		return instance; 
	}

	/**
	 * Reads the tables in a fixed order. Each table's byte rows come first, because their row
	 * count sizes the string arrays and the caches. Every table is also printed via dumpTable.
	 */
	public final void loadTables() {
		itemData = loadBytes("/item.arm");
		int itemCount = readCount(itemData);
		itemStrings = loadStrings("/item.ars", itemStringColumns, itemCount);
		// Sized now but left empty; getItem fills slots on demand.
		itemCache = new Item[itemCount];
		// Prints the table to standard output. The stored data is not changed.
		dumpTable("\u9053\u5177\u8868", itemData, itemStrings, itemColumns, itemStride, itemStringColumns);
		
		// ===== 角色表 =====
		characterData = loadBytes("/character.spr");
		int charCount = readCount(characterData);
		characterStrings = loadStrings("/character.sps", characterStringColumns, charCount);
		dumpTable("\u89d2\u8272\u8868", characterData, characterStrings, characterColumns, characterStride, characterStringColumns);
		
		// ===== 装备表 =====
		equipData = loadBytes("/equ.arm");
		int equCount = readCount(equipData);
		equipStrings = loadStrings("/equ.ars", equipStringColumns, equCount);
		dumpTable("\u88c5\u5907\u8868", equipData, equipStrings, equipColumns, equipStride, equipStringColumns);
		
		// ===== 商店表 =====
		shopData = loadBytes("/shop.arm");
		int shopCount = readCount(shopData);
		shopStrings = loadStrings("/shop.ars", shopStringColumns, shopCount);
		shopCache = new ItemBundle[shopCount];
		dumpTable("\u5546\u5e97\u8868", shopData, shopStrings, shopColumns, shopStride, shopStringColumns);
		
		// ===== 商店物品表 =====
		shopItemData = loadBytes("/shopItem.arm");
		// With zero string columns, loadStrings returns an empty outer array and never reads the
		// text.
		shopItemStrings = loadStrings("/shopItem.ars", shopItemStringColumns, readCount(shopItemData));
		dumpTable("\u5546\u5e97\u7269\u54c1\u8868", shopItemData, shopItemStrings, shopItemColumns, shopItemStride, shopItemStringColumns);
		
		// ===== 任务表 =====
		taskData = loadBytes("/task.arm");
		int taskCount = readCount(taskData);
		taskStrings = loadStrings("/task.ars", taskStringColumns, taskCount);
		dumpTable("\u4efb\u52a1\u8868", taskData, taskStrings, taskColumns, taskStride, taskStringColumns);
		taskCache = new Quest[taskCount];
		for (int i = 0; i < taskCache.length; ++i) {
			// Column 3 is passed first as a byte, and the row index becomes the quest id. Column 7
			// is scaled by ten in long arithmetic, so a stored 150 becomes 1500. Column 15 becomes
			// true only when it reads 0.
			taskCache[i] = new Quest(
					(byte) 							  readField(taskData, i, 3, taskColumns, taskStride),
					(short) 						  i,
					taskStrings[0][i],
					taskStrings[1][i],
					(short) 						  readField(taskData, i, 1, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 2, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 4, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 5, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 6, taskColumns, taskStride),
					((long) readField(taskData, i, 7, taskColumns, taskStride)) * 10L,
					(short) 						  readField(taskData, i, 8, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 9, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 10, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 11, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 12, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 13, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 14, taskColumns, taskStride),
					(short) 						  readField(taskData, i, 15, taskColumns, taskStride) == 0,
					(short) 						  readField(taskData, i, 16, taskColumns, taskStride));
		}
		// The raw quest rows are dropped once every Quest is built. readField must not be pointed
		// at the task table after loading.
		taskData = null;
		
		// Uses the array length, so it clears both task string columns.
		for (int i = 0; i < taskStrings.length; ++i) {
			for (int j = 0; j < taskStrings[i].length; ++j) 
				taskStrings[i][j] = null; 
			taskStrings[i] = null;
		}
		taskStrings = null;
		
		// ===== NPC 表 =====
		npcData = loadBytes("/npc.arm");
		int npcCount = readCount(npcData);
		npcStrings = loadStrings("/npc.ars", npcStringColumns, npcCount);
		dumpTable("NPC\u8868", npcData, npcStrings, npcColumns, npcStride, npcStringColumns);
		
		// ===== 环境对象表 =====
		hobjData = loadBytes("/hobj.arm");
		int hobjCount = readCount(hobjData);
		hobjStrings = loadStrings("/hobj.ars", hobjStringColumns, hobjCount);
		dumpTable("HOBJ\u8868", hobjData, hobjStrings, hobjColumns, hobjStride, hobjStringColumns);
		
		// ===== 天赋树表 =====
		skillData = loadBytes("/skill.arm");
		int skillCount = readCount(skillData);
		skillStrings = loadStrings("/skill.ars", skillStringColumns, skillCount);
		dumpTable("SKILL\u8868", skillData, skillStrings, skillColumns, skillStride, skillStringColumns);
		
		// ===== 技能点表 =====
		skillPointData = loadBytes("/skillPoint.arm");
		int skillPointCount = readCount(skillPointData);
		skillPointStrings = loadStrings("/skillPoint.ars", skillPointStringColumns, skillPointCount);
		dumpTable("SKILLPOINT\u8868", skillPointData, skillPointStrings, skillPointColumns, skillPointStride, skillPointStringColumns);
		
		// ===== 技能等级表 =====
		skillLevelData = loadBytes("/skillLevel.arm");
		int skillLevelCount = readCount(skillLevelData);
		skillLevelStrings = loadStrings("/skillLevel.ars", skillLevelStringColumns, skillLevelCount);
		dumpTable("SKILLLEVEL\u8868", skillLevelData, skillLevelStrings, skillLevelColumns, skillLevelStride, skillLevelStringColumns);
	}

	/**
	 * Expects loadTables to have run since the last release. Every table except the shop cache is
	 * dereferenced without a null check, so calling this first or twice throws
	 * NullPointerException.
	 */
	public final void releaseTables() {
		// 释放道具表
		itemData = null;
		// Bounded by the static column count rather than the array length. The two agree because
		// loadStrings allocates exactly that many columns.
		for (int i = 0; i < itemStringColumns; ++i) {
			for (int j = 0; j < itemStrings[i].length; ++j) 
				itemStrings[i][j] = null; 
			itemStrings[i] = null;
		}
		itemStrings = null;
		// Items built by getItem are released before the cache is dropped. Ids never requested are
		// still null and are skipped.
		for (int k = 0; k < itemCache.length; ++k) {
			if (itemCache[k] != null) { 
				itemCache[k].release(); 
				itemCache[k] = null; 
			}
		}
		itemCache = null;
		
		// 释放角色表
		characterData = null;
		for (int i = 0; i < characterStrings.length; ++i) {
			for (int j = 0; j < characterStrings[i].length; ++j)
				characterStrings[i][j] = null;
			characterStrings[i] = null;
		}
		characterStrings = null;
		
		// 释放装备表
		equipData = null;
		for (int i = 0; i < equipStrings.length; ++i) {
			for (int j = 0; j < equipStrings[i].length; ++j)
				equipStrings[i][j] = null;
			equipStrings[i] = null;
		}
		equipStrings = null;
		
		// 释放商店表
		shopData = null;
		for (int i = 0; i < shopStrings.length; ++i) {
			for (int j = 0; j < shopStrings[i].length; ++j)
				shopStrings[i][j] = null;
			shopStrings[i] = null;
		}
		shopStrings = null;
		shopItemData = null;
		for (int i = 0; i < shopItemStrings.length; ++i) {
			for (int j = 0; j < shopItemStrings[i].length; ++j) 
				shopItemStrings[i][j] = null; 
			shopItemStrings[i] = null;
		}
		shopItemStrings = null;
		
		// 释放商店缓存
		if (shopCache != null) {
			for (int i = 0; i < shopCache.length; ++i) {
				if (shopCache[i] != null) { 
					shopCache[i].release(); 
					shopCache[i] = null; 
				}
			}
			shopCache = null;
		}
		
		// 释放任务缓存
		for (int k = 0; k < taskCache.length; ++k) {
			if (taskCache[k] != null) { 
				taskCache[k].clearText(); 
				taskCache[k] = null; 
			}
		}
		taskCache = null;
		
		// 释放 NPC 表
		npcData = null;
		for (int i = 0; i < npcStrings.length; ++i) {
			for (int j = 0; j < npcStrings[i].length; ++j)
				npcStrings[i][j] = null;
			npcStrings[i] = null;
		}
		npcStrings = null;
		
		// 释放环境对象表
		hobjData = null;
		for (int i = 0; i < hobjStrings.length; ++i) {
			for (int j = 0; j < hobjStrings[i].length; ++j)
				hobjStrings[i][j] = null;
			hobjStrings[i] = null;
		}
		hobjStrings = null;
		
		// 释放天赋树表
		skillData = null;
		for (int i = 0; i < skillStrings.length; ++i) {
			for (int j = 0; j < skillStrings[i].length; ++j)
				skillStrings[i][j] = null;
			skillStrings[i] = null;
		}
		skillStrings = null;
		
		// 释放技能点表
		skillPointData = null;
		for (int i = 0; i < skillPointStrings.length; ++i) {
			for (int j = 0; j < skillPointStrings[i].length; ++j)
				skillPointStrings[i][j] = null;
			skillPointStrings[i] = null;
		}
		skillPointStrings = null;
		
		// 释放技能等级表
		skillLevelData = null;
		for (int i = 0; i < skillLevelStrings.length; ++i) {
			for (int j = 0; j < skillLevelStrings[i].length; ++j)
				skillLevelStrings[i][j] = null;
			skillLevelStrings[i] = null;
		}
		skillLevelStrings = null;
	}

	//  从 PAK 归档加载字节数据
	private byte[] loadBytes(String name) {
		return pakArchive.lookup(name);
	}

	/**
	 * The first byte is sign-extended and the second masked, so bytes 0x01 0x2C give 300. A first
	 * byte of 0x80 or more yields a negative count.
	 */
	private static int readCount(byte[] data) { 
		return (data[0] << 8) | (data[1] & 255); 
	}

	//  从资源文本加载字符串表，文本以 '|' 分隔，按列交错存放
	private String[][] loadStrings(String strFile, byte columns, int rows) {
		// Entries are stored row-major. Entry e belongs to column e % columns and row e / columns,
		// so with two columns "a|b|c|d|" gives column 0 = {a, c} and column 1 = {b, d}.
		String[][] result = new String[columns][rows];
		for (int ci = 0; ci < columns; ++ci) {
			// The full text is reread and rescanned once per column. Each pass keeps only the
			// entries that belong to column ci.
			String str = null;
			if (pakArchive != null) {
				// 读取 /DataBase 下的资源文本
				str = readResourceText("/DataBase" + strFile);
			}
			int entry = 0;
			int start = 0;
			// An entry ends only at a '|', so text after the last separator is ignored. Rows with
			// no entry stay null, and more than columns × rows entries overflow the array.
			for (int ch = 0; ch < str.length(); ++ch) {
				if (str.charAt(ch) != '|') continue;
				if (entry % columns == ci) 
					result[ci][entry / columns] = new String(str.substring(start, ch)); 
				++entry; 
				start = ch + 1;
			}
		}
		return result;
	}

	/**
	 * Computes the byte offset as row × cols × stride + column × stride + stride; the final stride
	 * skips the row-count header. For the item table (7 columns, stride 2), row 3 column 5 starts
	 * at 42 + 10 + 2 = 54. Bytes 54 and 55 are then combined big-endian, with the high byte
	 * signed, giving values from -32768 to 32767.
	 */
	private static int readField(byte[] data, int row, int column, byte cols, byte stride) { 
		return (data[(row * cols * stride) + (column * stride) + stride] << 8) 
			| (data[(row * cols * stride) + (column * stride) + stride + 1] & 255); 
	}

	/**
	 * Prints one line per row: the numeric fields in column order, then the string columns, each
	 * followed by two spaces.
	 */
	private void dumpTable(String name, byte[] data, String[][] strings, byte columns, byte stride, byte strCols) {
		System.out.println(name);
		int rows = readCount(data);
		for (int i = 0; i < rows; ++i) { 
			for (int j = 0; j < columns; ++j) 
				System.out.print(readField(data, i, j, columns, stride) + "  "); 
			for (int k = 0; k < strCols; ++k) 
				System.out.print(strings[k][i] + "  "); 
			System.out.println(); 
		}
		System.out.println();
	}

	/**
	 * Builds a new item on every call and never touches the cache, so two calls with the same id
	 * give distinct objects. Column 0 is not read.
	 */
	public final Item createItem(short itemId) { 
		// 道具字段:
		// 类型(1), 种类(2), 皮肤(3), 皮肤变体(4), 数值(5), 价格(6)
		byte type = (byte) readField(itemData, itemId, 1, itemColumns, itemStride);
		byte kind = (byte) readField(itemData, itemId, 2, itemColumns, itemStride);
		byte skinId = (byte) readField(itemData, itemId, 3, itemColumns, itemStride);
		byte skinVariant = (byte) readField(itemData, itemId, 4, itemColumns, itemStride);
		short value = (short) readField(itemData, itemId, 5, itemColumns, itemStride);
		int price = readField(itemData, itemId, 6, itemColumns, itemStride);
		String name = itemStrings[0][itemId];
		String desc = itemStrings[1][itemId];
		Item createdItem = null;
		// Types 0, 1 and 2 choose the passive, usable and gem classes. setSkin below needs one of
		// them to have matched.
		switch(type) {
		case 0: 
			createdItem = new PassiveItem(kind, itemId, name, value, desc, price); 
			break;
		case 1: 
			createdItem = new UsableItem(kind, itemId, name, value, desc, price); 
			break;
		case 2: 
			createdItem = new Gem(kind, itemId, name, value, desc, price); 
			break;
		}
		createdItem.setSkin(SpriteBank.getItemSkin(skinId, skinVariant)); 
		return createdItem; 
	}

	/**
	 * Returns one shared instance per id. The instance is built on the first request with the same
	 * field mapping as createItem.
	 */
	public final Item getItem(short itemId) { 
		// A negative id yields null; an id at or past the row count throws.
		if (itemId < 0) return null; 
		if (itemCache[itemId] == null) { 
			byte type = (byte) readField(itemData, itemId, 1, itemColumns, itemStride);
			byte kind = (byte) readField(itemData, itemId, 2, itemColumns, itemStride);
			byte skinId = (byte) readField(itemData, itemId, 3, itemColumns, itemStride);
			byte skinVariant = (byte) readField(itemData, itemId, 4, itemColumns, itemStride);
			short value = (short) readField(itemData, itemId, 5, itemColumns, itemStride);
			int price = readField(itemData, itemId, 6, itemColumns, itemStride);
			String name = itemStrings[0][itemId];
			String desc = itemStrings[1][itemId];
			switch(type) {
			case 0: 
				itemCache[itemId] = new PassiveItem(kind, itemId, name, value, desc, price); 
				break;
			case 1: 
				itemCache[itemId] = new UsableItem(kind, itemId, name, value, desc, price); 
				break;
			case 2: 
				itemCache[itemId] = new Gem(kind, itemId, name, value, desc, price); 
				break;
			}
			itemCache[itemId].setSkin(SpriteBank.getItemSkin(skinId, skinVariant)); 
		} 
		return itemCache[itemId]; 
	}

	public final String getCharacterName(short characterId) { 
		return characterStrings[0][characterId]; 
	}

	/**
	 * Builds a new actor each call from row characterId, then attaches skills. Columns are passed
	 * to the constructors in a different order from the table: column 9 comes before columns 7 and
	 * 8.
	 */
	public final GameActor createCharacter(short characterId) {
		// 角色数据由 22 个字段组成，第 7 列决定创建的角色子类
		long maxHp = ((long) readField(characterData, characterId, 1, characterColumns, characterStride)) * 10L;
		short maxMp = (short) readField(characterData, characterId, 2, characterColumns, characterStride);
		short power = (short) readField(characterData, characterId, 3, characterColumns, characterStride);
		short skill = (short) readField(characterData, characterId, 4, characterColumns, characterStride);
		short defense = (short) readField(characterData, characterId, 5, characterColumns, characterStride);
		short resistance = (short) readField(characterData, characterId, 6, characterColumns, characterStride);
		byte spriteId = (byte) readField(characterData, characterId, 7, characterColumns, characterStride);
		byte variant = (byte) readField(characterData, characterId, 8, characterColumns, characterStride);
		byte kind = (byte) readField(characterData, characterId, 9, characterColumns, characterStride);
		short speed = (short) readField(characterData, characterId, 10, characterColumns, characterStride);
		long experience = ((long) readField(characterData, characterId, 11, characterColumns, characterStride)) * 10L;
		byte effect = (byte) readField(characterData, characterId, 12, characterColumns, characterStride);
		short effectChance = (short) readField(characterData, characterId, 13, characterColumns, characterStride);
		byte color = (byte) readField(characterData, characterId, 14, characterColumns, characterStride);
		short gold = (short) readField(characterData, characterId, 15, characterColumns, characterStride);
		// Three drop/rate pairs taken from columns 16 to 21, kept in parallel arrays by slot.
		short[] drops = new short[3]; 
		short[] dropRates = new short[3]; 
		drops[0] = (short) readField(characterData, characterId, 16, characterColumns, characterStride);
		dropRates[0] = (short) readField(characterData, characterId, 17, characterColumns, characterStride); 
		drops[1] = (short) readField(characterData, characterId, 18, characterColumns, characterStride); 
		dropRates[1] = (short) readField(characterData, characterId, 19, characterColumns, characterStride); 
		drops[2] = (short) readField(characterData, characterId, 20, characterColumns, characterStride); 
		dropRates[2] = (short) readField(characterData, characterId, 21, characterColumns, characterStride);
		String name = characterStrings[0][characterId];
		String type = characterStrings[1][characterId];
		GameActor createdCharacter;
		// The order of checks decides the class. Id 0 is always the player even if its sprite is
		// 12, and id 34 becomes a Hero whatever its sprite. Any sprite not listed below falls
		// through to Monster2.
		if (characterId == 0) { 
			createdCharacter = new PlayerCharacter(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		} else if (characterId == 34 || spriteId == 12) {
			createdCharacter = new Hero(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		} else if (spriteId == 10) {
			createdCharacter = new SimpleMonster(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		} else if (spriteId == 9) {
			createdCharacter = new AttackerMonster(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		} else if (spriteId == 8) {
			createdCharacter = new Monster(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		} else if (spriteId == 7) {
			createdCharacter = new TurretMonster(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		} else if (spriteId == 6) {
			createdCharacter = new Boss(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		} else if (spriteId == 5) {
			createdCharacter = new Chaser(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		} else {
			createdCharacter = new Monster2(characterId, name, type, maxHp, maxMp, 
				power, skill, defense, resistance, kind, spriteId, variant, 
				speed, experience, effect, effectChance, color, 
				gold, drops, dropRates); 
		}
		Skill2[] skills;
		// Counts the matching skill rows first, so the array can be sized exactly, then fills it
		// in row order. A row matches when its column 4 equals the value getGoldDrop() returns for
		// the new actor.
		int skillCount = readCount(skillData);
		int skillEffectCount = 0;
		for (int i = 0; i < skillCount; ++i) 
			if (createdCharacter.getGoldDrop() == (short) readField(skillData, i, 4, skillColumns, skillStride)) 
				++skillEffectCount; 
		// With no matches, setSkills is never called and the actor keeps whatever skills it was
		// constructed with.
		if (skillEffectCount > 0) {
			skills = new Skill2[skillEffectCount]; 
			int skillIndex = 0;
			for (int i = 0; i < skillCount; ++i) { 
				if (createdCharacter.getGoldDrop() != (short) readField(skillData, i, 4, skillColumns, skillStride)) continue; 
				skills[skillIndex] = new Skill2(
					(short) 							  i,
					skillStrings[0][i],
					skillStrings[1][i],
					(short) 							  readField(skillData, i, 1, skillColumns, skillStride),
					(short) 							  readField(skillData, i, 2, skillColumns, skillStride),
					(short) 							  readField(skillData, i, 3, skillColumns, skillStride),
					(short) 							  readField(skillData, i, 4, skillColumns, skillStride),
					(short) 							  readField(skillData, i, 5, skillColumns, skillStride),
					(short) 							  readField(skillData, i, 6, skillColumns, skillStride),
					(short) 							  readField(skillData, i, 7, skillColumns, skillStride),
					(short) 							  readField(skillData, i, 8, skillColumns, skillStride));
				
				++skillIndex; 
			} 
			createdCharacter.setSkills(skills); 
		} 
		return createdCharacter; 
	}

	public final String getEquipName(short equipId) { 
		return equipStrings[0][equipId]; 
	}

	/**
	 * Not cached: each call returns a new Equipment.
	 */
	public final Equipment createEquip(short equipId) { 
		// 装备数据由 10 个字段组成:
		// 生命(1), 法力(2), 攻击(3), 技巧(4),
		// 防御(5), 抗性(6), 宝石槽(7), 额外槽(8), 价格(9)
		short hpBonus = (short) readField(equipData, equipId, 1, equipColumns, equipStride);
		short mpBonus = (short) readField(equipData, equipId, 2, equipColumns, equipStride);
		short powerBonus = (short) readField(equipData, equipId, 3, equipColumns, equipStride);
		short skillBonus = (short) readField(equipData, equipId, 4, equipColumns, equipStride);
		short defenseBonus = (short) readField(equipData, equipId, 5, equipColumns, equipStride);
		short resistanceBonus = (short) readField(equipData, equipId, 6, equipColumns, equipStride);
		byte gemSlots = (byte) readField(equipData, equipId, 7, equipColumns, equipStride);
		byte extraSlots = (byte) readField(equipData, equipId, 8, equipColumns, equipStride);
		int price = readField(equipData, equipId, 9, equipColumns, equipStride); 
		// Row 4 always gets a price of 60000, whatever its price column holds.
		if (equipId == 4) price = 60000;
		String name = equipStrings[0][equipId];
		String desc = equipStrings[1][equipId];
		Equipment equipment = new Equipment(equipId, name, desc, hpBonus, mpBonus, 
			powerBonus, skillBonus, defenseBonus, resistanceBonus, gemSlots, extraSlots, price);
		
		// Uses the equipment id itself as the skin id, with variant 0. The cast to byte wraps ids
		// above 127 to negative values.
		equipment.setSkin(SpriteBank.getItemSkin((byte) equipId, (byte) 0)); 
		return equipment; 
	}

	/**
	 * On first request, builds the shop from every shop-goods row whose column 1 equals shopId and
	 * caches it. Later calls return the same bundle.
	 */
	public final ItemBundle getShop(short shopId) {
		if (shopCache[shopId] == null) { 
			String name = shopStrings[0][shopId]; 
			short type = (short) readField(shopData, shopId, 1, shopColumns, shopStride); 
			int count = 0; 
			// Two passes over the goods table: the first counts matches to size the arrays, the
			// second fills them in table order. A shop with no rows gets empty arrays.
			int rowCount = readCount(shopItemData); 
			for (int i = 0; i < rowCount; ++i) {
				short rowShopId = (short) readField(shopItemData, i, 1, shopItemColumns, shopItemStride);
				if (rowShopId == shopId) ++count; 
			}
			short[] reputations = new short[count]; 
			Item[] goods;
			// Type 0 makes the array an Equipment[]. Storing a non-Equipment in it would throw
			// ArrayStoreException.
			if (type == 0) {
				goods = new Equipment[count]; 
			} else {
				goods = new Item[count]; 
			}
			int index = 0; 
			for (int k = 0; k < rowCount; ++k) {
				short rowShopId = (short) readField(shopItemData, k, 1, shopItemColumns, shopItemStride); 
				short itemId = (short) readField(shopItemData, k, 2, shopItemColumns, shopItemStride); 
				short reputation = (short) readField(shopItemData, k, 3, shopItemColumns, shopItemStride); 
				if (rowShopId == shopId) { 
					if (type == 0) {
						// Equipment goods are fresh instances. Other goods come from getItem, so
						// they are the same cached objects other callers receive.
						goods[index] = createEquip(itemId); 
					} else {
						goods[index] = getItem(itemId); 
					}
					// reputations[index] stays paired with goods[index].
					reputations[index] = reputation; 
					++index; 
				} 
			}
			shopCache[shopId] = new ItemBundle(shopId, name, (byte) type, goods, reputations); 
		} 
		return shopCache[shopId]; 
	}

	/**
	 * Returns the quest built during loading; the id is its row number.
	 */
	public final Quest getTask(short taskId) { 
		return taskCache[taskId]; 
	}

	/**
	 * Returns the cache array itself, so writing into it changes what getTask returns.
	 */
	public final Quest[] getTasks() { 
		return taskCache; 
	}

	/**
	 * Two passes with the same filter: count, then fill an exactly sized array. A quest is kept
	 * when the npc is its giver, it is not a main quest and the player does not already hold it.
	 * The result may be empty but is never null.
	 */
	public final Quest[] getAvailableTasks(short npcId, PlayerCharacter player) {
		int availableTasks = 0;
		for (int i = 0; i < taskCache.length; ++i) {
			if (taskCache[i].getGiverNpcId() != npcId || taskCache[i].isMainQuest() || player.hasQuest(taskCache[i])) 
				continue; 
			availableTasks++; 
		} 
		Quest[] available = new Quest[availableTasks]; 
		int availableCount = 0;
		for (int i = 0; i < taskCache.length; ++i) {
			if (taskCache[i].getGiverNpcId() != npcId || taskCache[i].isMainQuest() || player.hasQuest(taskCache[i])) 
				continue; 
			
			available[availableCount] = taskCache[i]; 
			availableCount++; 
		}
		return available; 
	}

	/**
	 * Same two-pass pattern. A quest is kept when the npc is its hand-in target, it is not a main
	 * quest, the player holds it and its state is 2.
	 */
	public final Quest[] getCompletableTasks(short npcId, PlayerCharacter player) {
		int completableTasks = 0;
		for (int i = 0; i < taskCache.length; ++i) {
			if (taskCache[i].getHandInNpcId() != npcId || taskCache[i].isMainQuest() || !player.hasQuest(taskCache[i]) 
				|| taskCache[i].getState() != 2) 
				continue; 
			
			completableTasks++; 
		} 
		Quest[] completable = new Quest[completableTasks]; 
		int completableCount = 0;
		for (int i = 0; i < taskCache.length; ++i) {
			if (taskCache[i].getHandInNpcId() != npcId || taskCache[i].isMainQuest() || !player.hasQuest(taskCache[i]) 
				|| taskCache[i].getState() != 2) 
				continue;
			 
			completable[completableCount] = taskCache[i]; 
			completableCount++; 
		}
		return completable; 
	}

	public final String getNpcName(short npcId) { 
		return npcStrings[0][npcId]; 
	}

	/**
	 * Builds a new Actor each call, using three string columns from the NPC text. The shop id from
	 * column 3 is narrowed to a byte.
	 */
	public final Actor createNpc(short npcId) {
		// NPC 数据字段:
		// 精灵(1), 变体(2), 商店(3)
		short spriteId = (short) readField(npcData, npcId, 1, npcColumns, npcStride);
		byte variant = (byte) readField(npcData, npcId, 2, npcColumns, npcStride);
		byte shopId = (byte) readField(npcData, npcId, 3, npcColumns, npcStride);
		return new Actor(
				npcId, 
				npcStrings[0][npcId], 
				npcStrings[1][npcId], 
				npcStrings[2][npcId], 
				spriteId, variant, shopId); 
	}

	/**
	 * Builds a new Trap each call from columns 1 to 9 and the single string column.
	 */
	public final Trap createHobj(short hobjId) {
		// HOBJ 数据共 10 列
		short appearDelay = (short) readField(hobjData, hobjId, 1, hobjColumns, hobjStride);
		short interval = (short) readField(hobjData, hobjId, 2, hobjColumns, hobjStride);
		short hpDamage = (short) readField(hobjData, hobjId, 3, hobjColumns, hobjStride);
		byte effectKind = (byte) readField(hobjData, hobjId, 4, hobjColumns, hobjStride);
		short effectDuration = (short) readField(hobjData, hobjId, 5, hobjColumns, hobjStride);
		short effectTick = (short) readField(hobjData, hobjId, 6, hobjColumns, hobjStride);
		short damagePercent = (short) readField(hobjData, hobjId, 7, hobjColumns, hobjStride);
		byte spriteId = (byte) readField(hobjData, hobjId, 8, hobjColumns, hobjStride);
		byte variant = (byte) readField(hobjData, hobjId, 9, hobjColumns, hobjStride);
		return new Trap(
				hobjId, 
				hobjStrings[0][hobjId], 
				appearDelay, interval, hpDamage, effectKind, effectDuration, effectTick, damagePercent, spriteId, variant); 
	}

	/**
	 * Builds a new Skill each call. Prerequisites are read as shorts and widened to int, so
	 * negative stored values keep their sign.
	 */
	public final Skill createSkillPoint(short skillPointId) {
		// 技能点数据共 7 列，第 4-6 列为前置技能点
		short tier = (short) readField(skillPointData, skillPointId, 1, skillPointColumns, skillPointStride);
		short column = (short) readField(skillPointData, skillPointId, 2, skillPointColumns, skillPointStride);
		short maxLevel = (short) readField(skillPointData, skillPointId, 3, skillPointColumns, skillPointStride);
		int[] prerequisites = new int[3]; 
		prerequisites[0] = (short) readField(skillPointData, skillPointId, 4, skillPointColumns, skillPointStride); 
		prerequisites[1] = (short) readField(skillPointData, skillPointId, 5, skillPointColumns, skillPointStride); 
		prerequisites[2] = (short) readField(skillPointData, skillPointId, 6, skillPointColumns, skillPointStride); 
		String name = skillPointStrings[0][skillPointId];
		String description = skillPointStrings[1][skillPointId];
		return new Skill(skillPointId, name, tier, column, maxLevel, prerequisites, description);
	}

	/**
	 * The level table holds 11 consecutive rows per skill type. Type 3 at level 4 reads row 3 × 11
	 * + 4 = 37, so level must be 0 to 10 to stay inside its type's block.
	 */
	public final void fillSkillLevel(Skill2 skill, short level) {
		// 技能等级数据共 5 列，每种技能占 11 行
		int index = (skill.getType() * 11) + level;
		skill.setValues(
			(short) readField(skillLevelData, index, 1, skillLevelColumns, skillLevelStride), 
			(short) readField(skillLevelData, index, 2, skillLevelColumns, skillLevelStride), 
			(short) readField(skillLevelData, index, 3, skillLevelColumns, skillLevelStride), 
			(short) readField(skillLevelData, index, 4, skillLevelColumns, skillLevelStride)); 
	}

	/**
	 * Same row arithmetic as fillSkillLevel, but returns one caller-chosen column.
	 */
	public final int readSkillLevelValue(int skillType, int level, int column) {
		// 技能等级数据共 5 列，每种技能占 11 行
		return (short) readField(skillLevelData, (skillType * 11) + level, column, 
			skillLevelColumns, skillLevelStride); 
	}

	// 读取 Java 资源文本文件 (从 classpath)，按小端双字节字符解码并跳过首字符
	private static String readResourceText(String resourceName) {
		// Initial chunk buffer for copying the stream. It is later replaced by the complete byte
		// array.
		byte[] buffer = new byte[25000]; 
		String text = ""; 
		try {
			// String.class resolves the absolute path from the classpath root. A missing resource
			// gives a null stream, and the resulting NullPointerException is not caught by the
			// IOException handler.
			InputStream resourceStream = "".getClass().getResourceAsStream(resourceName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int n; (n = resourceStream.read(buffer)) != -1; )
				bytes.write(buffer, 0, n);
			resourceStream.close(); 
			buffer = bytes.toByteArray();
			StringBuffer strBuffer = new StringBuffer(""); 
			int idx = 0; 
			int low;
			int high;
			// Each pair of bytes forms one character, low byte first: bytes 0x41 0x00 give 'A'. An
			// odd byte count reads past the end and throws.
			for (; idx < buffer.length; strBuffer.append((char) (low + (high << 8)))) {
				low = buffer[idx++];
				if (low < 0) low += 256; 
				high = buffer[idx++];
				if (high < 0) high += 256; 
			}
			text = strBuffer.toString();
			// Drops the first decoded character. An empty resource makes this throw, since end
			// index 0 is below start index 1.
			text = text.substring(1, text.length());
		} catch (IOException e) { 
			// On an I/O error the method returns the empty string it started with, so every column
			// of that table ends up all null.
			e.printStackTrace(); 
		}
		return text;
	}

	/**
	 * Sets the fixed layout of every table: column count, bytes per field and string-column count.
	 * It must run again after clears before any table is loaded or read.
	 */
	public static void initConstants() { 
		// 道具表的列数/步长
	itemColumns = 7; 
	itemStride = 2; 
	itemStringColumns = 2;
	// 角色表的列数/步长
	characterColumns = 22; 
	characterStride = 2; 
	characterStringColumns = 2;
	// 装备表的列数/步长
	equipColumns = 10; 
	equipStride = 2; 
	equipStringColumns = 2;
	// 商店表的列数/步长
	shopColumns = 2; 
	shopStride = 2; 
	shopStringColumns = 1;
	// The shop-goods string count is set here, with the shop layout; its other two values follow.
	shopItemStringColumns = 0; 
	// 商店物品表的列数/步长
	shopItemColumns = 4; 
	shopItemStride = 2;
	// 任务表的列数/步长
	taskColumns = 17; 
	taskStride = 2; 
	taskStringColumns = 2;
	// NPC表的列数/步长
	npcColumns = 4; 
	npcStride = 2; 
	npcStringColumns = 3;
	// 环境对象表的列数/步长
	hobjColumns = 10; 
	hobjStride = 2; 
	hobjStringColumns = 1;
	// 天赋树表的列数/步长
	skillColumns = 9; 
	skillStride = 2; 
	skillStringColumns = 2;
	// 技能点表的列数/步长
	skillPointColumns = 7; 
	skillPointStride = 2; 
	skillPointStringColumns = 2;
	// 技能等级表的列数/步长
	skillLevelColumns = 5; 
	skillLevelStride = 2; 
	skillLevelStringColumns = 1;
	}

	/**
	 * Zeroes every layout value and drops the singleton. Instance arrays are left as they are, so
	 * releaseTables is the call that frees them.
	 */
	public static void clears() { 
		// 清理所有静态引用
		instance = null;
		// 道具表的列数/步长
	itemColumns = 0; 
	itemStride = 0; 
	itemStringColumns = 0;
	// 角色表的列数/步长
	characterColumns = 0; 
	characterStride = 0; 
	characterStringColumns = 0;
	// 装备表的列数/步长
	equipColumns = 0; 
	equipStride = 0; 
	equipStringColumns = 0;
	// 商店表的列数/步长
	shopColumns = 0; 
	shopStride = 0; 
	shopStringColumns = 0;
	shopItemColumns = 0; 
	shopItemStride = 0; 
	shopItemStringColumns = 0;
	// 任务表的列数/步长
	taskColumns = 0; 
	taskStride = 0; 
	taskStringColumns = 0;
	// NPC表的列数/步长
	npcColumns = 0; 
	npcStride = 0; 
	npcStringColumns = 0;
	// 环境对象表的列数/步长
	hobjColumns = 0; 
	hobjStride = 0; 
	hobjStringColumns = 0;
	// 天赋树表的列数/步长
	skillColumns = 0; 
	skillStride = 0; 
	skillStringColumns = 0;
	// 技能点表的列数/步长
	skillPointColumns = 0; 
	skillPointStride = 0; 
	skillPointStringColumns = 0;
	// 技能等级表的列数/步长
	skillLevelColumns = 0; 
	skillLevelStride = 0; 
	skillLevelStringColumns = 0;
	}
}
