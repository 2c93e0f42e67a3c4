package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.tileentities.RecordPlayerTileEntity;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_5558;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Animated record player: a disc used on it is put in and played, a click with a disc inside
 * stops and ejects it. HAS_RECORD is true while a disc is in, which is what parrots check.
 */
public class DecoJukeboxBlock extends DecoAnimatedBlock {

    public DecoJukeboxBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
        super(meta, model, blockKey);

        // Boolean properties list true first, so the empty state must be set explicitly.
        this.method_9590(this.method_9564().method_11657(class_2741.field_12544, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        // This property must be added here as well as in the constructor. Setting a property the
        // state lacks throws, so the constructor's default would fail without it.
        builder.method_11667(class_2741.field_12544);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every jukebox block gets a RecordPlayerTileEntity. The handlers below act only when the
        // entity at pos really is one.
        return new RecordPlayerTileEntity(ModuleTileEntities.JUKEBOX_TE, pos, state);
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hitResult) {
        // With a disc already in, or no disc in hand, the plain use in method_55766 decides.
        if (state.method_11654(class_2741.field_12544) || !stack.method_57826(class_9334.field_52175)) {
            return class_1269.field_52423;
        }
        // Only the server changes the disc. The client changes nothing but still returns success,
        // so both sides report the use as consumed.
        if (!level.method_8608() && level.method_8321(pos) instanceof RecordPlayerTileEntity recordPlayer) {
            // Discs the record player has no texture for are refused.
            if (!recordPlayer.insertDisc(stack)) {
                return class_1269.field_52423;
            }
            // Creative-mode players keep the disc.
            if (!player.method_68878()) {
                stack.method_7934(1);
            }
            // The playing animation spins the disc; models without one keep their animation.
            String playingAnimation = recordPlayer.getPlayingAnimationName();
            if (playingAnimation != null) {
                recordPlayer.setAnimationName(playingAnimation);
            }
            recordPlayer.startPlaying();
            // Flag 3 notifies neighbours and sends the new state to clients, so HAS_RECORD is seen
            // outside the server.
            level.method_8652(pos, state.method_11657(class_2741.field_12544, true), 3);
        }
        return class_1269.field_5812;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // Without a disc the block behaves as any animated block.
        if (!state.method_11654(class_2741.field_12544)) {
            return super.method_55766(state, level, pos, player, hit);
        }
        if (!level.method_8608() && level.method_8321(pos) instanceof RecordPlayerTileEntity recordPlayer) {
            // The disc is dropped before HAS_RECORD is cleared, while the entity still holds it.
            dropDisc(level, pos, recordPlayer);
            // Back to the default animation.
            recordPlayer.setAnimationName(null);
            level.method_8652(pos, state.method_11657(class_2741.field_12544, false), 3);
        }
        return class_1269.field_5812;
    }

    /**
     * Stops the song before the block is broken and drops the disc, so it is not lost.
     */
    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        if (!level.method_8608() && level.method_8321(pos) instanceof RecordPlayerTileEntity recordPlayer) {
            // This runs whether or not HAS_RECORD is set, since dropDisc drops nothing for an
            // empty player.
            dropDisc(level, pos, recordPlayer);
        }
        return super.method_9576(level, pos, state, player);
    }

    /**
     * Stops the song and drops the disc on top of the block; an empty player drops nothing.
     */
    private static void dropDisc(class_1937 level, class_2338 pos, RecordPlayerTileEntity recordPlayer) {
        recordPlayer.stopPlaying();
        class_1799 disc = recordPlayer.ejectDisc();
        if (!disc.method_7960()) {
            // The item spawns at the centre of the block's top face, 0.01 above it, so it does not
            // start inside the block.
            class_1542 itemEntity = new class_1542(level,
                pos.method_10263() + 0.5,
                pos.method_10264() + 1.01,
                pos.method_10260() + 0.5,
                disc);
            // The item gets the default pickup delay, so it is not picked up again the instant it
            // appears.
            itemEntity.method_6988();
            level.method_8649(itemEntity);
        }
    }

    /**
     * The server plays the song; the client only runs the animation timer, which the record
     * player's own tick leaves alone.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        if (level.method_8608()) {
            return checkType(type, ModuleTileEntities.JUKEBOX_TE, (tickLevel, tickPos, tickState, tickEntity) -> tickEntity.updateTimer());
        }
        // Both branches share checkType, so any other block-entity type gets no ticker on either
        // side.
        return checkType(type, ModuleTileEntities.JUKEBOX_TE, (tickLevel, tickPos, tickState, tickEntity) -> tickEntity.tick());
    }

    @SuppressWarnings("unchecked")
    private static <E extends class_2586, A extends class_2586> class_5558<A> checkType(
            class_2591<A> givenType, class_2591<E> expectedType, class_5558<E> ticker) {
        // Types are compared by reference, so the cast is reached only for the jukebox type.
        return expectedType == givenType ? (class_5558<A>) ticker : null;
    }
}
