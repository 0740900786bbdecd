/*
 * Shows one Hyphenate conversation, single or group, and lets the user send text and coin red
 * packets into it. The activity logs into the chat service, titles the page from the loaded group
 * or user, and hosts ChatFragment. The fragment owns the message list, listens for incoming
 * messages and rebuilds the list from the conversation on every change. A red packet is sent
 * through ChainSendRedPacketActivity, and the fragment turns its result into a tagged message;
 * tapping any tagged message opens GiftPackGetActivity with the attributes the message carries. In
 * a single chat with a connected toy, two interaction panels are added, and a switch toggles which
 * one is visible.
 */
package com.lanririo.guimi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.task.GroupLoader;
import com.lanririo.guimi.task.UserLoader;
import com.lanririo.guimi.ui.widget.InteractPlayerView;
import com.lanririo.guimi.ui.widget.InteractStandradView;
import com.lanririo.guimi.util.SmileUtils;
import com.lanririo.guimi.vo.GroupInfo;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.ChainRedPacketSendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat: the conversation's messages, sending text and coin red packets; a red packet opens its
 * grab screen. In a single chat with a toy connected, the remote panels drive the toy.
 */
public class ChatActivity extends BaseActionBarActivity {
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";
    public static final String EXTRA_IS_GROUP = "is_group";
    /** Message attributes of a red packet: its kind (8 coin packet, 3 gift pack, 6 flexible scheme) and where it goes. */
    public static final String ATTR_TYPE = "type";
    /**
     * Read back by openRedPacket as the grab screen's id extra; an empty string when the attribute
     * is absent.
     */
    public static final String ATTR_RED_PACKET_ID = "red_packet_id";
    /**
     * 1 for a single chat, 2 for a group, as written by onActivityResult.
     */
    public static final String ATTR_PLACE_TYPE = "place_type";
    /**
     * The group's conversation id in a group chat, "0" in a single chat.
     */
    public static final String ATTR_PLACE_ID = "place_id";
    public static final int TYPE_GIFT_PACK = 3;
    public static final int TYPE_FLEXIBLE_SCHEME = 6;
    public static final int TYPE_CHAIN_RED_PACKET = 8;

    /** The control packet the remote panels last sent to the toy (null: none). */
    public static CrlPacket currentPacket;

    InteractStandradView standardView;
    InteractPlayerView playerView;

    /**
     * Both extras are read back in onCreate; is_group defaults to false, so an intent without it
     * opens a single chat.
     */
    public static Intent buildIntent(Context context, String conversationId, boolean group) {
        return new Intent(context, ChatActivity.class).putExtra(EXTRA_CONVERSATION_ID, conversationId).putExtra(EXTRA_IS_GROUP, group);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Logs into the chat service with the logged-in user's number before the fragment uses
        // EMClient; with no logged-in user this step is skipped.
        if (AccountHandler.getInstance().getLoginUser() != null) {
            HXHelper.login(AccountHandler.getInstance().getLoginUser().getAiaiNum());
        }
        final String id = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
        final boolean group = getIntent().getBooleanExtra(EXTRA_IS_GROUP, false);
        // Shows what is known now; for a user not yet loaded, this is the bare user id from
        // HXHelper.toUserId.
        showTitle(id, group);
        // the title follows once the group or the user is loaded
        Runnable loaded = new Runnable() {
            @Override
            public void run() {
                showTitle(id, group);
            }
        };
        // Group ids are used as they are, while single-chat conversation ids are first mapped to
        // user ids, matching how showTitle looks them up.
        if (group) {
            GroupLoader.getInstance().load(id, loaded);
        } else {
            UserLoader.getInstance().load(HXHelper.toUserId(id), loaded);
        }
        // On a restore the fragment manager brings the earlier fragment back, so adding another
        // here would put two chat fragments in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.chat_fragment, ChatFragment.newInstance(id, group)).commit();
        }
        // Panels appear only in a single chat and only if the local controller is connected when
        // the page opens; a toy connected later adds none.
        if (!group && BluetoothContext.getInstance().getLocalController().isConnected()) {
            ViewGroup panels = (ViewGroup) findViewById(R.id.chat_panels);
            standardView = new InteractStandradView(this);
            standardView.setmActivity(this);
            playerView = new InteractPlayerView(this);
            playerView.setmActivity(this);
            // The standard panel starts visible and the player panel hidden; the switch below
            // keeps exactly one of them shown.
            playerView.setVisibility(View.GONE);
            panels.addView(standardView);
            panels.addView(playerView);
            findViewById(R.id.chat_panel_switch).setVisibility(View.VISIBLE);
            findViewById(R.id.chat_panel_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips from whichever panel is shown: a hidden player becomes visible and the
                    // standard panel hides, and the button text names the panel the next tap will
                    // show.
                    boolean showPlayer = playerView.getVisibility() != View.VISIBLE;
                    playerView.setVisibility(showPlayer ? View.VISIBLE : View.GONE);
                    standardView.setVisibility(showPlayer ? View.GONE : View.VISIBLE);
                    ((TextView) v).setText(showPlayer ? R.string.chat_panel_standard : R.string.chat_panel_player);
                }
            });
        }
    }

    /**
     * Title precedence: the group title in a group chat, else the remark name
     * NicknameRemarkManager gives for the user's number and nickname, else the bare user id.
     */
    void showTitle(String id, boolean group) {
        GroupInfo groupInfo = group ? GroupLoader.getInstance().getGroup(id) : null;
        Userinfo user = group ? null : UserLoader.getInstance().getUser(HXHelper.toUserId(id));
        getTitleBar().getTitleText().setText(groupInfo != null ? groupInfo.title : user != null
                ? NicknameRemarkManager.getInstance().getRemarkName(user.getAiaiNum(), user.getNickName()) : HXHelper.toUserId(id));
    }

    @Override
    protected void onDestroy() {
        // standardView and playerView are created together, so a non-null standard view means both
        // exist and both are stopped.
        if (standardView != null) {
            standardView.stop();
            playerView.stop();
        }
        super.onDestroy();
    }

    /**
     * The messages and the input of one conversation. It is a fragment because the red-packet
     * screen hands its result to a fragment.
     */
    public static class ChatFragment extends Fragment implements EMMessageListener {
        /**
         * Request code for the red-packet screen, checked again in onActivityResult.
         */
        static final int REQUEST_RED_PACKET = 1;
        /**
         * A snapshot of the conversation, filled by refresh and read directly by MessageAdapter
         * and the item-click listener, so a list position is an index here.
         */
        private final List<EMMessage> messages = new ArrayList<>();
        /**
         * Moves incoming-message callbacks onto the UI thread; its pending posts are dropped in
         * onDestroyView.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private String conversationId;
        private boolean group;
        private MessageAdapter adapter;
        private EditText input;

        public static ChatFragment newInstance(String conversationId, boolean group) {
            ChatFragment fragment = new ChatFragment();
            Bundle args = new Bundle();
            args.putString(EXTRA_CONVERSATION_ID, conversationId);
            args.putBoolean(EXTRA_IS_GROUP, group);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_chat, container, false);
            // Read here, so these fields are set before the listeners and the refresh below use
            // them.
            conversationId = getArguments().getString(EXTRA_CONVERSATION_ID);
            group = getArguments().getBoolean(EXTRA_IS_GROUP);
            ListView list = (ListView) view.findViewById(R.id.chat_messages);
            adapter = new MessageAdapter();
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    openRedPacket(messages.get(position));
                }
            });
            input = (EditText) view.findViewById(R.id.chat_input);
            view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString();
                    // Whitespace-only input is not sent; the text itself goes out untrimmed.
                    if (text.trim().length() > 0) {
                        send(EMMessage.createTxtSendMessage(text, conversationId));
                        input.setText("");
                    }
                }
            });
            view.findViewById(R.id.chat_red_packet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In a group the sender screen gets the current member count from GroupLoader;
                    // in a single chat it gets the peer's user id.
                    if (group) {
                        ChainSendRedPacketActivity.toJumpForGroupChatForResult(ChatFragment.this,
                                GroupLoader.getInstance().getMembers(conversationId).size(), conversationId, REQUEST_RED_PACKET);
                    } else {
                        ChainSendRedPacketActivity.toJumpForSingleChatForResult(ChatFragment.this, HXHelper.toUserId(conversationId), REQUEST_RED_PACKET);
                    }
                }
            });
            // Registered with the view and removed in onDestroyView, so callbacks only arrive
            // while the list exists.
            EMClient.getInstance().chatManager().addMessageListener(this);
            refresh();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            EMClient.getInstance().chatManager().removeMessageListener(this);
            // Drops refreshes still queued from onMessageReceived, so none of them touch the
            // adapter after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onMessageReceived(List<EMMessage> received) {
            // Each batch just triggers a full reload; the received list itself is not used.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        /**
         * The sent coin red packet becomes a red-packet message of this chat.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Continues only for a successful return from this fragment's own request that carries
            // data; a cancelled send leaves the chat unchanged.
            if (requestCode != REQUEST_RED_PACKET || resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            ChainRedPacketSendInfo info = (ChainRedPacketSendInfo) data.getSerializableExtra("chain_red_packet");
            if (info == null || info.getResult() == null) {
                return;
            }
            String desc = info.getResult().getDesc();
            // An empty or missing description falls back to the chain_red_pack_hint text as the
            // message body.
            EMMessage message = EMMessage.createTxtSendMessage(desc == null || desc.length() == 0 ? getString(R.string.chain_red_pack_hint) : desc, conversationId);
            message.setAttribute(ATTR_TYPE, TYPE_CHAIN_RED_PACKET);
            message.setAttribute(ATTR_RED_PACKET_ID, info.getResult().getRed_order_id());
            // Place type 2 with the group id for a group, 1 with "0" for a single chat;
            // openRedPacket uses the same values as its defaults.
            message.setAttribute(ATTR_PLACE_TYPE, group ? 2 : 1);
            message.setAttribute(ATTR_PLACE_ID, group ? conversationId : "0");
            send(message);
        }

        private void send(EMMessage message) {
            // Set on every outgoing message, text or red packet, to match the conversation kind
            // that refresh also uses.
            message.setChatType(group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
            if (AccountHandler.getInstance().getLoginUser() != null) {
                // The sender's nickname travels as a message attribute; getView shows it and falls
                // back to the sender's user id when it is absent.
                message.setAttribute("send_nickname", AccountHandler.getInstance().getLoginUser().getNickName());
            }
            EMClient.getInstance().chatManager().sendMessage(message);
            // Reloads at once, so the new message shows without waiting for a callback.
            refresh();
        }

        private void refresh() {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                    group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
            // Opening or refreshing the page counts every message as read.
            conversation.markAllMessagesAsRead();
            // Cleared and refilled rather than appended, so after each refresh the list mirrors
            // the conversation's loaded messages.
            messages.clear();
            messages.addAll(conversation.getAllMessages());
            adapter.notifyDataSetChanged();
        }

        /**
         * A red-packet message opens its grab screen; other messages do nothing.
         */
        void openRedPacket(EMMessage message) {
            int type = message.getIntAttribute(ATTR_TYPE, 0);
            // Types 3, 6 and 8 are red packets; any other value, including 0 (the default for a
            // message without the attribute), ends here.
            if (type != TYPE_GIFT_PACK && type != TYPE_FLEXIBLE_SCHEME && type != TYPE_CHAIN_RED_PACKET) {
                return;
            }
            Intent intent = new Intent(getActivity(), GiftPackGetActivity.class);
            intent.putExtra("id", message.getStringAttribute(ATTR_RED_PACKET_ID, ""));
            // Defaults follow the current chat: a single chat falls back to place type 1 and "0",
            // a group to 2 and its conversation id.
            intent.putExtra("place_type", message.getIntAttribute(ATTR_PLACE_TYPE, group ? 2 : 1));
            intent.putExtra("place_id", message.getStringAttribute(ATTR_PLACE_ID, group ? conversationId : "0"));
            // Example: type 6 sends is_flexible_scheme true and is_chain_red_packet false, type 8
            // the reverse, and type 3 both false.
            intent.putExtra("is_flexible_scheme", type == TYPE_FLEXIBLE_SCHEME);
            intent.putExtra("is_chain_red_packet", type == TYPE_CHAIN_RED_PACKET);
            startActivity(intent);
        }

        class MessageAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids do not stay with a message across a
                // refresh.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled; every field below is set on every call, so a reused row keeps
                // nothing from its earlier message.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_message, parent, false);
                }
                EMMessage message = messages.get(position);
                // Outgoing messages align to the end, incoming ones to the start.
                boolean sent = message.direct() == EMMessage.Direct.SEND;
                TextView name = (TextView) convertView.findViewById(R.id.chat_msg_name);
                TextView content = (TextView) convertView.findViewById(R.id.chat_msg_content);
                String nick = message.getStringAttribute("send_nickname", HXHelper.toUserId(message.getFrom()));
                // Own messages show the nickname as sent; others show the remark name for the
                // sender's user id, given that nickname.
                name.setText(sent ? nick : NicknameRemarkManager.getInstance().getRemarkName(HXHelper.toUserId(message.getFrom()), nick));
                name.setGravity(sent ? android.view.Gravity.END : android.view.Gravity.START);
                content.setGravity(sent ? android.view.Gravity.END : android.view.Gravity.START);
                int type = message.getIntAttribute(ATTR_TYPE, 0);
                // Bodies that are not text show no text.
                String text = message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
                if (type == TYPE_CHAIN_RED_PACKET || type == TYPE_GIFT_PACK || type == TYPE_FLEXIBLE_SCHEME) {
                    // Type 8 is labelled as a chain red packet and types 3 and 6 as a gift pack,
                    // each label followed by the message text on the red background.
                    content.setText(getString(type == TYPE_CHAIN_RED_PACKET ? R.string.chat_chain_red_packet : R.string.gift_pack) + " " + text);
                    content.setBackgroundResource(R.color.msg_red_color);
                } else {
                    content.setText(SmileUtils.getSmiledText(parent.getContext(), text));
                    content.setBackgroundResource(sent ? R.color.chat_bubble_sent : R.color.chat_bubble_received);
                }
                return convertView;
            }
        }
    }
}
