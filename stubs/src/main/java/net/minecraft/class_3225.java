// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): a player's right-clicks and block breaking
package net.minecraft;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;

public class class_3225
{
    private final class_3222 player;

    public class_3225(class_3222 player)
    {
        this.player = player;
    }

    /** Right-click on a block face: the block with the held item, then the block alone, then the item on the block. */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit)
    {
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        // A spectator takes the same path here, whereas the game lets one only open a block's
        // screen.
        boolean holding = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (!(player.method_21823() && holding))
        {
            class_1269 result = state.method_26204().method_55765(stack, state, world, pos, player, hand, hit);
            if (result.method_23665())
                return result;
            if (result == class_1269.field_52423 && hand == class_1268.field_5808)
            {
                result = state.method_26204().method_55766(state, world, pos, player, hit);
                if (result.method_23665())
                    return result;
            }
        }
        return stack.method_7960() ? class_1269.field_5811 : stack.method_7909().method_7884(new class_1838(player, hand, hit));
    }

    /** Right-click into the air (or where no block took the click): the held item's use. */
    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand)
    {
        return stack.method_7960() ? class_1269.field_5811 : stack.method_7909().method_7836(world, player, hand);
    }

    /**
     * Stand-in only, as the game's START_DESTROY_BLOCK action: Fabric's AttackBlockCallback runs first
     * and any result but PASS cancels the hit; otherwise a creative player breaks the block at once
     * (a survival player's mining progress is not modelled).
     */
    public class_1269 attackBlock(class_2338 pos, class_2350 direction)
    {
        class_1269 result = AttackBlockCallback.EVENT.invoker().interact(player, player.method_73183(), class_1268.field_5808, pos, direction);
        if (result == class_1269.field_5811 && player.method_68878())
            method_14266(pos);
        return result;
    }

    /** Breaking a block: the block's onBreak, then the block is removed (leaving its fluid). */
    public boolean method_14266(class_2338 pos)
    {
        class_1937 world = player.method_73183();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215())
            return false;
        state.method_26204().method_9576(world, pos, state, player);
        // No onBroken, tool damage or drops follow here, as they do in the game.
        return world.method_8650(pos, false);
    }
}
