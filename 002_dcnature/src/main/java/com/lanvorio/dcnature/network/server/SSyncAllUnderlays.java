/*
 * Carries a full map of underlays from server to client in one payload. Encode writes the entry
 * count first, then each entry's position, model id, material id and facing. Decode reads the
 * count as an int, then reads the same four fields per entry in that order and rebuilds a HashMap.
 * The two methods must change together, since any difference in field order or type shifts every
 * later read.
 */
package com.lanvorio.dcnature.network.server;

import com.lanvorio.dcnature.common.underlay.UnderlayData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SSyncAllUnderlays(Map<class_2338, UnderlayData> underlays) implements class_8710 {
    public static final class_8710.class_9154<SSyncAllUnderlays> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("decocraft_nature", "sync_all_underlays"));
    
    public static final class_9139<class_2540, SSyncAllUnderlays> STREAM_CODEC = new class_9139<>() {
        @Override
        public void encode(class_2540 buf, SSyncAllUnderlays payload) {
            // An empty map writes a count of zero, and decode then returns an empty map without
            // reading further.
            buf.method_53002(payload.underlays.size());
            for (var entry : payload.underlays.entrySet()) {
                class_2338 pos = entry.getKey();
                UnderlayData data = entry.getValue();
                
                buf.method_10807(pos);
                buf.method_10814(data.getModelId());
                buf.method_10814(data.getMaterialId());
                buf.method_10817(data.getFacing());
            }
        }
        
        @Override
        public SSyncAllUnderlays decode(class_2540 buf) {
            int count = buf.readInt();
            Map<class_2338, UnderlayData> underlays = new HashMap<>();
            
            for (int i = 0; i < count; i++) {
                class_2338 pos = buf.method_10811();
                String modelId = buf.method_19772();
                String materialId = buf.method_19772();
                class_2350 facing = buf.method_10818(class_2350.class);
                
                // Keys come from a map on the encoding side, so each position appears once and put
                // never overwrites an entry here.
                underlays.put(pos, new UnderlayData(modelId, materialId, facing));
            }
            
            return new SSyncAllUnderlays(underlays);
        }
    };
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    /**
     * The record keeps the same map reference it is given, so edits to that map before encoding
     * reach the packet.
     */
    public static SSyncAllUnderlays createPacket(Map<class_2338, UnderlayData> underlays) {
        return new SSyncAllUnderlays(underlays);
    }
}
