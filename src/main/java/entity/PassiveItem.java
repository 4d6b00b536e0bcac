/*
 * PassiveItem is an Item marked not disposable, with every other field passed straight to the Item
 * constructor.
 */
package entity;

public final class PassiveItem extends Item
{
        public PassiveItem(byte kind, short typeId, String title, short value, String info, int cost)
        {
                super(kind, typeId, title, value, info, cost);
                this.disposable = false;
        }
}
