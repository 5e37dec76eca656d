// Stand-in for RongCloud IMKit's chat screen (io.rong.imkit.fragment.ConversationFragment): an empty fragment.
package io.rong.imkit.fragment;

import androidx.fragment.app.Fragment;

public class ConversationFragment extends Fragment {
}
