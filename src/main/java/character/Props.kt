package character

import math.Vec2
import rs.core.log
import skeleton.Actor

/**
 * What an actor holds: prop skeletons (umbrella, drum, cup, firewood, sled) hung in a hand or on a slot,
 * by name. A prop is the location's actor of that name, loaded when there is none; it follows the holder
 * at its offset. Locked props stay when the holder's script changes.
 */
class Props(private val holder: Actor) {
    class Prop(val actor: Actor, val slot: String, val offset: Vec2, val pivot: Vec2, val z: Float)

    private val held = LinkedHashMap<String, Prop>()
    private var locked = false

    val isHolding: Boolean
        get() = held.isNotEmpty()

    fun isShown(): Boolean = isHolding

    fun setLocked(value: Boolean) {
        locked = value
    }

    fun attach(hand: Int, slot: Int, name: String, skin: String?, rotation: Float, scale: Float, offset: Vec2 = Vec2(0f), pivot: Vec2 = Vec2(0f), alpha: Float = 0f, z: Float = 0f) {
        attachToSlot("hand$hand/$slot", name, name, scale, rotation, offset, pivot, false, z)
        skin?.let { held.getValue(name).actor.spineObject().skeleton.setSkin(it) }
    }

    fun show(hand: Int, slot: Int, name: String, skin: String?, rotation: Float, scale: Float, offset: Vec2, pivot: Vec2, alpha: Float, z: Float) =
        attach(hand, slot, name, skin, rotation, scale, offset, pivot, alpha, z)

    fun attachToSlot(slot: String, name: String, skeleton: String, scale: Float, rotation: Float, offset: Vec2, pivot: Vec2, flipped: Boolean, z: Float = 0f) {
        val container = holder.parent
        val prop = (container?.getChildByName(name) as? Actor) ?: Actor(holder.landscapeView).also {
            it.name = name
            it.setSkeletonFiles(arrayOf("$skeleton.skel"))
            it.setAtlasName(holder.atlasName ?: name)
            container?.addChild(it)
        }
        prop.scale = scale
        prop.rotation = rotation
        prop.direction = if (flipped) 2 else holder.direction
        prop.visible = true
        held[name] = Prop(prop, slot, offset, pivot, z)
        follow()
        log("[props] ${holder.name}: attach $name on $slot")
    }

    fun detach(name: String) {
        val prop = held.remove(name) ?: return
        prop.actor.visible = false
        log("[props] ${holder.name}: detach $name")
    }

    fun stop(name: String) = detach(name)

    fun detachSlot(slot: String) {
        held.filterValues { it.slot == slot }.keys.forEach { detach(it) }
    }

    fun detachAll() {
        held.keys.toList().forEach { detach(it) }
    }

    /** Drops the props that are not locked (the holder's script changed). */
    fun release() {
        if (!locked) detachAll()
    }

    /** Places each prop at the holder, moved by its offset, just in front of it. */
    fun follow() {
        for (prop in held.values) {
            prop.actor.worldX = holder.worldX + prop.offset.x * env.Direction.sign(holder.direction)
            prop.actor.worldY = holder.worldY + prop.offset.y
            prop.actor.worldZ = holder.worldZ - 1f - prop.z
            prop.actor.visible = holder.visible
        }
    }
}
