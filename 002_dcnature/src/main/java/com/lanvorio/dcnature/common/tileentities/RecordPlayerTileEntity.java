/*
 * Block entity for a one-slot record player that holds a record item, turns it into a disc id used
 * to pick a disc texture, and drives music through the songPlayer field. All item changes pass
 * through method_54077, which stores the stack, derives currentDiscId from DISC_TO_ID and stops
 * the song when the slot empties. insertDisc and ejectDisc only change the item; music starts
 * separately via startPlaying or, once per instance, from tick when the model's playing animation
 * is current. The disc id, item and elapsed song ticks are saved and loaded, and the disc id is
 * also sent in the sync data.
 */
package com.lanvorio.dcnature.common.tileentities;

import com.lanvorio.dcnature.common.ModuleTileEntities;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1263;
import net.minecraft.class_1453;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_8181;
import net.minecraft.class_9334;
import net.minecraft.class_9793;
import net.minecraft.class_9794;

/**
 * Tile Entity for Record Player with animated disc texture.
 * 
 * Implements vanilla-like jukebox behavior:
 * - Music plays through vanilla SongPlayer system
 * - Nearby parrots dance when music is playing
 * 
 * NBT Data:
 * - disc_id: int - ID of current disc (-1 = no disc)
 * - RecordItem: ItemStack - The record item in the player
 * - ticks_since_song_started: long - For music resumption
 */
public class RecordPlayerTileEntity extends AnimatedTileEntity implements class_8181.class_9210 {
    
    /**
     * The disc id goes into both saved data and the sync nbt of method_16887, so the receiving
     * side can pick a texture from it.
     */
    private static final String NBT_DISC = "disc_id";
    private static final String NBT_RECORD_ITEM = "RecordItem";
    
    // Current disc ID (-1 = no disc)
    private int currentDiscId = -1;
    
    // The record item in this record player
    private class_1799 recordItem = class_1799.field_8037;
    
    // Song player for music playback (like vanilla jukebox)
    private final class_9794 songPlayer;
    
    // Flag to check for music restart on load
    private boolean hasCheckedMusicRestart = false;
    
    // Disc ID mapping (index into DISC_NAMES)
    private static final Map<class_1792, Integer> DISC_TO_ID = Map.ofEntries(
        Map.entry(class_1802.field_8144, 0),  // 13
        Map.entry(class_1802.field_8075, 1),  // cat
        Map.entry(class_1802.field_8425, 2),  // blocks
        Map.entry(class_1802.field_8623, 3),  // chirp
        Map.entry(class_1802.field_8502, 4),  // far
        Map.entry(class_1802.field_8534, 5),  // mall
        Map.entry(class_1802.field_8344, 6),  // mellohi
        Map.entry(class_1802.field_8834, 7),  // stal
        Map.entry(class_1802.field_8065, 8),  // strad
        Map.entry(class_1802.field_8355, 9),  // ward
        Map.entry(class_1802.field_8731, 10), // 11
        Map.entry(class_1802.field_8806, 11), // wait
        Map.entry(class_1802.field_35358, 12), // otherside
        Map.entry(class_1802.field_38973, 13), // 5
        Map.entry(class_1802.field_23984, 14), // pigstep
        Map.entry(class_1802.field_44705, 15), // relic
        Map.entry(class_1802.field_51628, 16), // creator
        Map.entry(class_1802.field_51629, 17), // creator_music_box
        Map.entry(class_1802.field_51630, 18), // precipice
        Map.entry(class_1802.field_60667, 19), // tears
        Map.entry(class_1802.field_61066, 20)  // lava_chicken
    );
    
    // Disc texture variant names (matches DISC_TO_ID index)
    private static final String[] DISC_NAMES = {
        "disc_13",          // 0
        "disc_cat",         // 1
        "disc_blocks",      // 2
        "disc_chirp",       // 3
        "disc_far",         // 4
        "disc_mall",        // 5
        "disc_mellohi",     // 6
        "disc_stal",        // 7
        "disc_strad",       // 8
        "disc_ward",        // 9
        "disc_11",          // 10
        "disc_wait",        // 11
        "disc_otherside",   // 12
        "disc_5",           // 13
        "disc_pigstep",     // 14
        "disc_relic",       // 15
        "disc_creator",     // 16
        "disc_creator_music_box",  // 17
        "disc_precipice",   // 18
        "disc_tears",       // 19
        "disc_lava_chicken" // 20
    };
    
    /**
     * Uses ModuleTileEntities.JUKEBOX_TE; the second constructor lets another entity type reuse
     * this class.
     */
    public RecordPlayerTileEntity(class_2338 pos, class_2680 state) {
        this(ModuleTileEntities.JUKEBOX_TE, pos, state);
    }
    
    public RecordPlayerTileEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
        // The songPlayer is final and built once, calling onSongChanged back whenever it reports a
        // change.
        this.songPlayer = new class_9794(this::onSongChanged, this.field_11867);
    }
    
    /**
     * Callback when the song changes (like vanilla jukebox).
     */
    private void onSongChanged() {
        // Without a level there is nothing to notify, so the callback does nothing.
        if (this.field_11863 != null) {
            this.field_11863.method_8408(this.field_11867, this.method_11010().method_26204());
            this.method_5431();
        }
    }
    
    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        // The id is only replaced when the key is present; otherwise the current value, -1 by
        // default, stays.
        input.method_71439(NBT_DISC).ifPresent(id -> this.currentDiscId = id);
        class_1799 loadedItem = input.method_71426(NBT_RECORD_ITEM, class_1799.field_24671).orElse(class_1799.field_8037);
        // If an item is already held and the loaded one differs by method_31577, the old song is
        // stopped before the item is replaced.
        if (!this.recordItem.method_7960() && !class_1799.method_31577(loadedItem, this.recordItem)) {
            this.songPlayer.method_60755(this.field_11863, this.method_11010());
        }
        this.recordItem = loadedItem;
        // Resumes only when the tick count was saved and a song resolves from the loaded item,
        // passing that count so playback continues from that offset.
        input.method_71440("ticks_since_song_started").ifPresent(ticks -> class_9793.method_60753(input.method_71414(), this.recordItem).ifPresent(song -> this.songPlayer.method_60758(song, ticks)));
    }
    
    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        output.method_71465(NBT_DISC, this.currentDiscId);
        // An empty item is not written, so loading falls back to field_8037 through orElse.
        if (!this.recordItem.method_7960()) {
            output.method_71468(NBT_RECORD_ITEM, class_1799.field_24671, this.recordItem);
        }
        // Ticks are saved only while method_60759 returns a song, matching the optional read on
        // load.
        if (this.songPlayer.method_60759() != null) {
            output.method_71466("ticks_since_song_started", this.songPlayer.method_60761());
        }
    }
    
    @Override
    public void tick() {
        // With no level or an empty slot the player neither starts nor advances.
        if (this.field_11863 != null && !this.recordItem.method_7960()) {
            String playingAnim = this.getPlayingAnimationName();
            // Runs at most once per instance: the flag is set before the song is resolved, so an
            // item with no song never retries. It needs a model animation named with "playing" or
            // "spin" that equals the current animation.
            if (!this.hasCheckedMusicRestart && playingAnim != null && playingAnim.equals(this.getAnimationName())) {
                this.hasCheckedMusicRestart = true;
                class_9793.method_60753(this.field_11863.method_30349(), this.recordItem).ifPresent(song -> {
                    this.songPlayer.method_60757(this.field_11863, song);
                    this.notifyParrots(true);
                });
            }
            // Parrots are notified again on every tick where method_60754 reports true.
            if (this.songPlayer.method_60754()) {
                this.notifyParrots(true);
            }
            // Advances the song player each tick with the level and current state.
            this.songPlayer.method_60760(this.field_11863, this.method_11010());
        }
    }
    
    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        class_2487 nbt = super.method_16887(registryLookup);
        // Only the disc id is added to the sync nbt; getDiscTextureName on the receiving side
        // relies on it.
        nbt.method_10569(NBT_DISC, this.currentDiscId);
        return nbt;
    }
    
    @Override
    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }
    
    /**
     * Get the current disc ID (-1 = no disc).
     */
    public int getCurrentDiscId() {
        return this.currentDiscId;
    }
    
    /**
     * Check if a disc is currently loaded.
     */
    public boolean hasDisc() {
        // Depends on currentDiscId, not recordItem: an item absent from DISC_TO_ID gives -1 here
        // even while the slot holds it.
        return this.currentDiscId != -1;
    }
    
    /**
     * Insert a disc into the record player.
     */
    public boolean insertDisc(class_1799 discStack) {
        // On the client side, where method_8608 is true, nothing is inserted.
        if (this.field_11863 != null && this.field_11863.method_8608()) {
            return false;
        }
        // Lookup is by item; for example field_8075 maps to 1, which getDiscTextureName turns into
        // DISC_NAMES[1], "disc_cat". Unknown items return false with no change.
        Integer discId = DISC_TO_ID.get(discStack.method_7909());
        if (discId != null) {
            this.currentDiscId = discId;
            // The slot setter also derives currentDiscId from the stack, giving the same id.
            this.method_54077(discStack.method_7972());
            if (this.field_11863 != null) {
                this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Eject the current disc from the record player.
     * 
     * @return The ejected disc ItemStack, or empty if no disc
     */
    public class_1799 ejectDisc() {
        // Eject is refused on the client side and returns an empty stack.
        if (this.field_11863 != null && this.field_11863.method_8608()) {
            return class_1799.field_8037;
        }
        // Ejection follows currentDiscId, so an unmapped item in the slot is not ejected by this
        // method.
        if (this.currentDiscId == -1) {
            return class_1799.field_8037;
        }
        class_1799 result = this.recordItem.method_7972();
        this.currentDiscId = -1;
        // Emptying through the setter also stops the song, but parrots are not told here.
        this.method_54077(class_1799.field_8037);
        if (this.field_11863 != null) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
        return result;
    }
    
    /**
     * Start playing music (like vanilla jukebox).
     */
    public void startPlaying() {
        if (this.field_11863 == null || this.field_11863.method_8608() || this.recordItem.method_7960()) {
            return;
        }
        // The song is resolved from the item through the level's registries; if none is found,
        // nothing starts.
        Optional<class_6880<class_9793>> song = class_9793.method_60753(this.field_11863.method_30349(), this.recordItem);
        if (song.isPresent()) {
            this.songPlayer.method_60757(this.field_11863, song.get());
            // Started here, so the restart-after-load check in tick must not start it again.
            this.hasCheckedMusicRestart = true;
            this.notifyParrots(true);
        }
    }
    
    /**
     * Stop playing music (like vanilla jukebox).
     */
    public void stopPlaying() {
        if (this.field_11863 == null || this.field_11863.method_8608()) {
            return;
        }
        // The song player is stopped first, then nearby parrots are told the music ended.
        this.songPlayer.method_60755(this.field_11863, this.method_11010());
        this.notifyParrots(false);
    }
    
    private void notifyParrots(boolean playing) {
        if (this.field_11863 == null || this.field_11863.method_8608()) {
            return;
        }
        // Searches the block's box grown by 3.46 on each side; for a block at 0,0,0 that reaches
        // -3.46 to 4.46 on every axis.
        List<class_1453> parrots = this.field_11863.method_18467(class_1453.class, (new class_238(this.field_11867)).method_1014(3.46D));
        for (class_1453 parrot : parrots) {
            parrot.method_6006(this.field_11867, playing);
        }
    }
    
    /**
     * Get the song player.
     */
    public class_9794 getSongPlayer() {
        return songPlayer;
    }
    
    // ==================== IMPLEMENTATION DEL RECORD PLAYER ====================

    public class_1799 method_54079() {
        return this.recordItem;
    }

    /**
     * The count is ignored: the whole held stack is returned and the slot is cleared.
     */
    public class_1799 method_54078(int count) {
        class_1799 result = this.recordItem;
        this.method_54077(class_1799.field_8037);
        return result;
    }

    /**
     * Single point where currentDiscId is derived: an empty stack gives -1, and an unmapped item
     * also gives -1 through getOrDefault.
     */
    public void method_54077(class_1799 stack) {
        this.recordItem = stack;
        this.currentDiscId = stack.method_7960() ? -1 : DISC_TO_ID.getOrDefault(stack.method_7909(), -1);
        if (this.field_11863 != null) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
        // The song stops only when the slot is emptied; replacing one disc with another does not
        // stop it here.
        if (stack.method_7960()) {
            this.songPlayer.method_60755(this.field_11863, this.method_11010());
        }
        this.method_5431();
    }

    public int method_5444() {
        // The player exposes exactly one slot.
        return 1;
    }

    public class_2586 method_54080() {
        return this;
    }

    public boolean method_5437(int slot, class_1799 stack) {
        // A stack is accepted only if it carries component field_52175 and the slot is empty.
        return stack.method_57826(class_9334.field_52175) && this.method_5438(slot).method_7960();
    }

    public boolean method_49104(class_1263 container, int slot, class_1799 stack) {
        return container.method_43256(class_1799::method_7960);
    }
    
    /**
     * Get disc texture name for animation.
     */
    public String getDiscTextureName() {
        // The range check keeps -1 and out-of-range ids from indexing DISC_NAMES; for example id
        // 20 gives "disc_lava_chicken", while -1 falls back to the meta material or
        // "record_player".
        if (this.currentDiscId >= 0 && this.currentDiscId < DISC_NAMES.length) {
            return DISC_NAMES[this.currentDiscId];
        }
        return this.meta != null ? this.meta.material : "record_player";
    }
    
    /**
     * Get animation name for rotating disc.
     */
    public String getPlayingAnimationName() {
        if (this.model == null || this.model.animationPerName == null) {
            return null;
        }
        // Returns the first matching name in the map's iteration order, so with several matches
        // the choice follows that order.
        for (String animName : this.model.animationPerName.keySet()) {
            if (animName.contains("playing") || animName.contains("spin")) {
                return animName;
            }
        }
        return null;
    }
    
    @Override
    public class_2596 method_38235() {
        // Same packet as getUpdatePacket, built from this entity through method_38585.
        return this.getUpdatePacket();
    }
}
