/*
 * Gives subclasses a fragment whose view is only the inflated layout resource they return.
 */
package it.vallerex.danieleeromina.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A screen with fixed content: it only shows the layout that its subclass returns.
 */
abstract class StaticFragment : Fragment() {

    abstract fun getLayoutResource(): Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResource(), container, false)
    }
}
