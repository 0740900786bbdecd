/*
 * Lets the user tick group members in a multiple-choice list and returns the choice to the caller.
 * The rows come from GroupLoader's members for the group id. They are drawn once at creation and
 * again when the loader's callback runs, and each redraw reapplies the ticks given in the starting
 * intent. Confirming in the title bar collects the ticked rows by position. Those positions line
 * up with members because both are filled in the same order.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.task.GroupLoader;
import com.lanririo.guimi.vo.GroupMemberInfo;
import com.lanririo.guimi.vo.NicknameRemarkManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the group members a red packet is for. In: the group id, whether all are picked, the
 * picked members. Out (RESULT_OK): all picked, or the picked members.
 */
public class GiftPacktFilterActivity extends BaseActionBarActivity {
    /** Extra: the picked members (a Serializable List of GroupMemberInfo). */
    public static final String EXTRA_SELECTED_MEMBERS = "selected_members";
    /** Extra: every member picked (boolean). */
    public static final String EXTRA_SELECT_ALL = "select_all";

    /**
     * Parallel to the adapter rows: index i in members is row i in the list, and reading the ticks
     * back relies on this.
     */
    private final List<GroupMemberInfo> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_pack_filter);
        getTitleBar().getTitleText().setText(R.string.gift_pack_filter_title);
        getTitleBar().getRightButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightText().setVisibility(View.VISIBLE);
        getTitleBar().getRightText().setText(R.string.confirm);
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        listView = (ListView) findViewById(R.id.member_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        groupId = getIntent().getStringExtra(GiftPackSendActivity.EXTRA_GROUP_ID);
        showMembers();
        // The members already held show at once; the callback redraws the list after the loader
        // has loaded the group.
        GroupLoader.getInstance().load(groupId, new Runnable() {
            @Override
            public void run() {
                showMembers();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void showMembers() {
        members.clear();
        members.addAll(GroupLoader.getInstance().getMembers(groupId));
        adapter.clear();
        for (GroupMemberInfo member : members) {
            adapter.add(NicknameRemarkManager.getInstance().getRemarkName(member.memberAiaiNum, member.nickName));
        }
        // With no select_all extra, every row starts ticked. With it false, a row is ticked only
        // if its member is in the picked list, matched by List.contains and so by
        // GroupMemberInfo.equals.
        boolean all = getIntent().getBooleanExtra(EXTRA_SELECT_ALL, true);
        List<GroupMemberInfo> picked = (List<GroupMemberInfo>) getIntent().getSerializableExtra(EXTRA_SELECTED_MEMBERS);
        for (int i = 0; i < members.size(); i++) {
            listView.setItemChecked(i, all || (picked != null && picked.contains(members.get(i))));
        }
    }

    private void finishWithSelection() {
        ArrayList<GroupMemberInfo> picked = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (listView.isItemChecked(i)) {
                picked.add(members.get(i));
            }
        }
        Intent data = new Intent();
        // An empty group reports false, not all. For example, 5 members with 5 ticked gives all
        // true and no list; 5 with 3 ticked gives false plus those 3; none ticked gives false and
        // an empty list.
        boolean all = !members.isEmpty() && picked.size() == members.size();
        data.putExtra(EXTRA_SELECT_ALL, all);
        if (!all) {
            // The cast only selects the Serializable putExtra overload; ArrayList already
            // implements Serializable.
            data.putExtra(EXTRA_SELECTED_MEMBERS, (Serializable) picked);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
