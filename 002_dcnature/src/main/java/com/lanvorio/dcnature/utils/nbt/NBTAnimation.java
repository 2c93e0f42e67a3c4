/*
 * Converts a BBModelParts.Animation to and from a class_2487 by storing each of its thirteen
 * fields under a key named after the field. fromNBT and toNBT use the same key strings, so
 * renaming a key in one method but not the other breaks the round trip.
 */
package com.lanvorio.dcnature.utils.nbt;

import com.lanvorio.dcnature.models.bbmodel.BBModelParts;

import net.minecraft.class_2487;

public class NBTAnimation {
    /**
     * Each key missing from nbt falls back through orElse: text fields become empty strings, flags
     * false, length 0f and snapping 0. A compound with no keys at all therefore yields an
     * animation with every field at these defaults.
     */
    public static BBModelParts.Animation fromNBT(class_2487 nbt){
        BBModelParts.Animation animation = new BBModelParts.Animation();
        animation.uuid = nbt.method_10558("uuid").orElse("");
        animation.name = nbt.method_10558("name").orElse("");
        animation.loop = nbt.method_10558("loop").orElse("");
        animation.override = nbt.method_10577("override").orElse(false);
        animation.length = nbt.method_10583("length").orElse(0f);
        animation.snapping = nbt.method_10550("snapping").orElse(0);
        animation.selected = nbt.method_10577("selected").orElse(false);
        animation.saved = nbt.method_10577("saved").orElse(false);
        animation.path = nbt.method_10558("path").orElse("");
        animation.anim_time_update = nbt.method_10558("anim_time_update").orElse("");
        animation.blend_weight = nbt.method_10558("blend_weight").orElse("");
        animation.start_delay = nbt.method_10558("start_delay").orElse("");
        animation.loop_delay = nbt.method_10558("loop_delay").orElse("");
        return animation;
    }

    /**
     * Writes all thirteen fields on every call, so the compound always holds each key that fromNBT
     * reads back.
     */
    public static class_2487 toNBT(BBModelParts.Animation animation){
        class_2487 nbt = new class_2487();
        nbt.method_10582("uuid", animation.uuid);
        nbt.method_10582("name", animation.name);
        nbt.method_10582("loop", animation.loop);
        nbt.method_10556("override", animation.override);
        nbt.method_10548("length", animation.length);
        nbt.method_10569("snapping", animation.snapping);
        nbt.method_10556("selected", animation.selected);
        nbt.method_10556("saved", animation.saved);
        nbt.method_10582("path", animation.path);
        nbt.method_10582("anim_time_update", animation.anim_time_update);
        nbt.method_10582("blend_weight", animation.blend_weight);
        nbt.method_10582("start_delay", animation.start_delay);
        nbt.method_10582("loop_delay", animation.loop_delay);
        return nbt;
    }
}
