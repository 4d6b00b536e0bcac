package entity;

public final class PassiveItem extends Item
{
        public PassiveItem(byte type, short value, String title, short cost, String info, int id)
        {
                super(type, value, title, cost, info, id);
                this.selected = false;
        }
}
