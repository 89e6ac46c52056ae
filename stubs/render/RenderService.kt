// Stand-in for the engine (the host program): the renderer as a service; the stand-in always renders.
package render

class RenderService {
    fun isEnabled(): Boolean = true
}
