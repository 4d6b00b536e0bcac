/*
 * UsableItem is an item whose use depends on its kind: kind 0 and kind 1 each take one copy from
 * the hero's inventory and add value to the actor's health or points, and kind 2 asks for
 * confirmation and moves the hero to a fixed map position when no monster is present. canInteract
 * runs the same use, so it has the same effects, and paint2 draws the item shifted by eight
 * pixels.
 */
package entity;

import game.scene.GameScene;

import javax.microedition.lcdui.Graphics;

import main.GameActor;
import main.Interactive;

public final class UsableItem extends Item
        implements Interactive
{
        public UsableItem(byte kind, short typeId, String title, short value, String info, int cost)
        {
                super(kind, typeId, title, value, info, cost);
                this.disposable = true;
        }

        /**
         * Returns false only when kind 0 or 1 cannot take a copy from the inventory; every other
         * path, including unknown kinds, returns true.
         */
        public final boolean useBy(GameActor actor)
        {
                if (this.kind == 0)
                {
                        // The copy is taken from the hero's inventory while the gain goes to the
                        // actor passed in, and the gain is applied only if the removal succeeded.
                        if (GameScene.refreshData().getHero().getInventory().removeItems(this, 1))
                        {
                                actor.addHealth(this.value);
                                return true;
                        }
                        return false;
                }
                if (this.kind == 1)
                {
                        if (GameScene.refreshData().getHero().getInventory().removeItems(this, 1))
                        {
                                actor.addPoints(this.value);
                                return true;
                        }
                        return false;
                }
                if (this.kind == 2)
                {
                        // Kind 2 works only when no monster is set; otherwise it shows a message
                        // on the game menu and uses nothing up.
                        if (GameScene.refreshData().getMonster() == null)
                        {
                                if (GameScene.refreshData().getHero().hasItem(this.typeId))
                                {
                                        // Declining the prompt uses nothing up but still returns
                                        // true.
                                        if (GameScene.refreshData().confirm("Bạn muốn về Sơn Lăng Chi Khâu chứ？"))
                                        {
                                                // The menu is stopped before the copy is removed and
                                                // the map changes to map 0, area 1, direction 4 at
                                                // 459, 327.
                                                GameScene.refreshData().getGameMenu().stop(false);
                                                GameScene.refreshData().getHero().getInventory().removeItems(this, 1);
                                                GameScene.refreshData().changeMap(0, 1, (byte) 4, 459, 327);
                                        }
                                        return true;
                                }
                        }
                        else
                        {
                                GameScene.refreshData().runScreen(GameScene.refreshData().getGameMenu(), "Đánh Boss, không thể sử dụng!");
                        }
                }
                return true;
        }

        /**
         * Same result and same side effects as useBy, including using the item up.
         */
        public final boolean canInteract(GameActor actor)
        {
                return this.useBy(actor);
        }

        public final void paint2(Graphics g, int x, int y)
        {
                this.paint(g, x + 8, y + 8);
        }
}
