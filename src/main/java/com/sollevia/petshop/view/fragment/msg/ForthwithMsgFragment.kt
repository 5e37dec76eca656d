/*
 * Embeds the messaging library's conversation list in this fragment. The list is pointed at a
 * conversation-list URI built from the app's package name, with private chats shown one per
 * conversation.
 */
package com.sollevia.petshop.view.fragment.msg

import android.net.Uri
import com.sollevia.petshop.R
import com.sollevia.petshop.view.base.BaseRxFragment
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imlib.model.Conversation

class ForthwithMsgFragment:BaseRxFragment(){
    override fun initView() {
        val fragment = ConversationListFragment()
        val uri: Uri = Uri.parse(
            "rong://" + activity!!.applicationInfo.packageName
        ).buildUpon()
            .appendPath("conversationlist") //设置会话列表界面的路径，此处使用默认路径即可
            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
            .build()

        fragment.setUri(uri)
        // Using the child manager ties the embedded list to this fragment's lifecycle.
        childFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_forthwith_msg
    }

    override fun initEvent() {
    }
}
