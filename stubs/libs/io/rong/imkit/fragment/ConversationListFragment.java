// Stand-in for RongCloud IMKit's conversation list (io.rong.imkit.fragment.ConversationListFragment): an empty fragment that keeps its URI.
package io.rong.imkit.fragment;

import android.net.Uri;

import androidx.fragment.app.Fragment;

public class ConversationListFragment extends Fragment {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
