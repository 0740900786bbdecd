/*
 * Lists the chat conversations that have a last message, pinned ones first and then newest first,
 * through a ChatHistoryAdapter that shares the two lists held here. refresh rebuilds both lists.
 * It runs on resume, when the fragment is shown again, after a long press toggles a pin, when
 * messages arrive and when a user or group load finishes. Pinned ids live in preferences as one
 * comma-joined string that is read again on each check. The message listener added in onCreateView
 * is removed in onDestroyView, together with any refresh still queued.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.task.GroupLoader;
import com.lanririo.guimi.task.UserLoader;
import com.lanririo.guimi.ui.ChatActivity;
import com.lanririo.guimi.ui.ChatHistoryAdapter;
import com.lanririo.guimi.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat tab: the conversations of the chat service, pinned ones first, then the latest. A row
 * opens the chat; a long press pins or unpins it.
 */
public class ChatListFragment extends BaseFragment implements EMMessageListener {
    private static final String PREF_TOP_IDS = "chat_top_conversation_ids";

    private final List<EMConversation> conversations = new ArrayList<>();
    /**
     * Kept in the same order as conversations; both lists are handed to the adapter, which reads
     * them in place.
     */
    private final List<String> conversationIds = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so onDestroyView can drop every queued run and the loaders can call
     * back into refresh.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
    private ChatHistoryAdapter adapter;

    public static ChatListFragment newInstance() {
        return new ChatListFragment();
    }

    /**
     * True when the user pinned this conversation to the top of the list.
     */
    public static boolean isPlacedTopMsg(EMConversation conversation) {
        return topIds().contains(conversation.conversationId());
    }

    private static List<String> topIds() {
        // Returns a fresh mutable list on each call, so callers can add and remove without
        // touching the stored string.
        return new ArrayList<>(Arrays.asList(PrefUtils.getString(PREF_TOP_IDS, "").split(",")));
    }

    /**
     * Pins the conversation, or unpins a pinned one.
     */
    public static void togglePlacedTop(EMConversation conversation) {
        List<String> ids = topIds();
        // remove returns false when the id was not pinned, so this one call both unpins and pins.
        if (!ids.remove(conversation.conversationId())) {
            ids.add(conversation.conversationId());
        }
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            // Empty entries are dropped and commas go only between ids. For example, with stored
            // entries "" and "a", adding "b" stores "a,b".
            joined.append(id.length() == 0 ? "" : (joined.length() == 0 ? "" : ",") + id);
        }
        PrefUtils.putString(PREF_TOP_IDS, joined.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        // Logs into the chat service with the logged-in user's number; this is skipped when nobody
        // is logged in.
        if (AccountHandler.getInstance().getLoginUser() != null) {
            HXHelper.login(AccountHandler.getInstance().getLoginUser().getAiaiNum());
        }
        ListView listView = (ListView) view.findViewById(R.id.chat_list);
        listView.setEmptyView(view.findViewById(R.id.chat_list_empty));
        adapter = new ChatHistoryAdapter(conversations, conversationIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                EMConversation conversation = conversations.get(position);
                startActivity(ChatActivity.buildIntent(getActivity(), conversation.conversationId(),
                        conversation.getType() == EMConversation.EMConversationType.GroupChat));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                togglePlacedTop(conversations.get(position));
                refresh();
                return true;
            }
        });
        // Paired with the removal in onDestroyView, so each created view adds the listener once.
        EMClient.getInstance().chatManager().addMessageListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Hands off to the main-looper handler, so the lists and the adapter change only on the
        // main thread.
        handler.post(refresher);
    }

    /**
     * Reloads the conversations that have messages, and the users and groups not known yet.
     */
    void refresh() {
        // Before onCreateView has built the adapter there is nothing to fill.
        if (adapter == null) {
            return;
        }
        conversations.clear();
        conversationIds.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations without any message are left out, which also keeps the comparator's
            // getLastMessage calls non-null.
            if (conversation.getLastMessage() == null) {
                continue;
            }
            conversations.add(conversation);
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                if (GroupLoader.getInstance().getGroup(conversation.conversationId()) == null) {
                    // refresher is the callback, so the list is rebuilt once the group has
                    // arrived.
                    GroupLoader.getInstance().load(conversation.conversationId(), refresher);
                }
            } else {
                // HXHelper turns the conversation id into a user id before the load; refresher
                // rebuilds the list when it finishes.
                UserLoader.getInstance().load(HXHelper.toUserId(conversation.conversationId()), refresher);
            }
        }
        // Pinned conversations sort before unpinned ones; within each group the later message time
        // comes first, so times 200 and 100 order as 200, 100. isPlacedTopMsg reads preferences on
        // every comparison.
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                boolean topA = isPlacedTopMsg(a);
                if (topA != isPlacedTopMsg(b)) {
                    return topA ? -1 : 1;
                }
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        // Filled only after sorting, so each id matches the conversation at the same position.
        for (EMConversation conversation : conversations) {
            conversationIds.add(conversation.conversationId());
        }
        adapter.notifyDataSetChanged();
    }
}
