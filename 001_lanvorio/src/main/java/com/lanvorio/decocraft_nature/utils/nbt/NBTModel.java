/*
 * Stores a BBModel's name and its animations-by-name map in one flat CompoundTag and rebuilds
 * them, handing each animation to NBTAnimation. The map is flattened into indexed keys plus a size
 * entry, and fromNBT reads exactly that many pairs back, so both methods must agree on the key
 * formats.
 */
package com.lanvorio.decocraft_nature.utils.nbt;

import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public class NBTModel
{
    private static final String NBT_ANIMATIONS_PER_NAME_SIZE = "animationsPerName.size";
    /**
     * For two animations, the tag holds animationsPerName.size = 2, then keys[0] with values[0]
     * and keys[1] with values[1].
     */
    private static final String NBT_ANIMATIONS_PER_NAME_KEYS = "animationsPerName.keys[%d]";
    private static final String NBT_ANIMATIONS_PER_NAME_VALUES = "animationsPerName.values[%d]";
    private static final String NBT_NAME = "name";

    public static CompoundTag toNBT(BBModel model)
    {
        CompoundTag nbt = new CompoundTag();
        nbt.putString(NBT_NAME, model.name);
        int size = model.animationPerName.size();

        nbt.putInt(NBT_ANIMATIONS_PER_NAME_SIZE, size);

        // Indexes follow the map's iteration order, which does not matter because fromNBT rebuilds
        // the entries into a HashMap.
        int i = 0;
        for (Map.Entry<String, BBModelParts.Animation> entry : model.animationPerName.entrySet())
        {
            nbt.putString(String.format(NBT_ANIMATIONS_PER_NAME_KEYS, i), entry.getKey());
            nbt.put(String.format(NBT_ANIMATIONS_PER_NAME_VALUES, i), NBTAnimation.toNBT(entry.getValue()));
            ++i;
        }

        return nbt;
    }

    public static BBModel fromNBT(CompoundTag nbt)
    {
        BBModel model = new BBModel();
        model.name = nbt.getStringOr(NBT_NAME, "");
        int size = nbt.getIntOr(NBT_ANIMATIONS_PER_NAME_SIZE, 0);
        model.animationPerName = new HashMap<>();

        for (int i = 0; i < size; ++i)
        {
            // A missing key reads as an empty string and a missing value as an empty compound,
            // which gives an Animation of defaults; pairs that share a key overwrite one another.
            model.animationPerName.put(nbt.getStringOr(String.format(NBT_ANIMATIONS_PER_NAME_KEYS, i),""),
                                       NBTAnimation.fromNBT(nbt.getCompoundOrEmpty(String.format(NBT_ANIMATIONS_PER_NAME_VALUES, i))));
        }

        return model;
    }
}
