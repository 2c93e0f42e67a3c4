package com.lanvorio.decocraft_nature.common.tileentities;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2371;

/**
 * Alternative interface for adding custom inventories to block entities
 */
public interface ImplementedInventory extends class_1263
{

	/**
	 * Gets the item list of this inventory.
	 * Must return the same instance every time it's called.
	 *
	 * @return the item list
	 */
	class_2371<class_1799> getItems();

	/**
	 * Returns the inventory size.
	 */
	@Override
	default int method_5439()
	{
		return getItems().size();
	}

	/**
	 * @return true if this inventory has only empty stacks, false otherwise
	 */
	@Override
	default boolean method_5442()
	{
		for (int i = 0; i < this.method_5439(); i++)
		{
			class_1799 stack = method_5438(i);
			if (!stack.method_7960())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the stack in the given slot.
	 *
	 * @param slot the slot index
	 * @return the stack in the slot
	 */
	@Override
	default class_1799 method_5438(int slot)
	{
		return getItems().get(slot);
	}

	/**
	 * Takes a stack of the size from the given slot.
	 *
	 * @param slot  the slot index
	 * @param count the item count
	 * @return a stack
	 */
	@Override
	default class_1799 method_5434(int slot, int count)
	{
		class_1799 stack = method_5438(slot);
		if (stack.method_7960()) return class_1799.field_8037;
		
		class_1799 result;
		// Taking the whole stack or more hands back the stored instance itself and empties the
		// slot.
		if (stack.method_7947() <= count)
		{
			result = stack;
			this.method_5447(slot, class_1799.field_8037);
		} else
		{
			result = stack.method_7971(count);
			if (stack.method_7960())
			{
				this.method_5447(slot, class_1799.field_8037);
			}
		}
		this.method_5431();
		return result;
	}

	/**
	 * Removes the current stack in the given slot and returns it.
	 *
	 * @param slot the slot index
	 * @return the current stack in the slot
	 */
	@Override
	default class_1799 method_5441(int slot)
	{
		class_1799 result = method_5438(slot);
		this.method_5447(slot, class_1799.field_8037);
		return result;
	}

	/**
	 * Sets the stack in the given slot.
	 *
	 * @param slot  the slot index
	 * @param stack the stack
	 */
	@Override
	default void method_5447(int slot, class_1799 stack)
	{
		if (stack.method_7960())
		{
			System.out.println("ImplementedInventory: setStack(" + slot + ", EMPTY) called!");
		} else
		{
			System.out.println("ImplementedInventory: setStack(" + slot + ", " + stack.method_7909() + " x" + stack.method_7947() + ") called!");
		}
		// The stack is stored first and then capped at the max count, so the caller's stack object
		// is changed as well.
		this.getItems().set(slot, stack);
		if (stack.method_7947() > this.method_5444())
		{
			stack.method_7939(this.method_5444());
		}
		this.method_5431();
	}

	@Override
	default void method_5448()
	{
		System.out.println("ImplementedInventory: clear() called!");
		this.getItems().clear();
		this.method_5431();
	}

	/**
	 * Does nothing by default, so changes are not saved unless the implementor overrides this.
	 */
	default void method_5431()
	{
	}

	@Override
	default boolean method_5443(class_1657 player)
	{
		return true;
	}

}
