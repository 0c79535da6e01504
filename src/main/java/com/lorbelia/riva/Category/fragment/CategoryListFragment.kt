/*
 * Fetches the categories of the parent category id in its arguments from the secondary domain on
 * an IO thread, and shows them with ExpandableCaSubCattAdapter when they arrive. If the enclosing
 * fragment is CategoryDataFragment, its skeleton is removed once the list is set. onDestroyView
 * clears the request, so a late reply never reaches a destroyed view.
 */
package com.lorbelia.riva.Category.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Category.Algolia.ExpandableCaSubCattAdapter
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model.MainCatModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterfaceForCollections
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** One page of the categories tab: the categories of a parent category, opening onto their sub-categories. */
class CategoryListFragment : Fragment() {
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { id = R.id.rcyCategories; layoutManager = LinearLayoutManager(inflater.context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: store code ar and parent id 5 give …category-list?lang=ar&parent_category_id=5.
        val url = Global(requireContext()).SECONDARY_DOMAIN + "category-list?lang=" + AppController.getInstance().getStoreCode() +
                "&parent_category_id=" + requireArguments().getString("parent_category_id")
        disposables.add(RequestInterfaceForCollections.create().getCategoryList(Global.MOB_TOKEN, url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ categories -> showCategories(view as RecyclerView, categories) }, { }))
    }

    private fun showCategories(rcyCategories: RecyclerView, categories: List<MainCatModel>) {
        rcyCategories.adapter = ExpandableCaSubCattAdapter(requireContext(), ArrayList(categories),
            AppController.getInstance().semiBold, AppController.getInstance().normalFont, false)
        (parentFragment as? CategoryDataFragment)?.removeSkeleton()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this rather than the constructor: onViewCreated reads parent_category_id through
         * requireArguments, which throws when no arguments are set.
         */
        fun newInstance(parentCategoryId: String) = CategoryListFragment().apply {
            arguments = Bundle().apply { putString("parent_category_id", parentCategoryId) }
        }
    }
}
