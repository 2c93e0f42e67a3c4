/*
 * Copies a BBModelParts.Animation to and from a Minecraft CompoundTag, one tag key per field, so
 * animation state can be stored in NBT and rebuilt later. toNBT and fromNBT use the same key
 * strings, and renaming a key in one without the other loses that field on read.
 */
package com.lanvorio.decocraft_nature.utils.nbt;

import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts;

import net.minecraft.nbt.CompoundTag;

public class NBTAnimation
{
    public static BBModelParts.Animation fromNBT(CompoundTag nbt)
    {
        // Each field falls back to a neutral default when its key is absent (an empty string,
        // false, 0 or 0.0f), so a tag with fewer keys still yields an Animation.
        BBModelParts.Animation animation = new BBModelParts.Animation();

        animation.uuid = nbt.getStringOr("uuid", "");
        animation.name = nbt.getStringOr("name", "");
        animation.loop = nbt.getStringOr("loop", "");
        animation.override = nbt.getBooleanOr("override", false);
        animation.length = nbt.getFloatOr("length", 0.0f);
        animation.snapping = nbt.getIntOr("snapping", 0);
        animation.selected = nbt.getBooleanOr("selected", false);
        animation.saved = nbt.getBooleanOr("saved", false);
        animation.path = nbt.getStringOr("path", "");
        animation.anim_time_update = nbt.getStringOr("anim_time_update", "");
        animation.blend_weight = nbt.getStringOr("blend_weight", "");
        animation.start_delay = nbt.getStringOr("start_delay", "");
        animation.loop_delay = nbt.getStringOr("loop_delay", "");

        return animation;
    }

    public static CompoundTag toNBT(BBModelParts.Animation animation)
    {
        // The tag is created fresh on each call, so the caller owns it and can nest it under
        // another tag, as NBTModel does.
        CompoundTag nbt = new CompoundTag();

        nbt.putString("uuid", animation.uuid);
        nbt.putString("name", animation.name);
        nbt.putString("loop", animation.loop);
        nbt.putBoolean("override", animation.override);
        nbt.putFloat("length", animation.length);
        nbt.putInt("snapping", animation.snapping);
        nbt.putBoolean("selected", animation.selected);
        nbt.putBoolean("saved", animation.saved);
        nbt.putString("path", animation.path);
        nbt.putString("anim_time_update", animation.anim_time_update);
        nbt.putString("blend_weight", animation.blend_weight);
        nbt.putString("start_delay", animation.start_delay);
        nbt.putString("loop_delay", animation.loop_delay);

        return nbt;
    }

}
