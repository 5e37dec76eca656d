/*
 * Runs a search screen that lists saved search history as tags and opens SearchResultActivity with
 * the chosen keyword in the "keywords" extra. initView builds the tag adapter over mVals and then
 * fills it from HistorySearchUtil. initEvent wires the input field, buttons and tags, and each Rx
 * subscription is passed to addDisposable. Tapping a tag, pressing the title_right button and the
 * keyboard action all take the same path: save the trimmed text to history, launch the results
 * screen, then reload the tags.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.widget.editorActions
import com.jakewharton.rxbinding4.widget.textChanges
import com.sollevia.petshop.R
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.HistorySearchUtil
import com.sollevia.petshop.view.base.BaseNoTitleActivity
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseNoTitleActivity() {

    // Assigned in initView, so refreshData must not run before initView has built the adapter.
    private lateinit var mTagAdapter: TagAdapter<String>

    // Backing list shared with mTagAdapter; refreshData refills this same instance in place and
    // then calls notifyDataChanged, so the adapter keeps seeing the current entries.
    private val mVals: MutableList<String> = mutableListOf()

    // Holds the last keyword submitted, trimmed.
    private var keyWords = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        initBar()

        mTagAdapter = object : TagAdapter<String>(mVals) {
            override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                val tv =
                    LayoutInflater.from(this@SearchActivity).inflate(R.layout.tag_flow_text, parent, false) as TextView
                tv.text = s
                return tv
            }
        }
        tagFlowLayout.adapter = mTagAdapter
        refreshData()
    }

    // Changes the view only when stored history is non-empty; with empty history, history_layout
    // visibility and the current mVals are left as they were.
    fun refreshData() {
        if (HistorySearchUtil.getInstance(this).queryHistorySearchList() != null
            && HistorySearchUtil.getInstance(this).queryHistorySearchList().size > 0
        ) {
            history_layout.visibility = View.VISIBLE
            mVals.clear()
            mVals.addAll(HistorySearchUtil.getInstance(this).queryHistorySearchList())
            mTagAdapter.notifyDataChanged()
        }
    }

    override fun initEvent() {
        // Copies the tapped tag into the field and then submits it like a typed search.
        tagFlowLayout.setOnTagClickListener { _, position, _ ->
            edit_text.setText(mVals[position])
            hideSoftInput()
            HistorySearchUtil.getInstance(this).putNewSearch(edit_text.text.toString().trim())
            keyWords = edit_text.text.toString().trim()
            startActivity(Intent(this, SearchResultActivity::class.java).putExtra("keywords", keyWords))
            // Reloads after saving, so the tag list already includes the new keyword when the user
            // comes back.
            refreshData()
            return@setOnTagClickListener true
        }
        rxClick(title_back).subscribe {
            finish()
        }.let {
            addDisposable(it)
        }

        rxClick(title_right).subscribe {
            hideSoftInput()
            // Checks the untrimmed text but saves and sends it trimmed, so "  cat " is stored and
            // searched as "cat".
            if (ComMethod.isBlank(edit_text.text.toString())) {
                ToastUtils.show("请输入关键字")
            } else {
                hideSoftInput()
                HistorySearchUtil.getInstance(this).putNewSearch(edit_text.text.toString().trim())
                keyWords = edit_text.text.toString().trim()
                startActivity(Intent(this, SearchResultActivity::class.java).putExtra("keywords", keyWords))
                refreshData()
            }
        }.let { addDisposable(it) }

        // Shows the clear icon only while the trimmed text is non-blank.
        edit_text.textChanges().subscribe {
            if (ComMethod.isBlank(edit_text.text.toString().trim())) {
                image_clear.visibility = View.GONE
            } else {
                image_clear.visibility = View.VISIBLE
            }
        }.let { addDisposable(it) }

        rxClick(image_clear).subscribe {
            edit_text.setText("")
        }.let { addDisposable(it) }

        // The keyboard action submits the search exactly as the title_right button does.
        edit_text.editorActions().subscribe {
            hideSoftInput()
            if (ComMethod.isBlank(edit_text.text.toString())) {
                ToastUtils.show("请输入关键字")
            } else {
                hideSoftInput()
                HistorySearchUtil.getInstance(this).putNewSearch(edit_text.text.toString().trim())
                keyWords = edit_text.text.toString().trim()
                startActivity(Intent(this, SearchResultActivity::class.java).putExtra("keywords", keyWords))
                refreshData()
            }
        }.let { addDisposable(it) }

        rxClick(remove_layout).subscribe {
            ComMethod.openYesOrNoDialog(this,"是否清空历史记录","否",
                    "是",object : DialogYesOrNoCallBack {
                override fun onLeftClick() {
                }

                // Confirming deletes all stored history and hides the history section, while the
                // left choice does nothing.
                override fun onRightClick() {
                    HistorySearchUtil.getInstance(this@SearchActivity).deleteAllHistorySearch()
                    history_layout.visibility = View.GONE
                }
            })

        }.let { addDisposable(it) }
    }


}
