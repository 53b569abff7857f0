// Stand-in for Fabric Loader's Version: the version string of a fabric.mod.json.
package net.fabricmc.loader.api;

public record Version(String getFriendlyString) {
}
