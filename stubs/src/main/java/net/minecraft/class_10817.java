// Stand-in for Minecraft's QuadCollection (class_10817, newer than 1.21.3)
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class class_10817 {
    private final List<class_777> unculled;
    private final Map<class_2350, List<class_777>> culled;

    private class_10817(List<class_777> unculled, Map<class_2350, List<class_777>> culled) {
        this.unculled = unculled;
        this.culled = culled;
    }

    // quads culled against the given side; null gives the unculled quads
    public List<class_777> getQuads(class_2350 side) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    public List<class_777> getAllQuads() {
        List<class_777> all = new ArrayList<>(unculled);
        culled.values().forEach(all::addAll);
        return all;
    }

    public static final class class_10818 {
        private final List<class_777> unculled = new ArrayList<>();
        private final Map<class_2350, List<class_777>> culled = new EnumMap<>(class_2350.class);

        public class_10818 method_68051(class_777 quad) {
            unculled.add(quad);
            return this;
        }

        public class_10818 method_68053(class_2350 side, class_777 quad) {
            culled.computeIfAbsent(side, s -> new ArrayList<>()).add(quad);
            return this;
        }

        public class_10817 method_68050() {
            Map<class_2350, List<class_777>> copy = new EnumMap<>(class_2350.class);
            culled.forEach((side, quads) -> copy.put(side, List.copyOf(quads)));
            return new class_10817(List.copyOf(unculled), copy);
        }
    }
}
