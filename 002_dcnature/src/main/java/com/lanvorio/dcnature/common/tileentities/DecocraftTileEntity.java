package com.lanvorio.dcnature.common.tileentities;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleParticleTypes;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelParts;
import com.badlogic.gdx.math.Vector3;

import java.util.Map;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * Block entity behind every decocraft block; it drives the scripted trigger countdown and the
 * client-side particles, and stores the animation state.
 */
public class DecocraftTileEntity extends class_2586 {
    /*
     * This is the tile entity for decocraft blocks.
     * Needed for timing and rendering some blocks
     */
    private static final String NBT_COUNTER = "counter";
    private static final String NBT_FRAMETIME = "frametime";
    private static final String NBT_CURRENT_FRAME = "currentFrame";
    private static final String NBT_FRAME_TIMER = "frameTimer";
    private static final String NBT_LIT = "lit";

    /**
     * Taken from the block's DecocraftBlock in the first constructor and final afterwards; may be
     * null, and every use below has to tolerate that or be reached only when counter >= 0.
     */
    public final JsonContainer.Entry meta;
    /**
     * Ticks left until the script trigger fires; -1 (or any negative) turns the countdown off
     * entirely.
     */
    private int counter;
    private int frametime;

    // Animazione
    private boolean lit = true; // ON per default
    private int currentFrame = 0; // Frame corrente (0-indexed)
    private int frameTimer = 0; // Contatore interno per il flipbook animations

    /**
     * A null type falls back to the DECOCRAFT type. The countdown and frame time start from the
     * block's script and flipbook, or -1 when either section is absent, so blocks without a script
     * never tick the trigger.
     */
    public DecocraftTileEntity(final class_2591<?> type, final class_2338 pos, final class_2680 state) {
        super(type != null ? type : ModuleTileEntities.DECOCRAFT, pos, state);
        if (state.method_26204() instanceof DecocraftBlock) {
            this.meta = ((DecocraftBlock) state.method_26204()).meta;
            this.counter = (this.meta != null && this.meta.script != null) ? this.meta.script.counter : -1;
            this.frametime = (this.meta != null && this.meta.flipbook != null) ? this.meta.flipbook.frametime : -1;
        } else {
            this.meta = null;
            this.counter = -1;
            this.frametime = -1;
        }
    }

    /**
     * Countdown and frame time stay at -1 here whatever meta holds, so an entity built this way
     * never fires the script trigger unless a saved counter is loaded later.
     */
    public DecocraftTileEntity(final class_2591<?> type, final class_2338 pos, final class_2680 state,
            final JsonContainer.Entry meta) {
        super(type, pos, state);

        this.meta = meta;
        this.counter = -1;
        this.frametime = -1;
    }

/**
 * Placed at the origin with no block state; as in the first constructor, a missing script or
 * flipbook section leaves the countdown or frame time at -1.
 */
public DecocraftTileEntity(final JsonContainer.Entry meta) {
        super(ModuleTileEntities.DECOCRAFT, class_2338.field_10980, null);

        if (meta != null) {
            this.meta = meta;
            this.counter = meta.script != null ? meta.script.counter : -1;
            this.frametime = meta.flipbook != null ? meta.flipbook.frametime : -1;
        } else {
            this.meta = null;
            this.counter = -1;
            this.frametime = -1;
        }
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, DecocraftTileEntity blockEntity) {
        blockEntity.tick();
    }

    /**
     * The countdown runs counter-1 each tick and fires on reaching 0. For example, with script
     * counter 20 it fires on every 20th tick and then reloads to 20. A configured counter of 0
     * steps straight to -1 and never fires.
     */
    private void tick() {
        if (this.counter >= 0) {
            this.counter--;
            if (this.counter == 0) {
                // Reload before calling the script so the next cycle starts even if the trigger
                // changes the block.
                this.counter = this.meta.script.counter;
                DecocraftBlock.script(this.method_10997(), this.method_11016(), this.method_11010(), this.meta.script.trigger);
            }
        }

        // Spawna le particelle
        spawnParticles();
    }

    /**
     * Spawna particelle dai locators definiti in model.json
     */
    private void spawnParticles() {
        // Particles are only spawned on the client world; on the server, or before a world is
        // attached, this returns at once.
        if (this.field_11863 == null || !this.field_11863.method_8608()) {
            return;
        }

        // Recupera i dati delle particelle da model.json
        if (meta == null || meta.script == null || meta.script.particles == null) {
            return;
        }

        // Recupera i locators dal model
        BBModel model = null;
        if (this.method_11010().method_26204() instanceof DecocraftBlock) {
            model = ((DecocraftBlock) this.method_11010().method_26204()).model;
        }
        if (model == null || model.locators == null || model.locators.isEmpty()) {
            return;
        }

        // Recupera la rotazione del blocco
        class_2680 state = this.method_11010();
        // Blocks without a horizontal facing property are treated as facing north, which leaves
        // the locator offsets unrotated.
        class_2350 facing = state.method_28498(class_2741.field_12481)
                ? state.method_11654(class_2741.field_12481)
                : class_2350.field_11043;

        // Itera su tutte le particelle definite per questo blocco
        for (Map.Entry<String, JsonContainer.Particle> particleEntry : meta.script.particles.entrySet()) {
            String locatorName = particleEntry.getKey();
            JsonContainer.Particle particleConfig = particleEntry.getValue();

            // Trova il locator corrispondente
            BBModelParts.Locator locator = model.locators.get(locatorName);
            // A locator may be named either exactly as the particle key or with a "particle_"
            // prefix; the exact name wins when both exist.
            if (locator == null) {
                // Prova con prefisso "particle_"
                locator = model.locators.get("particle_" + locatorName);
            }
            if (locator == null || locator.position == null) {
                continue;
            }

            // LIMITAZIONE: spawna solo se il tempo corrente è nell'intervallo [0-25ms] di ogni "delay" tick
            // Questo crea circa 1 spawn ogni X tick (dove X = delay)
            if (particleConfig.delay > 0 && (System.currentTimeMillis() % (particleConfig.delay * 50)) > 25) {
                continue;
            }

            // Trova il tipo di particella
            class_2394 particleType = getParticleFromName(particleConfig.name);
            if (particleType == null) {
                continue; // Particella sconosciuta, salta
            }

            // Converti posizione da coordinate BBModel a coordinate mondiali
            Vector3 localPos = locator.position;
            Vector3 transformedPos = transformPosition(localPos, facing);

            // Posizione assoluta nel mondo
            double worldX = field_11867.method_10263() + 0.5 + transformedPos.x / 16.0;
            double worldY = field_11867.method_10264() + transformedPos.y / 16.0;
            double worldZ = field_11867.method_10260() + 0.5 + transformedPos.z / 16.0;

            // Velocità dalla configurazione
            double velX = particleConfig.vx;
            double velY = particleConfig.vy;
            double velZ = particleConfig.vz;

            // Fix per falling_water: se ha velocità 0, usa un default negativo
            if (velX == 0 && velY == 0 && velZ == 0 && particleConfig.name != null &&
                particleConfig.name.contains("falling_water")) {
                velY = -0.05; // Downward velocity
            }

            // Spawna la particella
            this.field_11863.method_8406(particleType, worldX, worldY, worldZ, velX, velY, velZ);
        }
    }

    /**
     * Trasforma la posizione dalle coordinate del modello BBModel
     * alle coordinate mondiali di Minecraft
     */
    private Vector3 transformPosition(Vector3 pos, class_2350 direction) {
        if (pos == null) {
            return new Vector3(0, 0, 0);
        }

        float x = pos.x;
        float y = pos.y;
        float z = pos.z;

        // Applica la rotazione basata su direction
        return switch (direction) {
            case field_11043 -> new Vector3(x, y, z);
            case field_11035 -> new Vector3(-x, y, -z);
            case field_11034 -> new Vector3(-z, y, x);
            case field_11039 -> new Vector3(z, y, -x);
            default -> new Vector3(x, y, z);
        };
    }

    /**
     * Mappa il nome della particella alla particella corrispondente
     */
    private class_2394 getParticleFromName(String name) {
        if (name == null) {
            return null;
        }

        // Rimuovi l'indicatore di namespace se presente
        if (name.startsWith("decocraft:")) {
            String particleName = name.substring("decocraft:".length());
            return switch (particleName) {
                case "falling_water_random" -> ModuleParticleTypes.FALLING_WATER;
                case "smoke_normal" -> ModuleParticleTypes.SMOKE_NORMAL;
                case "smoke_small" -> ModuleParticleTypes.SMOKE_SMALL;
                case "flame_normal" -> ModuleParticleTypes.FLAME_NORMAL;
                case "flame_small" -> ModuleParticleTypes.FLAME_SMALL;
                default -> null;
            };
        }

        if (name.startsWith("minecraft:")) {
            String particleName = name.substring("minecraft:".length());
            return switch (particleName) {
                case "splash" -> class_2398.field_11202;
                case "bubble" -> class_2398.field_11247;
                case "dripping_water" -> class_2398.field_11232;
                case "falling_water" -> class_2398.field_18306;
                default -> null;
            };
        }

        return null;
    }

    @Override
    protected void method_11014(class_11368 input) {
        // Every key is optional. Missing keys keep the values from the constructor, so older saves
        // without the animation fields still load. "lit" defaults to true.
        super.method_11014(input);

        // Leggi i valori delle animazioni (opzionale, con default se mancanti)
        input.method_71439(NBT_COUNTER).ifPresent(v -> this.counter = v);
        input.method_71439(NBT_FRAMETIME).ifPresent(v -> this.frametime = v);
        input.method_71439(NBT_CURRENT_FRAME).ifPresent(v -> this.currentFrame = v);
        input.method_71439(NBT_FRAME_TIMER).ifPresent(v -> this.frameTimer = v);
        this.lit = input.method_71433(NBT_LIT, true);
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        // Salva i valori delle animazioni
        output.method_71465(NBT_COUNTER, this.counter);
        output.method_71465(NBT_FRAMETIME, this.frametime);
        output.method_71465(NBT_CURRENT_FRAME, this.currentFrame);
        output.method_71465(NBT_FRAME_TIMER, this.frameTimer);
        output.method_71472(NBT_LIT, this.lit);
    }

    // Metodi per le animazioni
    public int getCurrentFrame() {
        return currentFrame;
    }
    public boolean isLit() { return lit; }
    public void setLit(boolean lit) { this.lit = lit; }

    // Sincronizza il blocco con i client
    private void syncToClients() {
        if (this.method_10997() instanceof class_3218 serverWorld) {
            serverWorld.method_14178().method_14128(this.method_11016());
        }
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        return this.method_38244(registryLookup);
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}
