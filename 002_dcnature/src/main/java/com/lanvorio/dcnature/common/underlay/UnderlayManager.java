package com.lanvorio.dcnature.common.underlay;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_4284;

/**
 * Centralized manager for underlay (terrain under buildings).
 * 
 * This data is saved as part of the world and persists across restarts.
 * Uses SavedData (class_18) for proper world persistence.
 * On client-side, a separate local instance is used.
 */
public class UnderlayManager extends class_18 {
    
    private static final String DATA_NAME = "decocraft_nature_underlays";
    
    private final Map<class_2338, UnderlayData> underlays;
    
    // Client-side cache instance (separate from server data)
    private static UnderlayManager clientInstance = null;

    // Client level the client-side instance belongs to
    private static WeakReference<class_1937> clientLevel = null;
    
    /**
     * Keys are stored as "x,y,z"; position (10, -5, 3) becomes "10,-5,3". A string without three
     * integer parts throws on decode.
     */
    private static final Codec<class_2338> BLOCKPOS_STRING_CODEC = Codec.STRING.xmap(
        encoded -> {
            String[] parts = encoded.split(",");
            return new class_2338(
                Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2])
            );
        },
        pos -> pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260()
    );
    
    public static final Codec<UnderlayData> UNDERLAY_DATA_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.STRING.fieldOf("modelId").forGetter(UnderlayData::getModelId),
        Codec.STRING.fieldOf("materialId").forGetter(UnderlayData::getMaterialId),
        class_2350.field_29502.fieldOf("facing").forGetter(UnderlayData::getFacing)
    ).apply(instance, UnderlayData::new));
    
    /**
     * The getter hands the codec a copy of the map.
     */
    public static final Codec<UnderlayManager> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.unboundedMap(BLOCKPOS_STRING_CODEC, UNDERLAY_DATA_CODEC)
            .fieldOf("underlays")
            .forGetter(manager -> new HashMap<>(manager.underlays))
    ).apply(instance, UnderlayManager::new));
    
    public static final class_10741<UnderlayManager> TYPE = new class_10741(
        DATA_NAME, UnderlayManager::new, CODEC, class_4284.field_19212
    );
    
    public UnderlayManager() {
        this.underlays = new ConcurrentHashMap<>();
    }
    
    /**
     * Loaded entries are copied in without a validity check, which is why hasUnderlay re-checks
     * isValid.
     */
    public UnderlayManager(Map<class_2338, UnderlayData> underlays) {
        this.underlays = new ConcurrentHashMap<>();
        this.underlays.putAll(underlays);
    }
    
    public static UnderlayManager get(class_1937 level) {
        // The client keeps one static instance for the level it currently sees. It is never saved,
        // so it only holds what is put into it while that level is shown.
        if (level.method_8608()) {
            if (clientInstance == null || clientLevel == null || clientLevel.get() != level) {
                clientInstance = new UnderlayManager();
                clientLevel = new WeakReference<>(level);
            }
            return clientInstance;
        }
        class_3218 serverLevel = (class_3218)level;
        // On the server the instance is stored with the level's saved data under DATA_NAME.
        return serverLevel.method_17983().method_17924(TYPE);
    }
    
    public void setUnderlay(class_2338 pos, UnderlayData data) {
        // Invalid data is ignored; it neither stores an entry nor removes an existing one.
        if (data.isValid()) {
            this.underlays.put(pos.method_10062(), data);
            this.method_80();
        }
    }
    
    public UnderlayData getUnderlay(class_2338 pos) {
        // Absent positions give NONE. The backing ConcurrentHashMap rejects a null position with
        // an exception.
        return this.underlays.getOrDefault(pos, UnderlayData.NONE);
    }
    
    public void removeUnderlay(class_2338 pos) {
        // Marks the data dirty only when an entry was really removed.
        if (this.underlays.remove(pos) != null) {
            this.method_80();
        }
    }
    
    public boolean hasUnderlay(class_2338 pos) {
        return this.underlays.containsKey(pos) && this.underlays.get(pos).isValid();
    }
    
    public Map<class_2338, UnderlayData> getAllUnderlays() {
        // A snapshot copy, so callers may iterate or change it without affecting the stored
        // entries.
        return new HashMap<>(this.underlays);
    }
}
