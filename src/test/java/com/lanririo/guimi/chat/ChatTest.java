/*
 * Exercises the chat screens against the local server started by ServerTestBase. The tests cover
 * the conversation list, sending text, one-to-one and group red packets, and a send the balance
 * cannot cover. Each test logs in through the app, clears every stored conversation and logs the
 * chat client in. Screens opened through open are destroyed after the test, and coin movements are
 * checked against the server's account records.
 */
package com.lanririo.guimi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.task.GroupLoader;
import com.lanririo.guimi.ui.AlCoinIntoActivity;
import com.lanririo.guimi.ui.ChainSendRedPacketActivity;
import com.lanririo.guimi.ui.ChatActivity;
import com.lanririo.guimi.ui.GiftPackGetActivity;
import com.lanririo.guimi.ui.GiftPackInfoActivity;
import com.lanririo.guimi.ui.GiftPacktFilterActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTestBase {

    @Before
    public void signIn() throws Exception {
        login("13800000001", "guimi123");
        for (String id : EMClient.getInstance().chatManager().getAllConversations().keySet()) {
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
        EMClient.getInstance().login("aiai100001", "");
    }

    /**
     * Every test runs on a fresh instance, so this list holds only the screens the current test
     * opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the screen; it is closed after the test so its chat listeners go too. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the screen; its controller is kept so closeScreens
        // can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** An incoming message as the chat service delivers it. */
    static EMMessage receive(String from, String to, EMMessage.ChatType type, String text) {
        // The message is built as incoming but not sent; the tests store it with saveMessage, as
        // if the chat service had delivered it.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.addBody(new EMTextMessageBody(text));
        m.setFrom(from);
        m.setTo(to);
        m.setChatType(type);
        return m;
    }

    /**
     * Passing a null convertView makes the adapter inflate a new row on every call, so the row
     * shows the adapter's current data even though the list is never laid out.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void chatTabListsTheConversationsAndARowOpensTheChat() throws Exception {
        // A hundred and twenty unread messages make the user's unread badge show "..." instead of
        // a number, and the last one, "hi 119", becomes the row's preview.
        for (int i = 0; i < 120; i++) {
            EMClient.getInstance().chatManager().saveMessage(receive("aiai100002", "aiai100001", EMMessage.ChatType.Chat, "hi " + i));
        }
        // The em_at_list attribute names the logged-in chat user, so the group row is prefixed
        // "[有人@我]" and shows the send_nickname before the text. The group message is saved last,
        // so it is the newer one and takes row 0.
        EMMessage at = receive("aiai100002", "10001", EMMessage.ChatType.GroupChat, "hello group");
        at.setAttribute("send_nickname", "bob");
        at.setAttribute("em_at_list", "aiai100001");
        EMClient.getInstance().chatManager().saveMessage(at);

        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.main_tab_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle runs the tab switch, so the fragment tagged "2" exists by the time the list is
        // read.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.chat_list);
        // Conversation rows load asynchronously, so the test waits until both names are in place.
        waitFor(() -> text(row(list, 0), R.id.name).equals("闺蜜悄悄话") && text(row(list, 1), R.id.name).equals("阿杰"));
        View group = row(list, 0);
        View user = row(list, 1);
        assertEquals("[有人@我]bob:hello group", text(group, R.id.signature));
        assertEquals("1", text(group, R.id.number));
        assertEquals("...", text(user, R.id.number));
        assertEquals("hi 119", text(user, R.id.signature));

        // a long press pins the user's chat above the newer one
        list.getOnItemLongClickListener().onItemLongClick(list, user, 1, 0);
        assertEquals("阿杰", text(row(list, 0), R.id.name));
        // After the pin, row 0 is the user's chat, and clicking it must open that one-to-one
        // conversation.
        list.performItemClick(row(list, 0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("aiai100002", chat.getStringExtra(ChatActivity.EXTRA_CONVERSATION_ID));
        // The default is true, so a missing extra fails this check.
        assertFalse(chat.getBooleanExtra(ChatActivity.EXTRA_IS_GROUP, true));
    }

    static ListView messages(Activity chat) {
        return (ListView) chat.findViewById(R.id.chat_messages);
    }

    @Test
    public void chatScreenSendsTextAndACoinRedPacketWhoseMessageOpensItsGrabScreen() throws Exception {
        // The single stored message must appear as row 0 when the screen opens.
        EMClient.getInstance().chatManager().saveMessage(receive("aiai100002", "aiai100001", EMMessage.ChatType.Chat, "在吗"));
        ChatActivity chat = open(ChatActivity.class, ChatActivity.buildIntent(
                RuntimeEnvironment.getApplication(), "aiai100002", false));
        ListView list = messages(chat);
        assertEquals("在吗", text(row(list, 0), R.id.chat_msg_content));

        ((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
        // The sent message must be the conversation's last, marked SUCCESS, and shown as row 1.
        chat.findViewById(R.id.chat_send).performClick();
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("aiai100002", null, false).getLastMessage();
        assertEquals("你好", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        assertEquals("你好", text(row(list, 1), R.id.chat_msg_content));

        chat.findViewById(R.id.chat_red_packet).performClick();
        Intent ask = shadowOf(chat).getNextStartedActivity();
        // The receiver key is the conversation id without its "aiai" prefix: "aiai100002" becomes
        // "100002".
        assertEquals("100002", ask.getStringExtra("receive_key"));
        ChainSendRedPacketActivity send = open(ChainSendRedPacketActivity.class, ask);
        ((EditText) send.findViewById(R.id.amount_txt)).setText("5");
        ((EditText) send.findViewById(R.id.desc_txt)).setText("给你的");
        // Draining the main looper lets ButterKnife's posted re-enable task run, so the click
        // below is not swallowed.
        shadowOf(Looper.getMainLooper()).idle();
        send.findViewById(R.id.btn).performClick();
        waitFor(send::isFinishing);
        // The sender starts with 100 (see lowBalanceOffersTheTransferIn), so sending 5 leaves 95.
        assertEquals("95", server.account("13800000001").get("chain_balance").getAsString());
        // Separately built activities do not pass results to each other, so the send screen's
        // result is handed to the chat screen by hand; that is what posts the packet message.
        shadowOf(chat).receiveResult(ask, Activity.RESULT_OK, shadowOf(send).getResultIntent());

        EMMessage packet = EMClient.getInstance().chatManager().getConversation("aiai100002", null, false).getLastMessage();
        // The type attribute 8 marks the red-packet message, which becomes the third row after the
        // two texts.
        assertEquals(8, packet.getIntAttribute("type", 0));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(text(row(list, 2), R.id.chat_msg_content).endsWith("给你的"));
        // In a one-to-one chat the grab screen gets place_type 1 and place_id "0"; the group test
        // instead expects the group id as place_id.
        list.performItemClick(row(list, 2), 2, 0);
        Intent grab = shadowOf(chat).getNextStartedActivity();
        assertEquals(GiftPackGetActivity.class.getName(), grab.getComponent().getClassName());
        assertEquals(packet.getStringAttribute("red_packet_id", null), grab.getStringExtra("id"));
        assertEquals(1, grab.getIntExtra("place_type", 0));
        assertEquals("0", grab.getStringExtra("place_id"));
        assertTrue(grab.getBooleanExtra("is_chain_red_packet", false));

        // the receiver grabs it: the amount moves to her and the details show it
        login("13800000002", "guimi456");
        GiftPackGetActivity get = open(GiftPackGetActivity.class, grab);
        waitFor(() -> get.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("给你的", text(get.getWindow().getDecorView(), R.id.desc));
        get.findViewById(R.id.get).performClick();
        waitFor(get::isFinishing);
        // The receiver's balance reads 25 after taking the whole 5, so it stood at 20 before; the
        // group test's 26 after 6 agrees with that.
        assertEquals("25", server.account("13800000002").get("chain_balance").getAsString());
        Intent details = shadowOf(get).getNextStartedActivity();
        assertEquals(GiftPackInfoActivity.class.getName(), details.getComponent().getClassName());
        GiftPackInfoActivity info = open(GiftPackInfoActivity.class, details);
        ListView claims = (ListView) info.findViewById(R.id.list);
        // The wait is for more than one item, which means the header plus at least one claim row.
        waitFor(() -> claims.getAdapter() != null && claims.getAdapter().getCount() > 1);
        View header = claims.getAdapter().getView(0, null, claims);
        assertEquals("小蜜的AIC红包", text(header, R.id.name));
        assertEquals("AIC×5", text(header, R.id.number));
        assertEquals("阿杰", text(claims.getAdapter().getView(1, null, claims), R.id.name));
        // the next page is empty: the list ends
        waitFor(() -> text(claims.getAdapter().getView(2, null, claims), R.id.state).equals(info.getString(R.string.no_more)));
    }


    /**
     * A group packet for the members picked in the filter screen: the server splits it among them
     * only; the button needs an amount and a count above zero.
     */
    @Test
    public void groupRedPacketGoesToThePickedMembers() throws Exception {
        // "10001" is opened as a group conversation.
        ChatActivity chat = open(ChatActivity.class, ChatActivity.buildIntent(
                RuntimeEnvironment.getApplication(), "10001", true));
        // The title and the member count depend on the group's members having loaded, so the test
        // waits for both of them.
        waitFor(() -> GroupLoader.getInstance().getMembers("10001").size() == 2);
        assertEquals("闺蜜悄悄话", chat.getTitleBar().getTitleText().getText().toString());
        chat.findViewById(R.id.chat_red_packet).performClick();
        Intent ask = shadowOf(chat).getNextStartedActivity();
        ChainSendRedPacketActivity send = open(ChainSendRedPacketActivity.class, ask);
        // Before any pick, the label counts all members of the group.
        assertEquals("全部成员（2人）", text(send.getWindow().getDecorView(), R.id.join_member_txt));
        View btn = send.findViewById(R.id.btn);
        EditText amount = (EditText) send.findViewById(R.id.amount_txt);
        EditText number = (EditText) send.findViewById(R.id.number_txt);
        // The button turns on only when amount and count are both above zero: 6 with an empty
        // count is off, 6/0 is off, 6/1 is on, and 0/1 is off again.
        amount.setText("6");
        assertFalse(btn.isEnabled());
        number.setText("0");
        assertFalse(btn.isEnabled());
        number.setText("1");
        assertTrue(btn.isEnabled());
        amount.setText("0");
        assertFalse(btn.isEnabled());
        amount.setText("6");

        // The member label opens the filter screen that picks the receivers.
        send.findViewById(R.id.join_member_txt).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        GiftPacktFilterActivity filter = open(GiftPacktFilterActivity.class, pick);
        ListView members = (ListView) filter.findViewById(R.id.member_list);
        // Every member starts checked, so the wait ends once both rows have loaded and row 1 is
        // checked.
        waitFor(() -> members.getCount() == 2 && members.isItemChecked(1));
        // The receiver's row index is found by its name because the row order is not fixed; the
        // other row, 1 - other, is unchecked, leaving one member.
        int other = members.getAdapter().getItem(0).equals("阿杰") ? 0 : 1;
        members.setItemChecked(1 - other, false);
        // The title bar's right button confirms the pick, and its result is handed back by hand,
        // as with the send screen.
        filter.getTitleBar().getRightButton().performClick();
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        assertEquals("成员1人", text(send.getWindow().getDecorView(), R.id.join_member_txt));
        shadowOf(Looper.getMainLooper()).idle();
        btn.performClick();
        waitFor(send::isFinishing);
        // The sender's 100 minus 6 leaves 94.
        assertEquals("94", server.account("13800000001").get("chain_balance").getAsString());
        shadowOf(chat).receiveResult(ask, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        EMMessage packet = EMClient.getInstance().chatManager().getConversation("10001", null, false).getLastMessage();
        assertEquals(EMMessage.ChatType.GroupChat, packet.getChatType());
        assertEquals("10001", packet.getStringAttribute("place_id", null));

        // the picked member grabs all of it; the one left out may only look
        login("13800000002", "guimi456");
        // The conversations were cleared before the test, so the packet is the group chat's only
        // row.
        ListView list = messages(chat);
        list.performItemClick(row(list, 0), 0, 0);
        Intent grab = shadowOf(chat).getNextStartedActivity();
        GiftPackGetActivity get = open(GiftPackGetActivity.class, grab);
        waitFor(() -> get.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        get.findViewById(R.id.get).performClick();
        waitFor(get::isFinishing);
        // With one picked member, she takes all 6, so her balance goes from 20 to 26.
        assertEquals("26", server.account("13800000002").get("chain_balance").getAsString());
    }

    /** A send the balance cannot cover fails and offers the transfer from the common wallet. */
    @Test
    public void lowBalanceOffersTheTransferIn() throws Exception {
        // The intent is built directly, carrying the same receiver key the chat screen would send.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), ChainSendRedPacketActivity.class)
                .putExtra("receive_key", "100002").putExtra("type_key", 1);
        ChainSendRedPacketActivity send = open(ChainSendRedPacketActivity.class, ask);
        ((EditText) send.findViewById(R.id.amount_txt)).setText("101");
        shadowOf(Looper.getMainLooper()).idle();
        send.findViewById(R.id.btn).performClick();
        // The refused send shows a dialog instead of finishing the screen, and the balance stays
        // at 100.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ComDialog);
        assertFalse(send.isFinishing());
        assertEquals("100", server.account("13800000001").get("chain_balance").getAsString());
        // Confirming the dialog opens the transfer-in screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(AlCoinIntoActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }
}
