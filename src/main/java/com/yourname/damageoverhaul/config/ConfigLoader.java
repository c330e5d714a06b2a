/*
 * Keeps the mod's settings in one static Config that load() parses with Gson and swaps in whole,
 * and every getter reads that object. Before load() runs, and for any section a file leaves out,
 * the maps stay empty and deflection stays off. The id getters turn their ResourceLocation into
 * text with String.valueOf, so a key in the file matches only when it is exactly that text.
 */
package com.yourname.damageoverhaul.config;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads damageoverhaul.json from Forge's config folder. Ids are written as "namespace:path"; a lookup
 * with no entry answers null.
 */
public class ConfigLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|Config");
    private static final String FILE_NAME = "damageoverhaul.json";
    /**
     * Each load() swaps this object rather than merging into it, so a section missing from a
     * reloaded file falls back to the empty default, not to the earlier file's value.
     */
    private static Config config = new Config();

    public static class EntityResistance {
        public Map<String, Float> modifiers = Map.of();
    }

    public static class WeaponDistribution {
        public Map<String, Float> damageDistribution = Map.of();
    }

    public static class ArmorResistance {
        public Map<String, Float> resistances = Map.of();
    }

    /**
     * Gson fills these fields by reflection. With no "enabled" in the file it stays false, and an
     * absent affectedTypes list leaves every type unaffected.
     */
    private static class Deflection {
        boolean enabled;
        List<String> affectedTypes = List.of();
        float x;
        float z;
    }

    /**
     * The field names are the JSON keys. Gson skips keys it doesn't know, so renaming a field here
     * quietly stops that section of existing files from loading.
     */
    private static class Config {
        Map<String, EntityResistance> entityResistances = Map.of();
        Map<String, ArmorResistance> armorResistances = Map.of();
        Map<String, WeaponDistribution> weaponDistributions = Map.of();
        Map<String, WeaponDistribution> unarmedDistributions = Map.of();
        Map<String, Map<String, Float>> projectileDistributions = Map.of();
        Map<String, String> rangedDamageSources = Map.of();
        Map<String, String> damageTypeMappings = Map.of();
        Deflection deflection = new Deflection();
        Map<String, Float> projectileStrikeBonusLevels = Map.of();
    }

    /** Copies the bundled default into the config folder when the file is absent, then reads it. */
    public static void load() {
        // The path is resolved on every call, so a load() after the game folder changes reads the
        // new folder's file, which the tests rely on.
        Path file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
        try {
            // An existing file is left untouched, so edits survive; only a missing file is seeded
            // from the copy bundled in the jar.
            if (Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                try (InputStream in = ConfigLoader.class.getResourceAsStream("/" + FILE_NAME)) {
                    Files.copy(in, file);
                }
                LOGGER.info("[Config] 已写入默认配置: {}", file);
            }
            try (Reader reader = Files.newBufferedReader(file)) {
                // config is assigned only after parsing succeeds, so a malformed file throws from
                // here and leaves the previous settings in place.
                config = new Gson().fromJson(reader, Config.class);
            }
        } catch (IOException e) {
            // Rethrown unchecked so that callers, such as the mod's constructor, fail instead of
            // running on the empty defaults.
            throw new UncheckedIOException(e);
        }
        LOGGER.info("[Config] 已加载: {}", file);
    }

    /**
     * Null when the id has no entry; a null id looks up the key "null", which is what
     * String.valueOf gives for null.
     */
    public static EntityResistance getResistance(ResourceLocation entity) {
        return config.entityResistances.get(String.valueOf(entity));
    }

    public static ArmorResistance getArmorResistance(ResourceLocation item) {
        return config.armorResistances.get(String.valueOf(item));
    }

    public static WeaponDistribution getWeaponDistribution(ResourceLocation item) {
        return config.weaponDistributions.get(String.valueOf(item));
    }

    public static WeaponDistribution getUnarmedDistribution(ResourceLocation entity) {
        return config.unarmedDistributions.get(String.valueOf(entity));
    }

    public static Map<String, Float> getProjectileDistribution(ResourceLocation projectile) {
        return config.projectileDistributions.get(String.valueOf(projectile));
    }

    /** "projectile" or "weapon". */
    public static String getRangedDamageSourceForProjectile(ResourceLocation projectile) {
        return config.rangedDamageSources.get(String.valueOf(projectile));
    }

    public static String getMappedDamageType(DamageSource source) {
        // Keyed by the text that source.m_19385_() gives, not by a resource id; the test config
        // maps "lava" to "fire".
        return config.damageTypeMappings.get(source.m_19385_());
    }

    public static boolean isDeflectionEnabled() {
        return config.deflection.enabled;
    }

    public static boolean isDeflectionAffected(String type) {
        return config.deflection.affectedTypes.contains(type);
    }

    public static float getDeflectionX() {
        return config.deflection.x;
    }

    public static float getDeflectionZ() {
        return config.deflection.z;
    }

    /** Level as a decimal string → ratio added to its type. */
    public static Map<String, Float> getProjectileStrikeBonusLevels() {
        return config.projectileStrikeBonusLevels;
    }
}
