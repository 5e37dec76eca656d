package com.sollevia.petshop.view.fragment.first

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollevia.petshop.R
import com.sollevia.petshop.view.activity.first.GroupBookingInfoActivity
import com.sollevia.petshop.view.adapter.first.GroupBookingRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_group_booking.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [GroupBookingFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GroupBookingFragment : BaseRxFragment() {
    private var param1: String? = null
    private var param2: String? = null
    // Assigned in initView, which must run before initEvent registers the click listener on it.
    private lateinit var adapter: GroupBookingRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_booking
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = GroupBookingRvAdapter(arrayListOf())
        recyclerView.adapter = adapter
    }

    override fun initEvent() {
        // Every row opens the same screen, and no position or item data goes with the Intent.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(context, GroupBookingInfoActivity::class.java))
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment GroupBookingFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            GroupBookingFragment().apply {
                // Both values are stored as strings under the keys initView reads back with
                // getString.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
