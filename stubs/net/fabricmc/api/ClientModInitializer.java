// Stand-in for part of Fabric Loader: the client entry point that a mod names in fabric.mod.json.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
