/*
 * Saved world data that maps string storage ids to grid-sized item inventories. getInstance looks
 * the data up from the class_3218 reached through method_8503().method_30002(), so callers on
 * different server levels that resolve there get the same object. Callers then use
 * getOrCreateStorage, updateStorage and removeStorage, which mark the data dirty through method_80
 * unless isSaving is set. CODEC writes the map under "storages". Each StorageData is written as a
 * full slot list plus width and height, and on load it is rebuilt to exactly width*height slots.
 */
package com.lanvorio.dcnature.common.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10741;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_4284;

public class SharedStorageManager extends class_18 {

    /**
     * Because this is a ConcurrentHashMap, a null storage id or a null StorageData passed to put
     * or putAll throws NullPointerException instead of being stored.
     */
    private final Map<String, StorageData> storageMap = new ConcurrentHashMap<>();

    // Flag to prevent recursive saves during CODEC serialization
    private transient boolean isSaving = false;

    /**
     * The slot count is width*height, and inventory, width and height are public and mutable.
     * Direct edits to inventory do not call method_80, so calling updateStorage afterwards is what
     * marks the data dirty.
     */
    public static class StorageData {
        // Store items in an array to maintain slot positions (including empty slots)
        public class_1799[] inventory;
        public int width;
        public int height;

        public StorageData(int width, int height) {
            this.width = width;
            this.height = height;
            // For example, width 9 and height 3 give 27 slots, all filled with field_8037. A
            // negative product throws NegativeArraySizeException.
            this.inventory = new class_1799[width * height];
            for (int i = 0; i < inventory.length; i++) {
                this.inventory[i] = class_1799.field_8037;
            }
        }

        public StorageData(class_1799[] items, int width, int height) {
            // The given array is kept as-is, and its length is not checked against width*height.
            this.inventory = items;
            this.width = width;
            this.height = height;
        }

        // Constructor from list (for CODEC deserialization)
        public StorageData(List<class_1799> items, int width, int height) {
            this.width = width;
            this.height = height;
            // Shorter lists are padded with field_8037, and extra entries are dropped. For
            // example, 5 items with width 3 and height 1 keep only the first 3.
            this.inventory = new class_1799[width * height];
            for (int i = 0; i < inventory.length; i++) {
                if (i < items.size()) {
                    this.inventory[i] = items.get(i);
                } else {
                    this.inventory[i] = class_1799.field_8037;
                }
            }
        }

        // Get list of items for CODEC serialization (including empty slots)
        public List<class_1799> getItemsAsList() {
            System.out.println("[SharedStorageManager] getItemsAsList called, inventory length: " + inventory.length);
            // The list length always equals inventory.length, so empty slots keep their positions
            // when the data is saved and loaded again.
            List<class_1799> list = new ArrayList<>(inventory.length);
            for (int i = 0; i < inventory.length; i++) {
                class_1799 stack = inventory[i];
                System.out.println("[SharedStorageManager] Processing slot " + i + ": " + (stack == null ? "null" : stack.method_7960() ? "EMPTY" : stack.method_7909().toString()));
                // Null and empty slots become EMPTY, others are copied
                class_1799 safeStack = (stack != null && !stack.method_7960()) ? stack.method_7972() : class_1799.field_8037;
                list.add(safeStack);
            }
            System.out.println("[SharedStorageManager] getItemsAsList done, list size: " + list.size());
            return list;
        }
    }

    // CODEC for StorageData
    public static final Codec<StorageData> STORAGE_DATA_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    class_1799.field_49266.listOf().fieldOf("items").forGetter(StorageData::getItemsAsList),
                    Codec.INT.fieldOf("width").forGetter(data -> data.width),
                    Codec.INT.fieldOf("height").forGetter(data -> data.height)
            ).apply(instance, (items, width, height) ->
                    new StorageData(items, width, height)
            )
    );

    // Main CODEC for SharedStorageManager
    public static final Codec<SharedStorageManager> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.unboundedMap(Codec.STRING, STORAGE_DATA_CODEC)
                            .fieldOf("storages")
                            .forGetter(manager -> {
                                // Set saving flag during CODEC serialization to prevent recursive setDirty calls
                                manager.isSaving = true;
                                // try/finally guarantees that isSaving is cleared once the copy
                                // has been made.
                                try {
                                    System.out.println("[SharedStorageManager] CODEC getter called, storageMap size: " + manager.storageMap.size());
                                    // Only the map is copied; the StorageData objects inside it
                                    // are the same ones the manager holds.
                                    return new HashMap<>(manager.storageMap);
                                } finally {
                                    manager.isSaving = false;
                                }
                            })
            ).apply(instance, SharedStorageManager::new)
    );

    // TYPE for SavedData
    public static final class_10741<SharedStorageManager> TYPE = new class_10741<>(
            "decocraft_shared_storage",
            SharedStorageManager::new,
            CODEC,
            class_4284.field_19212
    );

    /**
     * TYPE uses this constructor to make an empty manager when no saved data exists yet.
     */
    public SharedStorageManager() {}

    // Constructor for CODEC deserialization
    public SharedStorageManager(Map<String, StorageData> storageMap) {
        this.storageMap.putAll(storageMap);
    }

    /**
     * For a class_3218 level, this fetches or creates the TYPE entry from the method_17983 store
     * of the resolved level.
     */
    public static SharedStorageManager getInstance(class_1937 level) {
        if (level instanceof class_3218 serverLevel) {
            class_3218 overworld = serverLevel.method_8503().method_30002();
            return overworld.method_17983().method_17924(TYPE);
        }
        // Any other level type gets null, so callers must check for it before use.
        return null;
    }

    /**
     * width and height are used only when the id is new. An existing storage is returned with its
     * own size, even if the arguments differ.
     */
    public StorageData getOrCreateStorage(String storageId, int width, int height) {
        System.out.println("[SharedStorageManager] getOrCreateStorage: " + storageId + ", isSaving=" + isSaving);
        StorageData existing = storageMap.get(storageId);
        if (existing != null) {
            return existing; // Don't call setDirty if just getting existing
        }
        StorageData newData = new StorageData(width, height);
        storageMap.put(storageId, newData);
        // Only call setDirty if NOT currently saving
        if (!isSaving) {
            System.out.println("[SharedStorageManager] Created new storage, calling setDirty");
            this.method_80();
        } else {
            System.out.println("[SharedStorageManager] Created new storage, SKIPPING setDirty (saving in progress)");
        }
        return newData;
    }

    public StorageData getStorage(String storageId) {
        return storageMap.get(storageId); // No setDirty for read-only operation
    }

    /**
     * The entry is replaced and marked dirty even if the same object is passed again, which lets
     * in-place edits to a StorageData be saved.
     */
    public void updateStorage(String storageId, StorageData data) {
        System.out.println("[SharedStorageManager] updateStorage: " + storageId + ", isSaving=" + isSaving);
        storageMap.put(storageId, data);
        // Only call setDirty if NOT currently saving
        if (!isSaving) {
            System.out.println("[SharedStorageManager] calling setDirty");
            this.method_80();
        } else {
            System.out.println("[SharedStorageManager] SKIPPING setDirty (saving in progress)");
        }
    }

    public void removeStorage(String storageId) {
        System.out.println("[SharedStorageManager] removeStorage: " + storageId + ", isSaving=" + isSaving);
        // The dirty mark is set only when an entry was actually present. Removing an unknown id
        // changes nothing.
        if (storageMap.remove(storageId) != null) {
            // Only call setDirty if NOT currently saving
            if (!isSaving) {
                System.out.println("[SharedStorageManager] Storage removed, calling setDirty");
                this.method_80();
            } else {
                System.out.println("[SharedStorageManager] Storage removed, SKIPPING setDirty (saving in progress)");
            }
        }
    }

    /**
     * This counts stored ids, including storages whose slots are all empty.
     */
    public int getStorageCount() {
        return storageMap.size();
    }
}
