// Stand-in for packetevents' EntityDataTypes (library not available here): the metadata types the plug-in writes.
package italy.mlsac.net.libs.packetevents.api.protocol.entity.data;

import italy.mlsac.net.libs.packetevents.api.protocol.entity.pose.EntityPose;
import italy.mlsac.net.libs.packetevents.api.util.Quaternion4f;
import italy.mlsac.net.libs.packetevents.api.util.Vector3f;
import java.util.Optional;
import net.md_5.bungee.api.chat.BaseComponent;

public final class EntityDataTypes {
    public static final EntityDataType<Byte> BYTE = new EntityDataType<>("byte");
    public static final EntityDataType<Integer> INT = new EntityDataType<>("int");
    public static final EntityDataType<Float> FLOAT = new EntityDataType<>("float");
    public static final EntityDataType<Boolean> BOOLEAN = new EntityDataType<>("boolean");
    public static final EntityDataType<Vector3f> VECTOR3F = new EntityDataType<>("vector3f");
    /**
     * This and the optional type hold BungeeCord BaseComponents here, while packetevents' hold
     * Adventure Components.
     */
    public static final EntityDataType<BaseComponent> ADV_COMPONENT = new EntityDataType<>("component");
    public static final EntityDataType<Optional<BaseComponent>> OPTIONAL_ADV_COMPONENT =
        new EntityDataType<>("optional_component");
    public static final EntityDataType<EntityPose> ENTITY_POSE = new EntityDataType<>("entity_pose");
    public static final EntityDataType<Quaternion4f> QUATERNION = new EntityDataType<>("quaternion");
    public static final EntityDataType<Integer> BLOCK_STATE = new EntityDataType<>("block_state");

    private EntityDataTypes() {}
}
