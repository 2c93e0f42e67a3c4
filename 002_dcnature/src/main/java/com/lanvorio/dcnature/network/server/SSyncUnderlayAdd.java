/*
 * Announces one added underlay: its position, model id, material id and facing travel as four
 * separate record fields, so the receiver can rebuild the entry without a map.
 */
package com.lanvorio.dcnature.network.server;

import com.lanvorio.dcnature.common.underlay.UnderlayData;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SSyncUnderlayAdd(class_2338 pos, String modelId, String materialId, class_2350 facing) implements class_8710 {
    public static final class_8710.class_9154<SSyncUnderlayAdd> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("decocraft_nature", "sync_underlay_add"));
    
    /**
     * The composite codec writes and reads the four fields in the listed order and passes them to
     * the canonical constructor in that same order. The two string codecs use the same write and
     * read calls that SSyncAllUnderlays uses for its ids.
     */
    public static final class_9139<class_2540, SSyncUnderlayAdd> STREAM_CODEC = class_9139.method_56905(
        class_2338.field_48404, SSyncUnderlayAdd::pos,
        class_9139.method_56437((buf, str) -> buf.method_10814(str), buf -> buf.method_19772()), SSyncUnderlayAdd::modelId,
        class_9139.method_56437((buf, str) -> buf.method_10814(str), buf -> buf.method_19772()), SSyncUnderlayAdd::materialId,
        class_2350.field_48450, SSyncUnderlayAdd::facing,
        SSyncUnderlayAdd::new
    );
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static SSyncUnderlayAdd createPacket(class_2338 pos, UnderlayData data) {
        return new SSyncUnderlayAdd(pos, data.getModelId(), data.getMaterialId(), data.getFacing());
    }
}
