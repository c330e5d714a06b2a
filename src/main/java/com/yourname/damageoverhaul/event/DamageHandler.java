/*
 * Intercepts living-entity hurt events at highest priority, turns each hit into a map from damage
 * type to share of the original amount, and then recomputes and applies the damage itself. When a
 * projectile joins the level, onProjectileJoinLevel looks for the ammo stack it came from. If that
 * stack carries projectile-strike enchantments, it adds config bonuses to the projectile's
 * configured distribution and stores the result on the projectile through
 * ProjectileOverrideHelper. On a hit, tryResolveDamageDistribution picks a distribution from a
 * chain of fallbacks and adds weapon-strike bonuses. applyModifiedDamage then passes each share
 * through entity, armour and enchantment resistances and a deflection roll, cancels the event, and
 * writes absorption and health directly.
 */
package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.registry.ModComponents;
import com.yourname.damageoverhaul.registry.ModEnchantments;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DamageHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|Damage");
    /**
     * Per-thread float that starts at -1; in this class it is only written by applyModifiedDamage,
     * which sets it to 0 after writing health by hand. Being public and static, other code can
     * read it on the same thread.
     */
    public static final ThreadLocal<Float> PENDING_LAST_DAMAGE = ThreadLocal.withInitial(() -> -1F);
    
    // ═══════════════════════════════════════════════════════════════
    // 弹射物入世变式
    // 监听弹射物进入世界的瞬间，判断其弹药是否带有射弹属伤附魔。
    // 如果是，复制它原本的属伤分布，叠加附魔加成后，
    // 通过 Mixin 注入的方法写入弹射物，命中时再读取。
    // ═══════════════════════════════════════════════════════════════
    @SubscribeEvent
    public void onProjectileJoinLevel(EntityJoinLevelEvent event) {
        // Only Projectile entities are handled; any other joining entity returns at once, before
        // any logging.
        if (!(event.getEntity() instanceof Projectile projectile)) return;

        // The projectile's entity type id keys the config distribution lookup further down as well
        // as every log line.
        ResourceLocation projectileId = BuiltInRegistries.f_256780_.m_7981_(projectile.m_6095_());
        Entity owner = projectile.m_19749_();
        // Path A may replace this with whatever item the projectile holds, while the B paths only
        // replace it with a stack that has projectile-strike enchantments. sourcePath stays null
        // unless some path assigns it.
        ItemStack projectileItem = ItemStack.f_41583_;
        String sourcePath = null;

        LOGGER.info("[ProjectileVariant] 触发检查: 实体={} 射手={} 射手类型={}",
            projectileId,
            owner == null ? "null" : owner.getClass().getSimpleName(),
            owner == null ? "null" : BuiltInRegistries.f_256780_.m_7981_(owner.m_6095_()));

        // ── 路径A：投掷物直接取自身物品 ──
        if (projectile instanceof ThrowableItemProjectile throwableItemProjectile) {
            // The thrown item is taken without checking its enchantments; the combined check after
            // the B paths rejects it if it has none.
            projectileItem = throwableItemProjectile.m_7846_();
            sourcePath = "ThrowableItemProjectile#getItem()";

        // ── 路径B：AbstractArrow 的真实弹药来源 ──
        // B-1：弩的 ChargedProjectiles NBT（主手/副手依次检查）
        // B-2：LivingEntity#getProjectile() 作为兜底
        // B-3：玩家背包兜底
        } else if (projectile instanceof AbstractArrow && owner instanceof LivingEntity shooter) {
            // Arrows only reach path B when their owner is a LivingEntity, so an ownerless arrow
            // skips every B step and fails the final check. Both hands are read once and shared by
            // B-1 and B-2, main hand first.
            ItemStack mainHand = shooter.m_21205_();
            ItemStack offHand = shooter.m_21206_();
            LOGGER.info("[ProjectileVariant] Case B: AbstractArrow 射手主手={} 副手={}",
                mainHand == null || mainHand.m_41619_() ? "EMPTY" : BuiltInRegistries.f_257033_.m_7981_(mainHand.m_41720_()),
                offHand == null || offHand.m_41619_() ? "EMPTY" : BuiltInRegistries.f_257033_.m_7981_(offHand.m_41720_()));

            // B-1：直接读弩物品的 ChargedProjectiles NBT
            for (ItemStack stack : new ItemStack[]{mainHand, offHand}) {
                if (stack == null || stack.m_41619_()) continue;
                // Only crossbow stacks are searched for charged-projectile NBT; null stacks,
                // stacks for which m_41619_ is true and any other item are skipped.
                if (!(stack.m_41720_() instanceof CrossbowItem)) continue;
                CompoundTag tag = stack.m_41783_();
                // 9 = 列表标签，10 = 复合标签
                if (tag == null || !tag.m_128425_("ChargedProjectiles", 9)) continue;
                // Each entry is rebuilt into a stack and the first one with at least one
                // projectile-strike enchantment wins, so among several charged entries only the
                // earliest enchanted one is used.
                ListTag chargedList = tag.m_128437_("ChargedProjectiles", 10);
                for (int i = 0; i < chargedList.size(); i++) {
                    ItemStack charged = ItemStack.m_41712_(chargedList.m_128728_(i));
                    if (charged != null && !charged.m_41619_()
                        && ModEnchantments.countProjectileStrikeEnchantments(charged) > 0) {
                        projectileItem = charged;
                        sourcePath = "CrossbowItem.ChargedProjectiles(NBT)";
                        break;
                    }
                }
                // The inner break only leaves the NBT loop; this check leaves the hand loop too,
                // so a match in the main hand stops the off hand from being read.
                if (projectileItem != null && !projectileItem.m_41619_()) break;
            }

            // B-2：兜底用 getProjectile()
            if (projectileItem == null || projectileItem.m_41619_()) {
                for (ItemStack stack : new ItemStack[]{mainHand, offHand}) {
                    if (stack == null || stack.m_41619_()) continue;
                    Item item = stack.m_41720_();
                    // Only stacks whose item is a bow, a crossbow or a ProjectileWeaponItem are
                    // passed to m_6298_.
                    if (!(item instanceof BowItem || item instanceof CrossbowItem || item instanceof ProjectileWeaponItem)) continue;
                    // The try sits inside the loop, so an exception for one hand is swallowed and
                    // the other hand, and then B-3, are still tried.
                    try {
                        ItemStack gotProjectile = shooter.m_6298_(stack);
                        int enchCount = ModEnchantments.countProjectileStrikeEnchantments(gotProjectile);
                        // isPure only feeds the log line; the choice below depends on the
                        // enchantment count alone.
                        boolean isPure = ModEnchantments.isPureProjectileItem(gotProjectile);
                        LOGGER.info("[ProjectileVariant] B-2: getProjectile({}) → 弹药={} isPure={} 附魔数={}",
                            BuiltInRegistries.f_257033_.m_7981_(item),
                            gotProjectile == null || gotProjectile.m_41619_()
                                ? "EMPTY" : BuiltInRegistries.f_257033_.m_7981_(gotProjectile.m_41720_()),
                            isPure, enchCount);
                        if (gotProjectile != null && !gotProjectile.m_41619_() && enchCount > 0) {
                            projectileItem = gotProjectile;
                            sourcePath = "LivingEntity.getProjectile(" + BuiltInRegistries.f_257033_.m_7981_(item) + ")";
                            break;
                        }
                    } catch (Exception ignored) {}
                }
            }

            // B-3：玩家背包兜底
            if ((projectileItem == null || projectileItem.m_41619_()) && shooter instanceof Player player) {
                Inventory inv = player.m_150109_();
                for (int i = 0; i < inv.m_6643_(); i++) {
                    ItemStack invStack = inv.m_8020_(i);
                    if (invStack == null || invStack.m_41619_()) continue;
                    if (ModEnchantments.countProjectileStrikeEnchantments(invStack) > 0) {
                        projectileItem = invStack;
                        sourcePath = "Inventory(slot=" + i + " 兜底)";
                        break;
                    }
                }
            }
        }

        // ── 未取到带射弹属伤附魔的弹药 ──
        if (projectileItem == null || projectileItem.m_41619_()
            || ModEnchantments.countProjectileStrikeEnchantments(projectileItem) <= 0) {
            // Reached when no path produced an enchanted stack, including a thrown item without
            // such enchantments. The projectile then gets no override and is resolved from config
            // when it hits.
            LOGGER.info("[ProjectileVariant] 未命中附魔: 实体={} 取弹来源={} 弹药={}",
                projectileId,
                sourcePath == null ? "N/A" : sourcePath,
                projectileItem == null || projectileItem.m_41619_() ? "EMPTY" : BuiltInRegistries.f_257033_.m_7981_(projectileItem.m_41720_()));
            return;
        }

        // Map of enchantment to level on the chosen ammo stack, used to look up each
        // projectile-strike enchantment's level.
        var enchantmentMap = EnchantmentHelper.m_44831_(projectileItem);

        // 从 config 取各附魔等级的加成数值
        Map<String, Float> bonusMap = ConfigLoader.getProjectileStrikeBonusLevels();
        Map<String, Float> appliedBonus = new LinkedHashMap<>();

        // 取弹药 config 里已有的原始分布
        Map<String, Float> rawDist = ConfigLoader.getProjectileDistribution(projectileId);
        // Copied so that merging bonuses never writes into the map the config returned. With no
        // configured distribution the override starts empty and ends up holding only bonus types.
        Map<String, Float> overrideDist = new LinkedHashMap<>(rawDist != null ? rawDist : Map.of());

        // One entry per damage type with a registered projectile-strike enchantment; an entry
        // whose registry object yields null is skipped.
        for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeProjectileStrikeEnchantment>> entry : ModEnchantments.PROJECTILE_STRIKE_ENCHANTMENTS.entrySet()) {
            String type = entry.getKey();
            ModEnchantments.DamageTypeProjectileStrikeEnchantment ench = entry.getValue().orElse(null);
            if (ench == null) {
                continue;
            }

            int level = enchantmentMap.getOrDefault(ench, 0);
            if (level <= 0) {
                continue;
            }

            Float addedRatio = bonusMap.get(Integer.toString(level));
            if (addedRatio != null && !(addedRatio <= 0)) {
                // Only the logged value is rounded to three decimals; the merge adds the raw
                // ratio. Shares are summed, not rescaled: a base {A=1.0} plus a level-2 type-B
                // enchantment with "2"=0.5 gives {A=1.0, B=0.5}, which later multiplies the hit by
                // 1.5 in total before resistances.
                appliedBonus.put(type + "_Lv" + level, Math.round(addedRatio * 1000f) / 1000f);
                overrideDist.merge(type, addedRatio, Float::sum);
            } else {
                appliedBonus.put(type + "_Lv" + level, 0f);
            }
        }

        // An empty map is never written, so an enchanted projectile with no config distribution
        // and no positive bonus keeps no override. When setOverride fails, the helper logs its own
        // warning and the OK line is skipped.
        if (!overrideDist.isEmpty()) {
            if (ProjectileOverrideHelper.setOverride(projectile, overrideDist)) {
                LOGGER.info("[ProjectileVariant] OK → 实体={}, 弹药={}, 取弹来源={}, 附魔加成={}, 最终覆盖分布={}",
                    projectileId,
                    BuiltInRegistries.f_257033_.m_7981_(projectileItem.m_41720_()),
                    sourcePath,
                    appliedBonus,
                    overrideDist.entrySet().stream()
                        .sorted((a, b) -> Float.compare(b.getValue(), a.getValue()))
                        .map(e -> String.format("%s=%.2f", e.getKey(), e.getValue()))
                        .collect(Collectors.joining(", ", "{", "}"))
                );
            }
        }
    }
    
    // 以最高优先级拦截伤害：按属伤分布重新结算抗性，取消原事件并手动扣血/治疗。
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDamage(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        
        // Null or empty means no rule matched, and the event is left exactly as it was.
        Map<String, Float> damage = tryResolveDamageDistribution(target, source);
        
        if (damage == null || damage.isEmpty()) {
            return;
        }

        applyModifiedDamage(event, target, damage);
    }

    /**
     * Each fallback runs only while the result is still null or empty, in this order: the
     * projectile override or projectile config, or the shooter's weapon, for ranged hits; the
     * attacker's weapon for other hits; the attacker's unarmed config; a single type mapped from
     * the source; then blunt for a direct attacker. Weapon-strike bonuses are added last.
     */
    private Map<String, Float> tryResolveDamageDistribution(LivingEntity target, DamageSource source) {
        Entity attacker = source.m_7639_();
        Entity directEntity = source.m_7640_();

        // 判断是否远程：attacker 与 directEntity 均非空且不同（如箭/投掷物）
        boolean isRangedAttack = attacker != null
                && directEntity != null
                && attacker != directEntity;

        Map<String, Float> damage = null;
        // This stays null on the projectile-sourced ranged path, so weapon-strike bonuses apply
        // only when a weapon stack was read.
        ItemStack attackerWeapon = null;
        // ── 远程：按射弹配置决定使用射弹分布还是射手武器分布 ──
        if (isRangedAttack) {
            ResourceLocation projectileId = BuiltInRegistries.f_256780_.m_7981_(directEntity.m_6095_());
            // Only the exact string "projectile" selects the projectile distributions. Any other
            // value, including null, uses the shooter's main-hand weapon instead.
            String sourceKey = ConfigLoader.getRangedDamageSourceForProjectile(projectileId);
            LOGGER.info("[Ranged] 射弹={} → 判定伤害来源={}（射手={}）",
                projectileId, sourceKey, attacker == null ? "null" : attacker.m_6095_());

            if ("projectile".equals(sourceKey)) {
                // 优先使用入世时写入的 override 分布，没有则退回射弹配置分布
                boolean hitOverride = false;
                // The override is only read from Projectile instances; any other direct entity
                // goes straight to the config distribution.
                if (directEntity instanceof Projectile) {
                    Map<String, Float> override = ProjectileOverrideHelper.getOverride(directEntity);
                    if (override != null && !override.isEmpty()) {
                        // Copied so that the map held by the projectile is not shared with the
                        // result this method returns.
                        damage = new LinkedHashMap<>(override);
                        hitOverride = true;
                        LOGGER.info("[Ranged] ✅ 命中射弹 Mixin 预存分布 override：{}", formatDist(damage));
                    }
                }
                if (!hitOverride) {
                    // 无 override → 回退基础分布
                    damage = tryGetProjectileDistribution(directEntity);
                    LOGGER.info("[Ranged] 使用射弹基础分布（无附魔 override）：{}", formatDist(damage));
                }
            } else {
                // 使用射手主手武器的分布
                if (attacker instanceof Player player) {
                    attackerWeapon = player.m_21205_();
                    // Players first use the distribution that ModComponents reads from the held
                    // stack and fall back to the item-id config entry when that is null or empty.
                    // Other living attackers use only the config entry, and a non-living attacker
                    // leaves damage null.
                    damage = ModComponents.getDamageDistribution(attackerWeapon);
                    if (damage == null || damage.isEmpty()) {
                        damage = tryGetWeaponDistribution(attackerWeapon);
                    }
                } else if (attacker instanceof LivingEntity le) {
                    attackerWeapon = le.m_21205_();
                    damage = tryGetWeaponDistribution(attackerWeapon);
                }
                LOGGER.info("[Ranged] 使用武器分布：{}，武器={}，武器附魔总等级(Strike)={}",
                    formatDist(damage),
                    attackerWeapon == null || attackerWeapon.m_41619_() ? "EMPTY" : attackerWeapon.m_41720_(),
                    countWeaponStrikeEnchantments(attackerWeapon));
            }
        } else {
            // ── 非远程：使用攻击者主手武器的分布 ──
            if (attacker instanceof Player player) {
                attackerWeapon = player.m_21205_();
                // This is the same player and non-player weapon lookup as on the ranged path, here
                // used for hits where the attacker is the direct entity or one of the two is
                // absent.
                damage = ModComponents.getDamageDistribution(attackerWeapon);
                if (damage == null || damage.isEmpty()) {
                    damage = tryGetWeaponDistribution(attackerWeapon);
                }
            } else if (attacker instanceof LivingEntity le) {
                attackerWeapon = le.m_21205_();
                damage = tryGetWeaponDistribution(attackerWeapon);
            }
        }

        // ── 无武器分布时，尝试读取攻击者实体的徒手伤害分布 ──
        if ((damage == null || damage.isEmpty()) && attacker != null) {
            ResourceLocation attackerEntityType = BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_());
            // Keyed by the attacker's entity type and used whenever the weapon steps gave nothing,
            // whether or not a stack was held. The config's map is returned as is; the bonus step
            // below works on a copy.
            ConfigLoader.WeaponDistribution unarmedDistribution = attackerEntityType != null ? ConfigLoader.getUnarmedDistribution(attackerEntityType) : null;
            if (unarmedDistribution != null) {
                damage = unarmedDistribution.damageDistribution;
            }
        }

        if (damage == null || damage.isEmpty()) {
            // A source-to-type mapping from config becomes a one-type distribution carrying the
            // whole amount, for example {mapped=1.0}.
            String mappedType = ConfigLoader.getMappedDamageType(source);
            if (mappedType != null) {
                damage = new HashMap<>();
                damage.put(mappedType, 1.0f);
            }
        }

        // This last resort covers only hits where the attacker is also the direct entity and
        // nothing above matched. A source with no attacker and no mapping returns null, so its
        // event is left as it was.
        if ((damage == null || damage.isEmpty()) && attacker != null && attacker == directEntity) {
            damage = new HashMap<>();
            damage.put("blunt", 1.0f);
        }

        // ── 叠加攻击者主手武器上的 Strike 附魔加成 ──
        if (damage != null && !damage.isEmpty()) {
            // A snapshot taken only for the before/after log line.
            Map<String, Float> preEnchantDamage = new HashMap<>(damage);
            
            boolean appliedWeaponStrike = false;
            // Projectile-sourced ranged hits never set attackerWeapon, so their bonuses come only
            // from the override written when the projectile joined the level.
            if (attackerWeapon != null && !attackerWeapon.m_41619_()) {
                damage = applyWeaponStrikeEnchantments(damage, attackerWeapon);
                appliedWeaponStrike = true;
            }
            
            // 射弹附魔加成已在入世时合并进 override 分布，这里不再重复叠加。

            LOGGER.info("[Enchant] before={}, after={}, appliedWeaponStrike={}, appliedProjectileStrike=SKIPPED(已合并入override分布)",
                formatDist(preEnchantDamage), formatDist(damage),
                appliedWeaponStrike);
        }

        return damage;
    }

    /**
     * Works on a copy and adds ratioPerLevel × level of every strike enchantment on the weapon to
     * that type's share. For example, a share of 1.0 for type A plus a level-3 type-A enchantment
     * at 0.1 per level gives 1.3, and a type absent from the input is created holding only its
     * bonus.
     */
    private Map<String, Float> applyWeaponStrikeEnchantments(Map<String, Float> damage, ItemStack weapon) {
        Map<String, Float> result = new HashMap<>(damage);
        var enchantmentMap = EnchantmentHelper.m_44831_(weapon);

        for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeStrikeEnchantment>> entry : ModEnchantments.STRIKE_ENCHANTMENTS.entrySet()) {
            String type = entry.getKey();
            ModEnchantments.DamageTypeStrikeEnchantment ench = entry.getValue().orElse(null);
            if (ench == null) continue;
            
            int level = enchantmentMap.getOrDefault(ench, 0);
            if (level <= 0) continue;

            float bonus = ench.getRatioPerLevel() * level;
            result.merge(type, bonus, Float::sum);
        }
        
        return result;
    }

    /**
     * 从配置中读取弹药实体的属伤分布（用于伤害来源判定为 projectile 时）
     */
    private Map<String, Float> tryGetProjectileDistribution(Entity projectile) {
        // Returns null for a null entity or an unknown type id; otherwise it returns whatever the
        // config holds for the type, which may itself be null.
        if (projectile == null) {
            return null;
        }

        ResourceLocation projectileType = BuiltInRegistries.f_256780_.m_7981_(projectile.m_6095_());
        if (projectileType == null) {
            return null;
        }

        return ConfigLoader.getProjectileDistribution(projectileType);
    }

    // 内部调试方法：格式化属伤分布为可读字符串（按ratio降序）
    private static String formatDist(Map<String, Float> d) {
        if (d == null) return "null";
        if (d.isEmpty()) return "{}";
        // Sorting only orders the text output; the map passed in is not changed.
        return d.entrySet().stream()
            .sorted((a, b) -> Float.compare(b.getValue(), a.getValue()))
            .map(e -> String.format("%s=%.2f", e.getKey(), e.getValue()))
            .collect(Collectors.joining(", ", "{", "}"));
    }

    /**
     * 统计武器上所有 Strike 附魔的总等级（用于日志）。
     */
    private static int countWeaponStrikeEnchantments(ItemStack weapon) {
        if (weapon == null || weapon.m_41619_()) return 0;
        // Sums levels across all strike types, so levels 2 and 1 give 3. The sum only feeds the
        // ranged log line.
        int total = 0;
        var enchantmentMap = EnchantmentHelper.m_44831_(weapon);
        for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeStrikeEnchantment>> entry : ModEnchantments.STRIKE_ENCHANTMENTS.entrySet()) {
            Enchantment ench = entry.getValue().get();
            total += enchantmentMap.getOrDefault(ench, 0);
        }
        return total;
    }

    // ============ 伤害计算核心 ============

    private void applyModifiedDamage(LivingHurtEvent event, LivingEntity target, Map<String, Float> damage) {
        float originalAmount = event.getAmount();
        ResourceLocation entityType = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());
        // Null for entity types without a resistance entry, in which case every base protection is
        // 0.
        ConfigLoader.EntityResistance config = ConfigLoader.getResistance(entityType);

        // Both maps hold percentages already summed over every equipped piece, keyed by damage
        // type.
        Map<String, Float> armorResistance = getArmorResistance(target);
        Map<String, Float> enchantProtection = getEnchantmentProtection(target);

        float totalDamage = 0;
        float totalHeal = 0;
        // Read once per hit and used only by the deflection roll.
        float armorValue = target.m_21230_();

        LOGGER.info("[DamageCalc] 目标={} 原伤害={}, 输入分布={}",
            entityType, originalAmount, formatDist(damage));

        for (Map.Entry<String, Float> entry : damage.entrySet()) {
            String type = entry.getKey();
            float ratio = entry.getValue();
            // The type's share of the hit; for example, 10 damage at ratio 0.3 gives 3.
            float typeDamage = originalAmount * ratio;

            // 三次保护：基础抗性 → 盔甲配置抗性 → 附魔保护
            float baseProtection = config != null ? config.modifiers.getOrDefault(type, 0f) : 0f;
            // The three protections are percentages applied one after another, not added together.
            // Base 20, armour 50 and enchantment 10 turn 10 damage into 10 × 0.8 × 0.5 × 0.9 =
            // 3.6. A percentage above 100 makes its factor negative, and that type then counts as
            // healing below.
            float afterBase = typeDamage * (1 - baseProtection / 100f);

            // 弹开判定：以基础抗性后的该类型伤害作为分母
            if (ConfigLoader.isDeflectionEnabled()
                && ConfigLoader.isDeflectionAffected(type)
                && afterBase > 0) {
                // Armour per point of post-base damage. With armour 20, afterBase 4 and X = 2,
                // incoming is 5 ≥ 2, so the chance is (2/5) × Z, or 0.2 when Z = 0.5. The
                // afterBase > 0 test keeps the division away from zero and from negative healing
                // shares.
                float incoming = armorValue / afterBase;
                float X = ConfigLoader.getDeflectionX();
                if (incoming >= X) {
                    float Z = ConfigLoader.getDeflectionZ();
                    float deflectChance = (X / incoming) * Z;
                    if (target.m_217043_().m_188501_() < deflectChance) {
                        LOGGER.info("[DamageCalc] 类型={} 被弹开（miss），原伤害={}", type, typeDamage);
                        // A deflected type is dropped entirely and adds neither damage nor
                        // healing.
                        continue;
                    }
                }
            }

            float armorProtection = armorResistance.getOrDefault(type, 0f);
            float afterArmor = afterBase * (1 - armorProtection / 100f);
            float enchantProt = enchantProtection.getOrDefault(type, 0f);
            float afterEnchant = afterArmor * (1 - enchantProt / 100f);

            LOGGER.info("[DamageCalc]   {}: ratio={}×原伤={} → 自抗后{} → 甲抗后{} → 附魔抗后{}",
                String.format("%-10s", type),
                String.format("%.2f", ratio),
                String.format("%.2f", typeDamage),
                String.format("%.2f", afterBase),
                String.format("%.2f", afterArmor),
                String.format("%.2f", afterEnchant));

            // Non-negative results add to damage and negative ones to healing, so a single hit can
            // both hurt and heal.
            if (afterEnchant >= 0) {
                totalDamage += afterEnchant;
            } else {
                totalHeal += -afterEnchant;
            }
        }

        LOGGER.info("[DamageCalc] → 最终伤害={}, 治疗量={}（原为{}）",
            String.format("%.2f", totalDamage), String.format("%.2f", totalHeal),
            String.format("%.2f", originalAmount));

        // --- Apply Calculated Damage/Healing ---

        event.setCanceled(true);
        // The event is cancelled, so the game does not apply its amount itself; from here this
        // method writes absorption and health directly.
        float oldHealth = target.m_21223_();
        // Absorption takes the damage first, as in the game's own hurt; healing up to the rest
        // of the damage is netted into this write, so a lethal-alone hit with enough heal survives.
        float absorbed = Math.min(totalDamage, target.m_6103_());
        // For example, with absorption 4, damage 10 and heal 3: 4 is absorbed, 6 remains, netted =
        // min(6, 3) = 3, and health falls by 3. With absorption 4, damage 2 and heal 5: absorption
        // falls to 2, netted is 0, health is unchanged, and all 5 goes to the heal call below.
        target.m_7911_(target.m_6103_() - absorbed);
        float netted = Math.min(totalDamage - absorbed, totalHeal);
        target.m_21153_(oldHealth - (totalDamage - absorbed) + netted);
        LOGGER.info("[DamageCalc] 手动应用: {} {}→{} (health {}/{}), pendingLastDamage=0",
            String.format("%.2f", totalDamage),
            String.format("%.1f", oldHealth),
            String.format("%.1f", target.m_21223_()),
            String.format("%.1f", target.m_21223_()),
            String.format("%.1f", target.m_21233_()));
        // Set on the current thread after every hand-applied hit, replacing the initial -1.
        PENDING_LAST_DAMAGE.set(0F);

        // Only the healing not already netted into the health write goes through the entity's own
        // heal call, which runs after the write.
        if (totalHeal > netted) {
            target.m_5634_(totalHeal - netted);
        }
    }

    // ============ 辅助方法 ============

    private Map<String, Float> getEnchantmentProtection(LivingEntity target) {
        // Enchantment levels are summed across all equipped pieces, so two pieces each with level
        // 2 at 5 per level give 20 percent for that type.
        Map<String, Float> totalProtection = new HashMap<>();
        
        for (ItemStack armor : target.m_6168_()) {
            if (armor.m_41619_()) continue;
            
            var enchantmentMap = EnchantmentHelper.m_44831_(armor);
            for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeProtectionEnchantment>> entry : ModEnchantments.PROTECTION_ENCHANTMENTS.entrySet()) {
                String type = entry.getKey();
                ModEnchantments.DamageTypeProtectionEnchantment ench = entry.getValue().orElse(null);
                if (ench == null) continue;
                
                int level = enchantmentMap.getOrDefault(ench, 0);
                if (level <= 0) continue;
                
                float protection = ench.getResistancePerLevel() * level;
                totalProtection.merge(type, protection, Float::sum);
            }
        }
        return totalProtection;
    }

    private Map<String, Float> tryGetWeaponDistribution(ItemStack weapon) {
        // The weapon must not be null, since m_41619_ is called on it before anything else;
        // callers pass the main-hand stack.
        if (weapon.m_41619_()) return null;
        
        ResourceLocation weaponType = BuiltInRegistries.f_257033_.m_7981_(weapon.m_41720_());
        if (weaponType == null) return null;
        
        // Keyed by item id; an item without a config entry yields null, and the caller then moves
        // on to the next fallback.
        ConfigLoader.WeaponDistribution config = ConfigLoader.getWeaponDistribution(weaponType);
        return config != null ? config.damageDistribution : null;
    }

    /**
     * Each piece's configured percentages are summed per type, so pieces with 30 and 25 give 55,
     * which applyModifiedDamage then applies as a single factor.
     */
    private Map<String, Float> getArmorResistance(LivingEntity entity) {
        Map<String, Float> total = new HashMap<>();
        for (ItemStack armor : entity.m_6168_()) {
            if (armor.m_41619_()) continue;
            
            ResourceLocation armorType = BuiltInRegistries.f_257033_.m_7981_(armor.m_41720_());
            if (armorType == null) continue;
            
            ConfigLoader.ArmorResistance config = ConfigLoader.getArmorResistance(armorType);
            if (config == null) continue;
            
            for (Map.Entry<String, Float> resist : config.resistances.entrySet()) {
                total.merge(resist.getKey(), resist.getValue(), Float::sum);
            }
        }
        return total;
    }

    /**
     * Calls the two accessor methods on the projectile by name through reflection. getMethod only
     * finds public methods, inherited ones included, and a missing method yields null or false
     * instead of an exception.
     */
    static final class ProjectileOverrideHelper {
        private static final String GETTER_NAME = "damageoverhaul$getDamageDistributionOverride";
        private static final String SETTER_NAME = "damageoverhaul$setDamageDistributionOverride";

        @SuppressWarnings("unchecked")
        static Map<String, Float> getOverride(Object projectile) {
            if (projectile == null) {
                return null;
            }

            try {
                Method method = projectile.getClass().getMethod(GETTER_NAME);
                method.setAccessible(true);
                Object result = method.invoke(projectile);
                // Any result that is not a Map, including null, counts as no override. The cast is
                // unchecked, so key and value types are not verified.
                return result instanceof Map ? (Map<String, Float>) result : null;
            } catch (NoSuchMethodException ignored) {
                // Mixin 未注入时，目标类不存在读取器
                return null;
            } catch (Exception e) {
                LOGGER.warn("[ProjectileOverride] 读取 Mixin override 失败: {}", e.toString());
                return null;
            }
        }

        static boolean setOverride(Object projectile, Map<String, Float> override) {
            if (projectile == null) {
                return false;
            }

            try {
                // The setter is looked up with a parameter type of exactly Map, and the given map
                // is passed as is.
                Method method = projectile.getClass().getMethod(SETTER_NAME, Map.class);
                method.setAccessible(true);
                method.invoke(projectile, override);
                return true;
            } catch (NoSuchMethodException ignored) {
                // Mixin 未注入时，目标类不存在写入器：记录警告后放弃写入
                LOGGER.warn("[ProjectileOverride] Mixin 字段未注入（{} 缺失），射弹附魔覆盖未写入。实体={}",
                    SETTER_NAME, projectile.getClass().getName());
                return false;
            } catch (Exception e) {
                LOGGER.warn("[ProjectileOverride] 写入 Mixin override 失败: {}", e.toString());
                return false;
            }
        }
    }

    private static Field findLastDamageField() {
        try {
            // getDeclaredField only sees fields declared on LivingEntity itself, not inherited
            // ones.
            return LivingEntity.class.getDeclaredField("lastDamage");
        } catch (NoSuchFieldException e) {
            // 依次尝试 SRG 字段名；仍找不到时，取最后一个非静态、名字不是 invulnerableTime 的 float 字段。
            String[] fallback = {"f_20896_", "f_20894_", "f_20895_"};
            for (String name : fallback) {
                try {
                    return LivingEntity.class.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                }
            }
            Field best = null;
            // best is overwritten on each match, so the field kept is the last match in the order
            // getDeclaredFields returns them, which that API leaves unspecified. The result is
            // null when no field qualifies.
            for (Field f : LivingEntity.class.getDeclaredFields()) {
                if (f.getType() == float.class && !f.getName().equals("invulnerableTime")
                        && !Modifier.isStatic(f.getModifiers())) {
                    best = f;
                }
            }
            return best;
        }
    }
}
