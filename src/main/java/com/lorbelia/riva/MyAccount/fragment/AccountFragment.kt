/*
 * Hosts a child-fragment container that starts with AccountDataFragment and stacks the order list,
 * order details and communication preferences on top of it. Each screen is added rather than
 * replaced, so the ones below stay in place, and every addition is put on the child back stack,
 * named after the tag of the fragment that was on top. popBack removes one level, and
 * popBackCompletely unwinds them all and restores HomeActivity's account header.
 */
package com.lorbelia.riva.MyAccount.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.OrderDetails.fragments.OrderDetailsFragment
import com.lorbelia.riva.OrderDetails.fragments.OrderListFragment
import com.lorbelia.riva.OrderHistory.Model.OrderModel
import com.lorbelia.riva.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [AccountFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AccountFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Root screen, added once in onViewCreated. The other three fields are reassigned to new
     * instances on every display call and hold only the most recent one.
     */
    private var accountDataFragment = AccountDataFragment()
    private var orderListFragment = OrderListFragment()
    private var orderDetailsFragment = OrderDetailsFragment()
    private var communicationPrefFragment = CommunicationPreferencesFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds the root only when there are no child fragments yet. After recreation the fragment
        // manager restores the previous children, and adding again would stack a second copy.
        if (childFragmentManager.fragments.isEmpty())
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_account, accountDataFragment)
                .show(accountDataFragment)
                .commitAllowingStateLoss()

    }

    fun displayOrderList() {
        orderListFragment = OrderListFragment()
        // Tagged "orderList", so a later back-stack entry pushed on top of it is named
        // "orderList". commitAllowingStateLoss lets the commit go through even after state is
        // saved, at the risk of being dropped on restore.
        childFragmentManager.beginTransaction()
            .add(R.id.fragment_account, orderListFragment, "orderList")
            .addToBackStack(getFragment().tag)
            .show(orderListFragment)
            .commitAllowingStateLoss()
    }

    fun displayOrderDetails(order: OrderModel.OrderHistory.Order) {
        // OrderDetailsFragment receives the order's id, payment type and cancel flag, with status
        // fixed to "pending".
        val bundle = Bundle()
        bundle.putString("order_id", order.order_id)
        bundle.putString("payment_type", order.payment_type)
        bundle.putString("is_cancelable", order.is_cancelable)
        bundle.putString("status", "pending")

        orderDetailsFragment = OrderDetailsFragment()
        orderDetailsFragment.arguments = bundle

        childFragmentManager.beginTransaction()
            .add(R.id.fragment_account, orderDetailsFragment)
            .addToBackStack(getFragment().tag)
            .show(orderDetailsFragment)
            .commitAllowingStateLoss()
    }

    fun displayCommunicationPreference() {
        communicationPrefFragment = CommunicationPreferencesFragment()
        childFragmentManager.beginTransaction()
            .add(R.id.fragment_account, communicationPrefFragment)
            .addToBackStack(getFragment().tag)
            .show(communicationPrefFragment)
            .commitAllowingStateLoss()
    }

    fun getFragment(): Fragment {
        // Returns the last fragment in the child manager's list, which is the one on top given how
        // this class adds them. This throws if the list is empty, so it must run after
        // onViewCreated has added the root.
        val o =
            childFragmentManager.fragments.get(childFragmentManager.fragments.size - 1)
        return o
    }

    fun popBackCompletely() {
        // Tries one pop per child fragment, popping only while entries remain. For example, with
        // root, list and details there are 3 fragments and 2 entries, so two pops happen and the
        // third pass does nothing.
        val size = childFragmentManager.fragments.size
        if (size > 0) {
            var i = 0
            do {
                if (childFragmentManager.backStackEntryCount >= 1)
                    childFragmentManager.popBackStackImmediate()
            } while (++i < size)
        }
        
        (activity as HomeActivity).displayAccountHeader()
    }

    fun popBack(): Boolean {
        // Returns false when only the root remains, so the caller can handle back itself.
        // Otherwise it pops one level immediately and returns true.
        if (childFragmentManager.backStackEntryCount >= 1) {
            childFragmentManager.popBackStackImmediate()
        } else {
            return false
        }
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AccountFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
