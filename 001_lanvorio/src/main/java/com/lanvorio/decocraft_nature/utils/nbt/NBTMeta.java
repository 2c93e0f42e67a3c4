/*
 * Converts a JsonContainer.Entry to and from a CompoundTag with one key per field, in the same way
 * as NBTAnimation. Both directions share the same thirteen keys, so a round trip through toNBT and
 * fromNBT restores every field listed here.
 */
package com.lanvorio.decocraft_nature.utils.nbt;

import com.lanvorio.decocraft_nature.common.JsonContainer;

import net.minecraft.nbt.CompoundTag;

public class NBTMeta
{
    public static JsonContainer.Entry fromNBT(CompoundTag nbt)
    {
        JsonContainer.Entry meta = new JsonContainer.Entry();

        meta.name = nbt.getStringOr("name", "");
        meta.decoref = nbt.getStringOr("decoref", "");
        meta.model = nbt.getStringOr("model", "");
        meta.material = nbt.getStringOr("material", "");
        meta.shape = nbt.getStringOr("shape", "");
        meta.type = nbt.getStringOr("type", "");
        // A missing scale reads back as 0.0f, not 1, so a tag lacking this key yields an entry
        // with zero scale; missing flags below read as false.
        meta.scale = nbt.getFloatOr("scale", 0.0f);
        meta.hidden = nbt.getBooleanOr("hidden", false);
        meta.tabs = nbt.getStringOr("tabs", "");
        meta.transparency = nbt.getBooleanOr("transparency", false);
        meta.passable = nbt.getBooleanOr("passable", false);
        meta.culling = nbt.getBooleanOr("culling", false);
        meta.default_animation = nbt.getStringOr("default_animation", "");

        return meta;
    }

    public static CompoundTag toNBT(JsonContainer.Entry meta)
    {
        // Only the fields named here are written, so any other field of Entry holds its default
        // after fromNBT.
        CompoundTag nbt = new CompoundTag();

        nbt.putString("name", meta.name);
        nbt.putString("decoref", meta.decoref);
        nbt.putString("model", meta.model);
        nbt.putString("material", meta.material);
        nbt.putString("shape", meta.shape);
        nbt.putString("type", meta.type);
        nbt.putFloat("scale", meta.scale);
        nbt.putBoolean("hidden", meta.hidden);
        nbt.putString("tabs", meta.tabs);
        nbt.putBoolean("transparency", meta.transparency);
        nbt.putBoolean("passable", meta.passable);
        nbt.putBoolean("culling", meta.culling);
        nbt.putString("default_animation", meta.default_animation);

        return nbt;
    }

}
