// Stand-in for Fabric API's ParticleFactoryRegistry: keeps the pending factories until a particle
// manager takes them
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_4002;
import net.minecraft.class_702;
import net.minecraft.class_707;

public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    private final Map<class_2396<?>, PendingParticleFactory<?>> pending = new LinkedHashMap<>();

    private ParticleFactoryRegistry() {}

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> factory) {
        pending.put(type, factory);
    }

    // Host side: hands each pending factory the manager does not have yet to the manager
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyTo(class_702 manager) {
        pending.forEach((type, factory) -> {
            if (!manager.hasFactory(type)) manager.method_18834((class_2396) type, (class_702.class_4091) factory::create);
        });
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends class_2394> {
        class_707<T> create(class_4002 spriteProvider);
    }
}
