/*
 * Stores a BBModel's name and its animationPerName map in one flat class_2487, writing the map as
 * a size entry plus indexed key and value entries. fromNBT rebuilds a HashMap from indices 0 to
 * size-1 and hands each value compound to NBTAnimation.
 */
package com.lanvorio.dcnature.utils.nbt;

import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelParts;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2487;

public class NBTModel {
    private static final String NBT_ANIMATIONS_PER_NAME_SIZE = "animationsPerName.size";
    /**
     * %d takes the entry index, so index 2 gives animationsPerName.keys[2] and
     * animationsPerName.values[2].
     */
    private static final String NBT_ANIMATIONS_PER_NAME_KEYS = "animationsPerName.keys[%d]";
    private static final String NBT_ANIMATIONS_PER_NAME_VALUES = "animationsPerName.values[%d]";
    private static final String NBT_NAME = "name";

    public static class_2487 toNBT(BBModel model){
        class_2487 nbt = new class_2487();
        nbt.method_10582(NBT_NAME, model.name);
        int size = model.animationPerName.size();
        nbt.method_10569(NBT_ANIMATIONS_PER_NAME_SIZE, size);
        // Numbers entries in the map's iteration order; a key and its value share the same index.
        int i = 0;
        for (Map.Entry<String, BBModelParts.Animation> entry : model.animationPerName.entrySet()) {
            nbt.method_10582(String.format(NBT_ANIMATIONS_PER_NAME_KEYS, i), entry.getKey());
            nbt.method_10566(String.format(NBT_ANIMATIONS_PER_NAME_VALUES, i), NBTAnimation.toNBT(entry.getValue()));
            i++;
        }
        return nbt;
    }
    public static BBModel fromNBT(class_2487 nbt){
        BBModel model = new BBModel();
        model.name = nbt.method_10558(NBT_NAME).orElse("");
        // A missing size reads as 0 and leaves the map empty. A gap at an index becomes an
        // empty-string key or a default animation, and a repeated key keeps only the last value
        // put.
        int size = nbt.method_10550(NBT_ANIMATIONS_PER_NAME_SIZE).orElse(0);
        model.animationPerName = new HashMap<>();
        for(int i = 0; i < size; i++){
            model.animationPerName.put(
                nbt.method_10558(String.format(NBT_ANIMATIONS_PER_NAME_KEYS, i)).orElse(""),
                NBTAnimation.fromNBT(nbt.method_10562(String.format(NBT_ANIMATIONS_PER_NAME_VALUES, i)).orElse(new class_2487()))
            );
        }
        return model;
    }
}
