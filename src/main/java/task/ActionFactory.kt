package task

import kotlin.reflect.KClass

/** Makes a scene's tasks by class, each from the maker registered for it. */
class ActionFactory {
    private val makers = HashMap<KClass<*>, () -> Task>()

    fun <T : Task> register(type: KClass<T>, maker: () -> T) {
        makers[type] = maker
    }

    fun create(type: KClass<out Task>): Task = checkNotNull(makers[type]) { "no maker for $type" }()
}
