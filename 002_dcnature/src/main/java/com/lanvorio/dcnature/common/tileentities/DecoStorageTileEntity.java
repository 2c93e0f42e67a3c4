/*
 * Stores a width × height grid of item stacks for a storage block, serves them through
 * ImplementedInventory, and opens DecoStorageScreenHandler with the grid size sent as StorageData.
 * A shared set of positions filled by markSwapping changes getItems, method_5441 and method_5448
 * for an entity at that position: they hand out empty data or do nothing until clearSwapping is
 * called, so callers must pair the two calls. Saving writes Width, Height and each non-empty slot
 * under "Item" plus its index. Loading restores the size, fills a zero dimension from the owning
 * DecoStorageBlock's on_use storage pair, then rebuilds the list and refills the slots.
 */
package com.lanvorio.dcnature.common.tileentities;

import com.lanvorio.dcnature.common.ModuleScreenHandlers;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.blocks.DecoStorageBlock;
import com.lanvorio.dcnature.common.containers.DecoStorageScreenHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

/**
 * 纯物品存储 Tile Entity（无液体/能量）。
 */
public class DecoStorageTileEntity extends class_2586 implements ExtendedScreenHandlerFactory<ModuleScreenHandlers.StorageData>, ImplementedInventory {
	private class_2371<class_1799> inventory;
	private int width;
	private int height;

	/**
	 * Shared by all instances through a synchronized wrapper and keyed by position, so it affects
	 * any entity at a marked position. A position stays marked until clearSwapping, and marking it
	 * twice needs only one clear.
	 */
	private static final Set<class_2338> SWAPPING_POSITIONS = Collections.synchronizedSet(new HashSet<>());

	public static void markSwapping(class_2338 pos) {
		SWAPPING_POSITIONS.add(pos);
	}

	public static void clearSwapping(class_2338 pos) {
		SWAPPING_POSITIONS.remove(pos);
	}

	public static boolean isSwapping(class_2338 pos) {
		return SWAPPING_POSITIONS.contains(pos);
	}

	public DecoStorageTileEntity(class_2338 pos, class_2680 state, int width, int height) {
		this(ModuleTileEntities.DECO_STORAGE, pos, state, width, height);
	}

	/**
	 * Slot count is width * height, e.g. a 3 by 6 grid gives 18 empty slots.
	 */
	public DecoStorageTileEntity(class_2591<?> type, class_2338 pos, class_2680 state, int width, int height) {
		super(type, pos, state);
		this.width = width;
		this.height = height;
		this.inventory = class_2371.method_10213(width * height, class_1799.field_8037);
	}

	/**
	 * 默认 3x6 构造函数。
	 */
	public DecoStorageTileEntity(class_2338 pos, class_2680 state) {
		this(ModuleTileEntities.DECO_STORAGE, pos, state, 3, 6);
	}


	public DecoStorageTileEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
		super(type, pos, state);
		this.width = 3;
		this.height = 6;
		this.inventory = class_2371.method_10213(width * height, class_1799.field_8037);
	}

	@Override
	public class_2371<class_1799> getItems() {

		// While this position is marked, or method_11015 returns true, a fresh empty list of the
		// same size is returned, so reads see nothing and writes through it are not kept.
		if (isSwapping(method_11016()) || this.method_11015()) {
			return class_2371.method_10213(width * height, class_1799.field_8037);
		}
		if (inventory == null) {
			inventory = class_2371.method_10213(width * height, class_1799.field_8037);
		}
		return inventory;
	}

	@Override
	public class_2591<?> method_11017() {
		class_2591<?> currentType = super.method_11017();
		return currentType != null ? currentType : ModuleTileEntities.DECO_STORAGE;
	}

	@Override
	public class_2561 method_5476() {
		return class_2561.method_43470("Storage");
	}

	@Override
	public class_1703 createMenu(int syncId, class_1661 inv, class_1657 player) {
		return new DecoStorageScreenHandler(syncId, inv, this, width, height);
	}

	@Override
	public ModuleScreenHandlers.StorageData getScreenOpeningData(class_3222 player) {
		return new ModuleScreenHandlers.StorageData(width, height);
	}

	@Override
	protected void method_11014(class_11368 view) {
		super.method_11014(view);
		view.method_71439("Width").ifPresent(v -> this.width = v);
		view.method_71439("Height").ifPresent(v -> this.height = v);
		
		// A zero size is filled from the block's on_use storage pair, taken as {width, height},
		// and only a two-element array is used. For example, {4, 5} with saved width 0 and height
		// 6 gives a 4 by 6 grid.
		if ((this.width == 0 || this.height == 0) && method_11010().method_26204() instanceof DecoStorageBlock storageBlock) {
			if (storageBlock.meta != null && storageBlock.meta.script != null && storageBlock.meta.script.on_use != null && storageBlock.meta.script.on_use.storage != null) {
				int[] storage = storageBlock.meta.script.on_use.storage;
				if (storage.length == 2) {
					if (this.width == 0) this.width = storage[0];
					if (this.height == 0) this.height = storage[1];
				}
			}
		}

		// Rebuilt at the loaded size before reading, so only keys Item0 to Item(width*height-1)
		// are read, and slots without a key stay empty.
		this.inventory = class_2371.method_10213(width * height, class_1799.field_8037);
		for (int i = 0; i < this.inventory.size(); i++) {
			int slot = i;
			view.method_71426("Item" + slot, class_1799.field_49266).ifPresent(stack -> this.inventory.set(slot, stack));
		}
	}

	@Override
	protected void method_11007(class_11372 view) {
		super.method_11007(view);

		view.method_71465("Width", this.width);
		view.method_71465("Height", this.height);
		if (this.inventory != null) {
			for (int i = 0; i < this.inventory.size(); i++) {
				class_1799 stack = this.inventory.get(i);
				// Empty slots write no key, and loading leaves any missing key empty, so the
				// layout round-trips.
				if (!stack.method_7960()) {
					view.method_71468("Item" + i, class_1799.field_49266, stack);
				}
			}
		}

	}

	@Override
	public void method_5431() {
		super.method_5431();
	}

	@Override
	public class_2487 method_16887(class_7225.class_7874 registryLookup) {
		// Builds client data the same way as the saved data, so width, height and stacks go along
		// with it.
		return method_38244(registryLookup);
	}

	@Override
	public class_2622 method_38235() {
		return class_2622.method_38585(this);
	}

	@Override
	public void method_11012() {
		super.method_11012();
	}

	@Override
	public class_1799 method_5434(int slot, int amount) {
		return ImplementedInventory.super.method_5434(slot, amount);
	}

	@Override
	public class_1799 method_5441(int slot) {
		// During a swap, removing a stack hands back an empty stack and leaves the slot as it is.
		if (isSwapping(method_11016())) {
			return class_1799.field_8037;
		}

		return ImplementedInventory.super.method_5441(slot);
	}

	@Override
	public void method_5448() {
		// Clearing is skipped during a swap so the stored stacks survive it.
		if (isSwapping(method_11016())) {
			return;
		}

		if (this.inventory != null) {
			this.inventory.clear();
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
