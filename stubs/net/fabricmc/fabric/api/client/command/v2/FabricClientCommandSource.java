// Stand-in for Fabric API's FabricClientCommandSource, for the stand-in client host: not the real API.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    void sendFeedback(Component message);

    Minecraft getClient();
}
