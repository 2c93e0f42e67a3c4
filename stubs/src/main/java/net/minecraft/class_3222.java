// Stand-in for Minecraft's ServerPlayerEntity (class_3222)
package net.minecraft;

import com.mojang.datafixers.util.Either;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;

public class class_3222 extends class_1657
{
    public class_3222(class_3218 world)
    {
        super(world);
    }

    public class_3218 method_51469()
    {
        return (class_3218) method_73183();
    }

    public void method_64398(class_2561 message)
    {
        method_7353(message, false);
    }

    @Override
    public Either<class_1658, class_3902> method_7269(class_2338 pos)
    {
        class_1658 refused = EntitySleepEvents.ALLOW_SLEEPING.invoker().allowSleep(this, pos);
        if (refused != null)
        {
            return Either.left(refused);
        }
        if (!method_73183().method_23886())
        {
            return Either.left(class_1658.field_7529);
        }
        return super.method_7269(pos);
    }
}
