/*
 * Lazily loads and caches sprite animations and frame images in fixed static slot arrays, one per
 * asset kind, each loaded from a .png/.sprite pair built from a path prefix and an id. Each getter
 * returns the cached entry or loads it on first request. A failed load leaves the slot empty, or
 * only partly merged, and an empty slot is retried on the next call. The release methods free and
 * null slots for a map, for a single sprite, or for everything, and unloadCharacters spares the
 * hero's slot. cinitclone sizes the arrays and clears nulls them, so no getter may run between
 * clears and the next cinitclone.
 */
package main;

import javax.microedition.lcdui.Image;

import game.sprite2.Animation;
import game.sprite2.FrameImage;
import game.scene.GameScene;
import unnamed.Static;

public final class SpriteBank {
	/**
	 * Slot = variant * 30 + id; 7 variants of 30 ids give 210 slots.
	 */
	private static Animation[] characterSprites;

	/**
	 * Slot = variant * 20 + id; 3 variants of 20 ids.
	 */
	private static Animation[] spriteObjSprites;

	/**
	 * Indexed by id alone, because effects have no variant.
	 */
	private static Animation[] effectSprites;

	/**
	 * Holds the frames of one chapter's sheet; getStaticObjSkin replaces the whole array whenever
	 * it loads.
	 */
	private static FrameImage[] staticObjSkins;

	/**
	 * Slot = variant * 20 + id; 10 variants of 20 ids.
	 */
	private static FrameImage[] itemSkins;

	private static Animation[] equipSprites;

	private static Animation[] lightSprites;

	/**
	 * Replaced wholesale by getFontSkins; a null in slot 0 means the fonts are not loaded yet.
	 */
	private static FrameImage[] fontSkins;

	private static String characterPath;

	private static String spriteObjPath;

	private static String effectPath;

	private static String staticObjPath;

	private static String itemPath;

	static {
		Static.regClass(27);

		cinitclone();
	}

	public static Animation getCharacterSprite(byte id, byte variant) {
		// Example: id 3 with variant 2 gives slot 63. Only the combined slot is range-checked, not
		// id or variant on its own.
		int index = variant * 30 + id;
		if (index < 0 || index >= characterSprites.length) {
			return null;
		}

		if (characterSprites[index] == null) {
			try {
				// All variants share one .png/.sprite path pair; the variant goes only to
				// SpriteManager.loadImage.
				Image image = SpriteManager.loadImage(characterPath + id
						+ ".png", variant);
				characterSprites[index] = Animation.load(characterPath + id
						+ ".sprite", image);

				if (id == 0) { // sprite 0 is merged with a second part
					image = SpriteManager.loadImage(characterPath + id + "1"
							+ ".png", variant);
					// If the merge throws, the slot keeps the unmerged animation, and later calls
					// return it without retrying the merge.
					characterSprites[index] = characterSprites[index].merge(
							characterPath + id + "1" + ".sprite", image);
				}

			} catch (Exception ex) {
				// a sprite that fails to load stays unloaded
			}
		}

		return characterSprites[index];
	}

	public static Animation getSpriteObj(byte id, byte variant) {
		// Example: id 5 with variant 1 gives slot 25.
		int index = variant * 20 + id;
		if (index < 0 || index >= spriteObjSprites.length) {
			return null;
		}

		if (spriteObjSprites[index] == null) {
			try {
				Image image = SpriteManager.loadImage(spriteObjPath + id
						+ ".png", variant);
				spriteObjSprites[index] = Animation.load(spriteObjPath + id
						+ ".sprite", image);
			} catch (Exception ex) {
				System.out.println("Read Sprite Mesh  Error! ");
				ex.printStackTrace();
			}
		}

		return spriteObjSprites[index];
	}

	public static Animation getEffectSprite(byte id, byte variant) {
		// The variant is not used; every effect loads with image variant 0.
		if (id < 0 || id >= effectSprites.length) {
			return null;
		}

		if (effectSprites[id] == null) {
			try {
				Image image = SpriteManager.loadImage(effectPath + id + ".png",
						0);
				effectSprites[id] = Animation.load(effectPath + id + ".sprite",
						image);
				if (id == 0) { // effect 0 is merged with two more parts
					image = SpriteManager.loadImage(effectPath + id + "1"
							+ ".png", 0);
					Image image2 = SpriteManager.loadImage(effectPath + id + "2"
							+ ".png", 0);
					effectSprites[id] = effectSprites[id].merge(
							effectPath + id + "1" + ".sprite", image);
					effectSprites[id] = effectSprites[id].merge(
							effectPath + id + "2" + ".sprite", image2);
				}
			} catch (Exception ex) {
				System.out.println("Read Sprite Mesh  Error! ");
				ex.printStackTrace();
			}
		}

		return effectSprites[id];
	}

	public static FrameImage[] getFontSkins() {
		// loadAll's result replaces the 42-slot array, so its length afterwards is whatever the
		// font sheet defines; a failed load returns the original array of nulls.
		if (fontSkins[0] == null) {
			try {
				fontSkins = FrameImage.loadAll("/GameUIRes/font/font.sprite", Image
						.createImage("/GameUIRes/font/font.png"));

			} catch (Exception ex) {
				System.out.println("Read Item Skin Error! ");
				ex.printStackTrace();
			}
		}

		return fontSkins;
	}

	public static FrameImage getItemSkin(byte id, byte variant) {
		// Example: id 4 with variant 0 loads /Item/1.png and keeps frame 4 of item.sprite in slot
		// 4. Each newly filled slot reloads the whole sheet but keeps only one frame.
		int index = variant * 20 + id;
		if (index < 0 || index >= itemSkins.length) {
			return null;
		}

		if (itemSkins[index] == null) {
			try {
				Image image = Image.createImage(itemPath + "" + (variant + 1)
						+ ".png");
				itemSkins[index] = FrameImage.loadAll(itemPath + "item.sprite",
						image)[id];
			} catch (Exception ex) {
				System.out.println("Read Item Skin Error! ");
				ex.printStackTrace();
			}
		}

		return itemSkins[index];
	}

	private static void releaseSpriteObjs() {
		for (int i = 0; i < spriteObjSprites.length; i++) {
			if (spriteObjSprites[i] != null) {
				spriteObjSprites[i].release();
				spriteObjSprites[i] = null;
			}
		}
	}

	/**
	 * Skips the character slot whose index equals the hero's getStartFrame(), so a hero must exist
	 * in GameScene when this is called.
	 */
	public static void unloadCharacters() {
		releaseSpriteObjs();

		for (int i = 0; i < characterSprites.length; i++) {
			if (i != GameScene.refreshData().getHero().getStartFrame()
					&& characterSprites[i] != null) {
				characterSprites[i].release();
				characterSprites[i] = null;
			}
		}
	}

	// On a map change: the map's animated objects and characters (not the hero's), and the
	// static object frames, which are cached per chapter (getStaticObjSkin) and must be reloaded.
	public static void releaseMapSprites() {
		unloadCharacters();

		for (int i = 0; i < staticObjSkins.length; i++) {
			if (staticObjSkins[i] != null) {
				staticObjSkins[i].release();
				staticObjSkins[i] = null;
			}
		}
	}

	/**
	 * No range check: an out-of-range id or variant throws ArrayIndexOutOfBoundsException.
	 */
	public static void releaseCharacterSprite(byte id, byte variant) {
		int index = variant * 30 + id;

		if (characterSprites[index] != null) {
			characterSprites[index].release();
			characterSprites[index] = null;
		}
	}

	/**
	 * Same precondition as releaseCharacterSprite, with slots of 20.
	 */
	public static void releaseSpriteObj(byte id, byte variant) {
		int index = variant * 20 + id;

		if (spriteObjSprites[index] != null) {
			spriteObjSprites[index].release();
			spriteObjSprites[index] = null;
		}
	}

	/**
	 * Frees every cache, including fonts, equipment and light sprites; the arrays stay allocated,
	 * so the getters reload on demand.
	 */
	public static void releaseAll() {
		for (int i = 0; i < itemSkins.length; i++) {
			if (itemSkins[i] != null) {
				itemSkins[i].release();
				itemSkins[i] = null;
			}
		}

		for (int i = 0; i < staticObjSkins.length; i++) {
			if (staticObjSkins[i] != null) {
				staticObjSkins[i].release();
				staticObjSkins[i] = null;
			}
		}

		releaseSpriteObjs();

		for (int i = 0; i < characterSprites.length; i++) {
			if (characterSprites[i] != null) {
				characterSprites[i].release();
				characterSprites[i] = null;
			}
		}

		for (int i = 0; i < effectSprites.length; i++) {
			if (effectSprites[i] != null) {
				effectSprites[i].release();
				effectSprites[i] = null;
			}
		}

		for (int i = 0; i < fontSkins.length; i++) {
			if (fontSkins[i] != null) {
				fontSkins[i].release();
				fontSkins[i] = null;
			}
		}

		releaseEquipSprites();
		releaseLightSprites();
	}

	/**
	 * All equipment ids share /Equ/equ.sprite; only the image /Equ/<id>.png differs.
	 */
	public static Animation getEquipSprite(int id) {
		if (id < 0 || id >= equipSprites.length) {
			return null;
		}

		if (equipSprites[id] == null) {
			try {
				Image image = Image.createImage("/Equ/" + id + ".png");
				equipSprites[id] = Animation.load("/Equ/equ.sprite", image);
			} catch (Exception ex) {
				System.out.println("Read Sprite Mesh  Error! ");
				ex.printStackTrace();
			}
		}

		return equipSprites[id];
	}

	public static void releaseEquipSprites() {
		for (int i = 0; i < equipSprites.length; i++) {
			if (equipSprites[i] != null) {
				equipSprites[i].release();
				equipSprites[i] = null;
			}
		}
	}

	/**
	 * All ids use one image file, and the id is passed as the variant to SpriteManager.loadImage.
	 */
	public static Animation getLightSprite(int id) {
		if (id < 0 || id >= lightSprites.length) {
			return null;
		}

		if (lightSprites[id] == null) {
			try {
				Image image = SpriteManager.loadImage("/Equ/light.png", id);
				lightSprites[id] = Animation.load("/Equ/light.sprite", image);
			} catch (Exception ex) {
				System.out.println("Read Sprite Mesh  Error! ");
				ex.printStackTrace();
			}
		}

		return lightSprites[id];
	}

	public static void releaseLightSprites() {
		for (int i = 0; i < lightSprites.length; i++) {
			if (lightSprites[i] != null) {
				lightSprites[i].release();
				lightSprites[i] = null;
			}
		}
	}

	public static FrameImage getStaticObjSkin(byte id, int chapter) {
		// The bound is the array's current length: 128 before the first load, and the sheet's
		// frame count after it.
		if (id < 0 || id >= staticObjSkins.length) {
			return null;
		}

		// A load replaces every slot at once with the given chapter's frames, so the first missing
		// id reloads the whole sheet and frames from earlier chapters are dropped.
		if (staticObjSkins[id] == null) {
			try {
				Image image = Image.createImage(staticObjPath + chapter
						+ ".png");

				staticObjSkins = FrameImage.loadAll(staticObjPath + chapter
						+ ".sprite", image);
			} catch (Exception ex) {
				System.out.println("Read Item Skin Error! ");
				ex.printStackTrace();
			}
		}

		return staticObjSkins[id];
	}

	public static void cinitclone() {
		// These sizes fix the slot ranges the getters accept: 7×30 characters, 3×20 sprite
		// objects, 20 effects and 10×20 item skins.
		characterSprites = new Animation[30 * 7];

		spriteObjSprites = new Animation[3 * 20];

		effectSprites = new Animation[20];

		staticObjSkins = new FrameImage[128];

		itemSkins = new FrameImage[10 * 20];

		equipSprites = new Animation[5];
		lightSprites = new Animation[5];

		fontSkins = new FrameImage[42];

		characterPath = "/Character/";
		spriteObjPath = "/SpriteObj/";
		effectPath = "/Effect/";
		staticObjPath = "/StaticObj/";
		itemPath = "/Item/";
	}

	/**
	 * After this, every getter and release method throws NullPointerException until cinitclone
	 * runs again.
	 */
	public static void clears() {
		characterSprites = null;

		spriteObjSprites = null;

		effectSprites = null;

		staticObjSkins = null;

		itemSkins = null;

		equipSprites = null;
		lightSprites = null;

		fontSkins = null;

		characterPath = null;
		spriteObjPath = null;
		effectPath = null;
		staticObjPath = null;
		itemPath = null;
	}
}
