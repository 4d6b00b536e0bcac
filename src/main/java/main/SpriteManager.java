/*
 * Holds fixed pools of effect actors for a GameScene and offers static image helpers. allocate
 * must run after the scene's hero exists and before any find call; the find methods hand out the
 * first idle entry, and release drops every pool. The static helpers draw a region of an image
 * with a transform through Nokia DirectGraphics, load images with an optional palette swap from a
 * ".table" resource, and read resources into byte arrays.
 */
package main;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.scene.GameScene;

public class SpriteManager {

    private GameScene scene;
    private Minion[] hitEffects;
    private DirectionalActor[] digits;
    private DamageNumbers[] damageNumbers;

    public SpriteManager(GameScene scene) {
        this.scene = scene;
    }

    /**
     * Creates 80 hit effects, 320 digit actors and 80 damage numbers. Each actor is tied to the
     * hero and to the hero's current container and starts stopped and disabled. Hit effects start
     * with active true and digits with active false.
     */
    public final void allocate() {
        hitEffects = new Minion[80];
        for (int i = 0; i < hitEffects.length; i++) {
            hitEffects[i] = new Minion(scene.getHero(), false, false);
            hitEffects[i].setSequence(SpriteBank.getEffectSprite((byte) 5, (byte) 0));
            hitEffects[i].setContainer(scene.getHero().getContainer());
            hitEffects[i].setRunning(false);
            hitEffects[i].setEnabled(false);
            hitEffects[i].active = true;
        }
        digits = new DirectionalActor[320];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = new DirectionalActor(scene.getHero(), false, true);
            digits[i].setSequence(SpriteBank.getEffectSprite((byte) 0, (byte) 0));
            digits[i].setContainer(scene.getHero().getContainer());
            digits[i].setRunning(false);
            digits[i].setEnabled(false);
            digits[i].active = false;
        }
        damageNumbers = new DamageNumbers[80];
        for (int i = 0; i < damageNumbers.length; i++) {
            damageNumbers[i] = new DamageNumbers();
        }
    }

    /**
     * Calling this before allocate, or twice, throws a NullPointerException on the null arrays.
     * After it, the find methods throw until allocate runs again.
     */
    public final void release() {
        for (int i = 0; i < hitEffects.length; i++) {
            hitEffects[i].release();
            hitEffects[i] = null;
        }
        hitEffects = null;
        for (int i = 0; i < digits.length; i++) {
            digits[i].release();
            digits[i] = null;
        }
        digits = null;
        for (int i = 0; i < damageNumbers.length; i++) {
            damageNumbers[i].release();
            damageNumbers[i] = null;
        }
        damageNumbers = null;
    }

    /**
     * Returns the first effect not yet launched, or null when all 80 are in use, so callers must
     * handle null.
     */
    public final Minion findFreeHitEffect() {
        for (int i = 0; i < hitEffects.length; i++) {
            if (!hitEffects[i].launched) {
                return hitEffects[i];
            }
        }
        return null;
    }

    /**
     * Same scan over the 320 digit actors, using their launched flag.
     */
    public final DirectionalActor findFreeDigit() {
        for (int i = 0; i < digits.length; i++) {
            if (!digits[i].launched) {
                return digits[i];
            }
        }
        return null;
    }

    /**
     * Damage numbers are free when their active flag is false, not based on launched.
     */
    public final DamageNumbers findFreeDamageNumber() {
        for (int i = 0; i < damageNumbers.length; i++) {
            if (!damageNumbers[i].active) {
                return damageNumbers[i];
            }
        }
        return null;
    }

    /**
     * Only active entries are ticked.
     */
    public final void updateDamageNumbers(int delta) {
        for (int i = 0; i < damageNumbers.length; i++) {
            if (damageNumbers[i].active) {
                damageNumbers[i].tick();
            }
        }
    }

    /**
     * Resets only the active entries, which frees them for findFreeDamageNumber.
     */
    public final void clearDamageNumbers() {
        for (int i = 0; i < damageNumbers.length; i++) {
            if (damageNumbers[i].active) {
                damageNumbers[i].reset();
            }
        }
    }

    /**
     * Leaves scene null, so allocate would throw on getHero.
     */
    public SpriteManager() {
    }

    /**
     * Draws the width x height region at (srcX, srcY) of the image at (x, y). The clip is narrowed
     * to the target area, and the whole image is drawn shifted so that only the region shows
     * through. The caller's clip is saved first and restored afterwards.
     */
    public static void drawClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // move the target position according to the anchor flags
        if (anchor != 0) {
            // Anchor example: a 20x10 region at (100, 50) with BOTTOM|HCENTER moves to (90, 40).
            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= height;
            }
            if ((anchor & Graphics.RIGHT) != 0) {
                x -= width;
            }
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= width / 2;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= height / 2;
            }
        }
        int manipulation = 0;
        int offsetX = 0;
        int offsetY = 0;
        switch (transform) {
            case 0:
                // Transform 0 needs no DirectGraphics: shifting by the source origin puts the
                // region at (x, y).
                g.clipRect(x, y, width, height);
                g.drawImage(image, x - srcX, y - srcY, 0);
                g.setClip(clipX, clipY, clipW, clipH);
                return;
            case 1:
                g.clipRect(x, y, width, height);
                manipulation = 8372;
                offsetX = srcX;
                offsetY = image.getHeight() - (srcY + height);
                break;
            case 2:
                g.clipRect(x, y, width, height);
                manipulation = 8192;
                offsetX = image.getWidth() - (srcX + width);
                offsetY = srcY;
                break;
            case 3:
                g.clipRect(x, y, width, height);
                manipulation = 180;
                offsetX = image.getWidth() - (srcX + width);
                offsetY = image.getHeight() - (srcY + height);
                break;
            case 4:
                // Transforms 4 to 7 turn the region by a quarter turn, so the clip swaps width and
                // height. Each offset is taken from the far edge of the image wherever that side
                // is mirrored.
                g.clipRect(x, y, height, width);
                manipulation = 8462;
                offsetX = srcY;
                offsetY = srcX;
                break;
            case 5:
                g.clipRect(x, y, height, width);
                manipulation = 270;
                offsetX = image.getHeight() - (srcY + height);
                offsetY = srcX;
                break;
            case 6:
                g.clipRect(x, y, height, width);
                manipulation = 90;
                offsetX = srcY;
                offsetY = image.getWidth() - (srcX + width);
                break;
            case 7:
                g.clipRect(x, y, height, width);
                manipulation = 8282;
                offsetX = image.getHeight() - (srcY + height);
                offsetY = image.getWidth() - (srcX + width);
                break;
            // Any other transform value leaves the clip unchanged and draws the whole image at (x,
            // y) with manipulation 0.
            default:
                break;
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(image, x - offsetX, y - offsetY, 0, manipulation);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * With palette 0 the image is loaded directly. Otherwise the ".png" suffix is ensured and a
     * sibling ".table" path is built: "/a/hero" and "/a/hero.png" both read "/a/hero.png" and
     * "/a/hero.table". Palette -1 uses the raw bytes, and any other value selects a palette from
     * the table. Any failure returns null.
     */
    public static Image loadImage(String path, int palette) {
        if (palette == 0) {
            try {
                return Image.createImage(path);
            } catch (IOException e) {
                return null;
            }
        }
        String basePath = path;
        int index = path.indexOf(".png");
        if (index < 0) {
            path = new StringBuffer().append(path).append(".png").toString();
        } else {
            basePath = basePath.substring(0, index);
        }
        String tablePath = new StringBuffer().append(basePath).append(".table").toString();
        byte[] imageData = readResource(path);
        if (palette == -1) {
            try {
                return Image.createImage(imageData, 0, imageData.length);
            } catch (Exception err) {
                err.printStackTrace();
                return null;
            }
        }
        try {
            byte[] tableData = readResource(tablePath);
            return applyPalette(imageData, tableData, palette);
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * Byte 0 of the table holds the palette count, and the palettes follow back to back. For
     * example, a 97-byte table starting with 2 gives 48-byte palettes, and palette 1 copies table
     * bytes 49 to 96. The image array is changed in place.
     */
    public static Image applyPalette(byte[] imageData, byte[] paletteTable, int palette) {
        int paletteSize = (paletteTable.length - 1) / paletteTable[0];
        // find the data of the PNG "PLTE" chunk and copy the selected palette into it
        int paletteOffset = -1;
        int pos = 0;
        while (true) {
            if (pos >= imageData.length) {
                break;
            }
            // These four bytes are the ASCII chunk type, and the chunk data starts right after
            // them.
            if (imageData[pos] == 80 && imageData[pos + 1] == 76 && imageData[pos + 2] == 84 && imageData[pos + 3] == 69) {
                paletteOffset = pos + 4;
                break;
            }
            pos++;
        }
        for (int i = 0; i < paletteSize; i++) {
            imageData[paletteOffset + i] = paletteTable[(paletteSize * palette) + i + 1];
        }
        return Image.createImage(imageData, 0, imageData.length);
    }

    /**
     * Reads the resource in 1024-byte chunks into a growing buffer. A missing resource or a read
     * error gives null rather than an exception.
     */
    public static byte[] readResource(String resPath) {
        byte[] bytes;
        try {
            DataInputStream dis = new DataInputStream(resPath.getClass().getResourceAsStream(resPath));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n = dis.read(chunk); n != -1; n = dis.read(chunk)) {
                buffer.write(chunk, 0, n);
            }
            bytes = buffer.toByteArray();
            dis.close();
        } catch (Exception e) {
            bytes = null;
        }
        return bytes;
    }
}
