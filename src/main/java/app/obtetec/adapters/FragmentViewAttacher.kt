package app.obtetec.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Waits for [fragment]'s view and moves it into the page [container], once. */
class FragmentViewAttacher(
    private val fragment: Fragment,
    private val container: FrameLayout
) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        if (f === fragment) {
            fm.unregisterFragmentLifecycleCallbacks(this)
            ArtistFragmentAdapter.attachToLayout(v, container)
        }
    }
}
