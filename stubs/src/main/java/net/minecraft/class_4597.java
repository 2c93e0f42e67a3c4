// Stand-in for Minecraft's VertexConsumerProvider (class_4597)
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_4597 {
    class_4588 method_73477(class_1921 layer);

    // Keeps one recording buffer per layer until draw() hands them to the drawn list.
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> pending = new LinkedHashMap<>();
        public final List<class_287> drawn = new ArrayList<>();

        public class_4588 method_73477(class_1921 layer) {
            return pending.computeIfAbsent(layer, class_287::new);
        }

        /**
         * Nothing is rendered; non-empty buffers are only collected in drawn, unlike Minecraft,
         * which draws them.
         */
        public void method_22993() {
            for (class_287 buffer : pending.values()) {
                if (!buffer.vertices.isEmpty()) drawn.add(buffer);
            }
            pending.clear();
        }
    }
}
