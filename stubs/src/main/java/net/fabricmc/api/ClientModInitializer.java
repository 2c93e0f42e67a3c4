// Stand-in for Fabric Loader's ClientModInitializer
package net.fabricmc.api;

public interface ClientModInitializer
{
    void onInitializeClient();
}
