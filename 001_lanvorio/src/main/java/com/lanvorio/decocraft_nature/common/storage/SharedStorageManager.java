/*
 * Keeps named grid inventories in world saved data, so every caller using the same id string sees
 * the same slots. getInstance resolves the overworld's data storage, so every dimension shares one
 * map. Callers then get or create a StorageData by id. The codecs write the whole map as a
 * "storages" field of width, height and item lists, and the world saves it once changes are
 * flagged through setDirty.
 */
package com.lanvorio.decocraft_nature.common.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SharedStorageManager extends SavedData {

    /**
     * Keyed by storage id. It is always a fresh HashMap owned by this instance, even when the
     * manager is built from a decoded map.
     */
    private final Map<String, StorageData> storageMap;

    /**
     * One grid whose inventory has width * height slots. Edits made straight to inventory or its
     * stacks are not saved unless setDirty runs, for example through updateStorage.
     */
    public static class StorageData {
        public ItemStack[] inventory;
        public int width;
        public int height;

        public StorageData(int width, int height) {
            this.width = width;
            this.height = height;
            this.inventory = new ItemStack[width * height];
            for (int i = 0; i < inventory.length; i++) {
                inventory[i] = ItemStack.EMPTY;
            }
        }

        /**
         * Fits a decoded list to width * height slots: extra items are dropped and missing ones
         * become ItemStack.EMPTY. For example, a 3 by 2 grid with 4 items leaves slots 4 and 5
         * empty.
         */
        public StorageData(int width, int height, List<ItemStack> items) {
            this.width = width;
            this.height = height;
            this.inventory = new ItemStack[width * height];
            for (int i = 0; i < inventory.length; i++) {
                if (i < items.size()) {
                    inventory[i] = items.get(i);
                } else {
                    inventory[i] = ItemStack.EMPTY;
                }
            }
        }

        /**
         * Builds a new list holding the same stack objects; the codec uses it to write the items
         * field.
         */
        public List<ItemStack> getItemsAsList() {
            List<ItemStack> list = new ArrayList<>();
            for (ItemStack stack : inventory) {
                list.add(stack);
            }
            return list;
        }

        /**
         * OPTIONAL_CODEC lets empty stacks be written and read back, so each item keeps its slot
         * position across a save.
         */
        public static final Codec<StorageData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("width").forGetter(sd -> sd.width),
            Codec.INT.fieldOf("height").forGetter(sd -> sd.height),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(StorageData::getItemsAsList)
        ).apply(instance, (width, height, items) -> new StorageData(width, height, items)));
    }

    public static final Codec<SharedStorageManager> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.unboundedMap(Codec.STRING, StorageData.CODEC)
            .fieldOf("storages")
            .forGetter(sm -> SharedStorageManager.class.cast(sm).storageMap)
    ).apply(instance, SharedStorageManager::new));

    /**
     * The default constructor supplies an empty manager when the world has no saved data under
     * this name yet.
     */
    public static final SavedDataType<SharedStorageManager> TYPE = new SavedDataType<>(
        "decocraft_shared_storage",
        SharedStorageManager::new,
        CODEC,
        null
    );

    public SharedStorageManager() {
        this.storageMap = new HashMap<>();
    }

    public SharedStorageManager(Map<String, StorageData> storageMap) {
        this.storageMap = new HashMap<>(storageMap);
    }

    /**
     * Returns null on a client level. On a server it always uses the overworld, whatever dimension
     * the caller is in.
     */
    public static SharedStorageManager getInstance(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            var overworld = serverLevel.getServer().overworld();
            return overworld.getDataStorage().computeIfAbsent(TYPE);
        }
        return null;
    }

    /**
     * An existing id wins and width and height are then ignored, so a later call with a bigger
     * size keeps the old grid. Only creation marks the data dirty.
     */
    public StorageData getOrCreateStorage(String storageId, int width, int height) {
        StorageData existing = storageMap.get(storageId);
        if (existing != null) {
            return existing;
        }

        StorageData newData = new StorageData(width, height);
        storageMap.put(storageId, newData);
        setDirty();
        return newData;
    }

    /**
     * Null when the id was never created or has been removed.
     */
    public StorageData getStorage(String storageId) {
        return storageMap.get(storageId);
    }

    /**
     * Replaces or adds the entry and always flags a save, which is how in-place inventory edits
     * get persisted.
     */
    public void updateStorage(String storageId, StorageData data) {
        storageMap.put(storageId, data);
        setDirty();
    }

    /**
     * Marks dirty only when an entry actually existed.
     */
    public void removeStorage(String storageId) {
        if (storageMap.remove(storageId) != null) {
            setDirty();
        }
    }

    public int getStorageCount() {
        return storageMap.size();
    }
}
