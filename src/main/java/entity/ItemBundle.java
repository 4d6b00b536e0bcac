/*
 * Holds a named bundle as parallel arrays of items and their amounts, read by index. getItems
 * hands out a new array holding the same Item objects, and release releases every item, so no
 * entry may be null.
 */
package entity;

public final class ItemBundle
{
	private String name;
	private Item[] items;
	private short[] amounts;

	public ItemBundle() {}

	public ItemBundle(short typeId, String bundleName, byte flags, Item[] itemList, short[] amountList)
	{
		name = bundleName;
		items = itemList;
		amounts = amountList;
	}

	public final void release()
	{
		name = null;
		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				items[i].release();
				items[i] = null;
			}
			items = null;
		}
		amounts = null;
	}

	public final String getName() {
		return name;
	}

	public final Item[] getItems()
	{
		Item[] itemsTemp = new Item[items.length];
		for (int i = 0; i < items.length; i++) {
			itemsTemp[i] = items[i];
		}
		return itemsTemp;
	}

	public final short getAmount(int index) {
		return amounts[index];
	}
}
