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

    fun getChildAt(index: Int): DisplayObject = list[index]
}
