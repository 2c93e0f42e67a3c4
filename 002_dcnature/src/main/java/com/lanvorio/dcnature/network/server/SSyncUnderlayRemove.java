/*
 * Tells clients that the underlay at one position was removed. The payload holds only that
 * position, encoded by a single-field codec and rebuilt through the record constructor.
 */
package com.lanvorio.dcnature.network.server;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SSyncUnderlayRemove(class_2338 pos) implements class_8710 {
    public static final class_8710.class_9154<SSyncUnderlayRemove> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("decocraft_nature", "sync_underlay_remove"));
    
    public static final class_9139<class_2540, SSyncUnderlayRemove> STREAM_CODEC = class_9139.method_56434(
        class_2338.field_48404, SSyncUnderlayRemove::pos,
        SSyncUnderlayRemove::new
    );
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    /**
     * Needs only the position, since a removal carries no model, material or facing.
     */
    public static SSyncUnderlayRemove createPacket(class_2338 pos) {
        return new SSyncUnderlayRemove(pos);
    }
}
