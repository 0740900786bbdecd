/*
 * Sends a chain red packet into a chat and hands the result back to the caller. A fragment opens
 * this screen for result through one of two static helpers: one sets type_key 1 with a receiver
 * id, the other sets 2 with a group id and member count. init reads these extras and shows the
 * member row only for groups. The send button calls the matching ChainProcess method, and on
 * success returns the ChainRedPacketSendInfo under chain_red_packet with RESULT_OK. For groups,
 * clickAll and selectedMembers, both set by GiftPacktFilterActivity, decide between everyone and a
 * sorted member list.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.GroupMemberInfo;
import com.lanririo.guimi.vo.gson.ChainRedPacketSendInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class ChainSendRedPacketActivity extends BaseActionBarActivity {

    ChainProcess chainProcess;
    @BindView(R.id.amount_txt)
    EditText amountTxt;
    @BindView(R.id.desc_txt)
    EditText descTxt;
    /**
     * Group size from the intent. It is used in the labels and to treat a selection of every
     * member as sending to all.
     */
    int memberCount;
    /**
     * True means the group send goes to every member. It starts true and is replaced by each
     * filter result.
     */
    boolean clickAll = true;
    /**
     * Read only when clickAll is false.
     */
    List<GroupMemberInfo> selectedMembers = new ArrayList<>();
    @BindView(R.id.number_txt)
    EditText numberTxt;
    @BindView(R.id.join_member_txt)
    TextView joinMemberTxt;
    @BindView(R.id.arrow)
    ImageView arrow;
    @BindView(R.id.group_layout)
    LinearLayout groupLayout;
    @BindView(R.id.btn)
    TextView btn;
    AccountHandler accountHandler = AccountHandler.getInstance();
    String groupId, receiveId;
    /**
     * 1 for a single chat, 2 for a group; falls back to 1 when the extra is missing.
     */
    private int sendType = 1;

    /**
     * Started from the fragment, so the result comes back to it with request code req.
     */
    public static void toJumpForSingleChatForResult(Fragment from, String receiverId, int req) {
        Intent intent = new Intent(from.getActivity(), ChainSendRedPacketActivity.class);
        intent.putExtra("receive_key", receiverId);
        intent.putExtra("type_key", 1);
        from.startActivityForResult(intent, req);
    }

    /**
     * The member count becomes memberCount, and the group id is used by the group sends and by the
     * member filter.
     */
    public static void toJumpForGroupChatForResult(Fragment from, int groupNumber, String groupId, int req) {
        Intent intent = new Intent(from.getActivity(), ChainSendRedPacketActivity.class);
        intent.putExtra("type_key", 2);
        intent.putExtra(GiftPackSendActivity.EXTRA_GROUP_MEMBER_COUNT, groupNumber);
        intent.putExtra(GiftPackSendActivity.EXTRA_GROUP_ID, groupId);
        from.startActivityForResult(intent, req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chain_send_red_packet);
        ButterKnife.bind(this);
        init();
    }

    private void initTitleBar() {
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText("红包");
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void init() {
        initTitleBar();
        chainProcess = new ChainProcess();
        amountTxt.addTextChangedListener(new TextWatcher());
        numberTxt.addTextChangedListener(new TextWatcher());
        // Any type other than 1 or 2 hides the group row and makes the send button do nothing,
        // because onViewClicked matches only 1 and 2.
        sendType = getIntent().getIntExtra("type_key", 1);
        groupLayout.setVisibility(sendType == 2 ? View.VISIBLE : View.GONE);
        if (sendType == 2) {//群模式默认传的是成员数量
            memberCount = getIntent().getIntExtra(GiftPackSendActivity.EXTRA_GROUP_MEMBER_COUNT, 0);
            // Example: memberCount 12 shows 全部成员（12人）.
            joinMemberTxt.setText(String.format("全部成员（%d人）", memberCount));
            groupId = getIntent().getStringExtra(GiftPackSendActivity.EXTRA_GROUP_ID);
        } else if (sendType == 1) {
            receiveId = getIntent().getStringExtra("receive_key");
        }
    }

    @OnClick(R.id.btn)
    public void onViewClicked() {
        switch (sendType) {
            case 1://单聊
                sendForSingleChat();
                break;
            case 2://群聊
                sendFroGroupChat();
                break;

        }
    }

    //返回聊天会话page
    private void backChat(ChainRedPacketSendInfo info) {
        // The send result goes back in the extra chain_red_packet, and then the screen closes.
        Intent intent = new Intent();
        intent.putExtra("chain_red_packet", info);
        setResult(RESULT_OK, intent);
        finish();
    }

    //发送单聊聊天红包
    private void sendForSingleChat() {
        String amount = amountTxt.getText().toString();
        String desc = descTxt.getText().toString();
        // A description without text, as judged by StringUtils.hasText, is replaced by a default
        // greeting.
        desc = StringUtils.hasText(desc) ? desc : "恭喜发财，大吉大利";
        //单聊
        chainProcess.sendChainRedPacketForSingleChat(accountHandler.getAccessToken(), amount, desc, receiveId, new NetSubscriber<ChainRedPacketSendInfo>(true, this) {
            @Override
            public void onSuccess(ChainRedPacketSendInfo info) {
                backChat(info);
            }

            @Override
            public void onFailed(String errorMsg) {
                ToastUtil.show(ChainSendRedPacketActivity.this, errorMsg);
                // Every string failure shows the message and then also offers a transfer of AIC
                // balance through aifNotUsable, whatever the message says.
                aifNotUsable();
            }

            @Override
            public void onFailed(Throwable errorMsg) {

            }
        });
    }

    //发送群聊聊天红包
    private void sendFroGroupChat() {
        String amount = amountTxt.getText().toString();
        String desc = descTxt.getText().toString();
        desc = StringUtils.hasText(desc) ? desc : "恭喜发财，大吉大利";
        String num = numberTxt.getText().toString();
        if (clickAll) {
            //发送全部群聊
            chainProcess.sendChainRedPacketForGroupChatClickAll(accountHandler.getAccessToken(), amount, num, groupId, desc, new NetSubscriber<ChainRedPacketSendInfo>(true, this) {
                @Override
                public void onSuccess(ChainRedPacketSendInfo info) {
                    backChat(info);
                }

                @Override
                public void onFailed(String errorMsg) {
                    ToastUtil.show(ChainSendRedPacketActivity.this, errorMsg);
                    aifNotUsable();
                }

                @Override
                public void onFailed(Throwable errorMsg) {

                }
            });
        } else {
            //指定成员群发
            List<String> memberNums = getJoinMemberNum();
            JSONArray jsonArray = getJSONArray(memberNums);
            chainProcess.sendChainRedPacketForGroupChat(accountHandler.getAccessToken(), amount, num, groupId, desc, jsonArray,
                    memberNums, new NetSubscriber<ChainRedPacketSendInfo>(true, this) {
                @Override
                public void onSuccess(ChainRedPacketSendInfo info) {
                    backChat(info);
                }

                @Override
                public void onFailed(String errorMsg) {
                    // Unlike the other two send paths, a failure here only shows the toast and
                    // does not offer the balance transfer.
                    ToastUtil.show(ChainSendRedPacketActivity.this, errorMsg);
                }

                @Override
                public void onFailed(Throwable errorMsg) {

                }
            });
        }
    }

    /**
     * Asks whether to transfer AIC from the general wallet. Confirming opens AlCoinIntoActivity,
     * and cancelling does nothing here.
     */
    void aifNotUsable() {
        NoteDialogUtils.showDialogWithButtons(this, "可用余额不足",
                "您的AIC可用余额不足，是否从通用钱包转入", "", "转入", new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick() {
                        //转入
                        Intent intent = new Intent(ChainSendRedPacketActivity.this, AlCoinIntoActivity.class);
                        startActivity(intent);
                    }
                });
    }

    JSONArray getJSONArray(List<String> list) {
        // The array keeps the list's order, so the sorted order from getJoinMemberNum is
        // preserved.
        return new JSONArray(list);
    }


    /**
     * The name hides android.text.TextWatcher inside this class, hence the full name after
     * implements. Only the amount and number fields use it, so the description never affects the
     * button.
     */
    class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkParams();
        }
    }


    //得到参与成员号码列表===>>排序
    List<String> getJoinMemberNum() {
        // Collects memberAiaiNum of each selected member and sorts the numbers with
        // String.compareTo. That compares text, not numbers, so "100" comes before "99".
        // Duplicates are kept.
        List<String> list = new ArrayList<>();
        for (GroupMemberInfo info : selectedMembers) {
            list.add(info.memberAiaiNum);
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });
        return list;
    }

    @OnClick({R.id.join_member_txt, R.id.arrow})
    public void onViewClicked(View view) {
        // The label and the arrow both open the member filter.
        switch (view.getId()) {
            case R.id.join_member_txt:
            case R.id.arrow:
                toFilterActivity();
                break;
        }
    }

    void toFilterActivity() {
        Intent intent = new Intent(this, GiftPacktFilterActivity.class);
        intent.putExtra(GiftPackSendActivity.EXTRA_GROUP_ID, groupId);
        intent.putExtra(GiftPacktFilterActivity.EXTRA_SELECT_ALL, clickAll);
        // The current selection is passed only for a partial choice, so the filter can show it
        // again.
        if (!clickAll) {
            intent.putExtra(GiftPacktFilterActivity.EXTRA_SELECTED_MEMBERS, (Serializable) selectedMembers);
        }
        startActivityForResult(intent, GiftPackSendActivity.REQUEST_FILTER_MEMBERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave clickAll, selectedMembers and the label
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == GiftPackSendActivity.REQUEST_FILTER_MEMBERS) {
            clickAll = data.getBooleanExtra(GiftPacktFilterActivity.EXTRA_SELECT_ALL, false);
            if (!clickAll) {
                selectedMembers = (List<GroupMemberInfo>) data.getSerializableExtra(GiftPacktFilterActivity.EXTRA_SELECTED_MEMBERS);
                // Example: with memberCount 8, a list of 8 members switches back to all, while 3
                // members shows 成员3人.
                if (selectedMembers.size() == memberCount) {
                    clickAll = true;
                    joinMemberTxt.setText(String.format("全部成员（%d人）", memberCount));
                } else {
                    joinMemberTxt.setText(String.format("成员%d人", selectedMembers.size()));
                }
            } else {
                joinMemberTxt.setText(String.format("全部成员（%d人）", memberCount));
            }
            // When the filter returns "all", the earlier selection is kept and the button is
            // enabled, as it is for a null list; an empty partial selection disables it. This
            // ignores amount and number until the next text change runs checkParams.
            if (!clickAll && selectedMembers != null) {
                if (selectedMembers.size() > 0) {
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }
            } else {
                btn.setEnabled(true);
            }
        }
    }


    /**
     * Enables the send button from the amount and number text, both read as whole numbers. A
     * single chat needs only an amount above zero. A group also needs a number above zero, so
     * amount 5 with number 0 leaves the button disabled. The member selection is not checked here.
     */
    private void checkParams() {
        String amount = amountTxt.getText().toString();
        String num = numberTxt.getText().toString();
        if (sendType == 1) {//单人
            if (StringUtils.hasText(amount) && Integer.valueOf(amount) > 0) {
                btn.setEnabled(true);
            } else {
                btn.setEnabled(false);
            }
        } else if (sendType == 2) {//群
            boolean bAmount = StringUtils.hasText(amount) && Integer.valueOf(amount) > 0;
            boolean bNum = StringUtils.hasText(num) && Integer.valueOf(num) > 0;
            if (bAmount && bNum) {
                btn.setEnabled(true);
            } else {
                btn.setEnabled(false);
            }
        }
    }
}
