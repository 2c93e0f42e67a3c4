// Stand-in for Minecraft's ParticleManager (class_702): creates particles through the registered
// factories, keeps and ticks them
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public class class_702 {
    private final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();
    private final List<class_703> particles = new ArrayList<>();
    private final class_1060 textureManager;
    private final class_5819 random = class_5819.method_43047();
    private class_638 world;

    public class_702(class_638 world, class_1060 textureManager) {
        this.world = world;
        this.textureManager = textureManager;
    }

    public void method_3045(class_638 world) {
        this.world = world;
        particles.clear();
    }

    public <T extends class_2394> void method_18834(class_2396<T> type, class_4091<T> factory) {
        factories.put(type, factory.create(spritesFor(type)));
    }

    public boolean hasFactory(class_2396<?> type) {
        return factories.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public class_703 method_3055(class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        // On a missing factory this asks Fabric's particle registry to apply its factories first;
        // Minecraft just returns null.
        if (!factories.containsKey(effect.method_10295())) ParticleFactoryRegistry.getInstance().applyTo(this);
        class_707<class_2394> factory = (class_707<class_2394>) factories.get(effect.method_10295());
        return factory == null ? null : factory.method_3090(effect, world, x, y, z, velocityX, velocityY, velocityZ, random);
    }

    public class_703 method_3056(class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_703 particle = method_3055(effect, x, y, z, velocityX, velocityY, velocityZ);
        // Added at once; Minecraft queues new particles, adds them on its next tick and drops the
        // oldest past a fixed count per group.
        if (particle != null) particles.add(particle);
        return particle;
    }

    public void method_3057() {
        for (class_703 particle : new ArrayList<>(particles)) particle.method_3070();
        particles.removeIf(p -> !p.method_3086());
    }

    public List<class_703> getParticles() {
        return particles;
    }

    // The sprites a particle type's description (assets/<ns>/particles/<name>.json) lists, taken from
    // the particle atlas; a type without a description gets none
    private class_4090 spritesFor(class_2396<?> type) {
        // Read from the classpath when a factory is registered; Minecraft loads particle
        // descriptions on resource reload.
        class_1059 atlas = (class_1059) textureManager.method_4619(class_1059.field_17898);
        List<class_1058> sprites = new ArrayList<>();
        class_2960 id = class_7923.field_41180.method_10221(type);
        String file = id == null ? null : "assets/" + id.method_12836() + "/particles/" + id.method_12832() + ".json";
        try (InputStream in = file == null ? null : class_702.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                    String name = e.getAsString();
                    sprites.add(atlas.method_4608(name.contains(":") ? class_2960.method_60654(name) : class_2960.method_60656(name)));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad particle description " + file, e);
        }
        return new class_4090(sprites);
    }

    public record class_4090(List<class_1058> sprites) implements class_4002 {
        public class_1058 method_18138(int age, int maxAge) {
            return sprites.get(age * (sprites.size() - 1) / maxAge);
        }

        public class_1058 method_18139(class_5819 random) {
            return sprites.get(random.method_43048(sprites.size()));
        }
    }

    @FunctionalInterface
    public interface class_4091<T extends class_2394> {
        class_707<T> create(class_4002 spriteProvider);
    }
}
