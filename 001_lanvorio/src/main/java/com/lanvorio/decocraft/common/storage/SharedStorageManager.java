/*
 * World saved data holding item grids keyed by a string id, so blocks that use the same id share
 * one inventory. getInstance resolves to the overworld's data storage, so every dimension sees the
 * same map. The TYPE factory rebuilds the map from the storages compound on load, and save writes
 * it back. Methods that change the map call setDirty so the change is persisted.
 */
package com.lanvorio.decocraft.common.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class SharedStorageManager extends SavedData {

	public static class StorageData {
		public ItemStack[] inventory;
		public int width;
		public int height;

		/**
		 * Fills all width times height slots with EMPTY. The other constructor keeps the given
		 * array as the inventory.
		 */
		public StorageData(int width, int height) {
			this.width = width;
			this.height = height;
			this.inventory = new ItemStack[width * height];
			for (int i = 0; i < this.inventory.length; i++) {
				this.inventory[i] = ItemStack.EMPTY;
			}
		}

		public StorageData(ItemStack[] inventory, int width, int height) {
			this.inventory = inventory;
			this.width = width;
			this.height = height;
		}
	}

	private final Map<String, StorageData> storageMap = new HashMap<>();

	public static final SavedData.Factory<SharedStorageManager> TYPE = new SavedData.Factory<>(
		SharedStorageManager::new,
		(nbt, registryLookup) -> {
			// A save without a storages tag yields an empty manager.
			if (nbt.contains("storages")) {
				CompoundTag storagesTag = nbt.getCompound("storages");
				Map<String, StorageData> loadedMap = new HashMap<>();

				for (String key : storagesTag.getAllKeys()) {
					CompoundTag storageTag = storagesTag.getCompound(key);
					int width = storageTag.getInt("width");
					int height = storageTag.getInt("height");
					// 10 = compound tag type
					ListTag itemsList = storageTag.getList("items", 10);

					// Slots are sized from the saved width and height, so extra saved entries are
					// dropped and missing ones stay EMPTY. For example, a 9x3 grid reads at most
					// 27 entries.
					StorageData data = new StorageData(width, height);
					for (int i = 0; i < itemsList.size() && i < data.inventory.length; i++) {
						CompoundTag itemTag = itemsList.getCompound(i);
						// save writes an empty compound for each empty slot, so those slots stay
						// EMPTY here.
						if (!itemTag.isEmpty()) {
							data.inventory[i] = ItemStack.parseOptional(registryLookup, itemTag);
						}
					}

					loadedMap.put(key, data);
				}

				return new SharedStorageManager(loadedMap);
			}
			return new SharedStorageManager();
		},
		null
	);

	public SharedStorageManager() {
		super();
	}

	public SharedStorageManager(Map<String, StorageData> storageMap) {
		super();
		this.storageMap.putAll(storageMap);
	}

	public static SharedStorageManager getInstance(Level level) {
		if (level instanceof ServerLevel serverLevel) {
			// Shared data always lives in the overworld's storage
			ServerLevel overworld = serverLevel.getServer().overworld();
			// The first access creates the data through TYPE or loads it from the save. Clients
			// get null.
			return overworld.getDataStorage().computeIfAbsent(TYPE, "decocraft_shared_storage");
		}
		return null;
	}

	@Override
	public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registryLookup) {
		CompoundTag storagesTag = new CompoundTag();

		for (Map.Entry<String, StorageData> entry : this.storageMap.entrySet()) {
			String storageId = entry.getKey();
			StorageData data = entry.getValue();

			CompoundTag storageTag = new CompoundTag();
			storageTag.putInt("width", data.width);
			storageTag.putInt("height", data.height);

			ListTag itemsList = new ListTag();
			for (int i = 0; i < data.inventory.length; i++) {
				ItemStack stack = data.inventory[i];
				// Every slot gets a list entry, empty or not, so the list index equals the slot
				// index when loading.
				CompoundTag itemTag = new CompoundTag();
				if (!stack.isEmpty()) {
					itemTag = (CompoundTag) stack.save(registryLookup, itemTag);
				}
				itemsList.add(itemTag);
			}
			storageTag.put("items", itemsList);

			storagesTag.put(storageId, storageTag);
		}

		nbt.put("storages", storagesTag);
		return nbt;
	}

	public StorageData getOrCreateStorage(String storageId, int width, int height) {
		StorageData existing = this.storageMap.get(storageId);
		// An existing id is returned as-is, even if the requested size differs.
		if (existing != null) {
			return existing;
		}

		StorageData newData = new StorageData(width, height);
		this.storageMap.put(storageId, newData);
		this.setDirty();
		return newData;
	}

	/**
	 * Returns null for unknown ids and does not mark the data dirty. Edits made in place need
	 * updateStorage to be saved.
	 */
	public StorageData getStorage(String storageId) {
		return this.storageMap.get(storageId);
	}

	public void updateStorage(String storageId, StorageData data) {
		this.storageMap.put(storageId, data);
		this.setDirty();
	}

	public void removeStorage(String storageId) {
		if (this.storageMap.remove(storageId) != null) {
			this.setDirty();
		}
	}

	public int getStorageCount() {
		return this.storageMap.size();
	}
}
