/*
 * Shows one image in a fragment built from a pair of strings passed as arguments. The first string
 * goes, with the ImageView, to the shared image callback in FragmentCallbacks. The second is
 * handed to the shared string callback when the frame layout is clicked. The inflated view is
 * cached in rootView and returned again on later onCreateView calls, so the arguments are read and
 * the image is loaded only the first time.
 */
package stone.custom.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment

import app.fragments.FragmentCallbacks

import tang.hlcc.chuchu.R

class ImageFragment : Fragment() {

    companion object {
        /**
         * Stores the pair under ARG_URLS so onCreateView can read it back from the fragment
         * arguments.
         */
        fun newInstance(urls: Pair<String, String>): ImageFragment {
            return ImageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_URLS, urls)
                }
            }
        }

        private const val ARG_URLS = "10201"
    }

    private var rootView: View? = null
    private lateinit var urls: Pair<String, String>

    private fun invokeOnClick(target: Fragment, url: String) {
        FragmentCallbacks.getInstance().stringCallback?.invoke(target, url)
    }

    private fun onLayoutClick(view: View) {
        invokeOnClick(this, urls.second)
    }

    private fun loadImage(target: Fragment, container: ImageView, data: String) {
        FragmentCallbacks.getInstance().imageCallback?.invoke(target, container, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (rootView == null) {
            // Missing arguments fall back to two empty strings, which skips both the image load
            // and the click listener below.
            urls = (arguments?.getSerializable(ARG_URLS) as Pair<String, String>?) ?: Pair("", "")
            rootView = inflater.inflate(R.layout.fragment_image, container, false).apply {
                val layout = findViewById<FrameLayout>(R.id.frameLayout)
                if (urls.first != "") {
                    val image = findViewById<ImageView>(R.id.iv_image)
                    loadImage(this@ImageFragment, image, urls.first)
                }
                if (urls.second != "") {
                    layout.setOnClickListener { onLayoutClick(it) }
                }
            }
        }
        return rootView!!
    }

}
