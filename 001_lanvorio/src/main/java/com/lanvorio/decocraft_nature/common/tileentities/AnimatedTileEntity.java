/*
 * Plays keyframe animations for a DecoAnimatedBlock, taking its model and metadata from the block
 * when constructed. The chosen animation name is saved and sent to clients. tick advances a
 * wall-clock timer and spawns client particles at model locators. Renderers read getKeyframes,
 * which samples each animator's channels at the looped timer by binary search and linear
 * interpolation over a sorted cache. Script transitions run on use (cycleAnimation), when an
 * animation starts and when a loop ends. All of them go through setAnimationName, which resets the
 * timer and invalidates the sorted cache whenever the name changes.
 */
package com.lanvorio.decocraft_nature.common.tileentities;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleParticleTypes;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts;
import com.lanvorio.decocraft_nature.models.libgdx.Vector3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class AnimatedTileEntity extends BlockEntity {
    /**
     * Key under which the current animation name is saved and read back.
     */
    private static final String NBT_ANIM_NAME = "animName";
    private JsonContainer.Entry meta;
    private BBModel model;
    private BBModelParts.Animation animation;
    private String animationName;
    /**
     * Seconds since the current animation began. It is not reset at the end of a loop;
     * getKeyframes wraps it with a modulo instead.
     */
    private double timer = 0.0D;
    /**
     * Zero means no tick has been seen yet. This value is not saved, so after a load the first
     * tick only records the time.
     */
    private long lastUpdateTime = 0;

    /**
     * Reused result of getKeyframes. It is cleared at the start of every call, so a caller must
     * read it before the next call.
     */
    private final Map<UUID, Map<BBModelParts.Channel, float[]>> keyframeCache = new HashMap<>();
    /**
     * Scratch arrays for identity values; they are cloned before being stored, so entries never
     * share these arrays.
     */
    private final float[] tempRotation = new float[3];
    private final float[] tempPosition = new float[3];
    private final float[] tempScale = new float[3];

    /**
     * Per animator UUID and channel, the keyframes sorted by time; keyframeCacheValid says whether
     * it matches the current animation.
     */
    private final Map<UUID, Map<BBModelParts.Channel, List<BBModelParts.Keyframe>>> sortedKeyframeCache = new HashMap<>();
    private boolean keyframeCacheValid = false;

    public AnimatedTileEntity(BlockPos pos, BlockState state) {
        this((BlockEntityType<?>) ModuleTileEntities.ANIMATED_TE.get(), pos, state);
    }

    public AnimatedTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);

        // meta and model are set before setAnimationName because that method reads both. If meta
        // has no default_animation, the first key the model's animation map iterates over is used.
        if (state.getBlock() instanceof DecoAnimatedBlock) {
            DecoAnimatedBlock animatedBlock = (DecoAnimatedBlock) state.getBlock();
            this.meta = animatedBlock.meta;
            this.model = animatedBlock.model;

            if (this.meta != null && this.meta.default_animation != null) {
                setAnimationName(this.meta.default_animation);
            } else if (this.model != null && this.model.animationPerName != null && !this.model.animationPerName.isEmpty()) {
                String firstAnimation = this.model.animationPerName.keySet().iterator().next();
                setAnimationName(firstAnimation);
            }
        } else {
            this.meta = null;
            this.model = null;
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        // Lecture de l'animation sauvegardée
        input.getString(NBT_ANIM_NAME).ifPresent(this::setAnimationName);
    }

    @Override
    public BlockEntityType<?> getType() {
        // Falls back to the registered type if the parent reports none.
        BlockEntityType<?> currentType = super.getType();
        return currentType != null ? currentType : (BlockEntityType<?>) ModuleTileEntities.ANIMATED_TE.get();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        // Écriture de l'animation actuelle
        if (this.animationName != null) {
            output.putString(NBT_ANIM_NAME, this.animationName);
        }
    }

    // Données envoyées au client lors de la synchronisation
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        // Sends the same data as a save, so clients receive animName and switch animation when the
        // server changes it.
        return saveWithoutMetadata(registryLookup);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void tick() {
        // The clock advances first, so any end-of-loop transition is applied before particles
        // spawn in the same tick.
        updateTimer();
        spawnParticles();
    }

    public String getAnimationName() {
        return this.animationName;
    }

    public void setAnimationName(String animName) {
        if (animName == null) {
            // A null name falls back to meta's default, or to the literal "animation.default" when
            // there is no meta.
            animName = this.meta != null ? this.meta.default_animation : "animation.default";
        }

        // Si on a un modèle et des animations, utiliser le modèle
        if (this.model != null && this.model.animationPerName != null && !this.model.animationPerName.isEmpty()) {
            // "any" and "any_other" are resolved only when the model has animations; without a
            // model they are stored as given. "any" picks a random key from the model.
            if (Objects.equals(animName, "any")) {
                String[] availableAnimations = this.model.animationPerName.keySet().toArray(new String[0]);
                animName = availableAnimations[new Random().nextInt(availableAnimations.length)];
            } else if (Objects.equals(animName, "any_other")) {
                // "any_other" retries random picks until one differs from the current name and is
                // not itself called "any_other". With a single animation, that one is taken even
                // if it is already playing.
                String[] availableAnimations = this.model.animationPerName.keySet().toArray(new String[0]);
                if (availableAnimations.length > 1) {
                    String newAnimName = null;
                    do {
                        newAnimName = availableAnimations[new Random().nextInt(availableAnimations.length)];
                    } while (Objects.equals(newAnimName, this.animationName) || Objects.equals(newAnimName, "any_other"));
                    animName = newAnimName;
                } else {
                    animName = availableAnimations[0];
                }
            }
        }
        // Si pas de modèle, on garde l'animation telle quelle

        boolean animationChanged = !Objects.equals(animName, this.animationName);
        if (animationChanged) {
            this.timer = 0.0D;
            this.keyframeCacheValid = false;
        }

        this.animationName = animName;
        setChanged();

        // Mettre à jour l'animation si on a un modèle
        if (this.model != null && this.model.animationPerName != null) {
            // An unknown name leaves animation null, so getKeyframes then returns an empty map.
            // Without a model, the previous animation object is kept.
            this.animation = this.model.animationPerName.get(animName);
        }

        // onAnimationStart may call back into this method. A chain stops once a transition yields
        // the current name: for example, "from any to X" after X is set resolves to X again, so
        // nothing changes.
        if (animationChanged && animName != null) {
            onAnimationStart();
        }
    }

    private void buildSortedKeyframeCache() {
        // Rebuilt at most once per animation, until setAnimationName sees a new name.
        if (keyframeCacheValid || this.animation == null) return;

        sortedKeyframeCache.clear();

        for (var animator : this.animation.animators.entrySet()) {
            UUID key = animator.getKey();
            List<BBModelParts.Keyframe> keyframes = animator.getValue().keyframes;

            Map<BBModelParts.Channel, List<BBModelParts.Keyframe>> channelMap = sortedKeyframeCache.computeIfAbsent(key, k -> new EnumMap<>(BBModelParts.Channel.class));

            // Every channel value gets a list, possibly empty, holding only that channel's
            // keyframes, ordered by time.
            for (BBModelParts.Channel channel : BBModelParts.Channel.values()) {
                List<BBModelParts.Keyframe> channelKeyframes = new ArrayList<>();
                for (BBModelParts.Keyframe kf : keyframes) {
                    if (kf.channel == channel) {
                        channelKeyframes.add(kf);
                    }
                }
                channelKeyframes.sort(Comparator.comparing(k -> k.time));
                channelMap.put(channel, channelKeyframes);
            }
        }
        keyframeCacheValid = true;
    }

    /**
     * Binary search over time-sorted keyframes. With findLower it returns the last keyframe whose
     * time is strictly below time; otherwise the first whose time is at least time. For times 0,
     * 1, 2 and time 1.5 that gives 1 and 2; for time 1.0 it gives 0 and 1; for time 2.5 it gives 2
     * and null.
     */
    private BBModelParts.Keyframe findKeyframe(List<BBModelParts.Keyframe> sortedKeyframes, double time, boolean findLower) {
        if (sortedKeyframes.isEmpty()) return null;

        int left = 0;
        int right = sortedKeyframes.size() - 1;
        BBModelParts.Keyframe result = null;

        while (left <= right) {
            int mid = (left + right) / 2;
            BBModelParts.Keyframe kf = sortedKeyframes.get(mid);

            if (findLower) {
                if (kf.time < time) {
                    result = kf;
                    left = mid + 1;
                } else {
                    right = mid - 1;
                }
            } else {
                if (kf.time >= time) {
                    result = kf;
                    right = mid - 1;
                } else {
                    left = mid + 1;
                }
            }
        }

        return result;
    }

    public double getTimer() {
        return this.timer;
    }

    /**
     * Met à jour le timer basé sur le temps écoulé réel (système) en secondes
     */
    public void updateTimer() {
        // Wall-clock time keeps the animation speed independent of how often tick runs.
        long currentTime = System.currentTimeMillis();
        
        // Initialiser le temps de dernière mise à jour au premier tick
        if (lastUpdateTime == 0) {
            lastUpdateTime = currentTime;
            return;
        }

        // Calculer le temps écoulé en secondes
        double deltaTime = (currentTime - lastUpdateTime) / 1000.0D;
        lastUpdateTime = currentTime;

        double previousTimer = this.timer;
        this.timer += deltaTime;

        // Si l'animation a une longueur, vérifier si elle est terminée pour déclencher la logique de fin d'animation
        // Note: Le timer n'est pas réinitialisé ; getKeyframes() applique un modulo pour le bouclage
        if (this.animation != null && this.animation.length > 0) {
            // Si on vient de dépasser la fin d'une boucle de l'animation
            if (Math.floor(previousTimer / this.animation.length) < Math.floor(this.timer / this.animation.length)) {
                onAnimationEnd();
                // Le modulo dans getKeyframes() gérera le looping automatiquement
            }
        }
    }

    private void spawnParticles() {
        // Particles are visual only, so this runs only on the client and only when the script,
        // particle table and locators all exist.
        if (this.level == null || !this.level.isClientSide()) return;
        if (this.meta == null || this.meta.script == null || this.meta.script.particles == null) return;
        if (this.model == null || this.model.locators == null) return;

        BlockState state = getBlockState();
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;

        for (Map.Entry<String, JsonContainer.Particle> particleEntry : this.meta.script.particles.entrySet()) {
            String locatorName = particleEntry.getKey();
            JsonContainer.Particle particleConfig = particleEntry.getValue();

            // Chercher le locator par son nom exact d'abord
            BBModelParts.Locator locator = this.model.locators.get(locatorName);

            // Si pas trouvé, essayer avec le préfixe "particle_"
            if (locator == null) {
                // A script key may name the locator directly or without its "particle_" prefix.
                locator = this.model.locators.get("particle_" + locatorName);
            }

            if (locator == null || locator.position == null) continue;

            // Gérer le délai de spawn
            if (particleConfig.delay > 0 && System.currentTimeMillis() % (particleConfig.delay * 50) > 25) {
                continue; // Skip si on n'est pas dans le bon timing
            }

            // Récupérer le type de particule depuis le nom
            ParticleOptions particleType = getParticleFromName(particleConfig.name);
            // Names outside the supported list give null, and that particle entry is skipped.
            if (particleType == null) continue;

            // Calculer la position en tenant compte de la rotation du bloc
            Vector3 transformedPos = transformPosition(locator.position, facing);

            // Position de base du bloc + position relative du locator + 0.5 pour le centrage
            double worldX = this.worldPosition.getX() + 0.5 + (transformedPos.x / 16.0);
            double worldY = this.worldPosition.getY() + (transformedPos.y / 16.0);
            double worldZ = this.worldPosition.getZ() + 0.5 + (transformedPos.z / 16.0);

            // Spawner la particule avec la vitesse configurée
            this.level.addParticle(particleType, worldX, worldY, worldZ, particleConfig.vx, particleConfig.vy, particleConfig.vz);
        }
    }

    /**
     * Rotates the point about the vertical axis: NORTH unchanged, SOUTH a half turn, EAST and WEST
     * a quarter turn each way. For example, EAST maps (1, 0, 2) to (-2, 0, 1). Up and down leave
     * the point as it is.
     */
    private Vector3 transformPosition(Vector3 pos, Direction facing) {
        if (pos == null) return new Vector3(0, 0, 0);

        float x = pos.x;
        float y = pos.y;
        float z = pos.z;

        // Transformer selon la direction du bloc
        return switch (facing) {
            case NORTH -> new Vector3(x, y, z);
            case SOUTH -> new Vector3(-x, y, -z);
            case EAST -> new Vector3(-z, y, x);
            case WEST -> new Vector3(z, y, -x);
            default -> new Vector3(x, y, z);
        };
    }

    private ParticleOptions getParticleFromName(String name) {
        if (name == null) return null;

        // Particules custom du mod
        if (name.startsWith("decocraft:")) {
            // Only the listed names after the namespace prefix are recognised; a name without
            // "decocraft:" or "minecraft:" yields null.
            String particleName = name.substring("decocraft:".length());
            return switch (particleName) {
                case "falling_water_random" -> ModuleParticleTypes.FALLING_WATER.get();
                case "smoke_normal" -> ModuleParticleTypes.SMOKE_NORMAL.get();
                case "smoke_small" -> ModuleParticleTypes.SMOKE_SMALL.get();
                case "flame_normal" -> ModuleParticleTypes.FLAME_NORMAL.get();
                case "flame_small" -> ModuleParticleTypes.FLAME_SMALL.get();
                default -> null;
            };
        }
        // Particules Minecraft vanilla
        else if (name.startsWith("minecraft:")) {
            String particleName = name.substring("minecraft:".length());
            return switch (particleName) {
                case "splash" -> ParticleTypes.SPLASH;
                case "bubble" -> ParticleTypes.BUBBLE;
                case "dripping_water" -> ParticleTypes.DRIPPING_WATER;
                case "falling_water" -> ParticleTypes.FALLING_WATER;
                default -> null;
            };
        }

        return null;
    }

    /**
     * @deprecated Le timer est maintenant géré automatiquement avec le temps système dans updateTimer().
     */
    @Deprecated
    public void addTimer(float timeStep) {
        // Ajoute directement le pas de temps au timer
        this.timer += timeStep;
    }

    /**
     * For each animator UUID, returns one float triple per channel at the current timer. The map
     * returned is the reused field described above.
     */
    public Map<UUID, Map<BBModelParts.Channel, float[]>> getKeyframes() {
        keyframeCache.clear();
        if (this.animation == null) {
            return keyframeCache;
        }

        // Animation sans durée : n'afficher que si des animators existent
        if (this.animation.length == 0.0F) {
            if (this.animation.animators == null || this.animation.animators.isEmpty()) {
                return keyframeCache;
            }
            // Si on a des animators mais pas de length, utiliser un timer à 0 pour afficher la première frame
            this.timer = 0.0D;
        }

        buildSortedKeyframeCache();

        // Assurer que le timer est dans la plage de l'animation pour le looping
        double timer = this.animation.length > 0.0F ? (this.timer % this.animation.length) : 0.0D;

        for (var entry : sortedKeyframeCache.entrySet()) {
            UUID key = entry.getKey();
            Map<BBModelParts.Channel, List<BBModelParts.Keyframe>> channelKeyframes = entry.getValue();

            Map<BBModelParts.Channel, float[]> channelMap = keyframeCache.computeIfAbsent(key, k -> new EnumMap<>(BBModelParts.Channel.class));

            for (BBModelParts.Channel channel : BBModelParts.Channel.values()) {
                List<BBModelParts.Keyframe> sortedKeyframes = channelKeyframes.get(channel);

                // A channel with no keyframes gets identity values: zero rotation and position,
                // and unit scale. Any other channel value gets no entry.
                if (sortedKeyframes == null || sortedKeyframes.isEmpty()) {
                    if (channel == BBModelParts.Channel.ROTATION) {
                        tempRotation[0] = 0f;
                        tempRotation[1] = 0f;
                        tempRotation[2] = 0f;
                        channelMap.put(channel, tempRotation.clone());
                    } else if (channel == BBModelParts.Channel.POSITION) {
                        tempPosition[0] = 0f;
                        tempPosition[1] = 0f;
                        tempPosition[2] = 0f;
                        channelMap.put(channel, tempPosition.clone());
                    } else if (channel == BBModelParts.Channel.SCALE) {
                        tempScale[0] = 1f;
                        tempScale[1] = 1f;
                        tempScale[2] = 1f;
                        channelMap.put(channel, tempScale.clone());
                    }
                    continue;
                }

                BBModelParts.Keyframe lowKeyframe = findKeyframe(sortedKeyframes, timer, true);
                BBModelParts.Keyframe highKeyframe = findKeyframe(sortedKeyframes, timer, false);

                // Before the first keyframe or after the last, the nearest keyframe's value is
                // held with no wrap-around blend. For example, with keyframes at 0.5 and 1.5, time
                // 0.2 holds the 0.5 value and time 1.8 holds the 1.5 value.
                if (lowKeyframe == null || highKeyframe == null) {
                    BBModelParts.Keyframe singleKeyframe = lowKeyframe != null ? lowKeyframe : highKeyframe;
                    if (singleKeyframe != null) {
                        BBModelParts.DataPoint data = singleKeyframe.data_points.get(0);
                        float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
                        // Toujours copier les valeurs pour chaque frame
                        values[0] = data.x;
                        values[1] = data.y;
                        values[2] = data.z;
                    } else {
                        if (channel == BBModelParts.Channel.ROTATION) {
                            tempRotation[0] = 0f;
                            tempRotation[1] = 0f;
                            tempRotation[2] = 0f;
                            channelMap.put(channel, tempRotation.clone());
                        } else if (channel == BBModelParts.Channel.POSITION) {
                            tempPosition[0] = 0f;
                            tempPosition[1] = 0f;
                            tempPosition[2] = 0f;
                            channelMap.put(channel, tempPosition.clone());
                        } else if (channel == BBModelParts.Channel.SCALE) {
                            tempScale[0] = 1f;
                            tempScale[1] = 1f;
                            tempScale[2] = 1f;
                            channelMap.put(channel, tempScale.clone());
                        }
                    }
                    continue;
                }

                // Only the first data point of each keyframe is used.
                BBModelParts.DataPoint low = lowKeyframe.data_points.get(0);
                BBModelParts.DataPoint high = highKeyframe.data_points.get(0);

                if (lowKeyframe == highKeyframe) {
                    float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
                    // Toujours copier les valeurs pour chaque frame
                    values[0] = low.x;
                    values[1] = low.y;
                    values[2] = low.z;
                } else {
                    // low.time is below the timer and high.time is at or above it, so the divisor
                    // is positive. For example, low at 1.0 with x 0 and high at 2.0 with x 90,
                    // sampled at 1.25, give factor 0.25 and x 22.5.
                    float factor = ((float) timer - lowKeyframe.time) / (highKeyframe.time - lowKeyframe.time);
                    float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
                    // Toujours recalculer l'interpolation pour chaque frame
                    values[0] = (float) lerp(low.x, high.x, factor);
                    values[1] = (float) lerp(low.y, high.y, factor);
                    values[2] = (float) lerp(low.z, high.z, factor);
                }
            }
        }

        return keyframeCache;
    }


    private float lerp(float start, float end, float factor) {
        return start + factor * (end - start);
    }

    /**
     * Picks the first on_use transition whose from equals the current animation, otherwise the
     * first in the list. With idle to open and open to close, "open" goes to close and any
     * unmatched name goes to open. Unlike the start and end hooks, "any" gets no special match
     * here.
     */
    public void cycleAnimation() {
        if (this.meta == null || this.meta.script == null || this.meta.script.on_use == null ||
            this.meta.script.on_use.animations == null) {
            return;  // Ne rien faire si pas de transitions définies
        }

        // Récupérer l'animation actuelle ou l'animation par défaut
        String currentAnimation = getAnimationName();
        if (currentAnimation == null) {
            currentAnimation = this.meta.default_animation;
        }
        String fromAnimation = currentAnimation;

        // Trouver la transition correspondante depuis l'animation actuelle
        Optional<JsonContainer.Animation> nextTransition = this.meta.script.on_use.animations.stream()
                .filter(anim -> Objects.equals(anim.from, fromAnimation))
                .findFirst();

        // Si aucune transition n'est trouvée pour l'animation actuelle,
        // prendre la première du tableau
        if (!nextTransition.isPresent()) {
            nextTransition = this.meta.script.on_use.animations.stream()
                    .findFirst();
        }

        if (nextTransition.isPresent()) {
            String nextAnimation = nextTransition.get().to;
            
            // Vérifier si on est côté serveur ou client
            if (this.level != null && !this.level.isClientSide()) {
                // Côté serveur : définir l'animation pour la synchronisation
                setAnimationName(nextAnimation);
                setChanged();
                // On the server the block update pushes the new animName to clients through
                // getUpdateTag; on the client the change stays local.
                this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
            } else {
                // Côté client : définir l'animation localement
                setAnimationName(nextAnimation);
            }
        }
    }

    /**
     * Runs when updateTimer sees a loop finish. The first transition in list order whose from
     * matches the current name or is "any" wins. If none matches, the animation simply loops.
     */
    private void onAnimationEnd() {
        if (this.meta == null || this.meta.script == null || this.meta.script.animation_end == null) {
            return;
        }

        var transitions = this.meta.script.animation_end;
        if (transitions.animations != null) {
            String currentAnimation = getAnimationName();
            if (currentAnimation == null) {
                currentAnimation = this.meta.default_animation;
            }
            String fromAnimation = currentAnimation;
            Optional<JsonContainer.Animation> nextTransition = transitions.animations.stream()
                    .filter(anim -> Objects.equals(anim.from, fromAnimation) || Objects.equals(anim.from, "any"))
                    .findFirst();

            if (nextTransition.isPresent()) {
                String nextAnimation = nextTransition.get().to;
                if (this.level != null && !this.level.isClientSide()) {
                    setAnimationName(nextAnimation);
                    setChanged();
                    this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
                } else {
                    setAnimationName(nextAnimation);
                }
            }
        }
    }

    /**
     * Called after animationName is already set, so from is matched against the animation that
     * just started. List order decides between an exact match and an "any" entry.
     */
    private void onAnimationStart() {
        if (this.meta == null || this.meta.script == null || this.meta.script.animation_start == null) {
            return;
        }

        var transitions = this.meta.script.animation_start;
        if (transitions.animations != null) {
            String currentAnimation = getAnimationName();
            if (currentAnimation == null) {
                currentAnimation = this.meta.default_animation;
            }
            String fromAnimation = currentAnimation;
            Optional<JsonContainer.Animation> nextTransition = transitions.animations.stream()
                    .filter(anim -> Objects.equals(anim.from, fromAnimation) || Objects.equals(anim.from, "any"))
                    .findFirst();

            if (nextTransition.isPresent()) {
                String nextAnimation = nextTransition.get().to;
                if (this.level != null && !this.level.isClientSide()) {
                    setAnimationName(nextAnimation);
                    setChanged();
                    this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
                } else {
                    setAnimationName(nextAnimation);
                }
            }
        }
    }
}
