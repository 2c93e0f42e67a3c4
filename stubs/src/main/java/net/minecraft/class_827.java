// Stand-in for Minecraft's BlockEntityRenderer (class_827), 1.21.9 form: a render state is created,
// filled from the block entity, then rendered
package net.minecraft;

public interface class_827<T extends class_2586, S> {
    S method_74335();

    /**
     * Fills nothing, unlike the game.
     */
    default void method_74331(T blockEntity, S state, float tickDelta, class_243 cameraPos, class_11683.class_11792 crumblingOverlay) {
    }

    void method_3569(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState);
}
