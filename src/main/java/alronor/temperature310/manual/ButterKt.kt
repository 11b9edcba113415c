package alronor.temperature310.manual

import android.app.Activity
import android.view.View
import java.util.WeakHashMap
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * View binding for activities: a property declared `by bindView(id)` is registered with its
 * activity, and ButterKt.bind(activity), called after setContentView, finds every registered view.
 * A property read before bind finds its view on that first read. Each view is looked up once and
 * kept.
 */
object ButterKt {

    private val unbound = WeakHashMap<Activity, MutableList<ViewBinding<*>>>()

    fun bind(activity: Activity) {
        unbound.remove(activity)?.forEach { it.find(activity) }
    }

    internal fun register(activity: Activity, binding: ViewBinding<*>) {
        unbound.getOrPut(activity) { mutableListOf() }.add(binding)
    }
}

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
        ViewBinding<V>(id).also { ButterKt.register(this, it) }

internal class ViewBinding<V : View>(private val id: Int) : ReadOnlyProperty<Activity, V> {

    private var view: V? = null

    fun find(activity: Activity): V = view ?: activity.findViewById<V>(id)!!.also { view = it }

    override fun getValue(thisRef: Activity, property: KProperty<*>): V = find(thisRef)
}
