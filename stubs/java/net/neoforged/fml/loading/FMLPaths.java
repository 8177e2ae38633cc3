package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for the loader's folders: the game folder (the working folder unless set) and its config folder. */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir = Path.of("");

    /** Set by the launcher, or by a test, before the mod runs. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        Path game = gameDir.toAbsolutePath().normalize();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
