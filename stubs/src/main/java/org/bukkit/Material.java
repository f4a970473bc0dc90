// Stand-in for the Paper server: the materials the plugin and its console lines name, from a short table:
// a number is a solid block's hardness; 'a' air, 'l' liquid, 'n' a block that isn't solid, 'f' food; none an item.
package org.bukkit;

/**
 * Holds only the listed constants, so valueOf on any other Bukkit material name throws here.
 */
public enum Material {
    AIR('a'), CAVE_AIR('a'), VOID_AIR('a'),
    WATER('l'), LAVA('l'), BUBBLE_COLUMN('l'),
    LADDER('n'), VINE('n'), SCAFFOLDING('n'), COBWEB('n'), CAVE_VINES('n'), CAVE_VINES_PLANT('n'),
    WEEPING_VINES('n'), WEEPING_VINES_PLANT('n'), TWISTING_VINES('n'), TWISTING_VINES_PLANT('n'),
    SHORT_GRASS('n'), TALL_GRASS('n'), POPPY('n'), DANDELION('n'), SUNFLOWER('n'), WHEAT('n'), SUGAR_CANE('n'),
    KELP('n'), SEAGRASS('n'), OAK_SAPLING('n'), POWDER_SNOW('n'), STONE_BUTTON('n'), TORCH('n'), END_ROD('n'),
    STONE(1.5f), GRANITE(1.5f), DIORITE(1.5f), ANDESITE(1.5f), TUFF(1.5f), DEEPSLATE(3f), COBBLESTONE(2f),
    BLACKSTONE(1.5f), BASALT(1.25f), NETHERRACK(0.4f), DIRT(0.5f), GRASS_BLOCK(0.6f), SAND(0.5f), GRAVEL(0.6f),
    COAL_ORE(3f), IRON_ORE(3f), COPPER_ORE(3f), GOLD_ORE(3f), REDSTONE_ORE(3f), LAPIS_ORE(3f), DIAMOND_ORE(3f),
    EMERALD_ORE(3f), DEEPSLATE_IRON_ORE(3f), DEEPSLATE_GOLD_ORE(3f), DEEPSLATE_REDSTONE_ORE(3f),
    DEEPSLATE_LAPIS_ORE(3f), DEEPSLATE_DIAMOND_ORE(3f), DEEPSLATE_EMERALD_ORE(3f), NETHER_GOLD_ORE(3f),
    NETHER_QUARTZ_ORE(3f), ANCIENT_DEBRIS(3f),
    OBSIDIAN(50f), BEDROCK(-1f), BARRIER(-1f), REPEATING_COMMAND_BLOCK(-1f), OAK_LOG(2f), OAK_PLANKS(2f),
    OAK_SLAB(2f), OAK_STAIRS(2f), STONE_SLAB(2f), STONE_STAIRS(1.5f), BRICKS(2f), GLASS(0.3f), WHITE_WOOL(0.8f),
    GREEN_CONCRETE(1.8f), RED_CONCRETE(1.8f), ICE(0.5f), PACKED_ICE(0.5f), BLUE_ICE(2.8f), SLIME_BLOCK(0f),
    HONEY_BLOCK(0f), SOUL_SAND(0.5f), SOUL_SOIL(0.5f), TNT(0f), CHEST(2.5f), HOPPER(3f), TARGET(0.5f),
    RED_BED(0.2f), WHITE_BED(0.2f), CAKE(0.5f), PLAYER_HEAD(1f),
    APPLE('f'), BREAD('f'), COOKED_BEEF('f'), COOKED_PORKCHOP('f'), COOKED_CHICKEN('f'), BAKED_POTATO('f'),
    CARROT('f'), GOLDEN_APPLE('f'), ENCHANTED_GOLDEN_APPLE('f'), MELON_SLICE('f'), TROPICAL_FISH('f'),
    ARROW, BOOK, WRITABLE_BOOK, PAPER, BOW, CROSSBOW, TRIDENT, CLOCK, COMPASS, CHEST_MINECART, MINECART, OAK_BOAT,
    SADDLE, ELYTRA, ENDER_EYE, ENDER_PEARL, FEATHER, FIREWORK_ROCKET, FISHING_ROD, SHEARS, SHIELD, SHULKER_SHELL,
    STICK, STRING, SUGAR, LEATHER, RABBIT_FOOT, PRISMARINE_SHARD, NETHER_STAR, GRAY_DYE, GREEN_DYE,
    TOTEM_OF_UNDYING, WATER_BUCKET, MILK_BUCKET, POTION, SNOWBALL, EGG,
    WOODEN_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_PICKAXE, IRON_PICKAXE, GOLDEN_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS;

    private final char kind;
    private final float hardness;

    Material() { this('i'); }
    /**
     * Liquids, air and non-solid blocks get hardness 0 here, unlike Bukkit, where for example
     * COBWEB is 4, LADDER 0.4 and WATER 100.
     */
    Material(char kind) { this.kind = kind; this.hardness = 0f; }
    Material(float hardness) { this.kind = 's'; this.hardness = hardness; }

    public boolean isAir() { return kind == 'a'; }
    public boolean isSolid() { return kind == 's'; }
    public boolean isEdible() { return kind == 'f'; }
    public boolean isBlock() { return kind == 's' || kind == 'n' || kind == 'l' || kind == 'a'; }
    public float getHardness() { return hardness; }
}
