/*
 * Reads map-file object records and builds the matching runtime object: create picks the class
 * from the type index and attaches a sprite, load fills the record fields and resets the object to
 * its start. setFlag(boolean) is the single path by which a record-driven object enters or leaves
 * the world.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** GameObject：地图文件中的一条对象记录。 */
public class GameObject {
    /** 对象 ID；由 spawn 派生出的对象为 -1。 */
    public int id = -1;
    /** 类型序号（GameConfig.typeIds 的下标）与动画组。 */
    public int typeIndex, animId;
    /** 记录中的起始位置（像素，脚下中点）。 */
    public int startX, startY;
    /** 记录标志：1 朝左，2 载入后即上场。 */
    public int recordFlags;
    /** 参数，param(16399) 起。 */
    public short[] params;

    /** 读取一条对象记录：类型、ID、位置、标志、动画组与参数。 */
    public static GameObject load(DataInputStream dis) throws IOException {
        // The record layout is byte type index, short id, short x, short y, byte flags, byte
        // animation, byte parameter count, then that many shorts.
        GameObject2 o = create(dis.readByte());
        o.id = dis.readShort();
        o.startX = dis.readShort();
        o.startY = dis.readShort();
        o.recordFlags = dis.readByte();
        o.animId = dis.readByte();
        o.params = new short[dis.readByte()];
        for (int i = 0; i < o.params.length; i++) {
            o.params[i] = dis.readShort();
        }
        // resetState copies the record's start into posX and posY, which are 8.8 fixed point.
        o.resetState();
        return o;
    }

    /** 按类型创建对象：玩家、投射物或 BossEnemy。 */
    static GameObject2 create(int typeIndex) {
        int type = GameConfig.typeIds[typeIndex];
        // Type 1 makes a Player, type 2 a Projectile, and any other type a BossEnemy.
        GameObject2 o = type == 1 ? new Player()
            : type == 2 ? (GameObject2) new Projectile() : new BossEnemy();
        o.typeIndex = typeIndex;
        o.body = new Sprite(GameConfig.sprites[typeIndex]);
        return o;
    }

    /** 释放：对象离开世界。 */
    public void release() {
        setFlag(false);
    }

    /** 上场（记录允许时）或离场。 */
    public void setFlag(boolean live) {
        // Entering the world needs bit 2 of recordFlags; leaving it does not.
        GameObject2.game.setLive((GameObject2) this, live && (recordFlags & 2) != 0);
    }
}
