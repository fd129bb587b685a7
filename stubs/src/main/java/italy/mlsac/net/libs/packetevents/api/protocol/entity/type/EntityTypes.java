// Stand-in for packetevents' EntityTypes (library not available here): the entity types the plug-in names.
package italy.mlsac.net.libs.packetevents.api.protocol.entity.type;

public final class EntityTypes {
    public static final EntityType ARMOR_STAND = new EntityType("minecraft:armor_stand");
    public static final EntityType BLOCK_DISPLAY = new EntityType("minecraft:block_display");
    public static final EntityType END_CRYSTAL = new EntityType("minecraft:end_crystal");
    public static final EntityType PLAYER = new EntityType("minecraft:player");
    public static final EntityType TEXT_DISPLAY = new EntityType("minecraft:text_display");
    public static final EntityType WARDEN = new EntityType("minecraft:warden");

    private EntityTypes() {}
}
