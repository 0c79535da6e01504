/*
 * Fetches the sub-collection groups of one collection and lists them in a RecyclerView built in
 * code, reusing the home feed's parent adapter. onViewCreated builds the request URL from the
 * store code and the id argument, runs the request off the main thread and sets the adapter when
 * the reply arrives. onDestroyView clears the pending request so its callback does not touch a
 * destroyed view.
 */
package com.lorbelia.riva.Category.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.Adapter.HomeParentAdapter
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterfaceForCollections
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The groups of a collection that has groups of its own (args id, name, from_home), shown as the
 * home page shows its rows.
 */
class SubCollectionFragment : Fragment() {
    private val disposables = CompositeDisposable()

    /**
     * Reads the name argument, and is null when the fragment was created without arguments.
     */
    fun getHeader(): String? = arguments?.getString("name")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.rcyMainLayout; layoutManager = LinearLayoutManager(inflater.context)
            // It lies over the home feed in the same container: opaque, and taking the taps.
            setBackgroundColor(Color.WHITE); isClickable = true
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val globalClass = Global(requireContext())
        // With no id argument, string concatenation appends the text null as the collection id.
        val url = globalClass.SECONDARY_DOMAIN + "sub-collections?lang=" + AppController.getInstance().getStoreCode() +
                "&collection_id=" + arguments?.getString("id")
        // subscribeOn puts the request on the io scheduler wherever it sits in the chain, while
        // observeOn delivers the reply on the main thread, where the view may be changed.
        disposables.add(RequestInterfaceForCollections.create().getHomeCollection(Global.MOB_TOKEN, url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                val ratio = resources.displayMetrics.widthPixels / 320.0
                (view as RecyclerView).adapter = HomeParentAdapter(ArrayList(response.data?.collectionGroups ?: emptyList()),
                    requireActivity(), globalClass, AppController.getInstance(), ratio, ArrayList(), ArrayList(), ArrayList(), null)
            }, { }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
