/*
 * An immutable value naming an underlay's model, material and facing, with conversion to and from
 * an NBT compound. The constructor swaps any null argument for an empty string or UP, so the
 * getters never return null. NONE is built from two empty ids, so isValid rejects it. fromNbt
 * turns a missing or unreadable tag into those same defaults.
 */
package com.lanvorio.decocraft_nature.common.underlay;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Immutable data class for underlay information.
 * Contains everything needed to render an underlay.
 */
public class UnderlayData {
    /** Empty/none underlay constant */
    public static final UnderlayData NONE = new UnderlayData("", "", Direction.UP);

    private final String modelId;
    private final String materialId;
    private final Direction facing;

    public UnderlayData(String modelId, String materialId, Direction facing) {
        this.modelId = modelId != null ? modelId : "";
        this.materialId = materialId != null ? materialId : "";
        this.facing = facing != null ? facing : Direction.UP;
    }

    public String getModelId() {
        return modelId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public Direction getFacing() {
        return facing;
    }

    /**
     * Facing plays no part here: only two non-empty ids make an underlay valid.
     */
    public boolean isValid() {
        return !modelId.isEmpty() && !materialId.isEmpty();
    }

    /**
     * Serialize to NBT
     */
    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("modelId", modelId);
        nbt.putString("materialId", materialId);
        // Facing is stored by its name string, which fromNbt reads back through Direction.byName.
        nbt.putString("facing", facing.getName());
        return nbt;
    }

    /**
     * Deserialize from NBT
     */
    public static UnderlayData fromNbt(CompoundTag nbt) {
        // A null tag gives the shared NONE instance rather than a new object.
        if (nbt == null)
            return NONE;

        // A missing key reads as "". byName finds no direction for it and returns null, which the
        // next check turns into UP.
        String facingName = nbt.getStringOr("facing", "");
        Direction facing = Direction.UP;
        // Any exception from the lookup is swallowed, and facing keeps its UP default.
        try {
            facing = Direction.byName(facingName);
            if (facing == null)
                facing = Direction.UP;
        } catch (Exception ignored) {
        }

        // Missing id keys come back as empty strings, so the result is invalid, like NONE.
        return new UnderlayData(
                nbt.getStringOr("modelId", ""),
                nbt.getStringOr("materialId", ""),
                facing);
    }
}
