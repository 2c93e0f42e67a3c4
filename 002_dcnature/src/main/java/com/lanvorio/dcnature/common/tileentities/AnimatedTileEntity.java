package com.lanvorio.dcnature.common.tileentities;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleParticleTypes;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelParts;
import com.badlogic.gdx.math.Vector3;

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

import net.minecraft.class_11368;
import net.minecraft.class_11372;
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
import net.minecraft.class_7225;

public class AnimatedTileEntity extends class_2586 {

    private static final String NBT_ANIM_NAME = "animName";

	protected JsonContainer.Entry meta;
    protected BBModel model;
    
    private BBModelParts.Animation animation;
    private String animationName;

    
    private double timer = 0;
	private long lastUpdateTime = 0;

	private final Map<UUID, Map<BBModelParts.Channel, float[]>> keyframeCache = new HashMap<>();
	
	// Reusable working arrays for default channel values
	private final float[] tempRotation = new float[3];
	private final float[] tempPosition = new float[3];
	private final float[] tempScale = new float[3];
	
	// Sorted keyframes cache by channel for binary search optimization
	private final Map<UUID, Map<BBModelParts.Channel, List<BBModelParts.Keyframe>>> sortedKeyframeCache = new HashMap<>();
	private boolean keyframeCacheValid = false;

	
	public AnimatedTileEntity(class_2338 pos, class_2680 state) {
		this(ModuleTileEntities.ANIMATED_TE, pos, state);
	}
	
	public AnimatedTileEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
		super(type, pos, state);
		if (state.method_26204() instanceof DecoAnimatedBlock) {
			DecoAnimatedBlock animatedBlock = ((DecoAnimatedBlock) state.method_26204());
			this.meta = animatedBlock.meta;
			this.model = animatedBlock.model;
			
			// Set initial animation if available
			if (meta != null && meta.default_animation != null) {
				setAnimationName(meta.default_animation);
			} else if (model != null && model.animationPerName != null && !model.animationPerName.isEmpty()) {
				// If no default animation specified, use the first available one
				String firstAnimation = model.animationPerName.keySet().iterator().next();
				setAnimationName(firstAnimation);
			}
		} else {
			this.meta = null;
			this.model = null;
		}
	}
	
	@Override
	protected void method_11014(class_11368 input) {
		super.method_11014(input);
		// Runs on load, so start scripts can fire while data is being read.
		input.method_71441(NBT_ANIM_NAME).ifPresent(this::setAnimationName);
	}

	@Override
	public class_2591<?> method_11017() {
		class_2591<?> currentType = super.method_11017();
		// Falls back to the animated type when the superclass reports none.
		return currentType != null ? currentType : ModuleTileEntities.ANIMATED_TE;
	}

	@Override
	protected void method_11007(class_11372 output) {
		super.method_11007(output);
		if (animationName != null) {
			output.method_71469(NBT_ANIM_NAME, animationName);
		}
	}

	@Override
	public class_2487 method_16887(class_7225.class_7874 registryLookup) {
		class_2487 nbt = new class_2487();
		if (animationName != null) {
			nbt.method_10582(NBT_ANIM_NAME, animationName);
		}
		return nbt;
	}

	public class_2622 getUpdatePacket() {
		return class_2622.method_38585(this);
	}

	public void tick() {
		updateTimer();
		spawnParticles();
	}

	public String getAnimationName() {
        return animationName;
    }
	
	public JsonContainer.Entry getMeta() {
		return meta;
    }

	public void setAnimationName(String animName) {
		setAnimationName(animName, null);
	}
	
	public void setAnimationName(String animName, String previousAnimation) {
		if (animName == null) {
			// Use the default animation
			animName = meta != null ? meta.default_animation : "animation.default";
		}
		
		// Resolve the 'any' and 'any_other' pseudo-names against the model's animations
		if (model != null && model.animationPerName != null && !model.animationPerName.isEmpty()) {
			// Pick any animation, choose randomly one per call (if requested)
			if (Objects.equals(animName, "any")) {
				String[] availableAnimations = model.animationPerName.keySet().toArray(new String[0]);
				// Chooses independently on every call, so repeated "any" requests may return the
				// current animation.
				animName = availableAnimations[new Random().nextInt(availableAnimations.length)];
			} else if (Objects.equals(animName, "any_other")) {
				// Pick any animation, choose randomly one per call, excluding 'any_other' and current one
				String[] availableAnimations = model.animationPerName.keySet().toArray(new String[0]);
				if (availableAnimations.length > 1) {
					String newAnimName = null;
					do {
						newAnimName = availableAnimations[new Random().nextInt(availableAnimations.length)];
					} while (Objects.equals(newAnimName, animationName) || Objects.equals(newAnimName, "any_other"));
					animName = newAnimName;
				} else {
					animName = availableAnimations[0];
				}
			}
        }
		// Compared after resolving pseudo-names, so re-applying the current animation keeps the
		// timer running and fires no start script.
		boolean animationChanged = !Objects.equals(animName, animationName);
        if (animationChanged) {
			// Reset timer only if ACTUALLY the animation has really changed
            timer = 0;
			// Invalidate keyframe cache when animation changes
			keyframeCacheValid = false;
		}
        String oldAnimationName = animationName;
		animationName = animName;
		method_5431(); // mark dirty
		
		if (model != null && model.animationPerName != null) {
			// An unknown name leaves animation null, which stops sampling and the end check; the
			// name is still saved.
			animation = model.animationPerName.get(animName);
		}
		
		// Trigger animation start scripts
		if (animationChanged && animName != null) {
			// Start scripts may call back into setAnimationName, so a chain of animation_start
			// transitions can switch animations again before this call returns.
			onAnimationStart(oldAnimationName, animName);
		}
	}
	
	/**
	 * Builds the sorted keyframe cache for all animators
	 */
	private void buildSortedKeyframeCache() {
		// Rebuilt only after an animation change clears the flag; keyframes changed in place in
		// the model are not picked up until then.
		if (keyframeCacheValid || animation == null) {
			return;
		}
		
		sortedKeyframeCache.clear();
		
		for (Map.Entry<UUID, BBModelParts.Animator> animator : animation.animators.entrySet()) {
			UUID key = animator.getKey();
			List<BBModelParts.Keyframe> keyframes = animator.getValue().keyframes;
			
			if (keyframes == null || keyframes.isEmpty()) {
				continue;
			}
			
			Map<BBModelParts.Channel, List<BBModelParts.Keyframe>> channelMap = 
				sortedKeyframeCache.computeIfAbsent(key, k -> new EnumMap<>(BBModelParts.Channel.class));
			
			// Group keyframes by channel and sort them
			for (BBModelParts.Channel channel : BBModelParts.Channel.values()) {
				List<BBModelParts.Keyframe> channelKeyframes = new ArrayList<>();
				for (BBModelParts.Keyframe kf : keyframes) {
					if (kf.channel == channel) {
						channelKeyframes.add(kf);
					}
				}
				// findKeyframe relies on this ascending time order.
				channelKeyframes.sort(Comparator.comparing(k -> k.time));
				// Every channel gets a list, possibly empty, so getKeyframes sees an empty list
				// rather than a missing key for channels without keyframes.
				channelMap.put(channel, channelKeyframes);
			}
		}
		
		keyframeCacheValid = true;
	}
	
	/**
	 * Binary search: with findLower, the last keyframe strictly before the given time;
	 * otherwise the first keyframe at or after it
	 */
	private BBModelParts.Keyframe findKeyframe(List<BBModelParts.Keyframe> sortedKeyframes, double time, boolean findLower) {
		if (sortedKeyframes.isEmpty()) {
			return null;
		}
		
		int left = 0;
		int right = sortedKeyframes.size() - 1;
		BBModelParts.Keyframe result = null;
		
		while (left <= right) {
			// Indices stay within the list size, so this sum cannot overflow.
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
        return timer;
    }

	public void updateTimer() {
		long currentTime = System.currentTimeMillis();
		// The first call only records the clock, so the timer starts advancing on the second tick.
		if (lastUpdateTime == 0) {
			// Initialize lastUpdateTime if it's the first time we're ticking
			lastUpdateTime = currentTime;
			return; // No time difference to calculate on the first run
		}
		// Calculate time delta and update the timer
		double deltaTime = (currentTime - lastUpdateTime) / 1000.0;  // Convert to seconds
		lastUpdateTime = currentTime;  // Update lastUpdateTime for next tick
		
		double previousTimer = timer;
		timer += deltaTime;
		
		// Check if animation loop has ended
		if (animation != null && animation.length > 0 && Math.floor(previousTimer / animation.length) < Math.floor(timer / animation.length)) {
			onAnimationEnd();
		}
	}
	
	private void spawnParticles() {
		// Only spawn particles on client side
		if (field_11863 == null || !field_11863.method_8608()) {
			return;
		}
		
		// Check if script and particles are defined
		if (meta == null || meta.script == null || meta.script.particles == null) {
			return;
		}
		
		// Check if model and locators are available
		if (model == null || model.locators == null) {
			return;
		}
		
		// Get block state and facing direction
		class_2680 state = method_11010();
		// Blocks without a horizontal facing property are treated as facing north.
		class_2350 facing = state.method_28498(class_2741.field_12481) 
			? state.method_11654(class_2741.field_12481) 
			: class_2350.field_11043;
		
		// Spawn particles for each configured locator
		for (java.util.Map.Entry<String, JsonContainer.Particle> particleEntry : meta.script.particles.entrySet()) {
			String locatorName = particleEntry.getKey();
			JsonContainer.Particle particleConfig = particleEntry.getValue();
			
			// Find the locator in the model
			BBModelParts.Locator locator = model.locators.get(locatorName);
			if (locator == null) {
				// Try with "particle_" prefix if not found
				locator = model.locators.get("particle_" + locatorName);
			}
			
			if (locator == null || locator.position == null) {
				continue;
			}
			
			// Check delay timing
			if (particleConfig.delay > 0) {
				// Simple delay mechanism based on system time
				long currentTime = System.currentTimeMillis();
				// One tick is 50 ms; a delay of 4 gives a 200 ms period.
				long delayMs = particleConfig.delay * 50; // Convert ticks to milliseconds (20 ticks = 1 second)
				// Spawns only while the clock is in the first 26 ms of each period, so most ticks
				// inside a period spawn nothing.
				if (currentTime % delayMs > 25) { // Only spawn within a small window
					continue;
				}
			}
			
			// Parse particle name and get the particle type
			class_2394 particleType = getParticleFromName(particleConfig.name);
			if (particleType == null) {
				continue;
			}
			
			// Transform locator position based on block facing direction
			// Locator positions from Blockbench are in 16ths of a block (like block pixel coordinates)
			Vector3 transformedPos = transformPosition(locator.position, facing);
			
			// Convert to world coordinates (divide by 16 to convert to block units)
			double worldX = this.field_11867.method_10263() + 0.5 + (transformedPos.x / 16.0);
			double worldY = this.field_11867.method_10264() + (transformedPos.y / 16.0);
			double worldZ = this.field_11867.method_10260() + 0.5 + (transformedPos.z / 16.0);
			
			// Spawn the particle
			this.field_11863.method_8406(particleType, worldX, worldY, worldZ,
				particleConfig.vx, particleConfig.vy, particleConfig.vz);
		}
	}
	
	/**
	 * Transforms a position vector based on block facing direction
	 * Blockbench locator coordinates are in 16ths of a block (pixel coordinates)
	 * Transformations: NORTH(no rotation), SOUTH(rotate 180°), EAST(rotate 90° CW), WEST(rotate 90° CCW)
	 */
	private Vector3 transformPosition(Vector3 pos, class_2350 facing) {
		if (pos == null) {
			return new Vector3(0, 0, 0);
		}
		
		float x = pos.x;
		float y = pos.y;
		float z = pos.z;
		
		// Apply rotation based on facing direction (Y is up in Minecraft)
		return switch (facing) {
			case field_11043 -> new Vector3(x, y, z);
			case field_11035 -> new Vector3(-x, y, -z);     // 180° rotation around Y
			case field_11034 -> new Vector3(-z, y, x);      // 90° CW rotation around Y
			case field_11039 -> new Vector3(z, y, -x);      // 90° CCW rotation around Y
			default    -> new Vector3(x, y, z);
		};
	}
	
	/**
	 * Converts a particle name from script format to Minecraft particle type
	 * @param name Particle name (e.g., "minecraft:splash", "decocraft:flame_small")
	 * @return class_2394 particle type or null if not found
	 */
	private class_2394 getParticleFromName(String name) {
		if (name == null) {
			return null;
		}
		
		// Handle decocraft: prefix particles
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
		// Handle minecraft: prefix particles
		else if (name.startsWith("minecraft:")) {
			String particleName = name.substring("minecraft:".length());
			return switch (particleName) {
				case "splash" -> class_2398.field_11202;  // SPLASH
				case "bubble" -> class_2398.field_11247;  // BUBBLE
				case "dripping_water" -> class_2398.field_11232;  // DRIPPING_WATER
				case "falling_water" -> class_2398.field_18306;  // FALLING_WATER
				default -> null;
			};
		}
		
		return null;
	}
	
	@Deprecated
	public void addTimer(float timer) {
		// Changes the time only; it does not trigger onAnimationEnd.
		this.timer  += timer;
	}

    /**
	 * Return one value for each possible keyframe channel: key=animator uuid, value=map of channel to array(float)
	 */
	public Map<UUID, Map<BBModelParts.Channel, float[]>> getKeyframes() {
		// The same map object is cleared and returned on every call, so callers must not keep it
		// across calls.
		keyframeCache.clear();

		if (animation == null) {
			return keyframeCache;
		}
		if (animation.length == 0) {
			if (animation.animators == null || animation.animators.isEmpty()) {
				return keyframeCache;
			}
			// Zero-length animations are pinned at time zero, so they show their first pose.
			this.timer = 0;
		}

		// Build sorted keyframe cache if needed (rebuilds if dirty)
		buildSortedKeyframeCache();

		// Local copy wrapped into one loop; with a length of 2.0 and a stored timer of 5.3,
		// sampling happens at 1.3.
		double loopTime = animation.length > 0 ? this.timer % animation.length : 0;

		// For each animator (active part) in this animation
		for (Map.Entry<UUID, Map<BBModelParts.Channel, List<BBModelParts.Keyframe>>> entry : sortedKeyframeCache.entrySet()) {
			UUID key = entry.getKey();
			Map<BBModelParts.Channel, List<BBModelParts.Keyframe>> channelKeyframes = entry.getValue();
			Map<BBModelParts.Channel, float[]> channelMap = keyframeCache.computeIfAbsent(key, k -> new EnumMap<>(BBModelParts.Channel.class));

			// For each channel of the current animator
			for (BBModelParts.Channel channel : BBModelParts.Channel.values()) {
				List<BBModelParts.Keyframe> sortedKeyframes = channelKeyframes.get(channel);
				if (sortedKeyframes == null || sortedKeyframes.isEmpty()) {
					if (channel == BBModelParts.Channel.ROTATION) {
						tempRotation[0] = 0; tempRotation[1] = 0; tempRotation[2] = 0;
						// Clones are stored so each map entry owns its own array; the shared
						// working arrays are overwritten on the next call.
						channelMap.put(channel, tempRotation.clone());
					} else if (channel == BBModelParts.Channel.POSITION) {
						tempPosition[0] = 0; tempPosition[1] = 0; tempPosition[2] = 0;
						channelMap.put(channel, tempPosition.clone());
					} else if (channel == BBModelParts.Channel.SCALE) {
						tempScale[0] = 1; tempScale[1] = 1; tempScale[2] = 1;
						channelMap.put(channel, tempScale.clone());
					}
					continue;
				}

				// Find keyframes bracketing current timer using binary search
				BBModelParts.Keyframe lowKeyframe = findKeyframe(sortedKeyframes, loopTime, true);
				BBModelParts.Keyframe highKeyframe = findKeyframe(sortedKeyframes, loopTime, false);

				// A null low means the time is at or before the first keyframe; a null high means
				// the time is past the last. Either way the nearest keyframe is held without
				// interpolation.
				if (lowKeyframe == null || highKeyframe == null) {
					// No bracketing pair found, use the one we have or the default values
					BBModelParts.Keyframe singleKeyframe = lowKeyframe != null ? lowKeyframe : highKeyframe;
					if (singleKeyframe != null) {
						BBModelParts.DataPoint data = singleKeyframe.data_points.get(0);
						float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
						values[0] = data.x;
						values[1] = data.y;
						values[2] = data.z;
					} else {
						// Default values
						if (channel == BBModelParts.Channel.ROTATION) {
							tempRotation[0] = 0; tempRotation[1] = 0; tempRotation[2] = 0;
							channelMap.put(channel, tempRotation.clone());
						} else if (channel == BBModelParts.Channel.POSITION) {
							tempPosition[0] = 0; tempPosition[1] = 0; tempPosition[2] = 0;
							channelMap.put(channel, tempPosition.clone());
						} else if (channel == BBModelParts.Channel.SCALE) {
							tempScale[0] = 1; tempScale[1] = 1; tempScale[2] = 1;
							channelMap.put(channel, tempScale.clone());
						}
					}
					continue;
				}

				BBModelParts.DataPoint low = lowKeyframe.data_points.get(0);
				BBModelParts.DataPoint high = highKeyframe.data_points.get(0);

				// If same keyframe, just use it
				if (lowKeyframe == highKeyframe) {
					float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
					values[0] = low.x;
					values[1] = low.y;
					values[2] = low.z;
				} else {
					// Interpolate between keyframes
					float factor = ((float) loopTime - lowKeyframe.time) / (highKeyframe.time - lowKeyframe.time);
					
					float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
					values[0] = lerp(low.x, high.x, factor);
					values[1] = lerp(low.y, high.y, factor);
					values[2] = lerp(low.z, high.z, factor);
				}
			}
		}
		return keyframeCache;
	}

	/**
	 * Linear interpolation
	 */
	private float lerp(float start, float end, float factor) {
		return start + factor * (end - start);
	}
	
    public void cycleAnimation() {
		if (meta == null || meta.script == null || meta.script.on_use == null || meta.script.on_use.animations == null) {
			return;
		}
        
		String currentAnimation = getAnimationName();
		if (currentAnimation == null) {
			currentAnimation = meta.default_animation;
		}

		// Captura em uma variável final/effectively final
		String fromAnimation = currentAnimation;

		// Find an animation with matching 'from'
		Optional<JsonContainer.Animation> nextTransition = meta.script.on_use.animations.stream()
			.filter(anim -> Objects.equals(anim.from, fromAnimation))
			.findFirst();

		// An animation with no matching 'from' falls back to the first listed transition, so using
		// the block always leads somewhere if any transition exists.
		if (!nextTransition.isPresent()) {
			// If current animation not found, use the first available
			nextTransition = meta.script.on_use.animations.stream().findFirst();
		}

		if (nextTransition.isPresent()) {
			String nextAnimation = nextTransition.get().to;
			
			// Play sound if defined
			playTransitionSound(meta.script.on_use, fromAnimation, nextAnimation);

			// Update animation state
			if (field_11863 != null && !field_11863.method_8608()) {
				setAnimationName(nextAnimation, fromAnimation);
				method_5431();
				// Notify clients
				field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
			} else {
				// Client side (or no world): update locally only
				setAnimationName(nextAnimation, fromAnimation);
			}
		}
    }
	
	/**
	 * Called when an animation finishes its loop
	 */
	private void onAnimationEnd() {
		if (meta == null || meta.script == null || meta.script.animation_end == null) {
			return;
		}
		
		String currentAnimation = getAnimationName();
		if (currentAnimation == null) {
			currentAnimation = meta.default_animation;
		}

		String fromAnimation = currentAnimation;

		// Play sound if defined
		playTransitionSound(meta.script.animation_end, fromAnimation, null);

		// Find an animation with matching 'from' (or 'any')
		if (meta.script.animation_end.animations != null) {
			Optional<JsonContainer.Animation> nextTransition = meta.script.animation_end.animations.stream()
				.filter(anim -> Objects.equals(anim.from, fromAnimation) || Objects.equals(anim.from, "any"))
				.findFirst();

			if (nextTransition.isPresent()) {
				String nextAnimation = nextTransition.get().to;
				if (field_11863 != null && !field_11863.method_8608()) {
					setAnimationName(nextAnimation, fromAnimation);
					method_5431();
					field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
				} else {
					setAnimationName(nextAnimation, fromAnimation);
				}
			}
		}
	}
	
	/**
	 * Called when an animation starts
	 */
	private void onAnimationStart(String fromAnimation, String toAnimation) {
		if (meta == null || meta.script == null || meta.script.animation_start == null) {
			return;
		}
		
		if (fromAnimation == null) {
			fromAnimation = meta.default_animation;
		}
		String sourceAnimation = fromAnimation;

		// Play sound if defined
		playTransitionSound(meta.script.animation_start, sourceAnimation, toAnimation);

		// Find an animation with matching 'from' (or 'any')
		if (meta.script.animation_start.animations != null) {
			Optional<JsonContainer.Animation> nextTransition = meta.script.animation_start.animations.stream()
				.filter(anim -> Objects.equals(anim.from, sourceAnimation) || Objects.equals(anim.from, "any"))
				.findFirst();

			if (nextTransition.isPresent()) {
				String nextAnimation = nextTransition.get().to;
				if (field_11863 != null && !field_11863.method_8608()) {
					setAnimationName(nextAnimation, sourceAnimation);
					method_5431();
					field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
				} else {
					setAnimationName(nextAnimation, sourceAnimation);
				}
			}
		}
	}
	
	/**
	 * Plays transition sound if defined
	 */
	private void playTransitionSound(JsonContainer.Action action, String fromAnimation, String toAnimation) {
		if (action == null || field_11863 == null) {
			return;
		}
		
		// Play action-level sound
		if (action.sound != null && !action.sound.isEmpty()) {
			DecocraftBlock.scriptSound(field_11863, field_11867, method_11010(), action.sound);
		}
	}

    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}
