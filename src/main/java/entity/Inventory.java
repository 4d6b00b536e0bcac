/*
 * Keeps carried things in three 24-slot sections: plain items and consumables stack up to 9 per
 * slot with a parallel byte count array, while equipment takes one slot each. The section is
 * chosen from the argument's runtime type, checking PassiveItem first, then Equipment, otherwise
 * plain items. addItems checks room the same way hasRoom does before calling addItem once per
 * unit, and the remove methods close gaps by shifting later slots left. allocate must run before
 * any other method, and save and load share one fixed binary layout.
 */
package entity;

import game.scene.GameScene;
import data.GameDatabase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Inventory
{
	/**
	 * Parallel to itemCounts; counts stay 0 for empty slots because every removal and every load
	 * zeroes them, which addItem relies on when it starts a new stack.
	 */
	private Item[] items;
	private byte[] itemCounts;
	private PassiveItem[] consumables;
	private byte[] consumableCounts;
	private Equipment[] equipment;

	/**
	 * Creates all five arrays at the size 24 that every loop in the class assumes.
	 */
	public final void allocate()
	{
		items = new Item[24];
		consumables = new PassiveItem[24];
		equipment = new Equipment[24];
		itemCounts = new byte[24];
		consumableCounts = new byte[24];
	}

	/**
	 * Releases every stored object and empties each slot; items is left null, so allocate has to
	 * run again before reuse.
	 */
	public final void release()
	{
		for (int i = 0; i < 24; i++)
		{
			if (items[i] != null)
			{
				items[i].release();
				items[i] = null;
			}
			if (consumables[i] != null)
			{
				consumables[i].release();
				consumables[i] = null;
			}
			if (equipment[i] != null)
			{
				equipment[i].release();
				equipment[i] = null;
			}
		}
		items = null;
	}

	/**
	 * Matches by type id, not instance, so stacks spread over several slots add up; equipment
	 * counts one per slot.
	 */
	public final boolean hasItem(Item item, int amount)
	{
		int total = 0;
		int i;
		if (item instanceof PassiveItem)
		{
			for (i = 0; i < 24; i++)
				if ((consumables[i] != null) && (consumables[i].getTypeId() == item.getTypeId()))
					total += consumableCounts[i];
		}
		else if (item instanceof Equipment)
		{
			for (i = 0; i < 24; i++)
				if ((equipment[i] != null) && (equipment[i].getTypeId() == item.getTypeId()))
					total++;
		}
		else
		{
			for (i = 0; i < 24; i++)
				if ((items[i] != null) && (items[i].getTypeId() == item.getTypeId()))
					total += itemCounts[i];
		}
		return total >= amount;
	}

	/**
	 * Room is 9 per empty slot plus the space left in same-type stacks below 9; one stack of 7
	 * with the other 23 slots holding other types gives 2. Equipment counts empty slots only.
	 */
	public final boolean hasRoom(Item item, int amount)
	{
		int available = 0;
		int i;
		if (item instanceof PassiveItem)
		{
			for (i = 0; i < 24; i++)
				if (consumables[i] == null)
					available += 9;
				else if ((consumables[i].getTypeId() == item.getTypeId()) && (consumableCounts[i] < 9))
					available += 9 - consumableCounts[i];
		}
		else if (item instanceof Equipment)
		{
			for (i = 0; i < 24; i++)
				if (equipment[i] == null)
					available++;
		}
		else
		{
			for (i = 0; i < 24; i++)
				if (items[i] == null)
					available += 9;
				else if ((items[i].getTypeId() == item.getTypeId()) && (itemCounts[i] < 9))
					available += 9 - itemCounts[i];
		}
		return available >= amount;
	}

	/**
	 * All or nothing: nothing is added unless every unit fits, and then each addItem call shows
	 * its own +1 message.
	 */
	public final boolean addItems(Item item, int amount)
	{
		int available = 0;
		int i;
		if (item instanceof PassiveItem)
		{
			for (i = 0; i < 24; i++)
				if (consumables[i] == null)
					available += 9;
				else if ((consumables[i].getTypeId() == item.getTypeId()) && (consumableCounts[i] < 9))
					available += 9 - consumableCounts[i];
		}
		else if (item instanceof Equipment)
		{
			for (i = 0; i < 24; i++)
				if (equipment[i] == null)
					available++;
		}
		else
		{
			for (i = 0; i < 24; i++)
				if (items[i] == null)
					available += 9;
				else if ((items[i].getTypeId() == item.getTypeId()) && (itemCounts[i] < 9))
					available += 9 - itemCounts[i];
		}
		if (available >= amount)
		{
			for (i = 0; i < amount; i++)
				addItem(item);
			return true;
		}
		return false;
	}

	public final boolean addEquipment(Equipment equip)
	{
		boolean added = false;
		for (int i = 0; i < 24; i++)
			if (equipment[i] == null)
			{
				equipment[i] = equip;
				added = true;
				break;
			}
		if (added) {
			GameScene.refreshData().showMessage(new StringBuffer().append(equip.getTitle()).append("+1").toString());
		}
		return added;
	}

	/**
	 * Adds one unit: it first tops up the first same-type stack below 9; if none has room, the
	 * first empty slot starts a stack whose count goes from 0 to 1. Returns false, with no
	 * message, when nothing can take it.
	 */
	public final boolean addItem(Item item)
	{
		boolean added = false;
		int i;
		if ((item instanceof PassiveItem))
		{
			for (i = 0; i < 24; i++)
				if ((consumables[i] != null) && (consumables[i].getTypeId() == item.getTypeId()))
				{
					// the stored instance is also used when a new stack is started
					item = consumables[i];
					if (consumableCounts[i] < 9)
					{
						consumableCounts[i] = ((byte)(consumableCounts[i] + 1));
						added = true;
						break;
					}
				}
			// item may now be the stored instance, so stacks of one type share one object, which
			// removeItems needs since it matches by reference.
			if (!added)
				for (i = 0; i < 24; i++)
					if (consumables[i] == null)
					{
						consumables[i] = ((PassiveItem)item);
						consumableCounts[i] = ((byte)(consumableCounts[i] + 1));
						added = true;
						break;
					}
		}
		else if ((item instanceof Equipment))
		{
			for (i = 0; i < 24; i++)
				if (equipment[i] == null)
				{
					// A new Equipment is built from the type id rather than storing the argument.
					equipment[i] = GameDatabase.getInstance().createEquip(item.getTypeId());
					added = true;
					break;
				}
		}
		else
		{
			for (i = 0; i < 24; i++)
				if ((items[i] != null) && (items[i].getTypeId() == item.getTypeId()))
				{
					// the stored instance is also used when a new stack is started
					item = items[i];
					if (itemCounts[i] < 9)
					{
						itemCounts[i] = ((byte)(itemCounts[i] + 1));
						added = true;
						break;
					}
				}
			if (!added) {
				for (i = 0; i < 24; i++)
					if (items[i] == null)
					{
						items[i] = item;
						itemCounts[i] = ((byte)(itemCounts[i] + 1));
						added = true;
						break;
					}
			}
		}
		if (added) {
			GameScene.refreshData().showMessage(new StringBuffer().append(item.getTitle()).append("+1").toString());
		}
		return added;
	}

	/**
	 * Matches slots by object identity and repeats: a stack larger than what remains is reduced,
	 * otherwise it is emptied and the search runs again. Stacks of 9 and 4 sharing one instance,
	 * removing 11: the 9 are cleared, remaining becomes 2, then the 4 drop to 2. Running out first
	 * returns false but keeps the removals made.
	 */
	public final boolean removeItems(Item item, int amount)
	{
		int remaining = amount;
		int remove = -1;
		while (remaining > 0) {
			remove = -1;
			if (item instanceof PassiveItem)
			{
				for (int i = 0; i < 24; i++)
					if (consumables[i] == item)
					{
						remove = i;
						break;
					}
				if (remove == -1)
					break;
				int toRemove = remaining;
				if (consumableCounts[remove] > remaining) {
					consumableCounts[remove] = ((byte)(consumableCounts[remove] - remaining));
				} else {
					consumables[remove] = null;
					toRemove = consumableCounts[remove];
					consumableCounts[remove] = 0;
					// Move every later slot one place left so the last slot ends empty with count
					// 0.
					for (int i = remove; i < 23; i++)
					{
						consumables[i] = consumables[(i + 1)];
						consumableCounts[i] = consumableCounts[(i + 1)];
						consumables[(i + 1)] = null;
						consumableCounts[(i + 1)] = 0;
					}
				}
				remaining -= toRemove;
			}
			else if (item instanceof Equipment)
			{
				for (int i = 0; i < 24; i++)
					if (equipment[i] == item)
					{
						remove = i;
						break;
					}
				if (remove == -1)
					break;
				remaining -= removeEquipment(remove);
			}
			else {
				for (int i = 0; i < 24; i++)
					if (items[i] == item)
					{
						remove = i;
						break;
					}
				if (remove == -1)
					break;
				remaining -= removeItemCount(remove, remaining);
			}
		}
		return remaining <= 0;
	}

	/**
	 * Returns how many were taken: amount when the stack is larger, otherwise the whole stack,
	 * which is removed and later slots shifted left.
	 */
	public final int removeItemCount(int index, int amount)
	{
		int toRemove = amount;
		if (itemCounts[index] > amount) {
			itemCounts[index] = ((byte)(itemCounts[index] - amount));
		} else {
			items[index] = null;
			toRemove = itemCounts[index];
			itemCounts[index] = 0;
			for (int i = index; i < 23; i++)
			{
				items[i] = items[(i + 1)];
				itemCounts[i] = itemCounts[(i + 1)];
				items[(i + 1)] = null;
				itemCounts[(i + 1)] = 0;
			}
		}
		return toRemove;
	}

	/**
	 * Always reports 1 so removeItems can subtract it from its remaining count.
	 */
	public final int removeEquipment(int index)
	{
		equipment[index] = null;
		for (int i = index; i < 23; i++)
		{
			equipment[i] = equipment[(i + 1)];
			equipment[(i + 1)] = null;
		}
		return 1;
	}

	public final void setEquipment(Equipment equip, int index)
	{
		equipment[index] = equip;
	}

	/**
	 * Returns the internal array itself, so caller changes affect this inventory.
	 */
	public final PassiveItem[] getConsumables()
	{
		return consumables;
	}

	public final PassiveItem getConsumable(int index)
	{
		return consumables[index];
	}

	public final Item getItem(int index)
	{
		return items[index];
	}

	public final Equipment getEquipment(int index)
	{
		return equipment[index];
	}

	public final byte getConsumableCount(int index)
	{
		return consumableCounts[index];
	}

	public final byte getItemCount(int index)
	{
		return itemCounts[index];
	}

	/**
	 * Writes 24 entries per section in the order items, consumables, equipment: type id and count,
	 * or -1 twice when empty; equipment writes its type id then its own data, or -1 and
	 * placeholder data. An IOException stops writing without being reported.
	 */
	public final void save(DataOutputStream out)
	{
		try {
			// empty slots are written as -1
			for (int i = 0; i < items.length; i++)
			{
				if (items[i] != null)
				{
					out.writeShort(items[i].getTypeId());
					out.writeShort(itemCounts[i]);
				}
				else
				{
					out.writeShort(-1);
					out.writeShort(-1);
				}
			}
			for (int i = 0; i < consumables.length; i++)
			{
				if (consumables[i] != null)
				{
					out.writeShort(consumables[i].getTypeId());
					out.writeShort(consumableCounts[i]);
				}
				else
				{
					out.writeShort(-1);
					out.writeShort(-1);
				}
			}
			for (int i = 0; i < equipment.length; i++)
			{
				if (equipment[i] != null)
				{
					out.writeShort(equipment[i].getTypeId());
					equipment[i].save(out);
				}
				else
				{
					out.writeShort(-1);
					Equipment.saveEmpty(out);
				}
			}
		}
		catch (IOException e) {}
	}

	/**
	 * Reads exactly the layout save writes, so the two must change together. Stack entries are
	 * looked up in GameDatabase by type id; equipment is created fresh and reads its own data. An
	 * IOException is passed on, leaving earlier slots filled.
	 */
	public final void load(DataInputStream in) throws IOException
	{
		try
		{
			for (int i = 0; i < items.length; i++)
			{
				items[i] = null;
				itemCounts[i] = 0;
				short type;
				if ((type = in.readShort()) != -1)
				{
					items[i] = GameDatabase.getInstance().getItem(type);
					itemCounts[i] = (byte) in.readShort();
				}
				else
				{
					// The unused count of an empty entry must still be consumed to stay aligned.
					in.readShort();
				}
			}
			for (int i = 0; i < consumables.length; i++)
			{
				consumables[i] = null;
				consumableCounts[i] = 0;
				short type;
				if ((type = in.readShort()) != -1)
				{
					consumables[i] = ((PassiveItem)GameDatabase.getInstance().getItem(type));
					consumableCounts[i] = (byte) in.readShort();
				}
				else
				{
					in.readShort();
				}
			}
			for (int i = 0; i < equipment.length; i++)
			{
				equipment[i] = null;
				short type;
				if ((type = in.readShort()) != -1)
				{
					equipment[i] = GameDatabase.getInstance().createEquip(type);
					equipment[i].load(in);
				}
				else
				{
					Equipment.skipEmpty(in);
				}
			}
		}
		catch (IOException e)
		{
			throw e;
		}
	}
}
