// Stand-in for Minecraft's SimpleNamedScreenHandlerFactory (class_747)
package net.minecraft;

public final class class_747 implements class_3908
{
    private final class_2561 field_3947;
    private final class_1270 field_17280;

    public class_747(class_1270 baseFactory, class_2561 name)
    {
        this.field_17280 = baseFactory;
        this.field_3947 = name;
    }

    @Override
    public class_2561 method_5476()
    {
        return field_3947;
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player)
    {
        return field_17280.createMenu(syncId, playerInventory, player);
    }
}
