package com.lanvorio.decocraft_nature.common.underlay;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Manages underlay data per-level.
 * Stores underlay information keyed by BlockPos.
 */
public class UnderlayManager extends SavedData {

    private static final String DATA_NAME = "decocraft_nature_underlays";

    // Map of position -> underlay data
    private final Map<BlockPos, UnderlayData> underlays = new ConcurrentHashMap<>();

    // Client-side instance
    private static UnderlayManager clientInstance = null;

    // Client level the client-side instance belongs to
    private static WeakReference<Level> clientLevel = null;

    // ===== Codecs =====
    // Custom codec for BlockPos as string key "x,y,z"

    private static final Codec<BlockPos> BLOCKPOS_STRING_CODEC = Codec.STRING.xmap(
            str -> {
                // Keys are written as "x,y,z" by the encoder below; a key without three integer
                // parts throws while decoding.
                String[] parts = str.split(",");
                return new BlockPos(
                        Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
            },
            pos -> pos.getX() + "," + pos.getY() + "," + pos.getZ());

    // Codec for UnderlayData
    public static final Codec<UnderlayData> UNDERLAY_DATA_CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.STRING.fieldOf("modelId").forGetter(UnderlayData::getModelId),
                    Codec.STRING.fieldOf("materialId").forGetter(UnderlayData::getMaterialId),
                    Direction.CODEC.fieldOf("facing").forGetter(UnderlayData::getFacing))
            .apply(instance, UnderlayData::new));

    // Main codec for the manager
    public static final Codec<UnderlayManager> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.unboundedMap(BLOCKPOS_STRING_CODEC, UNDERLAY_DATA_CODEC)
                            .fieldOf("underlays")
                            .forGetter(manager -> new HashMap<>(manager.underlays)))
            .apply(instance, UnderlayManager::new));

    // ===== SavedDataType =====
    // SavedDataType with codec for serialization

    public static final SavedDataType<UnderlayManager> TYPE = new SavedDataType<>(
            DATA_NAME,
            UnderlayManager::new,
            CODEC,
            DataFixTypes.LEVEL);

    // ===== Constructors =====

    public UnderlayManager() {
        // Default constructor for new data
    }

    /**
     * Constructor used by codec deserialization
     */
    public UnderlayManager(Map<BlockPos, UnderlayData> underlays) {
        // Copied into the concurrent map, so the map passed in is neither kept nor changed later.
        this.underlays.putAll(underlays);
    }

    // ===== Static Accessors =====

    /**
     * Get UnderlayManager for the given level
     */
    public static UnderlayManager get(Level level) {
        // The client never reads saved data; it keeps one in-memory instance for the level it
        // currently sees.
        if (level.isClientSide()) {
            if (clientInstance == null || clientLevel == null || clientLevel.get() != level) {
                clientInstance = new UnderlayManager();
                clientLevel = new WeakReference<>(level);
            }
            return clientInstance;
        }

        // On the server side any Level is taken to be a ServerLevel; data is created empty on
        // first access and saved under DATA_NAME.
        ServerLevel serverLevel = (ServerLevel) level;
        return serverLevel.getDataStorage().computeIfAbsent(TYPE);
    }

    // ===== Business Logic =====

    public void setUnderlay(BlockPos pos, UnderlayData data) {
        // Invalid data is dropped silently, so an empty id cannot reach storage; use
        // removeUnderlay to clear a position.
        if (data.isValid()) {
            // Copied to an immutable position so a mutable BlockPos reused by the caller cannot
            // change the key later.
            this.underlays.put(pos.immutable(), data);
            setDirty();
        }
    }

    public UnderlayData getUnderlay(BlockPos pos) {
        return this.underlays.getOrDefault(pos, UnderlayData.NONE);
    }

    public void removeUnderlay(BlockPos pos) {
        // Marked dirty only when something was removed, so removing an absent position triggers no
        // save.
        if (this.underlays.remove(pos) != null) {
            setDirty();
        }
    }

    public boolean hasUnderlay(BlockPos pos) {
        return this.underlays.containsKey(pos) && this.underlays.get(pos).isValid();
    }

    public Map<BlockPos, UnderlayData> getAllUnderlays() {
        // A copy is returned; changing it does not touch stored data or mark it dirty.
        return new HashMap<>(this.underlays);
    }
}
