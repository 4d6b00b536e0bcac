/*
 * Sets up a screen-wide particle effect. init fills parallel per-particle arrays (position, speed,
 * lifetime, size, color) whose starting values depend on the mode, then loads a looping sprite
 * whose image depends on the current map. All arrays share one index per particle. They are split
 * into eight groups by groupSizes, whose entries sum to 68, the divisor used when mapping groups
 * onto indices. reset frees the arrays and the sprite but keeps groupSizes and random, while
 * clears nulls those too, so cinitclone must run again before the next init.
 */
package main;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

import game.sprite2.Animation;
import game.sprite.LabelSprite;
import game.scene.GameScene;
import unnamed.Static;

public final class EffectParticles {
    private static LabelSprite effectSprite;

    private static int[] xPositions;

    private static int[] yPositions;
    private static int[] speedsX;
    private static int[] speedsY;
    private static int[] lifetimes;
    private static int[] sizes;
    private static int[] colors;
    private static int mode;
    /**
     * Relative share of particles for each group; cinitclone fills eight entries summing to 68,
     * and init reads exactly eight.
     */
    private static int[] groupSizes;
    private static Random random;

    public static void reset() {
        EffectParticles.xPositions = null;
        EffectParticles.yPositions = null;
        EffectParticles.speedsX = null;
        EffectParticles.sizes = null;
        EffectParticles.lifetimes = null;
        EffectParticles.speedsY = null;
        EffectParticles.colors = null;
        EffectParticles.mode = 0;
        if (EffectParticles.effectSprite != null) {
            EffectParticles.effectSprite.release();
            EffectParticles.effectSprite = null;
        }
    }

    /**
     * Needs groupSizes and random from cinitclone. Group g covers indices from n*start/68 up to,
     * but not including, n*(start+size)/68. With n = 34 the boundaries are
     * 0,10,20,25,30,31,32,33,34, so every index is filled once. With n = 10 integer division
     * leaves group 5 empty.
     */
    public static void init(final int particleCount, final int modeType) {
        reset();
        EffectParticles.xPositions = new int[particleCount];
        EffectParticles.yPositions = new int[particleCount];
        EffectParticles.speedsX = new int[particleCount];
        EffectParticles.lifetimes = new int[particleCount];
        EffectParticles.speedsY = new int[particleCount];
        EffectParticles.sizes = new int[particleCount];
        EffectParticles.colors = new int[particleCount];
        EffectParticles.mode = modeType;
        int streamIndex = 0;
        for (int stream = 0; stream < 8; ++stream) {
            for (int i = EffectParticles.xPositions.length * streamIndex / 68; i < EffectParticles.xPositions.length * (streamIndex + EffectParticles.groupSizes[stream]) / 68; ++i) {
                // Groups 0-2 get lifetime 1, groups 3-5 get 2, and groups 6-7 get 3.
                EffectParticles.lifetimes[i] = stream / 3 + 1;
                if (EffectParticles.mode == 2) {
                    EffectParticles.yPositions[i] = randomBetween(320, 360, 0);
                    EffectParticles.sizes[i] = 370;
                    // The arrays are freshly zeroed, so -= stores a negative speed: x speed -3..-9
                    // and y speed -2..-5, because randomBetween never returns max.
                    EffectParticles.speedsX[i] -= randomBetween(3, 10, 0);
                    EffectParticles.speedsY[i] -= randomBetween(2, 6, 0);
                    EffectParticles.xPositions[i] = randomBetween(0, 340, 0);
                }
                else if (EffectParticles.mode == 1) {
                    EffectParticles.yPositions[i] = randomBetween(0, 320, 0);
                    EffectParticles.sizes[i] = 320;
                    EffectParticles.speedsX[i] += 16;
                    EffectParticles.speedsY[i] -= 8;
                    EffectParticles.xPositions[i] = randomBetween(0, 480, 0);
                }
                else {
                    EffectParticles.yPositions[i] = randomBetween(0, 200, 0);
                    EffectParticles.sizes[i] = 320;
                    // randomBetween(1, 2, 0) can only return 1, so the x speed is stream/2+1, from
                    // 1 for groups 0-1 up to 4 for groups 6-7. The y speed is -1, 0 or 1.
                    EffectParticles.speedsX[i] = randomBetween(1, 2, 0) * (stream / 2 + 1);
                    EffectParticles.speedsY[i] = randomBetween(1, 2, 0) * (randomBetween(1, 4, 0) - 2);
                    EffectParticles.xPositions[i] = randomBetween(0, 280, 0);
                }
                // Roll is 1..9, so five of the nine outcomes pick the first color.
                final int roll = randomBetween(1, 10, 0);
                if (roll % 2 == 1) {
                    EffectParticles.colors[i] = 14088952;
                }
                else {
                    EffectParticles.colors[i] = 16777215;
                }
            }
            streamIndex += EffectParticles.groupSizes[stream];
        }
        // A sprite left from an earlier call is released before a new one is built.
        if (EffectParticles.effectSprite != null) {
            EffectParticles.effectSprite.release();
            EffectParticles.effectSprite = null;
        }
        if (EffectParticles.effectSprite == null) {
            EffectParticles.effectSprite = new LabelSprite((byte)0, true, (short)0, (short)0, (short)0, (short)240, (short)320, (short)0);
            Image image = null;
            try {
                if (GameScene.refreshData().getMapId() == 2) {
                    image = Image.createImage("/Effect/171.png");
                }
                else {
                    image = Image.createImage("/Effect/172.png");
                }
            }
            catch (IOException ex) {}
            final Animation animation = Animation.load("/Effect/17.sprite", image);
            EffectParticles.effectSprite.setSequence(animation);
            EffectParticles.effectSprite.play(0, true);
        }
    }

    /**
     * The result is min plus the absolute remainder of a random int, so it lies in min..max-1; def
     * is not read. The 0,0 check avoids a remainder by zero.
     */
    private static int randomBetween(final int min, final int max, final int def) {
        if (min == 0 && max == 0) {
            return 0;
        }
        return Math.abs(EffectParticles.random.nextInt() % (max - min)) + min;
    }

    static {
        Static.regClass(26);
        cinitclone();
    }

    public static void cinitclone() {
        EffectParticles.mode = 0;
        EffectParticles.groupSizes = new int[] { 20, 20, 10, 10, 2, 2, 2, 2 };
        EffectParticles.random = new Random();
    }

    /**
     * Unlike reset, this also drops groupSizes and random, and it does not call release on the
     * sprite.
     */
    public static void clears() {
        EffectParticles.effectSprite = null;
        EffectParticles.xPositions = null;
        EffectParticles.yPositions = null;
        EffectParticles.speedsX = null;
        EffectParticles.speedsY = null;
        EffectParticles.lifetimes = null;
        EffectParticles.sizes = null;
        EffectParticles.colors = null;
        EffectParticles.mode = 0;
        EffectParticles.groupSizes = null;
        EffectParticles.random = null;
    }
}
