// Stand-in for the engine (the host program): a display tree node that holds children.
package rs.lib.mp.pixi

open class Container : DisplayObject() {
    private val list = ArrayList<DisplayObject>()
    val children: List<DisplayObject>
        get() = list

    fun addChild(child: DisplayObject) {
        child.parent?.list?.remove(child)
        list.add(child)
        child.parent = this
    }

    fun removeChild(child: DisplayObject) {
        if (list.remove(child)) {
            child.parent = null
        }
    }

    // A point of the screen in this container's coordinates
    fun globalToLocal(p: math.Vec2): math.Vec2 {
        var x = p.x
        var y = p.y
        var node: DisplayObject? = this
        while (node != null) {
            x -= node.x
            y -= node.y
            node = node.parent
        }
        return math.Vec2(x, y)
    }

    fun getChildAt(index: Int): DisplayObject = list[index]

    fun getChildByName(name: String): DisplayObject? = list.firstOrNull { it.name == name }

    fun getChildByNameOrNullRecursive(name: String): DisplayObject? {
        for (child in list) {
            if (child.name == name) return child
            val found = (child as? Container)?.getChildByNameOrNullRecursive(name)
            if (found != null) return found
        }
        return null
    }

    fun disposeChildren() {
        for (child in list.toList()) {
            child.dispose()
        }
    }
}
