// Stand-in for Minecraft 1.20.1 (not the game): a level that entities are added to.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public boolean m_7967_(Entity entity) {
        return !MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity));
    }
}
