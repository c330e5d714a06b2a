package com.yourname.damageoverhaul;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Starts the mod once per test run, as Forge does, on a game folder holding the config below. */
final class TestGame {

    static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("damageoverhaul-game");
            Files.createDirectories(GAME_DIR.resolve("config"));
            Files.writeString(GAME_DIR.resolve("config/damageoverhaul.json"), """
                {
                  "entityResistances": { "minecraft:zombie": { "modifiers": { "slash": 25, "fire": 150 } } },
                  "armorResistances": { "minecraft:iron_chestplate": { "resistances": { "slash": 20 } } },
                  "weaponDistributions": {
                    "minecraft:iron_sword": { "damageDistribution": { "slash": 0.5, "pierce": 0.5 } },
                    "minecraft:crossbow": { "damageDistribution": { "slash": 1 } }
                  },
                  "unarmedDistributions": { "minecraft:zombie": { "damageDistribution": { "slash": 1 } } },
                  "projectileDistributions": { "minecraft:arrow": { "pierce": 1 } },
                  "rangedDamageSources": { "minecraft:arrow": "projectile" },
                  "damageTypeMappings": { "lava": "fire" },
                  "deflection": { "enabled": true, "affectedTypes": ["blunt"], "x": 2, "z": 1 },
                  "projectileStrikeBonusLevels": { "2": 0.4 }
                }
                """);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.setGameDir(GAME_DIR);
        new DamageOverhaul();
    }

    static void start() {
    }
}
